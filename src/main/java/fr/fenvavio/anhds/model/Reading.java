/*
 * Abstract base for a labelled reading. It holds limit values, a percent, an average, a unit and a
 * Tools source, all set once by the constructor. Subclasses use the protected fields directly.
 * Getters expose everything except minValue and source.
 */
package fr.fenvavio.anhds.model;

import fr.fenvavio.anhds.system.Tools;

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
	
	protected Reading(String label, float minValue, float maxValue, float percent, float average, String unit, Tools source) {
		this.source = source;
		this.label = label;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.percent = percent;
		this.average = average;
		this.unit = unit;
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
