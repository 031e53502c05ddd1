/*
 * Draws a needle gauge over a quarter circle, with green, orange and red zones, ticks, value
 * labels, a title, a unit label and an embossed bezel. init must run before the view is drawn or
 * measured. It reads position, size, font and the WARN, CRIT and UNITS settings, derives every
 * radius, angle, path and paint from the width and height, and then calls updateValue. updateValue
 * only rereads DATASET and invalidates. onDraw turns that value into a needle angle with the same
 * linear value-to-angle mapping that labels the ticks.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * This class display a vumeter in the right place on the activity
 */
public final class VuMeterView extends View {

	/**
	 * warnValue sits at okAngle and critValue at warnAngle; these two anchors fix the linear scale
	 * of the whole dial.
	 */
	float critValue, warnValue;
	int   width, height, originX, originY;
	/**
	 * Radians, counter-clockwise from the positive x axis around the pivot at mid width, 25 px
	 * above the bottom. The dial runs from startAngle (3π/4) through okAngle (π/2) and warnAngle
	 * (3π/8) to critAngle (π/4); minValue and maxValue are the values at its two ends.
	 */
	float critAngle, okAngle, warnAngle, startAngle, maxValue, minValue;
	private int   radius, arcRadius;
	private int   radiusMargin;
	private int   needleLength;
	private int   labelOffset;
	private int   strokeWidth;
	private int   tickLength, minorTickLength;
	private float labelTextSize;
	/**
	 * Angle between labelled major ticks, π/16; the tick loops in onDraw step by half of it.
	 */
	private float tickStep;
	/**
	 * Latest DATASET reading, set by updateValue.
	 */
	private float value;
	private String units, font, title;
	
	private Tools dataParser;

	private Path        bezelPath;
	private Path        needleLeftPath;
	private Path        needleRightPath;
	
	private Paint       labelPaint;
	private Paint       tickLabelPaint;
	Paint               okPaint;
	Paint               warnPaint;
	Paint               critPaint;
	private Paint       centerPaint;
	private Paint       okGlowPaint;
	private Paint       warnGlowPaint;
	private Paint       critGlowPaint;
	private Paint       needlePaint;
	private Paint       bezelPaint;
	private Paint       bezelFillPaint;

	/**
	 * Square of side 2 * labelOffset centred on the pivot, bounding the half-disc cap over the
	 * needle base.
	 */
	private RectF       capBounds;
	private final RectF arcBounds = new RectF();

	private EmbossMaskFilter embossFilter;
	private BlurMaskFilter   blurFilter;

	private BitmapDrawable backgroundDrawable;

	/**
	 * Create new VuMeter view
	 * 
	 * @param context the context in which the vumeter is created
	 * @param dataParser the data parser helper
	 */
	public VuMeterView(Context context, Tools dataParser) {
		super(context);

		// Software layer for the blur and emboss mask filters
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.setBackgroundColor(Color.TRANSPARENT);
		
		this.dataParser = dataParser;
	}

	/**
	 * Linear map with warnValue at okAngle and critValue at warnAngle; each π/8 clockwise adds
	 * critValue - warnValue. With WARN 80 and CRIT 90, startAngle maps to 60 and critAngle to 100.
	 */
	private float angleToValue(float angle) {
		return (critValue - warnValue) / (warnAngle - okAngle) * (angle - okAngle) + warnValue;
	}

	/**
	 * Converts the counter-clockwise radians used here into Canvas degrees, which run clockwise
	 * from three o'clock, by negating both. From 3π/4 to π/2 becomes a start of -135° with a sweep
	 * of 45°, which is the green zone up to the top.
	 */
	private static void drawArc(Canvas canvas, RectF arcBounds, float startAngle, float endAngle,
			Paint paint) {
		float startAngleDegrees = (-startAngle / (float) Math.PI) * 180.0f;
		float sweepAngle = -(endAngle - startAngle);
		float sweepAngleDegrees = (sweepAngle / (float) Math.PI) * 180.0f;
		canvas.drawArc(arcBounds, startAngleDegrees, sweepAngleDegrees, false, paint);
	}
	
