/*
 * Draws the time as HH:mm:ss in red over dim unlit segments, with a gray rule and a description
 * below it. The constructor loads the segment font. configure sizes and positions the time and the
 * description from the property map and must run before the first draw. Attach and detach start
 * and stop a broadcast receiver and a self-reposting ticker that keeps timeText current.
 */
package fr.fenvavio.anhds.objects.flat.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.system.Tools;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Digital 7-segment style clock
 */
public final class DigitalClockView extends View {

    static final CharSequence TIME_FORMAT = "HH:mm:ss";

    private Paint paint;
    private Tools fontLoader;

    private int timeX;
    private int timeWidth;
    private int timeHeight;
    private int timeSize;
    private Typeface timeTypeface;

    private String description;
    private int descriptionX;
    private int descriptionHeight;
    private int descriptionSize;
    private Typeface descriptionTypeface;

    private boolean attached;
    private final BroadcastReceiver tickReceiver = new DigitalClockReceiver(this);
    final Runnable tickRunnable = new DigitalClockTicker(this);

    /**
     * This dark gray draws the unlit segments behind the time, not the view background, which
     * configure sets to black.
     */
    private static final int BACKGROUND_COLOR = Color.rgb(30, 30, 30);

    String timeText;
    Calendar calendar;
    String timeZoneId;

    /**
     * Constructor
     *
     * @param context context
     * @param fontLoader font loader
     */
    public DigitalClockView(Context context, Tools fontLoader) {
        super(context);

        this.fontLoader = fontLoader;

        paint = new Paint();

        // Only the time uses this asset font; if loading fails, timeTypeface stays null and the
        // paint falls back to its default.
        loadTypeface("fonts/transponder_aoe.ttf");
    }

    private boolean loadTypeface(String assetPath) {
        try {
            timeTypeface= Typeface.createFromAsset(getContext().getAssets(), assetPath);
        } catch (Exception e) {
            Log.e("LCDClock", "Could not get typeface: " + e.getMessage());
            return false;
        }

        return true;
    }

    void setTimeZone(String id) {
        if (id != null) {
            this.calendar = Calendar.getInstance(TimeZone.getTimeZone(id));
        } else
            this.calendar = Calendar.getInstance();
    }

    public void configure(HashMap properties)
    {
        this.setBackgroundColor(Color.BLACK);

        int x = Integer.parseInt((String)properties.get("X"));
        int y = Integer.parseInt((String)properties.get("Y"));
        int width = Integer.parseInt((String)properties.get("WIDTH"));
        int height = Integer.parseInt((String)properties.get("HEIGHT"));
        timeZoneId = (String)properties.get("WIDGETADDRESS");
        description = (String)properties.get("WIDGETDESCRIPTION");

        // set font
        String fontExpression = (String)properties.get("FONT");
        // The hyphen-split FONT value goes to Tools.loadTypeface only when it has at least three
        // parts, and it sets only the description font.
        String fontProperties[] = Pattern.compile("-").split(fontExpression);

        if (fontProperties != null && fontProperties.length>=3) {
            descriptionTypeface = Tools.loadTypeface(getContext().getAssets(), fontProperties);
        }

        // set layout parameters
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
        setLayoutParams(layoutParams);

        // scale time text size
        Rect textBounds = new Rect();

        paint.setTypeface(timeTypeface);
        paint.setTextSize(height);
        // The full time template is measured at a size equal to the height, so the scale factors
        // below convert back to a text size.
        paint.getTextBounds("88:88:88", 0, 8, textBounds);

        float widthScale = (float) width / (float) textBounds.width();
        float heightScale = (float) height * 3f / 4f / (float) textBounds.height();

        // The smaller scale wins, so the time fits the width and three quarters of the height. For
        // example, height 100, width 400 and an 800 by 70 sample give 0.5 and 75 / 70 = 1.07, so
        // the size is round(100 * 0.5) = 50.
        timeSize = Math.round(height * (widthScale < heightScale ? widthScale : heightScale));

        // calculate time position
        paint.setTextSize(timeSize);
        // The template is measured again at the final size; timeHeight later serves as the time's
        // baseline, which puts the text at the top of the view.
        paint.getTextBounds("88:88:88", 0, 8, textBounds);

        timeHeight = textBounds.height();
        timeWidth = textBounds.width();
        timeX = (width -  timeWidth) / 2;

        // scale description text size
        paint.setTypeface(descriptionTypeface);
        paint.setTextSize(height);
        paint.getTextBounds("Sydney", 0, 6, textBounds);
        widthScale = (float) width / (float) textBounds.width();
        // The description gets one sixth of the height and is scaled like the time, from a sample
        // word in its own font.
        heightScale = (float) height * 1f / 6f / (float) textBounds.height();

        descriptionSize = Math.round(height * (widthScale < heightScale ? widthScale : heightScale));

        // calculate description position
        paint.setTextSize(descriptionSize);
        paint.getTextBounds(description, 0, description.length(), textBounds);

        descriptionHeight = textBounds.height();
        descriptionX = (width -  textBounds.width()) / 2;

        // initialize time zone
        setTimeZone(timeZoneId);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!this.attached) {
            this.attached = true;

            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            // Broadcasts are delivered on the view's handler thread, which is where the ticker
            // also runs.
            getContext().registerReceiver(this.tickReceiver, filter, null, this.getHandler());
            setTimeZone(timeZoneId);
            // The first tick runs now so that timeText is set before onDraw reads it; the tick
            // then reposts itself every second.
            tickRunnable.run();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.attached) {
            getContext().unregisterReceiver(tickReceiver);
            getHandler().removeCallbacks(tickRunnable);
            attached = false;
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setTypeface(timeTypeface);
        paint.setTextSize(timeSize);

        paint.setColor(BACKGROUND_COLOR);

        // Drawing both templates in the dim colour produces the faint unlit segments, which the
        // red digits then cover.
        canvas.drawText("00:00:00", timeX, timeHeight, paint);
        canvas.drawText("88:88:88", timeX, timeHeight, paint);

        paint.setColor(Color.RED);

        canvas.drawText(timeText, timeX, timeHeight, paint);

        paint.setColor(Color.GRAY);

        // The rule sits 5% below the time's baseline and spans the time's width; for example, a
        // timeHeight of 50 gives y = 52. The description's baseline follows one description height
        // lower.
        canvas.drawLine(timeX, timeHeight * 105 / 100, timeX + timeWidth, timeHeight * 105 / 100, paint);

        paint.setTypeface(descriptionTypeface);
        paint.setTextSize(descriptionSize);

        canvas.drawText(description, descriptionX, timeHeight * 105 / 100 + descriptionHeight, paint);
    }
}
