package fr.fenvavio.anhds.objects.flat.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import fr.fenvavio.anhds.graph.objects.GraphXYView;
import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;

/**
 * Two half rings share one circle. The "traffic_in" dataset drives the inner value and
 * "traffic_out" the outer, each as a percentage of its own MIN..MAX.
 */
public final class DoubleCircleGauge extends BaseGauge {
	private Tools tools;

	int diameter;	// Gauge's diameter.

	private RectF arcBounds;
	private int centerY;
	float outerTextX, innerTextX;	// Text position for both gauge's values.
	float innerTextWidth, outerTextWidth;	// Text width of both gauge's values (used to compute text position).
	float textHeight;	// Some text metrics related to our biggest (values) font.

	// The size of both rings (in degrees).
	long innerSweep = 0;
	long outerSweep = 0;

	// Values associated to the rings.
	private double minValue = 0;
	private double maxValue = 100;
	private double innerValue = 0;
	private double outerValue = 0;

	// Colors of the rings.
	private int innerColor = Color.GREEN;
	private int outerColor = Color.BLUE;

	String outerText, innerText, unit;	// Strings to display the values in the center of the rings.
	int bigFontSize, smallFontSize;	// Font sizes.

	// The animator easing the rings now; an older one stops at its next step.
	volatile DoubleCircleAnimator animator;

	public DoubleCircleGauge(Context context, Tools tools) {
		super(context, true);
		this.tools = tools;
	}

	/**
	 * Initialises the gauge.
	 * @param attribs
	 */
	public final void initFromMap(HashMap attribs) {
		int x =  Integer.parseInt((String) attribs.get("X"));
		int y =  Integer.parseInt((String) attribs.get("Y"));
		int width =  Integer.parseInt((String) attribs.get("WIDTH"));
		int height =  Integer.parseInt((String) attribs.get("HEIGHT"));
		setLayout(width, height, x, y);

		// Gauge's diameter : minimum of width and height.
		diameter = Math.min(width, height);

		// Set width of gauge's tracks.
		int trackWidth = diameter / 8;
		// A 200 px diameter gives a 25 px track.
		paint.setStrokeWidth(trackWidth);
		// The stroke is centered on the arc path, so the arc is inset by half the track width on
		// each side to keep the ring inside the view and centered on the text.
		arcBounds = new RectF(trackWidth / 2, trackWidth / 2, diameter - trackWidth / 2, diameter - trackWidth / 2);

		// Parse & handle graphData.
		String fields = (String) attribs.get("GRAPHDATA");
		// GRAPHDATA is a list of fields, each ending with a backslash; text after the last
		// backslash is never parsed. A missing GRAPHDATA throws NullPointerException.
		int fieldIdx = 0;
		while (fieldIdx != -1) {
			fieldIdx = fields.indexOf("\\");
			if (fieldIdx != -1) {
				String rrdField = fields.substring(0, fieldIdx);
				String dsName = Tools.getDatasetName(rrdField);

				// Extract useful info out of our field.
				double min = Tools.getDoubleValue(rrdField, "MIN");
				double max = Tools.getDoubleValue(rrdField, "MAX");
				double warn = Tools.getDoubleValue(rrdField, "WARN");
				double crit = Tools.getDoubleValue(rrdField, "CRIT");
				double dataset = Tools.getDoubleValue(rrdField, "DATASET");
				
				// This is a prefix match. A later field with the same prefix overwrites an earlier
				// one's value and color.
				if (dsName.indexOf("traffic_in") == 0) {
					// Percent of the field's own range: MIN 0, MAX 1000 and DATASET 250 give 25.
					innerValue = 100 * (dataset - min) / (max - min);
					// CRIT is tested before WARN, so a value above both takes the critical color.
					if (dataset >= crit) {
						innerColor = GraphXYView.seriesColors[3];
					} else if (dataset >= warn) {
						innerColor = GraphXYView.seriesColors[4];
					} else {
						innerColor = GraphXYView.seriesColors[0];
					}
				}
				if (dsName.indexOf("traffic_out") == 0) {
					outerValue = 100 * (dataset - min) / (max - min);
					if (dataset >= crit) {
						outerColor = GraphXYView.seriesColors[3];
					} else if (dataset >= warn) {
						outerColor = GraphXYView.seriesColors[4];
					} else {
						outerColor = GraphXYView.seriesColors[1];
					}
				}
			}
			fields = fields.substring(fieldIdx + 1);
		}

		// The text shows the rounded percentage, so 24.6 is shown as "25".
		innerText = Long.toString(Math.round(innerValue));
		outerText = Long.toString(Math.round(outerValue));
		// The suffix stays at its default "%" unless it was set before this call.
		unit = getSuffix();

		// Compute the position and length of both rings.
		innerSweep = Math.round((innerValue - minValue) / (maxValue - minValue) * 180);
		outerSweep = Math.round((outerValue - minValue) / (maxValue - minValue) * 180);

		// Compute text fonts size, position & length.
		bigFontSize = diameter / 4;
		smallFontSize = diameter / 10;
		centerY = diameter / 2;
		paint.setTextSize(bigFontSize);
		Rect textBounds = new Rect();
		paint.getTextBounds(innerText, 0, innerText.length(), textBounds);
		innerTextWidth = textBounds.width();
		paint.getTextBounds(outerText, 0, outerText.length(), textBounds);
		outerTextWidth = textBounds.width();
		// Taken from the outer text, the last bounds measured at the big size; both text lines use
		// it.
		textHeight = textBounds.height();

		paint.setTextSize(smallFontSize);
		paint.getTextBounds(unit, 0, unit.length(), textBounds);
		int unitWidth = textBounds.width();
		// Centers value plus unit as one block. A diameter of 200 with text 60 px and unit 20 px
		// wide gives x = 60.
		innerTextX = (diameter - (innerTextWidth + unitWidth)) / 2;
		outerTextX = (diameter - (unitWidth + outerTextWidth)) / 2;
	}

