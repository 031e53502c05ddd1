/*
 * Draws three side-by-side rings for hours, minutes and seconds, above a gray divider and a
 * description. Each ring fills clockwise from twelve o'clock in proportion to its value and
 * carries a two-digit label. configure derives every size and position from the property map and
 * must run before the first draw. Attaching registers a broadcast receiver and starts a
 * self-reposting ticker, and both write the angles and texts; detaching stops both.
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.system.Tools;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Analog clock view
 */
public final class AnalogClockView extends View {

    static final CharSequence HOUR_FORMAT = "HH";
    static final CharSequence MINUTE_FORMAT = "mm";
    static final CharSequence SECOND_FORMAT = "ss";

    private int dividerY;
    private int strokeWidth;
    private int digitSize;
    private int digitWidth;
    private int digitHeight;
    private int digitBaseline;
    private int hourTextX;
    private int minuteTextX;
    private int secondTextX;
    private int descriptionX;
    private RectF hourRing;
    private RectF minuteRing;
    private RectF secondRing;
    private String description;
    private int descriptionHeight;
    private int descriptionSize;
    private Typeface typeface;

    private int maxSize;
    private int viewWidth;

    private int trackColor;

    private Paint paint;
    private Tools fontLoader;

    private boolean attached;
    private final BroadcastReceiver tickReceiver = new AnalogClockTickReceiver(this);
    /**
     * Package-private so the ticker can repost this same instance, which removeCallbacks relies
     * on.
     */
    final Runnable tickRunnable = new AnalogClockTicker(this);

    /**
     * Written by the ticker and the receiver and read by onDraw. The angles are sweep degrees from
     * 0 up to at most 354, so a ring is never drawn full.
     */
    int hourAngle;
    int minuteAngle;
    int secondAngle;
    String hourText;
    String minuteText;
    String secondText;
    Calendar calendar;
    /**
     * Taken from WIDGETADDRESS; null selects the device's default zone, which then also follows
     * system zone changes.
     */
    String timeZoneId;

