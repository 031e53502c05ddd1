/*
 * Draws a horizontal bar whose filled part is the value's share of the min-to-max range, with the
 * rounded value and unit written to its right. initFromMap sizes the view, parses GRAPHDATA and
 * lays out the bar and text. updateFromMap reparses the data and either passes the old and new
 * values to a SimpleBarAnimator thread or applies them at once. Both paths fill text, barBounds
 * and valueBounds, which onDraw reads, so initFromMap must run before any update or draw.
 */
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
 * Simple "Bar" Gauge showing the value of a Dataset in the form of a (coloured) bar.
 */
public final class SimpleBarGauge extends RangeGauge {

	private Tools tools;
	
	RectF barBounds;
	
	RectF valueBounds;
	
	String text;
	private float textWidth;
	private int textY;
	
	/**
	 * The animator easing the bar now; an older one stops at its next step.
	 */
	volatile SimpleBarAnimator animator;
	
	public SimpleBarGauge(Context context, Tools tools) {
		super(context, false);
		this.tools = tools;
	}
	
	public final void initFromMap(HashMap attribs) {
		int x =  Integer.parseInt((String) attribs.get("X"));
		int y =  Integer.parseInt((String) attribs.get("Y"));
		int width =  Integer.parseInt((String) attribs.get("WIDTH"));
		int height =  Integer.parseInt((String) attribs.get("HEIGHT"));
		// Must come first, as it creates the paint measured with below.
		setLayout(width, height, x, y);
		
		// Compute gauge value, min & max (from the GRAPHDATA datum).
		HashMap map = Tools.parseFieldMap((String) attribs.get("GRAPHDATA"));
		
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
		
		if (isPercent()) {
			setValue(100 * (value - min) / (max - min));
		} else {
			if (map.get("UNITS") != null) {
				setSuffix((String) map.get("UNITS"));
			} else {
				setSuffix("");
			}
			
			// The scale is chosen from max rather than the value, so min, max and value share one
			// prefix: max 2000000 gives M, and a value of 500000 becomes 0.5.
			setScaleForValue(max);
			setMin(min / getScale());
			setMax(max / getScale());
			setValue(value / getScale());
		}
		
		if (attribs.get("color") != null) {
			setColor(Color.parseColor((String) attribs.get("color")));
		}
		
		text = Long.toString(Math.round(getValue())) + getPrefix() + getSuffix();
		textY = 9 * height / 10;
		
		paint.setTextSize(height);
		Rect textBounds = new Rect();
		// Width is measured on three digits plus prefix and unit, so the room reserved for text
		// does not change as the value changes.
		String sampleStr = "888" + getPrefix() + getSuffix();
		paint.getTextBounds(sampleStr, 0, sampleStr.length(), textBounds);
		textWidth = textBounds.width();
		
		barBounds = new RectF(0, 0, width - textWidth, height);
		// The filled width is the value's share of the track: min 0, max 100 and value 25 on a
		// 200-pixel track give 50 pixels.
		valueBounds = new RectF(0, 0, barBounds.width() * (getValue() - getMin()) / (getMax() - getMin()), height);
	}
	
	public final void updateFromMap(HashMap attribs) {
		// Compute gauge value, min & max (from the GRAPHDATA datum).
		HashMap map = Tools.parseFieldMap((String) attribs.get("GRAPHDATA"));
		
		// Captured before the value is replaced, to serve as the animation's start.
		float previousValue = getValue();
		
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
			// Assigning the new animator makes any running one stop at its next step, because its
			// loop checks that it is still the gauge's animator.
			animator = new SimpleBarAnimator(this, newValue, previousValue);
			new Thread(animator).start();
		} else {
			setValue(newValue);	// Can be a percent or a scaled value...
			valueBounds = new RectF(0, 0, barBounds.width() * (getValue() - getMin()) / (getMax() - getMin()), getHeight());
			text = Long.toString(Math.round(getValue())) + getPrefix() + getSuffix();
			
			// postInvalidate schedules a redraw and may be called from any thread.
			postInvalidate();
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Draw background (gauge track).
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getTrackColor());
		canvas.drawRoundRect(barBounds, getHeight() / 4, getHeight() / 4, paint);

		// Draw gauge bar.
		paint.setColor(getColor());
		// Drawn after the track so the filled part covers it; the text below keeps this same fill
		// colour.
		canvas.drawRoundRect(valueBounds, getHeight() / 4, getHeight() / 4, paint);
		
		// Add some text.
		canvas.drawText(text, barBounds.right, textY, paint);
		super.onDraw(canvas);
	}
}
