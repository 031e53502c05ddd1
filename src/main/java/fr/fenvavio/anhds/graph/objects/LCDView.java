/*
 * Draws one numeric reading in a segment-style digit font over a dim backdrop of placeholder
 * characters, with a grey rule and a caption below it. applyProperties places the view from the X,
 * Y, WIDTH and HEIGHT properties and loads the caption font. It then passes the same map to
 * applyGraphData, which parses the value and works out every text size and x offset ahead of time,
 * so onDraw only replays those numbers. applyGraphData reads width, height and labelText, so those
 * must already have been set by applyProperties.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;
import java.util.regex.Pattern;

public class LCDView extends View
{
    /**
     * Colour of the backdrop string drawn beneath the value, a near-black grey.
     */
    private static final int ghostColor = Color.rgb(0x1e, 0x1e, 0x1e);
    private int valueColor;
    private int labelTextSize;
    private String valueText;
    private String ghostText;
    private int valueTextSize;
    private int ghostTextWidth;
    private int ghostTextHeight;
    private int ghostTextX;
    private int labelX;
    private int labelHeight;
    private Tools utils;
    private Paint paint;
    private String labelText;
    private int width;
    private int height;
    private int top;
    private int left;
    private Typeface digitTypeface;
    private Typeface labelTypeface;

    public LCDView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public LCDView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public LCDView(Context context, Tools utils)
    {
        super(context);
        init(context);
        this.utils = utils;
    }

    private void init(Context context)
    {
        // The digit font comes from a bundled asset; if it cannot be loaded, digitTypeface stays
        // null and the Paint uses its default face.
        loadTypeface(context, "fonts/segment14_deg.ttf");
        paint = new Paint();
    }
    
    /**
     * Logs and returns false when the asset cannot be read, leaving digitTypeface unchanged.
     */
    private boolean loadTypeface(Context context, String assetName)
    {
        try
        {
            digitTypeface = Typeface.createFromAsset(context.getAssets(), assetName);
        }
        catch (Exception e)
        {
            Log.e("LCDView", "Could not get typeface: " + e.getMessage());
            return false;
        }
        return true;
    }
    
    public final void applyProperties(HashMap props)
    {
        
        setBackgroundColor(Color.parseColor((String) props.get("BACKGROUND1")));
        
        left   = Integer.parseInt((String) props.get("X"));
        top    = Integer.parseInt((String) props.get("Y"));
        width  = Integer.parseInt((String) props.get("WIDTH"));
        height = Integer.parseInt((String) props.get("HEIGHT"));

        labelText = (String) props.get("TEXT");

        // FONT is split on '-', and the caption font is loaded only when the split gives at least
        // three parts; otherwise labelTypeface keeps its previous value, which is null the first
        // time.
        String typefaceSpec = (String)props.get("FONT");
        Pattern dash = Pattern.compile("-");
        String[] typefaceSpecs = dash.split(typefaceSpec);
        if(typefaceSpecs != null && typefaceSpecs.length >= 3)
        {
            labelTypeface = Tools.loadTypeface(getContext().getAssets(), typefaceSpecs);
        }

        setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, left, top));
        applyGraphData(props);
    }

    public final void applyGraphData(HashMap props)
    {
        valueColor = Color.parseColor((String) props.get("color"));
        HashMap dataProps = Tools.parseFieldMap((String) props.get("GRAPHDATA"));
        float value = Float.parseFloat((String) dataProps.get("DATASET"));
        String units = (String) dataProps.get("UNITS");

        // Concatenating a float always prints a fractional part, so a DATASET of 12 with UNITS of
        // V gives "12.0 V".
        valueText = value + " " + units;
        // The backdrop is a run of '~' as long as valueText, so both strings have the same
        // character count and can share one x offset in onDraw.
        ghostText = Tools.repeat("~", valueText.length());

        Rect bounds = new Rect();

        paint.setTypeface(digitTypeface);
        // Measures at a trial size equal to the view height, then scales by the smaller of the
        // width ratio and the three-quarter-height ratio. For example, width 200, height 80 and
        // trial bounds of 400x60 give ratioW 0.5 and ratioH 1, so valueTextSize is 40.
        paint.setTextSize(height);
        paint.getTextBounds(ghostText, 0, ghostText.length(), bounds);

        float ratioW = (float)width / bounds.width();
        float ratioH = (height * 3.f /4.0f) / bounds.height();

        valueTextSize = Math.round(((ratioW < ratioH) ? ratioW : ratioH) * height);
        paint.setTextSize(valueTextSize);
        paint.getTextBounds(ghostText, 0, ghostText.length(), bounds);
        ghostTextHeight = bounds.height();
        ghostTextWidth = bounds.width();
        // Centres the backdrop horizontally; the value is drawn at the same x, so it starts where
        // the backdrop starts.
        ghostTextX = (width - ghostTextWidth) / 2;

        paint.setTypeface(labelTypeface);
        // Sizes the caption the same way, but it is limited to one sixth of the view height.
        paint.setTextSize(height);
        paint.getTextBounds(labelText, 0, labelText.length(), bounds);

        ratioW = (float)width / bounds.width();
        ratioH = (height * 1.f /6.0f) / bounds.height();

        labelTextSize = Math.round(((ratioW < ratioH) ? ratioW : ratioH) * height);
        paint.setTextSize(labelTextSize);
        paint.getTextBounds(labelText, 0, labelText.length(), bounds);
        labelHeight = bounds.height();
        int labelWidth = bounds.width();
        labelX = (width - labelWidth) / 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        paint.setTypeface(digitTypeface);
        paint.setTextSize(valueTextSize);

        // ghost value
        paint.setColor(ghostColor);
        // The baseline sits at the measured glyph height, so the tallest glyphs reach the top edge
        // of the view.
        canvas.drawText(ghostText, ghostTextX, ghostTextHeight, paint);

        // value
        paint.setColor(valueColor);
        canvas.drawText(valueText, ghostTextX, ghostTextHeight, paint);
        
        // line
        paint.setColor(android.graphics.Color.GRAY);
        // The rule spans the backdrop width at 105% of the glyph height, just below the digits.
        canvas.drawLine(ghostTextX,
                            ghostTextHeight * 105 / 100,
                        ghostTextX + ghostTextWidth,
                            ghostTextHeight * 105 / 100,
                paint);

        // label
        paint.setTypeface(labelTypeface);
        paint.setTextSize(labelTextSize);
        // The caption baseline is one caption height below the rule, and labelX centres it.
        canvas.drawText(labelText, labelX, ghostTextHeight * 105 / 100 + labelHeight, paint);
    }
}
