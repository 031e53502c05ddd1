package fr.fenvavio.anhds.graph.objects;

import android.graphics.Color;

/**
 * Colours for percentages up to threshold, inclusive. Colour strings use #RRGGBB or #AARRGGBB; a
 * malformed one throws IllegalArgumentException.
 */
final class ThresholdStyle {
    private final LinkArrowView arrowView;
    public int threshold;
    public int fillColor;
    public int strokeColor;
    public int textColor;

    ThresholdStyle(final LinkArrowView linkArrowView, final int aThreshold, final String aFillColor, final String aStrokeColor, final String aTextColor) {
        arrowView = linkArrowView;
        threshold = aThreshold;
        fillColor = Color.parseColor(aFillColor);
        strokeColor = Color.parseColor(aStrokeColor);
        textColor = Color.parseColor(aTextColor);
    }
}
