/*
 * Draws a battery gauge filled to a percentage parsed from layout data and placed absolutely at
 * coordinates from the same map. loadLayout must be called first: it sizes the view, scales the
 * background and front images to the view, prepares the shared paint and text size, then calls
 * updateData. updateData reads the percentage and colour and recomputes the fill rectangle. onDraw
 * stacks the back image, translucent ellipses, the fill rectangle, the front image and a centred
 * percentage, and draws nothing until loadLayout has created the paint.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import fr.fenvavio.anhds.R;

import java.util.HashMap;

public class BatteryView
    extends ImageView {

    public float percent = 0.0f;
    /**
     * Set in loadLayout to true when the view is wider than tall, in which case the portrait
     * artwork is drawn rotated by 90 degrees.
     */
    public boolean vertical = true;
    private int posX;
    private int posY;
    private int width;
    private int height;

    /**
     * Pixel size of battery_bg; the fill and ellipse coordinates are given in that image's pixel
     * space and scaled by the view size over these values.
     */
    private int imageWidth;
    private int imageHeight;
    private int fillColor;
    private Bitmap backBitmap = null;
    private Bitmap frontBitmap = null;
    private Paint paint = null;
    private RectF fillRect = null;

    public BatteryView(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
    }

    public BatteryView(final Context context, final AttributeSet attrs) {

        super(context, attrs);
    }

    public BatteryView(final Context context) {

        super(context);
    }

    public void loadLayout(final HashMap<String, String> hMap) {

        this.posX = Integer.parseInt(hMap.get("X"));
        this.posY = Integer.parseInt(hMap.get("Y"));
        this.width = Integer.parseInt(hMap.get("WIDTH"));
        this.height = Integer.parseInt(hMap.get("HEIGHT"));

        final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(this.width, this.height, this.posX, this.posY);

        this.setLayoutParams(params);
        this.vertical = this.width > this.height;

        // finalization of drawing bitmap
        Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.battery_bg);

        this.imageWidth = temp.getWidth();
        this.imageHeight = temp.getHeight();

        if (this.vertical) {
            this.backBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(this.backBitmap);
            final Matrix matrix = new Matrix();

            // Scaling comes before rotation, so the image width stretches to the view height and
            // the image height to the view width. Turning 90 degrees about the origin leaves the
            // image at negative x, and translating by width moves it back into the bitmap.
            matrix.postScale((float) this.height / this.imageWidth, (float) this.width / this.imageHeight);
            matrix.postRotate(90, 0, 0);
            matrix.postTranslate(this.width, 0);
            canvas.drawBitmap(temp, matrix, new Paint());
        } else {
            this.backBitmap = Bitmap.createScaledBitmap(temp, this.width, this.height, true);
        }

        // The decoded resource is needed only to build the scaled copy, so its memory is released
        // at once.
        temp.recycle();

        // finalization of drawing top bitmap
        temp = BitmapFactory.decodeResource(getResources(), R.drawable.battery_front);
        if (this.vertical) {
            this.frontBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(this.frontBitmap);
            final Matrix matrix = new Matrix();

            matrix.postScale((float) this.height / temp.getWidth(), (float) this.width / temp.getHeight());
            matrix.postRotate(90, 0, 0);
            matrix.postTranslate(this.width, 0);
            canvas.drawBitmap(temp, matrix, new Paint());
        } else {
            this.frontBitmap = Bitmap.createScaledBitmap(temp, this.width, this.height, true);
        }
        temp.recycle();

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // LIGHTEN keeps the brighter of source and destination in each channel, so the coloured
        // layers drawn with this paint only brighten the artwork beneath them.
        final Xfermode mode = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);

        this.paint.setXfermode(mode);

        this.paint.setColor(this.fillColor);

        // finding text size
        final String sample = "100%";
        final Rect rect = new Rect();
        final int sampleFontSize = 12;

        // Measures "100%" at 12 px and scales the font by the tighter of the width and height
        // ratios, then takes 40 percent of that. For a 200 by 100 view with bounds of 30 by 9, the
        // ratios are 6.67 and 11.1, so the size is 12 × 6.67 × 0.4 ≈ 32.
        this.paint.setTextSize(sampleFontSize);
        this.paint.getTextBounds(sample, 0, sample.length(), rect);
        final float textWidth = rect.width();
        final float textHeight = rect.height();
        final float ratioW = this.width / textWidth;
        final float ratioH = this.height / textHeight;
        float ratio = ratioW;

        if (ratioW < ratioH) {
            ratio = ratioW;
        } else {
            ratio = ratioH;
        }

        this.paint.setTextSize((float) (sampleFontSize * ratio * 0.4));

        this.fillRect = new RectF();

        updateData(hMap);
    }

    public void updateData(final HashMap<String, String> hMap) {

        final String graphData = hMap.get("GRAPHDATA");
        // GRAPHDATA is split on the sequence "," and only a part starting with DATASET= is used.
        // If no such part exists the percentage stays 0, and a later DATASET part overrides an
        // earlier one.
        final String[] params = graphData.split("\",\"");

        this.percent = 0;

        for (final String param : params) {
            if (param.startsWith("DATASET=")) {
                this.percent = Float.parseFloat(param.split("=")[1]);
            }
        }

        // Color.parseColor throws IllegalArgumentException when the string is not a recognised
        // colour.
        this.fillColor = Color.parseColor(hMap.get("color"));

        if (this.vertical) {
            // After the rotation, image point (x, y) lands at view (width − y·width/imageHeight,
            // x·height/imageWidth). Image rows 285 up to 285 − 258·percent/100 therefore become a
            // span growing rightward, and image columns 6 to 142 give the vertical extent.
            this.fillRect.left = this.width - this.width * 285.0f / this.imageHeight;
            this.fillRect.right = this.fillRect.left + (this.percent / 100.0f * 258.0f * this.width / this.imageHeight);
            this.fillRect.top = this.height * 6.0f / this.imageWidth;
            this.fillRect.bottom = this.height * 142.0f / this.imageWidth;
        } else {
            // Upright layout: the fill covers image columns 6 to 142 and rises from image row 285
            // by percent/100 of 258 rows, so 50 percent fills 129 image rows above the base.
            this.fillRect.left = this.width * 6.0f / this.imageWidth;
            this.fillRect.right = this.width * 142.0f / this.imageWidth;
            this.fillRect.bottom = this.height * 285.0f / this.imageHeight;
            this.fillRect.top = this.fillRect.bottom - (this.percent / 100.0f * 258.0f * this.height / this.imageHeight);
        }

        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // paint is created only in loadLayout, so the view stays blank before that call.
        if (this.paint != null) {
            this.paint.setColor(this.fillColor);
            this.paint.setAlpha(255);

            canvas.drawBitmap(this.backBitmap, 0.0f, 0.0f, this.paint);

            this.paint.setAlpha(127);
            if (this.vertical) {
                // Half-transparent ellipses mark the base of the fill (image rows 280 to 288) and
                // the same band moved by percent of 257 image rows, mapped with the same rotation
                // as fillRect.
                canvas.drawOval(new RectF(this.width - this.width * 288.0f / this.imageHeight, this.height * 6.0f / this.imageWidth,
                    this.width - this.width * 280.0f / this.imageHeight, this.height * 141.0f / this.imageWidth), this.paint);
                canvas.drawOval(new RectF(
                    this.width - this.width * (280.0f - this.percent / 100.0f * 257.0f) / this.imageHeight, this.height * 6.0f / this.imageWidth,
                    this.width - this.width * (288.0f - this.percent / 100.0f * 257.0f) / this.imageHeight, this.height * 141.0f / this.imageWidth),
                    this.paint);
            } else {
                // Upright counterpart of the ellipses above; here the moving band shifts by
                // percent of 256 image rows.
                canvas.drawOval(new RectF(this.width * 6.0f / this.imageWidth, this.height * 280.0f / this.imageHeight, this.width * 141.0f
                    / this.imageWidth, this.height * 288.0f / this.imageHeight), this.paint);
                canvas.drawOval(new RectF(this.width * 6.0f / this.imageWidth, this.height * (280.0f - this.percent / 100.0f * 256.0f)
                    / this.imageHeight, this.width * 141.0f / this.imageWidth, this.height * (288.0f - this.percent / 100.0f * 256.0f)
                    / this.imageHeight), this.paint);
            }

            this.paint.setAlpha(200);
            // The fill is drawn at alpha 200 over the ellipses, then the front image at alpha 127
            // over both.
            canvas.drawRect(this.fillRect, this.paint);

            this.paint.setAlpha(127);
            canvas.drawBitmap(this.frontBitmap, 0.0f, 0.0f, this.paint);

            this.paint.setColor(Color.WHITE);

            // The cast truncates, so 99.9 shows as 99%.
            final String text = (int) this.percent + "%";
            final RectF containerRect = new RectF(0, 0, this.width, this.height);
            // center the text inside the view
            final Rect textBounds = new Rect();
            this.paint.getTextBounds(text, 0, text.length(), textBounds);
            // With the paint's default left alignment, moving x left by half the text width and
            // the baseline down by half its height centres the label.
            final float ty = containerRect.centerY() + textBounds.height() * 0.5f;
            final float tx = containerRect.centerX() - textBounds.width() * 0.5f;
            final PointF p = new PointF(tx, ty);

            canvas.drawText((int) this.percent + "%", p.x, p.y, this.paint);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Reports the size set by loadLayout, which is 0 by 0 until that call, and ignores the
        // parent's measure specs.
        setMeasuredDimension(this.width, this.height);
    }

}