	/**
	 * This method initialises the vumeter from the fields X, Y, WIDTH, HEIGHT,
	 * TEXT, FONT and GRAPHDATA (UNITS, WARN, CRIT and DATASET).
	 * 
	 * @param fields the hashmap with all options
	 */
	public final void init(HashMap<String, String> fields) {
		originX     = Integer.parseInt(fields.get("X"));
		originY     = Integer.parseInt(fields.get("Y"));
		width       = Integer.parseInt(fields.get("WIDTH"));
		height      = Integer.parseInt(fields.get("HEIGHT"));
		HashMap<String, String> graphParams = Tools.parseFieldMap(fields
				.get("GRAPHDATA"));

		title = fields.get("TEXT"); // title
		font = fields.get("FONT"); // font
		
	    setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, originX, originY));
	    

		// Example: width 300 and height 200 give (125 * 0.9) / cos(π/4) ≈ 159, capped at 200 - 50
		// = 150. That yields radiusMargin 15, needleLength 135, arcRadius 105, tickLength 25,
		// minorTickLength 12 and strokeWidth 5.
		radius = (int) (((((float) (width / 2 - 10 - 15)) * (0.90f))
				/ Math.cos((float) Math.PI / 4.0f)));
		radius = Math.min(radius, height - 20 - 30);
		radiusMargin = (int) (0.1 * radius);
		needleLength = radius - radiusMargin;
		arcRadius = (int) (radius * (0.70));
		// Clamped at 0 so a small dial draws no negative tick.
		tickLength = Math.max(0, needleLength - arcRadius - 5);
		minorTickLength = tickLength / 2;
		strokeWidth = Math.max(5, radius * 5 / 300);

		units = graphParams.get("UNITS"); // units
		warnValue = Float.parseFloat(graphParams.get("WARN")); // warning level
		okAngle = ((float) Math.PI / 2.0f);
		critValue = Float.parseFloat(graphParams.get("CRIT")); // crit level
		warnAngle = (okAngle + (float) Math.PI / 4.0f) / 2.0f;
		startAngle = (float) Math.PI / 2.0f + (float) Math.PI / 2.0f / 2.0f;
		// angleToValue reads okAngle, warnAngle, warnValue and critValue, so those must be set
		// first, and critAngle must be set before maxValue.
		minValue = angleToValue(startAngle);
		critAngle = (float) (Math.PI / 4.0f);
		maxValue = angleToValue(critAngle);
		tickStep = (okAngle - warnAngle) / 2.0f;

		backgroundDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.vumetre2);
		backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// The tiled background covers the dial rectangle: 25 px in from each side, radius tall,
		// with its bottom 25 px above the view's bottom edge.
		Rect bounds = new Rect(25,
				height - 10 - 15 - radius,
				width - 10 - 15,
				height - 10 - 15);
		backgroundDrawable.setBounds(bounds);

		// Square of side 2 * arcRadius centred on the pivot, so the zone arcs trace a circle of
		// radius arcRadius.
		arcBounds.set(width / 2 - arcRadius,
				height - 10 - 15 - arcRadius, width / 2 + arcRadius,
				height - 10 - 15 + arcRadius);

		// The needle halves point straight up from the pivot, with the tip at 95% of needleLength
		// and the shoulders at 90%; onDraw rotates them into place and fills each half in its own
		// shade.
		needleLeftPath = new Path();
		needleLeftPath.moveTo(width / 2, height - 10 - 15);
		needleLeftPath.lineTo(width / 2, height - 10 - 15 - needleLength * 0.95f);
		needleLeftPath.lineTo(width / 2 - strokeWidth / 2, height - 10 - 15 - needleLength
				* 0.9f);
		needleLeftPath.lineTo(width / 2 - strokeWidth / 2, height - 10 - 15);
		needleLeftPath.close();
		
		needleRightPath = new Path();
		needleRightPath.moveTo(width / 2, height - 10 - 15);
		needleRightPath.lineTo(width / 2, height - 10 - 15 - needleLength * 0.95f);
		needleRightPath.lineTo(width / 2 + strokeWidth / 2, height - 10 - 15 - needleLength
				* 0.9f);
		needleRightPath.lineTo(width / 2 + strokeWidth / 2, height - 10 - 15);
		needleRightPath.close();

		centerPaint = new Paint();
		centerPaint.setColor(Color.argb(20, 255, 255, 255));
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setAntiAlias(true);
		centerPaint.setDither(true);
		
		bezelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bezelPaint.setColor(Color.rgb(10, 10, 10));
		bezelPaint.setStrokeWidth(15);
		bezelPaint.setStrokeCap(Paint.Cap.BUTT);
		bezelPaint.setStyle(Paint.Style.STROKE);
		bezelPaint.setPathEffect(new CornerPathEffect(4.5f));

		// Copied before the emboss filter is set, so the filled cap is drawn without embossing.
		bezelFillPaint = new Paint(bezelPaint);

		embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 10, 5);
		bezelPaint.setMaskFilter(embossFilter);

		// Frame outline around the background rectangle; its bottom edge detours around the upper
		// half of capBounds, so the frame curves over the needle pivot.
		bezelPath = new Path();
		bezelPath.moveTo(width - 10 - 15, height - 10 - 15);
		bezelPath.lineTo(width - 10 - 15, height - 10 - 15 - radius);
		bezelPath.lineTo(25, height - 10 - 15 - radius);
		bezelPath.lineTo(25, height - 10 - 15);

		// Cap radius over the pivot; it is also how far the units label sits above the title line
		// in onDraw.
		labelOffset = radius / 5;
		bezelPath.lineTo(width / 2 - labelOffset, height - 10 - 15);

		capBounds = new RectF(width / 2 - labelOffset, height - 10
				- 15 - labelOffset, width / 2 + labelOffset, height
				- 10 - 15 + labelOffset);

		bezelPath.arcTo(capBounds, 0, -180);
		bezelPath.lineTo(width - 10 - 15, height - 10 - 15);
		bezelPath
				.lineTo(width - 10 - 15, height - 10 - 15 - 20);

		blurFilter = new BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL);

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setAntiAlias(true);
		
		// Same FONT format as the chart title: with at least three "-" parts the last is the text
		// size, and the style part is not applied here.
		Pattern pattern = Pattern.compile("-");
		String[] fontParts = pattern.split(font);
		if (fontParts != null && fontParts.length >= 3) {
			Typeface typeface;
			typeface = Tools.loadTypeface(this.getContext().getAssets(), fontParts);
			labelPaint.setTypeface(typeface);
			labelPaint.setTextSize(Float.parseFloat(fontParts[fontParts.length-1]));
		}
		
		labelPaint.setMaskFilter(new BlurMaskFilter(2, BlurMaskFilter.Blur.SOLID));

		// The zone paints also draw the ticks, and onDraw changes their stroke width per tick.
		okPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		okPaint.setColor(Color.rgb(0, 200, 0));
		okPaint.setStrokeWidth(strokeWidth);
		okPaint.setAntiAlias(true);
		okPaint.setStrokeCap(Paint.Cap.SQUARE);
		okPaint.setStyle(Paint.Style.STROKE);
		okPaint.setTextSize(8);
		okPaint.setTextAlign(Paint.Align.CENTER);

		// The glow copies share one blur filter and use the zone colour at alpha 200 with round
		// caps; they are drawn over the sharp arc as a soft halo.
		okGlowPaint = new Paint(okPaint);
		okGlowPaint.setAlpha(200);
		okGlowPaint.setStrokeCap(Paint.Cap.ROUND);
		okGlowPaint.setMaskFilter(blurFilter);

		warnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		warnPaint.setColor(Color.rgb(200, 150, 0));
		warnPaint.setStrokeWidth(strokeWidth);
		warnPaint.setAntiAlias(true);
		warnPaint.setStrokeCap(Paint.Cap.SQUARE);
		warnPaint.setStyle(Paint.Style.STROKE);
		warnPaint.setTextSize(8);
		warnPaint.setTextAlign(Paint.Align.CENTER);

		warnGlowPaint = new Paint(warnPaint);
		warnGlowPaint.setAlpha(200);
		warnGlowPaint.setStrokeCap(Paint.Cap.ROUND);
		warnGlowPaint.setMaskFilter(blurFilter);

		critPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		critPaint.setColor(Color.rgb(200, 0, 0));
		critPaint.setStrokeWidth(strokeWidth);
		critPaint.setAntiAlias(true);
		critPaint.setStrokeCap(Paint.Cap.SQUARE);
		critPaint.setStyle(Paint.Style.STROKE);
		critPaint.setTextSize(8);
		critPaint.setTextAlign(Paint.Align.CENTER);

		critGlowPaint = new Paint(critPaint);
		critGlowPaint.setAlpha(200);
		critGlowPaint.setStrokeCap(Paint.Cap.ROUND);
		critGlowPaint.setMaskFilter(blurFilter);

		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setColor(Color.rgb(200, 0, 0));
		needlePaint.setAntiAlias(true);
		needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickLabelPaint.setStyle(Paint.Style.FILL);
		tickLabelPaint.setTextSize(12);
		tickLabelPaint.setTextAlign(Paint.Align.CENTER);
		// Sizes tick labels so maxValue as text fits between major ticks. tickStep * (needleLength
		// + 5) is that arc length, which is divided by the text width at 12 px and scaled by 12.
		// With needleLength 135 the gap is π/16 * 140 ≈ 27.5 px, and the size is capped at
		// radiusMargin.
		float textWidth = tickLabelPaint.measureText(maxValue + "");
		labelTextSize = tickStep * (needleLength + 5) / textWidth
				* tickLabelPaint.getTextSize();
		labelTextSize = Math.min(labelTextSize, radiusMargin);
		tickLabelPaint.setTextSize(labelTextSize);
		updateValue(fields);
	}

	/**
	 * Update the display value
	 * 
	 * @param fields the hashmap with all options
	 */
	public final void updateValue(HashMap<String, String> fields) {
		HashMap<String, String> graphParams = Tools.parseFieldMap(fields
				.get("GRAPHDATA"));
		// Only DATASET is reread; WARN, CRIT and all geometry stay as init set them, and
		// invalidate schedules onDraw.
		value = Float.parseFloat(graphParams.get("DATASET"));
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {

		backgroundDrawable.draw(canvas);
		// Confines the dial to the background bounds until the clip is restored for the bezel.
		canvas.save();
		canvas.clipRect(backgroundDrawable.getBounds());

		// labelPaint is shared by the title and the units label, so its alignment is reset before
		// each.
		labelPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(title, 45, height - 30 - 15, labelPaint);

		labelPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(units, width / 2, height - 30 - 15 - labelOffset,
				labelPaint);

		float angle;
		int tickCount = 0;

		/* From this line, we draw the ok part, warn part and crit part to draw every steps and values */
		/* First in green */
		drawArc(canvas, arcBounds, startAngle, okAngle, okPaint);
		drawArc(canvas, arcBounds, startAngle, okAngle, okGlowPaint);
		Paint paint = okPaint;
		tickLabelPaint.setColor(paint.getColor());
		// Ticks fall every π/32 from startAngle down to okAngle. The half-step margin in the bound
		// keeps the okAngle tick despite rounding, which gives nine green ticks, with tickCount 0
		// to 8.
		for (angle = startAngle; angle > okAngle - tickStep / 2.0f; angle = angle - tickStep / 2.0f) {
			canvas.save();
			// Turning by 90° minus the angle in degrees rotates the upright tick into position:
			// okAngle needs no turn, and 3π/4 gives -45°, which tilts it left.
			canvas.rotate(
					(float) (90.0 - (angle * 180.0f / Math.PI)),
					width / 2,
					height - 10 - 15
					);
			// Even counts draw a long, labelled tick and odd counts a 1 px short one. Each zone's
			// last tick is a major one, so the zone paint is back at strokeWidth when its arc is
			// drawn on the next frame.
			if (tickCount % 2 == 0) {
				paint.setStrokeWidth(strokeWidth);
				canvas.drawLine(width / 2,
						height - 10 - 15 - arcRadius,
						width / 2,
						height - 10 - 15 - arcRadius - tickLength,
						paint);
				// Labels are truncated to int; with WARN 80 and CRIT 90 the green majors read 60,
				// 65, 70, 75 and 80.
				canvas.drawText(((int) angleToValue(angle)) + "",
						width / 2,
						height - 10 - 15 - arcRadius - tickLength - 5, tickLabelPaint);
			} else {
				paint.setStrokeWidth(1);
				canvas.drawLine(width / 2,
						height - 10 - 15 - arcRadius,
						width / 2,
						height - 10 - 15 - arcRadius - minorTickLength,
						paint);
			}
			canvas.restore();
			tickCount++;
		}

		/* Then in orange */
		drawArc(canvas, arcBounds, (okAngle - 0.05f), warnAngle, warnPaint);
		drawArc(canvas, arcBounds, (okAngle - 0.05f), warnAngle, warnGlowPaint);
		paint = warnPaint;
		tickLabelPaint.setColor(paint.getColor());

		// Starts half a step past okAngle, which already has a tick. tickCount carries on from 9
		// to 12, which keeps the alternation in phase and puts a labelled tick on warnAngle.
		for (angle = okAngle - tickStep / 2.0f; angle > warnAngle - tickStep / 2.0f; angle = angle
						- tickStep / 2.0f) {
			canvas.save();
			canvas.rotate(
					(float) (90.0 - (angle * 180.0f / Math.PI)),
					width / 2,
					height - 10 - 15
					);
			if (tickCount % 2 == 0) {
				paint.setStrokeWidth(strokeWidth);
				canvas.drawLine(width / 2,
						height - 10 - 15 - arcRadius,
						width / 2,
						height - 10 - 15 - arcRadius - tickLength, paint);
				canvas.drawText(((int) angleToValue(angle)) + "",
						width / 2,
						height - 10 - 15 - arcRadius - tickLength - 5, tickLabelPaint);
			} else {
				paint.setStrokeWidth(1);
				canvas.drawLine(width / 2,
						height - 10 - 15 - arcRadius,
						width / 2,
						height - 10 - 15 - arcRadius - minorTickLength, paint);
			}
			canvas.restore();
			tickCount++;
		}

		/* Then in red */
		drawArc(canvas, arcBounds, (warnAngle - 0.05f), critAngle, critPaint);
		drawArc(canvas, arcBounds, (warnAngle - 0.05f), critAngle, critGlowPaint);
		paint = critPaint;
		tickLabelPaint.setColor(paint.getColor());

		// Likewise counts 13 to 16, ending with a labelled tick on critAngle.
		for (angle = warnAngle - tickStep / 2.0f; angle > critAngle - tickStep / 2.0f; angle = angle
				- tickStep / 2.0f) {
			canvas.save();
			canvas.rotate(
					(float) (90.0 - (angle * 180.0f / Math.PI)),
					width / 2,
					height - 10 - 15
					);
			if (tickCount % 2 == 0) {
				paint.setStrokeWidth(strokeWidth);
				canvas.drawLine(width / 2,
						height - 10 - 15 - arcRadius,
						width / 2,
						height - 10 - 15 - arcRadius - tickLength, paint);
				canvas.drawText(((int) angleToValue(angle)) + "",
						width / 2,
						height - 10 - 15 - arcRadius - tickLength - 5, tickLabelPaint);
			} else {
				paint.setStrokeWidth(1);
				canvas.drawLine(width / 2,
						height - 10 - 15 - arcRadius,
						width / 2,
						height - 10 - 15 - arcRadius - minorTickLength, paint);
			}
			canvas.restore();
			tickCount++;
		}

		// Out-of-range values park the needle 0.05 rad beyond the matching end of the dial.
		// Otherwise the angle is the inverse of angleToValue: 85, with WARN 80 and CRIT 90, gives
		// π/2 - π/16 = 7π/16.
		if (value < minValue) {
			angle = startAngle + 0.05f;
		} else if (value > maxValue) {
			angle = critAngle - 0.05f;
		} else {
			angle = (value - warnValue) * ((warnAngle - okAngle) / (critValue - warnValue)) + okAngle;
		}

		canvas.save();
		canvas.rotate((float) (90.0 - (angle * 180.0f / Math.PI)), width / 2,
				height - 10 - 15);

		// Left half bright red and right half darker, so the needle looks shaded.
		needlePaint.setColor(Color.RED);
		canvas.drawPath(needleLeftPath, needlePaint);
		needlePaint.setColor(0xff960000);
		canvas.drawPath(needleRightPath, needlePaint);

		canvas.restore();

		/*
		 * Draw a faint light circle, radius arcRadius * 3, above the dial
		 */
		canvas.drawCircle(width / 2, height / 2 - arcRadius * 3, arcRadius * 3,
				centerPaint);

		canvas.restore();
		bezelFillPaint.setStyle(Paint.Style.FILL);
		// Drawn last so that the frame and cap cover the needle's base.
		canvas.drawPath(bezelPath, bezelPaint);
		// Filled pie from 0° sweeping -180°, which is the upper half disc of capBounds.
		canvas.drawArc(capBounds, 0, -180, true, bezelFillPaint);
	}

	/**
	 * Ignores the parent's measure specs and reports the width and height from init, which stay 0
	 * until init runs.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = this.height;
		setMeasuredDimension(width, height);
	}
}
