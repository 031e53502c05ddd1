/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Makes chart views to place in a layout, and intents that show a chart in GraphicalActivity.
 */
public class ChartFactory {

    /** Intent extras read by GraphicalActivity. */
    static final String SERIES = "org.achartengine.series";
    static final String DATASET = "org.achartengine.dataset";
    static final String RENDERER = "org.achartengine.renderer";
    static final String FORMAT = "org.achartengine.format";
    static final String TITLE = "org.achartengine.title";

    private ChartFactory() {
    }

    /** A pie with one slice per value of the series, slice i in the colour of series renderer i. */
    public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
        // No arguments are checked here. AChartEngine's version throws IllegalArgumentException
        // when the series or renderer is null or their counts differ.
        return new GraphicalView(context, series, renderer);
    }

    /** Shows the same pie in GraphicalActivity, with activityTitle as the window title. */
    public static Intent getPieChartIntent(Context context, CategorySeries series, DefaultRenderer renderer,
            String activityTitle) {
        Intent intent = new Intent(context, GraphicalActivity.class);
        intent.putExtra(SERIES, series);
        intent.putExtra(RENDERER, renderer);
        intent.putExtra(TITLE, activityTitle);
        return intent;
    }

    /**
     * A line chart of every series of the dataset, x values being dates in milliseconds. format is
     * the SimpleDateFormat pattern of the x labels; null or "" picks one from the shown time span.
     */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        // No check here either, where AChartEngine throws when the dataset's and renderer's series
        // counts differ.
        return new GraphicalView(context, dataset, renderer, format);
    }

    /** Shows the same time chart in GraphicalActivity. */
    public static Intent getTimeChartIntent(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String format) {
        Intent intent = new Intent(context, GraphicalActivity.class);
        intent.putExtra(DATASET, dataset);
        intent.putExtra(RENDERER, renderer);
        intent.putExtra(FORMAT, format);
        return intent;
    }
}
