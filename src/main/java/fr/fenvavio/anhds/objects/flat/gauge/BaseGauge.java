/*
 * Holds the shared state of the flat gauges: percent mode, unit suffix, metric scale with its
 * prefix, track colour, animation flag and one Paint. Subclasses call setLayout first, which
 * places the view and creates the paint. They then call setScaleForValue to pick a divisor for
 * their values. Animators use interpolate to ease from an old value to a new one.
 */
package fr.fenvavio.anhds.objects.flat.gauge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Base class of the flat gauges.
 */
public abstract class BaseGauge extends View {

	private boolean percent;
	/**
	 * Default unit text, kept by a gauge that never calls setSuffix.
	 */
	private String suffix = "%";
	private float scale = 1;
	private String prefix = "";
	private int trackColor = Color.argb(40, 255, 255, 255);
	private boolean animated = true;
	
	protected Paint paint;
	
	protected BaseGauge(Context context, boolean percent) {
		super(context);
		this.percent = percent;
	}
	
	public final void setLayout(int width, int height, int x, int y) {
		// This view shall always be transparent...
		setBackgroundColor(Color.TRANSPARENT);
		
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
		setLayoutParams(layoutParams);
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	/**
	 * Picks the scale and its prefix (k, M, G, T, P) matching the given value.
	 * @param value
	 */
	public final void setScaleForValue(float value) {
		// Thresholds are strict: 1000 stays at scale 1 with no prefix, while 2500 gives scale
		// 1000, prefix k and a scaled value of 2.5.
		if (value > 1000) {
			if (value > 1000000) {
				if (value > 1000000000) {
					if (value > 1000000000000.0) {
						if (value > 1000000000000000.0) {
							scale = 1000000000000000F;
							prefix = "P";
						} else {
							scale = 1000000000000F;
							prefix = "T";
						}
					} else {
						scale = 1000000000F;
						prefix = "G";
					}
				} else {
					scale = 1000000F;
					prefix = "M";
				}
			} else {
				scale = 1000F;
				prefix = "k";
			}
		} else {
			scale = 1F;
			prefix = "";
		}
	}
	
	/**
	 * Cosine easing: step 0 gives from, step equal to steps gives to, and halfway gives their
	 * mean, moving slowest near both ends.
	 */
	final static public double interpolate(double from, double to, int step, long steps) {
		// This will make the animation less linear, provinding a smoother look.
		return (from + to - ((to - from) * Math.cos(Math.PI * step / steps))) / 2;
	}
	
	public final boolean isPercent() {
		return percent;
	}

	public final int getTrackColor() {
		return trackColor;
	}
	
	public final float getScale() {
		return scale;
	}
	
	public final String getPrefix() {
		return prefix;
	}
	
	public final String getSuffix() {
		return suffix;
	}
	
	public final void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	
	public final boolean isAnimated() {
		return animated;
	}
}
