/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named list of (x, y) points, kept in the order they were added and drawn as one polyline.
 */
public class XYSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final ArrayList<Double> xValues = new ArrayList<Double>();
    private final ArrayList<Double> yValues = new ArrayList<Double>();

    public XYSeries(String title) {
        this.title = title;
    }

    /** Appends a point at the end of the series. */
    void addPoint(double x, double y) {
        xValues.add(x);
        yValues.add(y);
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return xValues.size();
    }

    public double getX(int index) {
        return xValues.get(index);
    }

    public double getY(int index) {
        return yValues.get(index);
    }
}
