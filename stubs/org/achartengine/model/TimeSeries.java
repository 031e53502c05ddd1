/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine.model;

import java.util.Date;

/**
 * An XY series whose x values are dates, stored as milliseconds since the epoch.
 */
public class TimeSeries extends XYSeries {

    private static final long serialVersionUID = 1L;

    public TimeSeries(String title) {
        super(title);
    }

    /** Appends the point (x, y) at the end of the series. */
    public void add(Date x, double y) {
        addPoint(x.getTime(), y);
    }
}
