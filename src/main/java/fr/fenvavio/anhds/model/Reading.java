package fr.fenvavio.anhds.model;

import fr.fenvavio.anhds.system.Tools;

/**
 * Base for readings with a label, a min/max range, a percent, an average and a unit; subclasses
 * add their own values.
 */
public abstract class Reading {

	protected Tools source;
	// label of the reading
	protected String label;
	// limit values
	protected float minValue, maxValue;
	protected float percent;
	protected float average;
	// in which unit
	protected String unit;
	
	/**
	 * Arguments map in order: a to minValue, b to maxValue, p to percent, m to average, u to unit,
	 * s to source.
	 */
	protected Reading(String label, float a, float b, float p, float m, String u, Tools s) {
		source = s;
		this.label = label;
		minValue = a;
		maxValue = b;
		percent = p;
		average = m;
		unit = u;
	}
	
	public final float getMaxValue() {
		return maxValue;
	}
	
	public final float getPercent() {
		return percent;
	}
	
	public final float getAverage() {
		return average;
	}
	
	public final String getUnit() {
		return unit;
	}
	
	public final String getLabel() {
		return label;
	}
}
