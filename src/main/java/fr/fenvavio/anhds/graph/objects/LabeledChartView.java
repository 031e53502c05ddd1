/*
 * Builds a fixed-position group that stacks a text label over a GraphView chart, sized either to
 * the whole display or to the X, Y, WIDTH and HEIGHT fields. The constructor styles the label from
 * the FONT field, measures its height from the font metrics and gives the chart the remaining
 * height. onLayout later centres the pair inside whatever space the parent grants. setParams swaps
 * the field map, refreshes the chart and requests a redraw. The paints are prepared once in the
 * constructor, and all but the border and overlay ones are left package-visible.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.fenvavio.anhds.system.SessionMessages;
import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class LabeledChartView extends ViewGroup {
    /**
     * Raw field map that the constructor and setParams replace as a whole; getParams hands out
     * this same reference.
     */
    HashMap params = new HashMap();
    private final Paint borderPaint = new Paint();
    final Paint greenPaint = new Paint();
    final Paint darkGreenPaint = new Paint();
    final Paint orangePaint = new Paint();
    final Paint darkOrangePaint = new Paint();
    final Paint redPaint = new Paint();
    final Paint darkRedPaint = new Paint();
    final Paint orangeStrokePaint = new Paint();
    final Paint darkRedStrokePaint = new Paint();
    private final Paint overlayPaint = new Paint();
    private GraphView chart;
    private TextView label;
    private final int layoutMode = 1;

    public LabeledChartView(Context context, HashMap fields, boolean fullscreen, Tools source) {
        super(context);

        params = fields;

        int mWidth;
        int mHeight;
        int mX;
        int mY;

		// Fullscreen ignores the position fields. Otherwise each field must be a decimal integer
		// string, since Integer.parseInt throws NumberFormatException on a missing or non-numeric
		// value.
		if (fullscreen) {
			mWidth = SessionMessages.display.getWidth();
			mHeight = SessionMessages.display.getHeight();
			mX = 0;
			mY = 0;
		} else {
			mX = Integer.parseInt((String) fields.get("X"));
			mY = Integer.parseInt((String) fields.get("Y"));
			mWidth = Integer.parseInt((String) fields.get("WIDTH"));
			mHeight = Integer.parseInt((String) fields.get("HEIGHT"));
		}

		setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth, mHeight, mX, mY));
		label = new TextView(context);
		label.setText((CharSequence) fields.get("TEXT"));

		String fontSpec = (String) fields.get("FONT");
		// FONT is read as dash-separated parts with the style second to last and the pixel size
		// last, so "name-bold-12" gives a bold face at 12 px. With fewer than three parts, the
		// label keeps its default face, size and colour.
		String[] fontParts = Pattern.compile("-").split(fontSpec);

		if (fontParts != null && fontParts.length >= 3) {

			Typeface typeface = Tools.loadTypeface(getContext().getAssets(), fontParts);
			if (fontParts[fontParts.length - 2].compareTo("bold") == 0) {
				label.setTypeface(typeface, Typeface.BOLD);
			} else if (fontParts[fontParts.length - 2].compareTo("italic") == 0) {
				label.setTypeface(typeface, Typeface.ITALIC);
			} else {
				label.setTypeface(typeface);
			}
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(fontParts[fontParts.length - 1]));
			label.setTextColor(Color.WHITE);
		}

		// setTextSize(float) uses scaled-pixel units, so fullscreen replaces any FONT size while
		// keeping the typeface.
		if (fullscreen) {
			label.setTextSize(20.0F);
		}

		Paint.FontMetrics fontMetrics = label.getPaint().getFontMetrics();
		// FontMetrics.top is negative above the baseline, so the height is -top plus bottom, with
		// each value truncated separately; top -18.5 and bottom 4.2 give 18 + 4 = 22 px.
		int labelHeight = -(int) fontMetrics.top + (int) fontMetrics.bottom;
		label.setGravity(Gravity.CENTER);

        // The label spans the full width at its measured height, and the chart below it gets
        // mHeight - labelHeight. onLayout casts both children's params to
        // RelativeLayout.LayoutParams, so the chart must carry that type as well.
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(mWidth, labelHeight);
        layoutparams.topMargin = 0;
        layoutparams.leftMargin = 0;
        label.setLayoutParams(layoutparams);
        chart = new GraphView(this, context, mWidth, mHeight - labelHeight, source);
        chart.setFont(label.getTypeface());
        addView(label);
        addView(chart);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0F);
        borderPaint.setAntiAlias(true);

        // The fill paints come in pairs of a base colour and a darker shade, all anti-aliased.
        greenPaint.setColor(Tools.parseArgbColor("#00CC00"));
        greenPaint.setStyle(Paint.Style.FILL);
        greenPaint.setAntiAlias(true);

        darkGreenPaint.setColor(Tools.parseArgbColor("#00AA00"));
        darkGreenPaint.setStyle(Paint.Style.FILL);
        darkGreenPaint.setAntiAlias(true);

        orangePaint.setColor(Tools.parseArgbColor("#FFAA00"));
        orangePaint.setStyle(Paint.Style.FILL);
        orangePaint.setAntiAlias(true);

        darkOrangePaint.setColor(Tools.parseArgbColor("#DD8800"));
        darkOrangePaint.setStyle(Paint.Style.FILL);
        darkOrangePaint.setAntiAlias(true);

        redPaint.setColor(Tools.parseArgbColor("#CC0000"));
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setAntiAlias(true);

        darkRedPaint.setColor(Tools.parseArgbColor("#AA0000"));
        darkRedPaint.setStyle(Paint.Style.FILL);
        darkRedPaint.setAntiAlias(true);

        orangeStrokePaint.setColor(Tools.parseArgbColor("#FF6633"));
        orangeStrokePaint.setStyle(Paint.Style.STROKE);

        orangeStrokePaint.setStrokeWidth(2.0F);
        orangeStrokePaint.setAntiAlias(true);

        darkRedStrokePaint.setColor(Tools.parseArgbColor("#990000"));
        darkRedStrokePaint.setStyle(Paint.Style.STROKE);

        darkRedStrokePaint.setStrokeWidth(2.0F);
        darkRedStrokePaint.setAntiAlias(true);

        // An alpha of 50 out of 255 makes this white overlay roughly 20% opaque.
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setAlpha(50);
        overlayPaint.setAntiAlias(true);
    }

    public final HashMap getParams() {
        return params;
    }

	public final void setParams(HashMap newParams) {
		// The new map is stored before chart.refreshData is called; invalidate then schedules a
		// redraw of this group.
		params = newParams;
		chart.refreshData();
		invalidate();
	}

	/**
	 * The margins are written into the children's own params objects, so values set by one pass
	 * stay in place for later passes. For example, a 200x300 group holding a 20 px label and a 150
	 * px chart gives a chart leftMargin of 0 when the chart is 200 wide, and a topMargin of (300 -
	 * 170) / 2 = 65.
	 */
	protected final void onLayout(boolean changed, int left,
			int top, int right, int bottom) {
		android.widget.RelativeLayout.LayoutParams labelParams = (android.widget.RelativeLayout.LayoutParams) label
				.getLayoutParams();
		android.widget.RelativeLayout.LayoutParams chartParams = (android.widget.RelativeLayout.LayoutParams) chart
				.getLayoutParams();

		if (chartParams.width < right - left) {
			chartParams.leftMargin = ((right - left - chartParams.width) / 2);
		}

		if (chartParams.height + labelParams.height < bottom
				- top) {
			labelParams.topMargin = ((bottom - top - (chartParams.height + labelParams.height)) / 2);
			chartParams.topMargin = labelParams.topMargin;
		}

		// The label's left margin stays 0, so its right edge is simply its width.
		label.layout(labelParams.leftMargin,
				labelParams.topMargin, labelParams.width,
				labelParams.topMargin + labelParams.height);

		// The chart starts directly below the label; with the example above it occupies 85 to 235
		// vertically.
		chart.layout(chartParams.leftMargin,
				chartParams.topMargin + labelParams.height,
				chartParams.leftMargin + chartParams.width,
				chartParams.topMargin + chartParams.height
						+ labelParams.height);
	}
}
