/*
 * Adds a min, max, value and fill colour to the base gauge. Subclasses store them either as a
 * percent or divided by the base scale, and derive the filled share as (value - min) / (max -
 * min).
 */
package fr.fenvavio.anhds.objects.flat.gauge;

import android.content.Context;
import android.graphics.Color;

public abstract class RangeGauge extends BaseGauge {
	
	private float min = 0;
	private float max = 100;
	private float value = 0;
	
	private int color = Color.BLUE;
	
	protected RangeGauge(Context context, boolean percent) {
		super(context, percent);
	}
	
	public final void setColor(int color) {
		this.color = color;
	}

	public final void setMin(float min) {
		this.min = min;
	}

	public final void setMax(float max) {
		this.max = max;
	}
	
	public final void setValue(float value) {
		this.value = value;
	}

	public final float getMin() {
		return min;
	}

	public final float getMax() {
		return max;
	}
	
	public final float getValue() {
		return value;
	}

	public final int getColor() {
		return color;
	}
	
}
