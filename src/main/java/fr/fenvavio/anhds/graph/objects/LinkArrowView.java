/*
 * Draws a straight arrow between two points inside a padded box, coloured by how full a link is.
 * The value string's DATASET divided by MAX gives a rounded percentage, which selects a row of the
 * threshold table. The constructor computes the box, the arrow's length and angle, its start
 * corner and an unrotated path; onDraw rotates that path into place. For a positive percentage,
 * onDraw also adds a circle showing the figure at the chosen fraction of the shaft. setValue
 * re-reads the value and updates the paint colours.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.system.Tools;

import java.util.HashMap;

public final class LinkArrowView extends View {
	private final Path path = new Path();
	private final Paint fillPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private Paint textPaint = new Paint();
	private int strokeColor = Color.GRAY;
	private int fillColor = Color.TRANSPARENT;
	private int textColor = Color.GRAY;
	/**
	 * Rows ascend by bound, and a percentage p takes the first row whose bound b satisfies
	 * previous bound < p <= b. The first row, bound -1, can never match in that loop and is
	 * reached only through the no-data branch.
	 */
	private final ThresholdStyle[] thresholds = {new ThresholdStyle(this, -1, "#00000000", "#FF0000", "#C6C6C6"), 
			new ThresholdStyle(this, 0, "#000000", "#4B4B4B", "#C6C6C6"),
			new ThresholdStyle(this, 2, "#2000F0", "#2000F0", "#C6C6C6"),
			new ThresholdStyle(this, 4, "#6400FF", "#6400FF", "#C6C6C6"),
			new ThresholdStyle(this, 10, "#2020FF", "#2020FF", "#C6C6C6"),
			new ThresholdStyle(this, 25, "#2020FF", "#2020FF", "#C6C6C6"),
            new ThresholdStyle(this, 40, "#00C0FF", "#00C0FF", "#4B4B4B"),
            new ThresholdStyle(this, 55, "#00F000", "#00F000", "#4B4B4B"),
            new ThresholdStyle(this, 70, "#F0F000", "#F0F000", "#4B4B4B"),
            new ThresholdStyle(this, 85, "#FFC000", "#FFC000", "#4B4B4B"),
            new ThresholdStyle(this, 100, "#FF0000", "#FF0000", "#4B4B4B")};
	private double angle = 0.0D;
	private Tools source;
	private double length;
	private int top;
	private int left;
	private double width;
	private double height;
	private double fraction = 0.5;
	private Point tip;
	private Rect textBounds;
	private int percent = 0;
	String value;

	private void updateColors() {
		double previousThreshold = -1.0D;
		// MAX and DATASET must both be present, because Double.parseDouble(null) throws
		// NullPointerException.
		HashMap fields = Tools.parseFieldMap(value);
		double max = Double.parseDouble((String) fields.get("MAX"));
		double actual = Double.parseDouble((String) fields.get("DATASET"));

		// A DATASET of exactly -1 equals the starting previousThreshold and is taken as the
		// no-data marker.
		if (actual != previousThreshold) {
			// Adding 0.5 rounds to the nearest integer: 33 of 120 gives 27.5 + 0.5, so 28. A MAX
			// of 0 gives Infinity, which casts to Integer.MAX_VALUE and is capped to 100, or NaN
			// when DATASET is also 0, which casts to 0.
			percent = (int) (actual / max * 100 + 0.5);
			
			if (percent > 100) percent = 100;

			for (int i = 0; i < thresholds.length; i++) {
				// For example, 50 fails every bound up to 40 and then matches the 55 row. A
				// negative percentage matches no row, so the previous colours stay in place.
				if (percent > previousThreshold && percent <= thresholds[i].threshold) {
					fillColor = thresholds[i].fillColor;
					strokeColor = thresholds[i].strokeColor;
					textColor = thresholds[i].textColor;
					break;
				}
				previousThreshold = thresholds[i].threshold;
			}
		} else {
			// No data: no percentage label either.
			percent = 0;
			fillColor = thresholds[0].fillColor;
			strokeColor = thresholds[0].strokeColor;
			textColor = thresholds[0].textColor;
		}
	}

	public final void setValue(String value) {
		// updateColors must run first, because the paint colours are copied from its results; the
		// text colour is applied later, in onDraw.
		this.value = value;
		updateColors();
		fillPaint.setColor(fillColor);
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	public LinkArrowView(Point from, Point to, Double fraction, String value, Context context, Tools source) {
		super(context);
		this.value = value;
		this.source = source;

		updateColors();

		// The box spans the two points; from (0,0) to (30,40) gives left 0, top 0, width 30 and
		// height 40.
		left = Math.min(from.x, to.x);
		top = Math.min(from.y, to.y);
		height = Math.abs(from.y - to.y);
		width = Math.abs(from.x - to.x);
		
		// Impossible de créer une flèche avec la même origine et destination...
		if ((from.x == to.x) && (from.y == to.y)) {
	       	Log.d("Links", "Les coordonnées sont identiques: Flèche non créée");
			// Nothing to draw: hidden, so that no draw reaches the unset tip.
			setVisibility(GONE);
		} else {
			// The box is padded by 20 px on every side, so the shaft's thickness, the head and the
			// percentage circle fit around the end points.
			setLayoutParams(new AbsoluteLayout.LayoutParams((int) width + 40, (int) height + 40, left - 20, top - 20));

			// Twelve pixels are taken off the straight distance; the example gives 50 - 12 = 38.
			length = Math.sqrt(Math.pow(width, 2.0D) + Math.pow(height, 2.0D)) - 12;
			boolean forcedAngle = false;

			// Vertical and horizontal links get exact angles directly. Degrees follow screen axes,
			// with 0 pointing right and 90 pointing down.
			if (from.x == to.x) {
				if (to.y > from.y) {
					angle = 90.0D;
				} else {
					angle = -90.0D;
				}
				forcedAngle = true;
			}
			if (from.y == to.y) {
				if (to.x < from.x) {
					angle = 180.0D;
				} else {
					angle = 0.0D;
				}
				forcedAngle = true;
			}
			// Otherwise atan(height/width) is placed in the right quadrant: down-right gives
			// +atan, about 53.13 for the example, and up-right gives -atan. Leftward links use 180
			// minus atan when going down and 180 plus atan when going up.
			if (!forcedAngle) {
				if (to.x < from.x) {
					if (to.y < from.y) {
						angle = 180.0D + 180.0D / Math.PI * Math.atan(height / width);
					} else {
						angle = 180.0D - 180.0D / Math.PI * Math.atan(height / width);
					}
				} else if (to.y < from.y) {
					angle -= 180.0D / Math.PI * Math.atan(height / width);
				} else {
					angle += 180.0D / Math.PI * Math.atan(height / width);
				}
			}
			// Normalises the angle to 0 up to but not including 360, so the quadrant tests below
			// see one range.
			if (angle < 0.0D) {
				angle += 360.0D;
			}

			// Picks the corner of the box where the arrow starts, relative to left and top. A
			// down-right angle such as 53 starts at (0,0), and each further quarter turn moves to
			// the next corner clockwise.
			if (angle <= 90.0D) {
				tip = new Point(0, 0);
			} else if ((angle > 90.0D) && (angle <= 180.0D)) {
				tip = new Point((int) width, 0);
			} else if ((angle > 180.0D) && (angle <= 270.0D)) {
				tip = new Point((int) width, (int) height);
			} else if (angle > 270.0D) {
				tip = new Point(0, (int) height);
			}

			if (fraction != null) {
				this.fraction = fraction;
			}

			// The path is built pointing right: a 4 px shaft from y 15 to 19 running to length-10,
			// then a head from y 12 to 22 whose point sits at length-1, y 17. With length 38, the
			// shaft ends at 28 and the point is at 37.
			path.moveTo(0.0F, 15.0F);
			path.lineTo((int) length - 10, 15.0F);
			path.lineTo((int) length - 10, 12.0F);
			path.lineTo((int) length - 1, 17.0F);
			path.lineTo((int) length - 10, 22.0F);
			path.lineTo((int) length - 10, 19.0F);
			path.lineTo(0.0F, 19.0F);
			path.close();

			fillPaint.setAntiAlias(true);
			fillPaint.setSubpixelText(true);
			fillPaint.setColor(fillColor);
			fillPaint.setStyle(Paint.Style.FILL);

			strokePaint.setAntiAlias(true);
			strokePaint.setSubpixelText(true);
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(1.0F);
			strokePaint.setStyle(Paint.Style.STROKE);

			// Allocated once here and reused by every onDraw to measure the label.
			textBounds = new Rect();
		}		
	}

	protected final void onDraw(Canvas canvas) {
		// save and restore bracket the translate and both rotations, so none of them leaks into
		// later drawing on the canvas.
		canvas.save();
		canvas.translate(tip.x + 17, tip.y);
		// Pivoting on y 17, the shaft's centre line, turns the arrow about its own axis.
		canvas.rotate((float) angle, 0.0F, 17.0F);
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);

		if (percent > 0) {

			// The circle has an 8 px radius and sits at fraction times the shaft length; with
			// length 38 and 0.5, that is x 14.
			canvas.drawCircle((float) ((length - 10.0D) * fraction), 17.0F, 8.0F, fillPaint);
			canvas.drawCircle((float) ((length - 10.0D) * fraction), 17.0F, 8.0F, strokePaint);
			textPaint.setTextSize(8.0F);
			textPaint.setColor(textColor);

			int textX = (int) ((length - 10.0D) * fraction) - 5;
			textPaint.setFakeBoldText(true);

			// Percentages with two or three digits shift one more pixel left to stay roughly
			// centred in the circle.
			if (percent >= 10) {
				textX = (int) ((length - 10.0D) * fraction) - 6;
			}
			String text = percent + "%";
			textPaint.getTextBounds(text, 0, text.length(), textBounds);

			// Undoing the arrow's rotation about the measured text centre keeps the percentage
			// horizontal whatever the arrow's direction.
			canvas.rotate((float) -angle, textBounds.width() / 2 + textX, 20 - textBounds.height() / 2);
			canvas.drawText(text, textX, 20, textPaint);
		}
		canvas.restore();
	}
}