	/**
	 * Updates the gauge from new graph data.
	 * @param attribs
	 */
	public final void updateFromMap(HashMap attribs) {
		// A dataset absent from this update leaves its new value at 0, so its ring drops to empty.
		double newInnerValue = 0;
		// Captured before parsing, so the animation starts from the value on screen.
		double previousInnerValue = innerValue;
		double newOuterValue = 0;
		double previousOuterValue = outerValue;

		// Parse & handle graphData.
		String fields = (String) attribs.get("GRAPHDATA");
		int fieldIdx = 0;
		while (fieldIdx != -1) {
			fieldIdx = fields.indexOf("\\");
			if (fieldIdx != -1) {
				String rrdField = fields.substring(0, fieldIdx);
				String dsName = Tools.getDatasetName(rrdField);

				// Extract useful info out of our field.
				double min = Tools.getDoubleValue(rrdField, "MIN");
				double max = Tools.getDoubleValue(rrdField, "MAX");
				double warn = Tools.getDoubleValue(rrdField, "WARN");
				double crit = Tools.getDoubleValue(rrdField, "CRIT");
				double dataset = Tools.getDoubleValue(rrdField, "DATASET");
				
				if (dsName.indexOf("traffic_in") == 0) {
					newInnerValue = 100 * (dataset - min) / (max - min);
					if (dataset >= crit) {
						innerColor = GraphXYView.seriesColors[3];
					} else if (dataset >= warn) {
						innerColor = GraphXYView.seriesColors[4];
					} else {
						innerColor = GraphXYView.seriesColors[0];
					}
				}
				if (dsName.indexOf("traffic_out") == 0) {
					newOuterValue = 100 * (dataset - min) / (max - min);
					if (dataset >= crit) {
						outerColor = GraphXYView.seriesColors[3];
					} else if (dataset >= warn) {
						outerColor = GraphXYView.seriesColors[4];
					} else {
						outerColor = GraphXYView.seriesColors[1];
					}
				}
			}
			fields = fields.substring(fieldIdx + 1);
		}

		// No animation ? No problem... Does someone care ? :P
		if (isAnimated()) {
			// The colors were already set above and switch at once; only values, sweeps and text
			// are eased. Arguments are passed new first, then previous.
			animator = new DoubleCircleAnimator(this, newInnerValue, previousInnerValue, newOuterValue, previousOuterValue);
			new Thread(animator).start();
		} else {
			Rect textBounds = new Rect();

			// Compute the position and length of both rings.
			innerValue = newInnerValue;
			outerValue = newOuterValue;

			innerSweep = Math.round((innerValue - minValue) / (maxValue - minValue) * 180);
			outerSweep = Math.round((outerValue - minValue) / (maxValue - minValue) * 180);

			// Compute text fonts size, position & length.
			innerText = Long.toString(Math.round(innerValue));
			outerText = Long.toString(Math.round(outerValue));
			paint.setTextSize(bigFontSize);
			paint.getTextBounds(innerText, 0, innerText.length(), textBounds);
			innerTextWidth = textBounds.width();
			paint.getTextBounds(outerText, 0, outerText.length(), textBounds);
			outerTextWidth = textBounds.width();
			textHeight = textBounds.height();

			paint.setTextSize(smallFontSize);
			paint.getTextBounds(unit, 0, unit.length(), textBounds);
			int unitWidth = textBounds.width();
			innerTextX = (diameter - (innerTextWidth + unitWidth)) / 2;
			outerTextX = (diameter - (unitWidth + outerTextWidth)) / 2;
			postInvalidate();
		}
	}

	public final void setInnerValue(double value) {
		innerValue = value;
	}

	public final void setOuterValue(double value) {
		outerValue = value;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Outer gauge.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getTrackColor());
		canvas.drawArc(arcBounds, 0, 360, false, paint);

		paint.setColor(innerColor);
		// Android angles run clockwise from 3 o'clock, so 90 is the bottom. The inner ring grows
		// clockwise up the left side and the outer counter-clockwise up the right, meeting at the
		// top at 100%.
		canvas.drawArc(arcBounds, 90, innerSweep, false, paint);

		paint.setColor(outerColor);
		canvas.drawArc(arcBounds, 90, -outerSweep, false, paint);

		// Draw our ugly texts.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(innerColor);
		paint.setTextSize(bigFontSize);
		// The inner line sits a quarter text height above center and the outer line a full height
		// below, so the two stack.
		canvas.drawText(innerText, innerTextX - 4, centerY - textHeight / 4, paint);
		paint.setTextSize(smallFontSize);
		canvas.drawText(unit, innerTextX + innerTextWidth, centerY - textHeight / 4, paint);
		paint.setColor(outerColor);
		paint.setTextSize(bigFontSize);
		canvas.drawText(outerText, outerTextX - 4, centerY + textHeight, paint);
		paint.setTextSize(smallFontSize);
		canvas.drawText(unit, outerTextX + outerTextWidth, centerY + textHeight, paint);

		super.onDraw(canvas);
	}

	public final double getInnerValue() {
		return innerValue;
	}

	public final double getOuterValue() {
		return outerValue;
	}

	public final double getMinValue() {
		return minValue;
	}

	public final double getMaxValue() {
		return maxValue;
	}
}
