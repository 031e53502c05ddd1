/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * How a chart looks: title, text sizes, what is shown, whether touch pans or zooms, the margins,
 * and one series renderer per series (or pie slice). Its defaults are chosen for this app's
 * charts: the full-screen chart relies on the labels and margins, the page chart on no touch.
 */
public class DefaultRenderer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The title starts null and both text sizes start at 0 here; AChartEngine starts the title
     * empty and the sizes at 15 and 10.
     */
    private String chartTitle;
    private float chartTitleTextSize;
    private float labelsTextSize;
    private boolean showLabels = true;
    /**
     * Legend, panning and zooming all start off here, and margins start at 10 on every side;
     * AChartEngine starts all three on, with margins { 20, 30, 10, 20 }.
     */
    private boolean showLegend;
    private boolean panEnabled = false;
    private boolean zoomEnabled = false;
    private int[] margins = new int[] { 10, 10, 10, 10 };
    private final ArrayList<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();

    /** Title drawn centred above the chart while labels are shown; nothing is drawn for null or "". */
    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    /** Text size of the axis labels, the pie slice labels and the legend. */
    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    /** Axis labels of an XY chart, slice names beside a pie. */
    public void setShowLabels(boolean show) {
        showLabels = show;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    /** A row of colour keys and series (or slice) names under the chart. */
    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    /**
     * Dragging moves the visible range of an XY chart. While neither panning nor zooming is
     * enabled the chart view takes no touch, so a tap reaches the views around it.
     */
    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    /** Pinching scales the visible range of an XY chart around the fingers. */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    /** Empty space kept inside the view, in pixels: { top, left, bottom, right }. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }
}
