/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

/**
 * How an XY chart looks; its series renderers are XYSeriesRenderers.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; AChartEngine starts at CENTER.
     */
    private Paint.Align yLabelsAlign;

    /**
     * Where the y labels sit in the column left of the plot: RIGHT against the y axis, LEFT
     * against the outer edge, CENTER in the middle.
     */
    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }
}