    /**
     * Constructor
     *
     * @param context context
     * @param fontLoader font loader
     */
    public AnalogClockView(Context context, Tools fontLoader) {
        super(context);

        this.fontLoader = fontLoader;
        this.trackColor = Color.argb(40, 255, 255, 255);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    void setTimeZone(String id) {
        if (id != null) {
            this.calendar = Calendar.getInstance(TimeZone.getTimeZone(id));
        } else
            this.calendar = Calendar.getInstance();
    }

    public void configure(HashMap properties)
    {
        setBackgroundColor(Color.TRANSPARENT);

        int x = Integer.parseInt((String)properties.get("X"));
        int y = Integer.parseInt((String)properties.get("Y"));
        int width = Integer.parseInt((String)properties.get("WIDTH"));
        int height = Integer.parseInt((String)properties.get("HEIGHT"));

        timeZoneId = (String)properties.get("WIDGETADDRESS");
        description = (String)properties.get("WIDGETDESCRIPTION");

        // set font
        String fontExpression = (String)properties.get("FONT");
        // The hyphen-split FONT value goes to Tools.loadTypeface only when it has at least three
        // parts. Otherwise typeface keeps its previous value, null at first, and the paint falls
        // back to its default.
        String fontProperties[] = Pattern.compile("-").split(fontExpression);

        if (fontProperties != null && fontProperties.length>=3) {
            typeface = Tools.loadTypeface(getContext().getAssets(), fontProperties);
        }

        // set layout parameters
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
        setLayoutParams(layoutParams);

        // scale description text size
        Rect textBounds = new Rect();

        // The rings may use at most three quarters of the height, which leaves room below for the
        // divider and the description.
        maxSize = height * 3 / 4;
        viewWidth = width;

        paint.setTypeface(typeface);
        paint.setTextSize(height);
        paint.getTextBounds("Sydney", 0, 6, textBounds);

        float widthScale = (float) width / (float) textBounds.width();
        float heightScale = (float) height * 1f / 6f / (float) textBounds.height();

        // The smaller scale wins, so the sample word fits both the width and one sixth of the
        // height. For example, height 120, width 300 and a 360 by 90 sample give 0.83 and 20 / 90
        // = 0.22, so the size is round(120 * 0.22) = 27.
        descriptionSize = Math.round(height * (widthScale < heightScale ? widthScale : heightScale));

        // calculate description position
        paint.setTextSize(descriptionSize);
        paint.getTextBounds(description, 0, description.length(), textBounds);

        descriptionHeight = textBounds.height();
        descriptionX = (width -  textBounds.width()) / 2;

        // calculate ring size and position
        dividerY = Math.min(viewWidth / 3, maxSize) - strokeWidth;
        strokeWidth = dividerY / 8;

        int hourCenterX = viewWidth / 6;
        int minuteCenterX = hourCenterX * 3;
        int secondCenterX = hourCenterX * 5;

        // The tops start half a stroke down because a stroke is centred on the oval's outline, so
        // the outer half would otherwise be clipped at the view's top edge.
        hourRing = new RectF(hourCenterX - dividerY / 2 + strokeWidth / 2,
                strokeWidth / 2,
                hourCenterX + dividerY / 2 - strokeWidth,
                dividerY - strokeWidth);

        minuteRing = new RectF(minuteCenterX - dividerY / 2 + strokeWidth * 3 / 4,
                strokeWidth / 2,
                minuteCenterX + dividerY / 2 - strokeWidth * 3 / 4,
                dividerY - strokeWidth);
        secondRing = new RectF(secondCenterX - dividerY / 2 + strokeWidth,
                strokeWidth / 2,
                secondCenterX + dividerY / 2 - strokeWidth / 2,
                dividerY - strokeWidth);

        // calculate text size and position
        digitSize = dividerY / 3;

        paint.setTextSize(digitSize);
        paint.getTextBounds("88", 0, 2, textBounds);

        digitWidth = textBounds.width();
        digitHeight = textBounds.height();

        hourTextX = hourCenterX - digitWidth / 2 - strokeWidth / 4;
        minuteTextX = minuteCenterX - digitWidth / 2 - strokeWidth / 8;
        secondTextX = secondCenterX - digitWidth / 2 + strokeWidth / 8;

        // The ring ovals span y from strokeWidth / 2 to dividerY - strokeWidth, with their middle
        // at (dividerY - strokeWidth / 2) / 2. Adding half the digit height places the baseline so
        // the digits sit vertically centred in the rings.
        digitBaseline = (dividerY + digitHeight - strokeWidth / 2) / 2;

        // initialize time zone
        setTimeZone(timeZoneId);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag prevents a second registration and pairs each registration with exactly one
        // unregister on detach.
        if (!this.attached) {
            this.attached = true;

            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

            // Passing the view's handler delivers broadcasts on that handler's thread, where the
            // ticker also runs, so the shared fields are written from one thread.
            getContext().registerReceiver(this.tickReceiver, filter, null, this.getHandler());
            setTimeZone(timeZoneId);
            // The first tick runs synchronously so the texts are set before onDraw needs them; it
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

        // draw rings
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(trackColor);

        canvas.drawArc(hourRing, 0, 360, false, this.paint);
        canvas.drawArc(minuteRing, 0, 360, false, this.paint);
        canvas.drawArc(secondRing, 0, 360, false, this.paint);

        paint.setColor(Color.WHITE);

        // A start of -90 is twelve o'clock, because Canvas counts degrees clockwise from three
        // o'clock. Minute 45 sweeps 45 * 360 / 60 = 270 degrees, round to nine o'clock.
        canvas.drawArc(hourRing, -90, hourAngle, false, this.paint);
        canvas.drawArc(minuteRing, -90, minuteAngle, false, this.paint);
        canvas.drawArc(secondRing, -90, secondAngle, false, this.paint);

        // draw text
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(digitSize);

        canvas.drawText(hourText, hourTextX, digitBaseline, paint);
        canvas.drawText(minuteText, minuteTextX, digitBaseline, paint);
        canvas.drawText(secondText, secondTextX, digitBaseline, paint);

        // draw description
        paint.setColor(Color.GRAY);

        // The divider spans the full width at dividerY, and the description's baseline sits one
        // measured description height below it.
        canvas.drawLine(0, dividerY, viewWidth, dividerY, paint);

        paint.setTextSize(descriptionSize);

        canvas.drawText(description, descriptionX, dividerY + descriptionHeight, paint);
    }
}
