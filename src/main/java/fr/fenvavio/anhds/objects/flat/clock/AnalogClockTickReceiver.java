/*
 * Refreshes an AnalogClockView's ring angles and digit labels when the system reports a minute
 * tick, a time change or a time zone change, then requests a redraw. It writes straight into the
 * view's package-private fields, so the view's calendar must already exist when a broadcast
 * arrives.
 */
package fr.fenvavio.anhds.objects.flat.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Analog clock tick receiver
 */
final class AnalogClockTickReceiver extends BroadcastReceiver {
    final AnalogClockView view;

    AnalogClockTickReceiver(AnalogClockView view) {
        this.view = view;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A system zone change is applied only when the view has no zone id of its own, so a
        // configured zone stays fixed.
        if (view.timeZoneId == null && Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            String tz = intent.getStringExtra("time-zone");
            view.setTimeZone(tz);
        }

        view.calendar.setTimeInMillis(System.currentTimeMillis());

        view.hourAngle = (view.calendar.get(Calendar.HOUR_OF_DAY) * 360 / 24);
        view.hourText = DateFormat.format(AnalogClockView.HOUR_FORMAT, view.calendar).toString();

        view.minuteAngle = (view.calendar.get(Calendar.MINUTE) * 360 / 60);
        view.minuteText = DateFormat.format(AnalogClockView.MINUTE_FORMAT, view.calendar).toString();

        view.secondAngle = (view.calendar.get(Calendar.SECOND) * 360 / 60);
        view.secondText = DateFormat.format(AnalogClockView.SECOND_FORMAT, view.calendar).toString();

        view.postInvalidate();
    }
}
