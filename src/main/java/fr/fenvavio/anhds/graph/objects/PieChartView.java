/*
 * Shows an AChartEngine pie chart with two slices: the DATASET value under its DATASETNAME, and
 * "free", which is MAX minus DATASET, both parsed from the GRAPHDATA field. The constructor sizes
 * the group from the position fields, stores the map and adds the chart. setParams rebuilds the
 * chart only when the map changes. onLayout squares every child into the smaller side.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.system.Tools;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import java.util.HashMap;

public final class PieChartView extends ViewGroup {

	private HashMap params = new HashMap();
	private Context context;
	private int sliceCount = 0;
	private static final int[] sliceColors = new int[] { Color.GREEN, Color.BLUE, Color.CYAN };

	public PieChartView(Context context, final HashMap fields) {
		super(context);
		this.context = context;

		// Each position field must be an integer string; Integer.parseInt throws
		// NumberFormatException otherwise.
		final int x = Integer.parseInt((String) fields.get("X"));
		final int y = Integer.parseInt((String) fields.get("Y"));
		final int width = Integer.parseInt((String) fields.get("WIDTH"));
		final int height = Integer.parseInt((String) fields.get("HEIGHT"));

		// One slice per DATASETNAME occurrence plus one; each slice takes its colour from
		// sliceColors by index, starting over after the last colour.
		sliceCount = Tools.countMatches((String) fields.get("GRAPHDATA"), "DATASETNAME") + 1;

		setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		params = fields;
		// params is assigned first because buildDataset reads GRAPHDATA from it; the initial empty
		// map would yield null there.
		addView(ChartFactory.getPieChartView(getContext(), buildDataset(),	buildRenderer()));
	}

	private DefaultRenderer buildRenderer() {

		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setShowLabels(false);
		renderer.setShowLegend(false);
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);
		renderer.setMargins(new int[] { 0, 0, 0, 0 });
		
		// Adds one series renderer per counted slice; with two renderers the slices are green then
		// blue.
		for (int i = 0; i < sliceCount; i++) {
			SimpleSeriesRenderer slice = new SimpleSeriesRenderer();
			slice.setColor(sliceColors[i % sliceColors.length]);
			renderer.addSeriesRenderer(slice);
		}
		return renderer;
	}

	/**
	 * Unlike buildRenderer, this shows labels, a legend and a 40-size title taken from TEXT, with
	 * a 100 px second margin.
	 */
	public final DefaultRenderer buildTextRenderer() {

		DefaultRenderer renderer = new DefaultRenderer();
		renderer.setChartTitle((String) params.get("TEXT"));
		renderer.setChartTitleTextSize(40.0F);
		renderer.setLabelsTextSize(20.0F);
		renderer.setShowLabels(true);
		renderer.setShowLegend(true);
		renderer.setZoomEnabled(false);
		renderer.setPanEnabled(false);
		renderer.setMargins(new int[] { 0, 100, 0, 0 });
		
		for (int i = 0; i < sliceCount; i++) {
			SimpleSeriesRenderer slice = new SimpleSeriesRenderer();
			slice.setColor(sliceColors[i % sliceColors.length]);
			renderer.addSeriesRenderer(slice);
		}
		return renderer;
	}

	public final void setParams(final HashMap newParams) {

		// HashMap.equals compares entries, so an equal map skips the rebuild. sliceCount, computed
		// once in the constructor, is not recomputed here.
		if (!params.equals(newParams)) {
			params = newParams;
			removeAllViews();
			addView(ChartFactory.getPieChartView(context, buildDataset(), buildRenderer()));
		}
	}

	public final CategorySeries buildDataset() {

		final CategorySeries series = new CategorySeries("TEST");
		HashMap map = new HashMap();
		String graphData = (String) params.get("GRAPHDATA");
		int separatorPos;

		// collect the key=value pairs separated by "\",\""
		while (!graphData.isEmpty()) {
			// Each pass takes the text before the next "," separator and then drops the text up to
			// and including that separator. For example,
			// DATASETNAME=disk","DATASET=30","MAX=100"," yields three pairs.
			separatorPos = graphData.indexOf("\",\"");

			if (separatorPos != -1) {
				String[] pairs = graphData.substring(0, separatorPos).split("\",\"");

				for (int j = 0; j < pairs.length; j++) {
					String[] keyValue = pairs[j].split("=");

					// Only pieces with exactly one "=" are kept: "A=" splits to one element and
					// "A=1=2" to three. A later duplicate key overwrites the earlier one.
					if (keyValue.length == 2) {
						map.put(keyValue[0], keyValue[1]);
					}
				}
				graphData = graphData.substring(separatorPos + 3);
			} else {
				graphData = "";
			}
		}
		// With the example above, this gives the slices disk 30 and free 70. A missing key makes
		// parseDouble throw.
		series.add((String) map.get("DATASETNAME"), Double.parseDouble((String) map.get("DATASET")));
		series.add("free", Double.parseDouble((String) map.get("MAX")) - Double.parseDouble((String) map.get("DATASET")));
		return series;
	}

	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every child is placed at the top-left as a square; a 300x200 group gives a 200x200
			// chart.
			child.layout(0, 0, Math.min(right - left, bottom - top), Math.min(right - left, bottom - top));
		}
	}

}
