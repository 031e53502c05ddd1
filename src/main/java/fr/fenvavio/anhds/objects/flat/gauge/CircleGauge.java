package fr.fenvavio.anhds.objects.flat.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;

/**
 * Simple "Circle" Gauge showing the value of a Dataset in the form of a (coloured) ring.
 */
public final class CircleGauge extends RangeGauge {

	private Tools tools;
	
	// We use a RectF to define the ring's shape.
	private RectF arcBounds;
	
	/**
	 * Degrees clockwise from 12 o'clock; 360 is a full ring.
	 */
	int sweepAngle = 0;
	
	// Centered (decent) text stuff
	String valueText, unitText;
	int textY;
	int textSize, unitTextSize;
	float valueTextX, unitTextX;
	
	/**
	 * The animator easing the ring now; an older one stops at its next step.
	 */
	volatile GaugeAnimator animator;
	
	public CircleGauge(Context context, boolean percentage, Tools tools) {
		super(context, percentage);
		this.tools = tools;
	}
	
	public final void initFromMap(HashMap attribs) {
		HashMap graphDataMap = Tools.parseFieldMap((String) attribs.get("GRAPHDATA"));
		
		int x =  Integer.parseInt((String) attribs.get("X"));
		int y =  Integer.parseInt((String) attribs.get("Y"));
		int width =  Integer.parseInt((String) attribs.get("WIDTH"));
		int height =  Integer.parseInt((String) attribs.get("HEIGHT"));
		
		setLayout(width, height, x, y);
		
		float min = 0;
		if (graphDataMap.get("MIN") != null) {
			min = Float.parseFloat((String) graphDataMap.get("MIN"));
		}
		
		float max = 100;
		if (graphDataMap.get("MAX") != null) {
			max = Float.parseFloat((String) graphDataMap.get("MAX"));
		}
		
		float value = 0;
		if (graphDataMap.get("DATASET") != null) {
			value = Float.parseFloat((String) graphDataMap.get("DATASET"));
		}
		
		if (isPercent()) {
			// MIN 0, MAX 200 and DATASET 50 give 25.
			setValue(100 * (value - min) / (max - min));
		} else {
			if (graphDataMap.get("UNITS") != null) {
				setSuffix((String) graphDataMap.get("UNITS"));
			} else {
				setSuffix("");
			}

			// The scale comes from max, so min, max and value share one prefix. MAX 5000 picks "k"
			// and divides all three by 1000.
			setScaleForValue(max);
			setMin(min / getScale());
			setMax(max / getScale());
			setValue(value / getScale());
		}

		if (attribs.get("color") != null) {
			setColor(Color.parseColor((String) attribs.get("color")));
		}
		
		// Texts shown in the center of the ring.
		valueText = Long.toString(Math.round(getValue()));
		unitText = getPrefix() + getSuffix();
		
		int diameter = Math.min(width, height);
		int trackWidth = diameter / 8;
		arcBounds = new RectF(trackWidth / 2, trackWidth / 2, diameter - trackWidth / 2, diameter - trackWidth / 2);
		paint.setStrokeWidth(trackWidth);
		
		// Angular sweep of the gauge's value arc.
		sweepAngle = Math.round((getValue() - getMin()) / (getMax() - getMin()) * 360);
		
		// that way, we don't have to clip our text if valueText becomes too long
		textSize = Math.min(diameter / 3, diameter / (valueText.length() + 1));
		unitTextSize = diameter / 10;
		paint.setTextSize(textSize);
		
		Rect textBounds = new Rect();
		paint.getTextBounds(valueText, 0, valueText.length(), textBounds);
		
		// Holds the value text width; unitTextX becomes the left edge of the combined value and
		// unit block.
		valueTextX = textBounds.width();	// temp, (for centered display)
		// Drops the baseline a third of the text height below center, so the digits look
		// vertically centered.
		textY = diameter / 2 + textBounds.height() /3;	// textBounds.height is ok here
		
		paint.setTextSize(unitTextSize);
		Rect unitTextBounds = new Rect();
		paint.getTextBounds(unitText, 0, unitText.length(), unitTextBounds);
		
		// A 120 px diameter with value 40 px and unit 20 px wide gives 30.
		unitTextX = (diameter - (unitTextBounds.width() + valueTextX)) / 2;
	}
	
	public final void updateFromMap(HashMap attribs) {
		HashMap map = Tools.parseFieldMap((String) attribs.get("GRAPHDATA"));
		// Read before parsing, so the animation starts from the value on screen.
		float previousValue = getValue();

		// Compute gauge value, min & max (from the GRAPHDATA datum).
		float min = 0;
		if (map.get("MIN") != null) {
			min = Float.parseFloat((String) map.get("MIN"));
		}
		
		float max = 100;
		if (map.get("MAX") != null) {
			max = Float.parseFloat((String) map.get("MAX"));
		}
		
		float value = 0;
		if (map.get("DATASET") != null) {
			value = Float.parseFloat((String) map.get("DATASET"));
		}
		
		float newValue;
		
		if (isPercent()) {
			newValue = 100 * (value - min) / (max - min);
		} else {
			if (map.get("UNITS") != null) {
				setSuffix((String) map.get("UNITS"));
			} else {
				setSuffix("");
			}

			// Range and prefix change immediately; only the value is handed to the animator.
			setScaleForValue(max);
			setMin(min / getScale());
			setMax(max / getScale());
			newValue = value / getScale();
		}
		
		if (attribs.get("color") != null) {
			setColor(Color.parseColor((String) attribs.get("color")));
		}
		
		// No animation ? No problem... Does someone care ? :P
		if (isAnimated()) {
			animator = new GaugeAnimator(this, newValue, previousValue);
			new Thread(animator).start();
		} else {
			setValue(newValue);	// Can be a percent or a scaled value...
			
			sweepAngle = Math.round((getValue() - getMin()) / (getMax() - getMin()) * 360);

			// Compute text fonts size, position & length.
			valueText = Long.toString(Math.round(getValue()));
			unitText = getPrefix() + getSuffix();
			
			// Uses the laid-out view size rather than the WIDTH and HEIGHT attributes.
			int diameter = Math.min(getWidth(), getHeight());
			
			// that way, we don't have to clip our text if valueText becomes too long
			textSize = Math.min(diameter / 3, diameter / (valueText.length() + 1));
			unitTextSize = diameter / 10;
			paint.setTextSize(textSize);
			Rect textBounds = new Rect();
			paint.getTextBounds(valueText, 0, valueText.length(), textBounds);
			
			valueTextX = textBounds.width();	// temp, (for centered display)
			textY = diameter / 2 + textBounds.height() /3;	// textBounds.height is ok here
			
			paint.setTextSize(unitTextSize);
			Rect unitTextBounds = new Rect();
			paint.getTextBounds(unitText, 0, unitText.length(), unitTextBounds);
			
			unitTextX = (diameter - (unitTextBounds.width() + valueTextX)) / 2;
			
			postInvalidate();
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Draw a circle.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getTrackColor());
		canvas.drawArc(arcBounds, 0, 360, false, paint);
		
		// Draw value arc.
		paint.setColor(getColor());
		// Starts at -90, the top, and sweeps clockwise.
		canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
		
		// Now we can draw our decent text "centered" in our circle.
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		// The value is drawn 4 px left of the block start, and the unit right after the value's
		// width.
		canvas.drawText(valueText, unitTextX - 4, textY, paint);
		paint.setTextSize(unitTextSize);
		canvas.drawText(unitText, unitTextX + valueTextX, textY, paint);
		
		super.onDraw(canvas);
	}
}
