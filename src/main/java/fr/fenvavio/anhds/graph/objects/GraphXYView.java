/*
 * Shows a titled time-series chart built from a text of backslash-terminated named data sets, and
 * later appends points to it. The constructor reads position, size, title and font from a field
 * map, has loadData fill dataset and pick a power-of-thousand scale, and then builds the chart
 * with buildRenderer. buildRenderer must come after loadData because it reads the series count and
 * trafficIn. updateGraph parses the same format into the existing series with that scale, and a
 * click hands label, trafficIn and dataset to GraphClickListener.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.fenvavio.anhds.system.Tools;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class GraphXYView extends ViewGroup {

	private org.achartengine.GraphicalView chartView = null;
	private TextView                   titleView = null;
	
    /**
     * Series sit in the order loadData adds them, skipping sets whose name starts with "ok";
     * updateGraph uses each chunk's DATASETID as this position.
     */
    org.achartengine.model.XYMultipleSeriesDataset dataset  = new org.achartengine.model.XYMultipleSeriesDataset();

    /**
     * Indexed by series position in buildRenderer and GraphClickListener, starting over after the
     * fifth series.
     */
    public static final int[] seriesColors = new int[] {
        Color.BLUE, Color.GREEN, Color.LTGRAY, Color.RED, Color.rgb(255, 200, 0)
    };
    
    private Tools dataParser;
	String        label    = "";
	boolean       trafficIn = false;
	private float maxValue = 0;
	/**
	 * Divides every y value in loadData and updateGraph; it is chosen once at construction, so
	 * later, larger values keep the old unit.
	 */
	private float scale    = 1;
	private String unitPrefix = "";
	
	public GraphXYView(Context context, HashMap<String, String> fields, Tools dataParser) {
		super(context);
		
		Log.d("GraphXYView", "create graph");
		
		this.dataParser = dataParser;
		int      x, y, width, height;

		titleView = new TextView(context);
		setOnClickListener(new GraphClickListener(this));
		loadData(fields);

		Log.d("GraphXYView", "init graph");
		// Integer.parseInt throws NumberFormatException when X, Y, WIDTH or HEIGHT is missing or
		// is not an integer.
		x      = Integer.parseInt(fields.get("X"));
		y      = Integer.parseInt(fields.get("Y"));
		width  = Integer.parseInt(fields.get("WIDTH"));
		height = Integer.parseInt(fields.get("HEIGHT"));
        label  = fields.get("TEXT");
		titleView.setText(label);
		
		// With at least three "-" parts, the second-to-last part picks bold or italic and the last
		// is the title size in pixels, so "name-bold-14" gives a bold 14 px title.
		String theFont = fields.get("FONT");
		Pattern pattern = Pattern.compile("-");
		String[] fontParts = pattern.split(theFont);
		if (fontParts != null && fontParts.length >= 3) {
			Typeface typeface;
			typeface = Tools.loadTypeface(this.getContext().getAssets(), fontParts);
			if (fontParts[fontParts.length-2].compareTo("bold") == 0)
				titleView.setTypeface(typeface, Typeface.BOLD);
			else if (fontParts[fontParts.length-2].compareTo("italic") == 0)
				titleView.setTypeface(typeface, Typeface.ITALIC);
			else 
				titleView.setTypeface(typeface);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(fontParts[fontParts.length-1]));
		}
		// top is negative above the baseline, so -top + bottom is the line height; the chart gets
		// the remaining height below it.
		Paint.FontMetrics fm = titleView.getPaint().getFontMetrics();
		int titleOffset = -(int)fm.top;
		int titleHeight = titleOffset + (int)fm.bottom;
		titleView.setGravity(Gravity.CENTER);
		
		chartView  = org.achartengine.ChartFactory.getTimeChartView(getContext(), dataset, buildRenderer(), null);
		
        // x and y place this group inside a parent AbsoluteLayout.
        setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));

        RelativeLayout.LayoutParams paramTitle = new RelativeLayout.LayoutParams(width, titleHeight);
		paramTitle.leftMargin = 0;
		paramTitle.topMargin  = 0;
		titleView.setLayoutParams(paramTitle);
		
        RelativeLayout.LayoutParams paramGraph = new RelativeLayout.LayoutParams(width, height - titleHeight);
		paramGraph.leftMargin = 0;
		paramGraph.topMargin  = titleHeight;
		chartView.setLayoutParams(paramGraph);
		
		addView(titleView);
        addView(chartView);
	}
	
	/**
	 * parseMaxValue analyse a dataset to find the maximum value
	 * 
	 * @param valueString the raw graph data
	 * @return the maximum value in the dataset
	 */
	private static float parseMaxValue(String valueString) {
		String workingString = valueString;
		float   maxValue     = 0;
		
		// Only backslash-terminated chunks are read, so text after the last backslash is ignored,
		// and sets named "ok..." are skipped. The result starts at 0, so empty or all-negative
		// data gives scale 1. traffic_in values are compared before loadData negates them.
		int pos = 0;
		while (pos != -1) {
			pos = workingString.indexOf("\\");
			if (pos != -1) {
				String currentString = workingString.substring(0, pos);
				currentString = Tools.getDataset(currentString);
				if (Tools.getDatasetName(workingString.substring(0, pos)).indexOf("ok") != 0) {
					String[] values = currentString.split("','");
					float tmpValue;
					for (int i=0; i < values.length; i++) {
						String[] xy = values[i].split("=");
						try {
							// A pair without "=" is caught below; a "NaN" y parses to NaN, which
							// never compares greater, so it is ignored.
							tmpValue = Float.parseFloat(xy[1]);
							if (tmpValue > maxValue) maxValue = tmpValue;
						} catch (ArrayIndexOutOfBoundsException e) {
							System.out.println("Value error => " + values[i]);
						}
					}
				}
			}
			// With pos at -1, substring(0) keeps the string unchanged and the loop ends.
			workingString = workingString.substring(pos+1);
		}
		return maxValue;
	}
	
	/**
	 * Renderer for the embedded chart, with no legend, labels or margins, so the plot fills its
	 * box; it gets one series renderer per series, in dataset order.
	 */
	private org.achartengine.renderer.XYMultipleSeriesRenderer buildRenderer() {
	    org.achartengine.renderer.XYMultipleSeriesRenderer renderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
	    renderer.setChartTitle(label);
	    renderer.setShowLegend(false);
	    renderer.setShowLabels(false);
		renderer.setMargins(new int[] { 0, 0, 0, 0 });

		renderer.setYLabelsAlign(Paint.Align.RIGHT);
	    
	    for (int i = 0; i < dataset.getSeriesCount() ; i++) {
	    	org.achartengine.renderer.XYSeriesRenderer seriesRenderer = new org.achartengine.renderer.XYSeriesRenderer();
	        seriesRenderer.setColor(seriesColors[i % seriesColors.length]);
	        if (trafficIn) {
	        	seriesRenderer.setFillBelowLine(true);
	    	    seriesRenderer.setFillBelowLineColor(seriesColors[i % seriesColors.length]);
	        }
	        renderer.addSeriesRenderer(seriesRenderer);
	    }
	    return renderer;
	}
	
	private void loadData(HashMap<String, String> fields) {
		Log.d("GraphXYView", "init graph data set");
		String theData  = fields.get("GRAPHDATA");
		String currentString, currentSet, currentDataSet;

		maxValue = parseMaxValue(theData); /* Need maxValue to choose the scale */
		// Picks the largest power of a thousand strictly below maxValue, up to 1E15: maxValue
		// 2500000 gives scale 1000000 and prefix "M", and that value plots as 2.5.
		if (maxValue > 1000) {
			if (maxValue > 1000000) {
				if (maxValue > 1000000000) {
					if (maxValue > 1E12) {
						if (maxValue > 1E15) {
							scale = 1E15F;
							unitPrefix = "P";
						} else {
							scale = 1E12F;
							unitPrefix = "T";
						}
					} else {
						scale = 1000000000;
						unitPrefix = "G";
					}
				} else {
					scale = 1000000;
					unitPrefix = "M";
				}
			} else {
				scale = 1000;
				unitPrefix = "K";
			}
		} else {
			scale = 1;
			unitPrefix = "";
		}

		int pos = 0;
		while (pos != -1) {
			pos = theData.indexOf("\\");
			if (pos != -1) {
				currentString = theData.substring(0, pos);
				currentSet = Tools.getDatasetName(currentString);
				currentDataSet = Tools.getDataset(currentString);
				int coef = 1;
				// coef -1 draws inbound traffic below zero, and trafficIn makes both renderers
				// fill below the line.
				if (currentSet.indexOf("traffic_in") == 0) {
					coef *= -1;
					trafficIn = true;
				}
				if (currentSet.indexOf("ok") != 0) {
					String [] livedata = currentDataSet.split("','");
					org.achartengine.model.TimeSeries series    = new org.achartengine.model.TimeSeries(currentSet);
					for (int i=0; i < livedata.length; i++) {
						String[] xy = livedata[i].split("=");
						// Other entries are dropped. x is in seconds, hence the * 1000 for Date;
						// Long.decode also reads a 0x prefix as hex and a leading 0 as octal.
						if (xy.length == 2) {
							if (xy[1].equals("NaN")) {
								Log.d("GraphXYView",
									  "error adding value:\"" + xy[0] + "\"=\"" + xy[1] + "\"");
							}
							else {
								Long xl = Long.decode(xy[0]);
								Float yf = Float.parseFloat(xy[1]);
								series.add(new Date(xl * 1000), (yf / scale) * coef);
							}
						}
					}
					dataset.addSeries(series);
                  
				}	
			}
			    theData = theData.substring(pos+1);
		}
	}
	
	/**
	 * Creates no series: it appends points to the series that loadData made and then repaints, so
	 * each chunk's DATASETID must name an existing position.
	 */
	public final void updateGraph(HashMap<String, String> fields) {
		Log.d("GraphXYView", "update graph");
		String theData  = fields.get("GRAPHDATA");
		String currentString, currentDataSet, currentSerie;
		int pos = 0;
		while (pos != -1) {
			pos = theData.indexOf("\\");
			if (pos != -1) {
				currentString = theData.substring(0, pos);
				currentSerie = Tools.getDatasetName(currentString);
				currentDataSet = Tools.getDataset(currentString);
				String serieIdText = "null";
				// Each chunk must carry DATASETID=<n> followed by "," (quote, comma, quote).
				// Otherwise serieIdText stays "null" and parseInt throws.
				int id = currentString.indexOf("DATASETID=");
				if (id != -1) {
					// 10 is the length of "DATASETID=", so id now points at the first digit.
					id += 10;
					int idEnd = currentString.indexOf("\",\"", id-1);
					if (idEnd != -1) {
						serieIdText = currentString.substring(id, idEnd);
					}
				}
				
				// The id is read before the "ok" check, so ok chunks also need one.
				int serieId = Integer.parseInt(serieIdText);
				org.achartengine.model.TimeSeries serie = (org.achartengine.model.TimeSeries)dataset.getSeriesAt(serieId);
				
				int coef = 1;
				// This needs trafficIn from loadData, and it matches "traffic_in" anywhere in the
				// name, not only at the start.
				if (trafficIn && (currentSerie.contains("traffic_in"))) coef *= -1;
				
				if (currentSerie.indexOf("ok") != 0) {
					String [] livedata = currentDataSet.split("','");
					for (int i=0; i < livedata.length; i++) {
						String[] xy = livedata[i].split("=");
						// As in loadData, a NaN y is not added.
						if (xy.length == 2 && !xy[1].equals("NaN")) {
							long xl  = Long.decode(xy[0]);
							float yf = Float.parseFloat(xy[1]);
							serie.add(new Date(xl*1000), (yf / scale) * coef);
						}
					}
				}
			}
			theData = theData.substring(pos+1);
		}
		// New points show only once the chart view redraws.
		chartView.repaint();
	}

	/**
	 * Puts each child at its RelativeLayout margins and size within this group and ignores the
	 * given bounds: the title goes on top and the chart titleHeight lower. A child without
	 * RelativeLayout.LayoutParams fails the cast.
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i=0; i<getChildCount(); i++) { 
			View child = getChildAt(i); 
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)child.getLayoutParams(); 
			child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height); 
		} 
	}
}
