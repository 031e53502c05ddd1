/*
 * Once-per-second tick for DigitalClockView: it formats the current time as HH:mm:ss, requests a
 * redraw and reposts itself at the next whole second of uptime until the view detaches.
 */
package fr.fenvavio.anhds.objects.flat.clock;

import android.os.SystemClock;
import android.text.format.DateFormat;

/**
 * Digital clock ticker
 */
final class DigitalClockTicker implements Runnable {
    final DigitalClockView view;

    DigitalClockTicker(DigitalClockView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.calendar.setTimeInMillis(System.currentTimeMillis());

        view.timeText = DateFormat.format(DigitalClockView.TIME_FORMAT, view.calendar).toString();

        view.postInvalidate();

        long now = SystemClock.uptimeMillis();
        long next = now + (1000L - now % 1000L);
        view.getHandler().postAtTime(view.tickRunnable, next);
    }
}
