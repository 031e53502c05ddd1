/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine.renderer;

/**
 * How one series of an XY chart is drawn: its line colour and an optional fill.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private static final long serialVersionUID = 1L;

    private boolean fillBelowLine = false;
    private int fillBelowLineColor;

    /** Fills the area between the line and the x axis (y = 0, or the nearest plot edge). */
    public void setFillBelowLine(boolean fill) {
        fillBelowLine = fill;
    }

    public boolean isFillBelowLine() {
        return fillBelowLine;
    }

    public void setFillBelowLineColor(int color) {
        fillBelowLineColor = color;
    }

    public int getFillBelowLineColor() {
        return fillBelowLineColor;
    }
}
