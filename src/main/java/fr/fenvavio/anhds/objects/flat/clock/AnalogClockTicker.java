/*
 * Once-per-second tick for AnalogClockView: it refreshes the ring angles and labels from the
 * current time, requests a redraw and reposts itself on the view's handler until
 * onDetachedFromWindow removes it.
 */
package fr.fenvavio.anhds.objects.flat.clock;

import android.os.SystemClock;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Analog clock ticker
 */
final class AnalogClockTicker implements Runnable {
    final AnalogClockView view;

    AnalogClockTicker(AnalogClockView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.calendar.setTimeInMillis(System.currentTimeMillis());

        view.hourAngle = (view.calendar.get(Calendar.HOUR_OF_DAY) * 360 / 24);
        view.hourText = DateFormat.format(AnalogClockView.HOUR_FORMAT, view.calendar).toString();

        view.minuteAngle = (view.calendar.get(Calendar.MINUTE) * 360 / 60);
        view.minuteText = DateFormat.format(AnalogClockView.MINUTE_FORMAT, view.calendar).toString();

        view.secondAngle = (view.calendar.get(Calendar.SECOND) * 360 / 60);
        view.secondText = DateFormat.format(AnalogClockView.SECOND_FORMAT, view.calendar).toString();

        view.postInvalidate();

        long now = SystemClock.uptimeMillis();
        // Targets the next whole second of uptime: at now = 12345 ms, next = 12345 + (1000 - 345)
        // = 13000.
        long next = now + (1000L - now % 1000L);
        view.getHandler().postAtTime(view.tickRunnable, next);
    }
}
