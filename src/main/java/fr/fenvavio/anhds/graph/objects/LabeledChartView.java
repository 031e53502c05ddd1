package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.fenvavio.anhds.system.SessionMessages;
import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * A text label above a GraphView, with the pair centred within absolute bounds from the parameter
 * map.
 */
public final class LabeledChartView extends ViewGroup {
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

    public LabeledChartView(Context paramContext, HashMap paramHashMap, boolean paramBoolean, Tools source) {
        super(paramContext);

        params = paramHashMap;

        int mWidth;
        int mHeight;
        int mX;
        int mY;

		// Fullscreen mode takes the display size at 0,0 and ignores X, Y, WIDTH and HEIGHT.
		if (paramBoolean) {
			mWidth = SessionMessages.display.getWidth();
			mHeight = SessionMessages.display.getHeight();
			mX = 0;
			mY = 0;
		} else {
			mX = Integer.parseInt((String) paramHashMap.get("X"));
			mY = Integer.parseInt((String) paramHashMap.get("Y"));
			mWidth = Integer.parseInt((String) paramHashMap.get("WIDTH"));
			mHeight = Integer.parseInt((String) paramHashMap.get("HEIGHT"));
		}

		setLayoutParams(new AbsoluteLayout.LayoutParams(mWidth, mHeight, mX, mY));
		label = new TextView(paramContext);
		label.setText((CharSequence) paramHashMap.get("TEXT"));

		String str2 = (String) paramHashMap.get("FONT");
		// FONT is dash-separated with at least three parts: the second-last is the style and the
		// last is the size in pixels. With fewer parts the default font is kept.
		String[] arrayOfString = Pattern.compile("-").split(str2);

		if (arrayOfString != null && arrayOfString.length >= 3) {

			Typeface localTypeface = Tools.loadTypeface(getContext().getAssets(), arrayOfString);
			// Typeface style 1 is bold and 2 is italic.
			if (arrayOfString[(-2 + arrayOfString.length)].compareTo("bold") == 0) {
				label.setTypeface(localTypeface, 1);
			} else if (arrayOfString[(-2 + arrayOfString.length)].compareTo("italic") == 0) {
				label.setTypeface(localTypeface, 2);
			} else {
				label.setTypeface(localTypeface);
			}
			label.setTextSize(0, Float.parseFloat(arrayOfString[(-1 + arrayOfString.length)]));
			label.setTextColor(Color.WHITE);
		}

		// Set after the font, so fullscreen always uses 20 sp and overrides the FONT size.
		if (paramBoolean) {
			label.setTextSize(20.0F);
		}

		// Measured after the size is final so the label height matches the text. The chart gets
		// the rest, e.g. 200 total with a 28 px label leaves 172.
		Paint.FontMetrics fontMetrics = label.getPaint().getFontMetrics();
		int height = -(int) fontMetrics.top + (int) fontMetrics.bottom;
		// 17 is Gravity.CENTER.
		label.setGravity(17);

        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(mWidth, height);
        layoutparams.topMargin = 0;
        layoutparams.leftMargin = 0;
        label.setLayoutParams(layoutparams);
        chart = new GraphView(this, paramContext, mWidth, mHeight - height, source);
        chart.setFont(label.getTypeface());
        addView(label);
        addView(chart);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0F);
        borderPaint.setAntiAlias(true);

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

        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setAlpha(50);
        overlayPaint.setAntiAlias(true);
    }

    public final HashMap getParams() {
        return params;
    }

	public final void setParams(HashMap paramHashMap) {
		params = paramHashMap;
		chart.refreshData();
		invalidate();
	}

	/**
	 * Both children must carry RelativeLayout.LayoutParams or the casts throw. Margins set here
	 * persist into the next pass.
	 */
	protected final void onLayout(boolean paramBoolean, int paramInt1,
			int paramInt2, int paramInt3, int paramInt4) {
		android.widget.RelativeLayout.LayoutParams localLayoutParams1 = (android.widget.RelativeLayout.LayoutParams) label
				.getLayoutParams();
		android.widget.RelativeLayout.LayoutParams localLayoutParams2 = (android.widget.RelativeLayout.LayoutParams) chart
				.getLayoutParams();

		// Centres the chart horizontally, e.g. 300 wide in 400 gives leftMargin 50.
		if (localLayoutParams2.width < paramInt3 - paramInt1) {
			localLayoutParams2.leftMargin = ((paramInt3 - paramInt1 - localLayoutParams2.width) / 2);
		}

		// Centres label plus chart vertically, e.g. 30 + 200 in 300 gives topMargin 35 for both.
		if (localLayoutParams2.height + localLayoutParams1.height < paramInt4
				- paramInt2) {
			localLayoutParams1.topMargin = ((paramInt4 - paramInt2 - (localLayoutParams2.height + localLayoutParams1.height)) / 2);
			localLayoutParams2.topMargin = localLayoutParams1.topMargin;
		}

		label.layout(localLayoutParams1.leftMargin,
				localLayoutParams1.topMargin, localLayoutParams1.width,
				localLayoutParams1.topMargin + localLayoutParams1.height);

		chart.layout(localLayoutParams2.leftMargin,
				localLayoutParams2.topMargin + localLayoutParams1.height,
				localLayoutParams2.leftMargin + localLayoutParams2.width,
				localLayoutParams2.topMargin + localLayoutParams2.height
						+ localLayoutParams1.height);
	}
}
