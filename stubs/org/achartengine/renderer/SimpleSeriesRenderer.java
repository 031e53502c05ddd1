/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine.renderer;

import java.io.Serializable;

/**
 * How one series, or one pie slice, is drawn.
 */
public class SimpleSeriesRenderer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0, which is transparent; AChartEngine starts at blue.
     */
    private int color;

    /** Colour of the series line, or of the pie slice. */
    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
