/*
 * Opens the clicked graph view's series in a separate zoomable, pannable time-chart activity that
 * shows a legend. onClick builds a fresh renderer titled with the view's label, adds one series
 * renderer per series, coloured by position and filled below the line for inbound traffic, and
 * then lets ChartFactory build the intent from the view's own dataset.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

final class GraphClickListener implements View.OnClickListener {
	
	final GraphXYView graph;
	
	GraphClickListener(GraphXYView graph) {
		super();
		this.graph = graph;
	}

	@Override
	public final void onClick(View view) {
		org.achartengine.renderer.XYMultipleSeriesRenderer renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
	    renderer.setChartTitle(graph.label);
	    renderer.setChartTitleTextSize(20.0F);
	    renderer.setLabelsTextSize(15.0F);
	    renderer.setZoomEnabled(true);
	    renderer.setYLabelsAlign(Paint.Align.RIGHT);
	    renderer.setPanEnabled(true);
	    renderer.setShowLegend(true);
	    
	    for (int i = 0; i < graph.dataset.getSeriesCount() ; i++) {
	    	org.achartengine.renderer.XYSeriesRenderer seriesRenderer = new org.achartengine.renderer.XYSeriesRenderer();
	        seriesRenderer.setColor(GraphXYView.seriesColors[i % GraphXYView.seriesColors.length]);
	        if (graph.trafficIn) {
	        	seriesRenderer.setFillBelowLine(true);
	    	    seriesRenderer.setFillBelowLineColor(GraphXYView.seriesColors[i % GraphXYView.seriesColors.length]);
	        }
	        renderer.addSeriesRenderer(seriesRenderer);
	    }
		Intent intent = org.achartengine.ChartFactory.getTimeChartIntent(graph.getContext(), graph.dataset, renderer, "");
		// Starting an activity from a context that is not an Activity requires this flag, and
		// nothing here checks what kind of context the view has.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		graph.getContext().startActivity(intent);
	}
}
