/*
 * Keeps a TextClock current: each broadcast may move the view to the new system zone, then has the
 * view recompute its time.
 */
package fr.fenvavio.anhds.objects.flat.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Text clock tick receiver
 */
final class TextClockReceiver extends BroadcastReceiver {
    final TextClock view;

    TextClockReceiver(TextClock view) {
        this.view = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // System zone changes are followed only when no fixed zone was configured. The broadcast
        // carries the new id in "time-zone".
        if (view.timeZoneId == null && Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            String tz = intent.getStringExtra("time-zone");
            view.setTimeZone(tz);
        }

        // Runs for every broadcast, so a zone change also refreshes the displayed time at once.
        view.updateTime();
    }
}
