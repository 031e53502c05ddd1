/*
 * Updates the TextClock's text, then reposts itself on the view's handler at the next whole second
 * of uptime.
 */
package fr.fenvavio.anhds.objects.flat.clock;

import android.os.SystemClock;

/**
 * Text clock ticker
 */
final class TextClockTicker implements Runnable {

    final TextClock view;

    TextClockTicker(TextClock view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.updateTime();
        long now = SystemClock.uptimeMillis();
        long next = now + (1000L - now % 1000L);
        view.getHandler().postAtTime(this.view.tickRunnable, next);
    }
}
