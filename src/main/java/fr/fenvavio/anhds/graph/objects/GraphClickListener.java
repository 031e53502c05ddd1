package fr.fenvavio.anhds.graph.objects;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

/**
 * Opens a full-screen chart of the same dataset with its own renderer, using the same per-series
 * colour and traffic_in rule as buildRenderer.
 */
final class GraphClickListener implements View.OnClickListener {
	
	final GraphXYView graph;
	
	GraphClickListener(GraphXYView graph) {
		super();
		this.graph = graph;
	}

	@Override
	public final void onClick(View arg0) {
		org.achartengine.c.d renderer = new org.achartengine.c.d();
	    renderer.a(graph.label);
	    renderer.P();
	    renderer.a(20.0F);
	    renderer.m();
	    renderer.b(15.0F);
	    renderer.ah();
	    renderer.d(true);
	    renderer.a(Paint.Align.RIGHT);
	    renderer.c(true);
	    renderer.b(true);
	    renderer.v();
	    renderer.i();
	    renderer.k();
	    
	    for (int i = 0; i < graph.dataset.a() ; i++) {
	    	org.achartengine.c.f r = new org.achartengine.c.f();
	        r.a(GraphXYView.seriesColors[i]);
	        if (graph.trafficIn) {
	        	r.h();
	    	    r.b(GraphXYView.seriesColors[i]);
	        }
	        renderer.a(r);
	    }
		Intent intent = org.achartengine.a_2.a(graph.getContext(), graph.dataset, renderer, "");
		// Needed when the view's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		graph.getContext().startActivity(intent);
	}
}
