package fr.fenvavio.anhds.objects.flat.gauge;

import android.graphics.RectF;
import android.util.Log;

/**
 * Eases the bar's value on a background thread, one 100 ms frame per whole unit of change with at
 * least 10. It updates the text and the bar each frame, until a newer animator takes the gauge
 * over.
 */
final class SimpleBarAnimator implements Runnable {
	
	final SimpleBarGauge gauge;
	final float endValue, startValue;
	
	SimpleBarAnimator(SimpleBarGauge gauge, float endValue, float startValue) {
		this.gauge = gauge;
		this.endValue = endValue;
		this.startValue = startValue;
	}

	@Override
	public final void run() {
		int animatorSteps = Math.max(Math.abs(Math.round(endValue - startValue)), 10);
		for (int step = 0; step <= animatorSteps && gauge.animator == this; step++) {
			// The constructor receives the new value first, as end, so this runs from previous to
			// new.
			float newValue = (float) BaseGauge.interpolate(startValue, endValue, step, animatorSteps);
			gauge.setValue(newValue);
			gauge.text = Long.toString(Math.round(gauge.getValue())) + gauge.getPrefix() + gauge.getSuffix();
			gauge.valueBounds = new RectF(0, 0, gauge.barBounds.width() * (gauge.getValue() - gauge.getMin()) / (gauge.getMax() - gauge.getMin()), gauge.getHeight());
			gauge.postInvalidate();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("SimpleBarGauge", e.getMessage());
			}
		}
	}
}
