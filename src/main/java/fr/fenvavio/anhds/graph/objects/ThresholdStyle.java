/*
 * One row of LinkArrowView's colour table: an upper percentage bound plus fill, stroke and text
 * colours. Color.parseColor throws IllegalArgumentException on a string it cannot parse.
 */
package fr.fenvavio.anhds.graph.objects;

import android.graphics.Color;

final class ThresholdStyle {
    private final LinkArrowView arrowView;
    public int threshold;
    public int fillColor;
    public int strokeColor;
    public int textColor;

    ThresholdStyle(final LinkArrowView linkArrowView, final int threshold, final String fillColor, final String strokeColor, final String textColor) {
        arrowView = linkArrowView;
        this.threshold = threshold;
        this.fillColor = Color.parseColor(fillColor);
        this.strokeColor = Color.parseColor(strokeColor);
        this.textColor = Color.parseColor(textColor);
    }
}
