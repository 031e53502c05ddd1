/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Shows, full screen on a black background, the chart carried by an intent from ChartFactory.
 */
public class GraphicalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        DefaultRenderer renderer = (DefaultRenderer) intent.getSerializableExtra(ChartFactory.RENDERER);
        GraphicalView view;
        if (intent.hasExtra(ChartFactory.SERIES)) {
            view = new GraphicalView(this, (CategorySeries) intent.getSerializableExtra(ChartFactory.SERIES),
                    renderer);
        } else {
            view = new GraphicalView(this,
                    (XYMultipleSeriesDataset) intent.getSerializableExtra(ChartFactory.DATASET),
                    (XYMultipleSeriesRenderer) renderer, intent.getStringExtra(ChartFactory.FORMAT));
        }
        String title = intent.getStringExtra(ChartFactory.TITLE);
        // With no title, this stub leaves the window as it is, whereas AChartEngine's activity
        // then requests a window with no title bar.
        if (title != null) {
            setTitle(title);
        }
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
    }
}
