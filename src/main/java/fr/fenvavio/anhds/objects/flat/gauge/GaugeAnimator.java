package fr.fenvavio.anhds.objects.flat.gauge;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

/**
 * Gauge animator
 */
final class GaugeAnimator implements Runnable {

    /**
     * Fields are fixed at construction, so each animation runs once from startValue to endValue.
     */
    final CircleGauge gauge;
    final float endValue;
    final float startValue;
    /**
     * Measures the texts on this thread, apart from the paint the UI thread draws with.
     */
    final Paint paint;

    GaugeAnimator(CircleGauge gauge, float endValue, float startValue) {
        this.gauge = gauge;
        this.endValue = endValue;
        this.startValue = startValue;
        this.paint = new Paint(gauge.paint);
    }

    @Override
    public void run() {

        int STEP_INTERVAL = 100;
        int STEP_COUNT = 10;

        // One step per whole unit of change, but never fewer than 10. Example: 0 to 50 gives 50
        // steps, about 5 s at 100 ms each; 0 to 3 still gives 10.
        int counts = Math.max(Math.abs(Math.round(endValue - startValue)), STEP_COUNT);

        Rect bounds = new Rect();

        // i runs from 0 through counts inclusive, so there are counts + 1 updates, unless a newer
        // animator takes the gauge over.
        for (int i = 0; i <= counts && gauge.animator == this; i++) {

            // calculate new value

            float newValue = (float) CircleGauge.interpolate(startValue, endValue, i, counts);
            // Set the value first because the sweep angle and the value text below read it back
            // through getValue().
            gauge.setValue(newValue);

            // calculate arc sweep angle

            gauge.sweepAngle = Math.round((gauge.getValue()-gauge.getMin()) / (gauge.getMax()-gauge.getMin()) * 360);

            // update value text

            gauge.valueText = Long.toString(Math.round(gauge.getValue()));

            // update unit text

            gauge.unitText = gauge.getPrefix() + gauge.getSuffix();

            // calculate text size

            int gaugeSize = Math.min(gauge.getWidth(), gauge.getHeight());

            // Text size is limited by a third of the gauge and by character count. Example:
            // gaugeSize 300 with "100" gives min(100, 300/4) = 75.
            gauge.textSize = Math.min(gaugeSize / 3, gaugeSize / (gauge.valueText.length() + 1));
            gauge.unitTextSize = gaugeSize / 10;

            // calculate text position

            paint.setTextSize(gauge.textSize);
            paint.getTextBounds(gauge.valueText, 0, gauge.valueText.length(), bounds);

            gauge.valueTextX = bounds.width();
            gauge.textY = gaugeSize / 2 + bounds.height() / 3;

            paint.setTextSize(gauge.unitTextSize);
            paint.getTextBounds(gauge.unitText, 0, gauge.unitText.length(), bounds);

            int textWidth = bounds.width();

            gauge.unitTextX = (gaugeSize - (gauge.valueTextX + textWidth)) / 2f;

            // update gauge

            gauge.postInvalidate();

            // wait

            try {
                // This sleeps the calling thread, so the loop has to run off the UI thread. That
                // is why postInvalidate() is used above.
                Thread.sleep(STEP_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop carries on with the next step.
                Log.e("SimpleCircleGauge", e.getMessage());
            }
        }
    }
}
