/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The series drawn together on one XY chart; series i is drawn with series renderer i.
 */
public class XYMultipleSeriesDataset implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        this.series.add(series);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
