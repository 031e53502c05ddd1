package fr.fenvavio.anhds.objects.flat.gauge;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

/**
 * Eases both rings on its own thread, writing the gauge's fields directly, until a newer animator
 * takes the gauge over. Texts are measured with its own paint, as the UI thread draws with the
 * gauge's. postInvalidate is used because invalidate may only be called from the UI thread.
 */
final class DoubleCircleAnimator implements Runnable {
	
	final DoubleCircleGauge gauge;
	final double endInner;
	final double startInner;
	final double endOuter;
	final double startOuter;
	final Paint paint;
	
	/**
	 * Receives the new value as end and the previous one as start. run passes (start, end) to
	 * interpolate, so the rings move from previous to new.
	 */
	DoubleCircleAnimator(DoubleCircleGauge gauge, double endInner, double startInner, double endOuter, double startOuter) {
		this.gauge = gauge;
		this.endInner = endInner;
		this.startInner = startInner;
		this.endOuter = endOuter;
		this.startOuter = startOuter;
		this.paint = new Paint(gauge.paint);
	}
	
	@Override
	public final void run() {
		// One frame per whole unit of change, with at least 10. Going from 20 to 80 takes 60
		// frames, about 6 s at 100 ms each.
		long animatorSteps = Math.max( Math.max(Math.abs(Math.round(endInner - startInner)), Math.abs(Math.round(endOuter - startOuter))), 10);
		Rect rect = new Rect();
		// The bound is inclusive, so the last frame lands exactly on the target.
		for (int step = 0; step <= animatorSteps && gauge.animator == this; step++) {
			
			// Ease both values towards their new value.
			double newInnerValue = BaseGauge.interpolate(startInner, endInner, step, animatorSteps);
			gauge.setInnerValue(newInnerValue);
			double newOuterValue = BaseGauge.interpolate(startOuter, endOuter, step, animatorSteps);
			gauge.setOuterValue(newOuterValue);
			gauge.innerSweep = Math.round((gauge.getInnerValue() - gauge.getMinValue()) / (gauge.getMaxValue() - gauge.getMinValue()) * 180);
			gauge.outerSweep = Math.round((gauge.getOuterValue() - gauge.getMinValue()) / (gauge.getMaxValue() - gauge.getMinValue()) * 180);

			// Compute text fonts size, position & length (every step ? this may not be relevant)
			gauge.innerText = Long.toString(Math.round(gauge.getInnerValue()));
			gauge.outerText = Long.toString(Math.round(gauge.getOuterValue()));
			paint.setTextSize(gauge.bigFontSize);
			paint.getTextBounds(gauge.innerText, 0, gauge.innerText.length(), rect);
			gauge.innerTextWidth = rect.width();
			paint.getTextBounds(gauge.outerText, 0, gauge.outerText.length(), rect);
			gauge.outerTextWidth = rect.width();
			gauge.textHeight = rect.height();
			paint.setTextSize(gauge.smallFontSize);
			paint.getTextBounds(gauge.unit, 0, gauge.unit.length(), rect);
			int unitWidth = rect.width();
			gauge.innerTextX = (gauge.diameter - (gauge.innerTextWidth + unitWidth)) / 2;
			gauge.outerTextX = (gauge.diameter - (unitWidth + gauge.outerTextWidth)) / 2;
			
			gauge.postInvalidate();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is only logged and the animation carries on.
				Log.e("DoubleCircleGauge", e.getMessage());
			}
		}
	}
}
