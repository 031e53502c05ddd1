/*
 * TextView that shows the time as text, H:mm:ss by default, in the device zone or in the zone
 * named by timeZoneId. Attaching builds the calendar, registers a broadcast receiver on the view's
 * handler and starts the per-second ticker. Detaching unregisters the receiver and cancels the
 * pending tick.
 */
package fr.fenvavio.anhds.objects.flat.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Text Clock
 */
public class TextClock extends TextView {
    public final static CharSequence CLOCK_FORMAT = "H:mm:ss";

    private boolean attached;
    private boolean useHandler = true;
    private CharSequence format = CLOCK_FORMAT;
    private Calendar calendar;

    /**
     * Must be set before attach to take effect, because the calendar is built from it only in
     * onAttachedToWindow; null means the default zone.
     */
    String timeZoneId;

    private final BroadcastReceiver tickReceiver = new TextClockReceiver(this);
    final Runnable tickRunnable = new TextClockTicker(this);

    public TextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the calendar that setTimeZone builds, so it cannot run before the view is attached.
     */
    final void updateTime() {
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        this.setText(DateFormat.format(this.format, this.calendar));
    }

    final void setTimeZone(String id) {
        if (id != null)
            this.calendar = Calendar.getInstance(TimeZone.getTimeZone(id));
        else
            this.calendar = Calendar.getInstance();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!this.attached) {
            this.attached = true;

            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            getContext().registerReceiver(this.tickReceiver, filter, null, this.getHandler());
            setTimeZone(this.timeZoneId);

            // With useHandler, the ticker updates now and then every second; otherwise only this
            // one update runs here.
            if (this.useHandler)
                this.tickRunnable.run();
            else
                updateTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.attached) {
            getContext().unregisterReceiver(this.tickReceiver);
            getHandler().removeCallbacks(this.tickRunnable);

            this.attached = false;
        }
    }
}
