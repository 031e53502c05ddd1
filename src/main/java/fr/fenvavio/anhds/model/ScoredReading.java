/*
 * Adds a score to a Reading. The score stays 0 until setScore parses one from text.
 */
package fr.fenvavio.anhds.model;

import fr.fenvavio.anhds.system.Tools;

public final class ScoredReading extends Reading {

	// Score
	private float score;
	
	public ScoredReading(String label, float minValue, float maxValue, float percent, float average, String unit, Tools source) {
		super(label, minValue, maxValue, percent, average, unit, source);
	}
	
	/**
	 * Set final score.
	 */
	public final void setScore(String value) {
		// Text that is not a number throws NumberFormatException and leaves the previous score in
		// place.
		this.score = Float.parseFloat(value);
	}
	
	public final float getScore() {
		return score;
	}

}
