package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import fr.fenvavio.anhds.system.Tools;

/**
 * A gauge view drawing the current value as a colored bar with a labeled bubble.
 */
public final class GraphView extends View {
	final LabeledChartView owner;
	private Tools dataParser;
	// baseUnit is the base unit to help draw the graph
	private int baseUnit;
	private float minValue, maxValue, warnValue, critValue, dataValue;
	// dataY is the Y position of the current data value
	private int dataY;
	// label is the text for the bottom circle
	private String label, units;
	// the semi-transparent warning and critical arcs, and the bounds of the container top
	private RectF warnRect, critRect, arcBounds;
	// path of the container outline
	private Path path;
	// paint to draw the container
	private Paint linePaint;
	// paint to draw colors and text
	private Paint fillPaint, textPaint;
	private RadialGradient radialGradient;
	private LinearGradient lineGradient;
	// Rectangle for background rect
	private RectF backgroundRect, dotRect;
	// Rectangle for bar
	private Rect barRect;
	
	/**
	 * Sizes the view to a 1:2.5 width:height box and precomputes all geometry from GRAPHDATA.
	 * WARN, CRIT, DATASET and UNITS must be present: parseFloat throws on a missing or non-numeric
	 * value, and a null UNITS fails at units.equals.
	 */
	public GraphView(LabeledChartView reference, Context context, int width, int height, Tools dataParser) {
		super(context);
		owner = reference;
		this.dataParser = dataParser;
		
		Log.d("Test","HEIGHT="+height+" WIDTH="+width);
		// keep the height at 2.5x the width
		if (height < width*2.5)
			width = (int)(height/2.5);
		
		// Rounding width down to a multiple of 4 makes the height exactly 10 base units: width 203
		// becomes 200, height 500, baseUnit 50.
		width = width - (width % 4);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,(int)(width*2.5));
		setLayoutParams(params);
		baseUnit = (int) Math.ceil(params.height/10.0);
		HashMap<String, String> parameters = Tools.parseFieldMap((String) reference.params.get("GRAPHDATA"));
		minValue = 0;
		maxValue = 0;
		warnValue = Float.parseFloat(parameters.get("WARN"));
		critValue = Float.parseFloat(parameters.get("CRIT"));
		// MIN defaults to 0 when absent.
		if (parameters.get("MIN")!=null)
			minValue = Float.parseFloat(parameters.get("MIN"));
		// Without MAX, CRIT 45 gives maxValue 50, so crit sits at 90%.
		if (parameters.get("MAX")!=null)
			maxValue = Float.parseFloat(parameters.get("MAX"));
		else
			maxValue = critValue*100/90; // always have crit be at 90% of graph
		// Positions are percentages of the MIN..MAX range, truncated to int before computeY.
		int critLocationY = computeY((int)(100*(critValue-minValue)/(maxValue-minValue)),baseUnit);
		int warnLocationY = computeY((int)(100*(warnValue-minValue)/(maxValue-minValue)),baseUnit);
		
		dataValue = Float.parseFloat(parameters.get("DATASET"));
		dataY = computeY((int)(100*(dataValue-minValue)/(maxValue-minValue)),baseUnit);
		
		units = parameters.get("UNITS");
		
		// Thin ellipses across the bar at the warn and crit heights, drawn as rings in onDraw.
		warnRect = new RectF(1+baseUnit,warnLocationY-baseUnit/3.0f,3*baseUnit-1,warnLocationY+baseUnit/3.0f);
		critRect = new RectF(1+baseUnit,critLocationY-baseUnit/3.0f,3*baseUnit-1,critLocationY+baseUnit/3.0f);
		// Top cap of the container, spanning the 2 base units of the bar width.
		arcBounds = new RectF(baseUnit,1,3*baseUnit,2*baseUnit);
		
		path = new Path();
		linePaint = new Paint();
		int greycolor = Tools.parseArgbColor("#FFFFFF22");
		int midcolor = Tools.parseArgbColor("#FFFFFF66");
		lineGradient = new LinearGradient(
				0,0, 4*baseUnit, 0, new int[] {greycolor,midcolor,greycolor}, null, Shader.TileMode.CLAMP);
		
		fillPaint = new Paint();
		// The bubble fills the lowest 4 base units; the radial gradient tints it from (2, 7) base
		// units.
		backgroundRect = new RectF(0,6*baseUnit,params.width,params.height);
		barRect = new Rect(baseUnit,dataY,3*baseUnit,params.height-baseUnit);
		dotRect = new RectF(baseUnit,dataY-baseUnit/3.0f,3*baseUnit,dataY+baseUnit/3.0f);
		
		// Same three bands as onDraw: below WARN green, at or above CRIT red, otherwise orange.
		// refreshData repeats this test, so all three places must stay in step.
		if(dataValue < warnValue) 			// ok 
			radialGradient = new RadialGradient(
					2*baseUnit, 7*baseUnit, baseUnit, 
					Tools.parseArgbColor("#99FF99"), 
					Tools.parseArgbColor("#00BB00"), 
					Shader.TileMode.CLAMP);	
		else if (dataValue >= critValue)	// crit!
			radialGradient = new RadialGradient(
					2*baseUnit, 7*baseUnit, baseUnit, 
					Tools.parseArgbColor("#FF6060"), 
					Tools.parseArgbColor("#BB0000"), 
					Shader.TileMode.CLAMP);
		else										// warn
			radialGradient = new RadialGradient(
					2*baseUnit, 7*baseUnit, baseUnit, 
					Tools.parseArgbColor("#FFCCAA"), 
					Tools.parseArgbColor("#DDAA00"), 
					Shader.TileMode.CLAMP);
		textPaint = new Paint();
		// use a StringBuilder to compose label
		StringBuilder labelBuilder = new StringBuilder();
		labelBuilder.append(String.valueOf(dataValue));
		// Units other than C or F get no degree sign; 21.5 with C gives the label "21.5°C".
		if (units.equals("C") || units.equals("F")) // degree sign
			labelBuilder.append((char)176);
		labelBuilder.append(String.valueOf(units));
		label = labelBuilder.toString();
	}
	
	/**
	 * This method computes the Y position in the bar of a value
	 * given as a percentage of the maximum.
	 * 
	 * @param value The value to convert, clamped to 0..130.
	 * @param baseUnit The baseUnit (1/10th of the height)
	 * @return The Y position within the bar.
	 */
	private static int computeY(int value, int baseUnit) {
		// Zero sits at 5.5 base units and each percent rises 0.045 base units, so 100% lands at 1
		// base unit and the 130 clamp at -0.35. With baseUnit 50, 0% is y 275 and 100% is y 50.
		final int zeroLocation = (int)(11/2.0f*baseUnit); // the location of 0
		final float slope = 0.045f*baseUnit;		 		  // the slope in the formula
		return (int) (zeroLocation - Math.max(Math.min(value,130),0) // clamped to 0..130
				* slope);
	}
	
	/**
	 * This method reloads the data value and updates this object's bar, label and color
	 */
	public final void refreshData() {
		// Only DATASET is reread; MIN, MAX, WARN, CRIT and UNITS keep their values from
		// construction.
		HashMap<String, String> parameters = Tools.parseFieldMap((String) (owner.params.get("GRAPHDATA")));
		dataValue = Float.parseFloat(parameters.get("DATASET"));
		dataY = computeY((int)(100*(dataValue-minValue)/(maxValue-minValue)),baseUnit);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		barRect = new Rect(baseUnit,dataY,3*baseUnit,params.height-baseUnit);
		dotRect = new RectF(baseUnit,dataY-baseUnit/3.0f,3*baseUnit,dataY+baseUnit/3.0f);
		if(dataValue < warnValue) 			// ok 
			radialGradient = new RadialGradient(
					2*baseUnit, 7*baseUnit, baseUnit, 
					Tools.parseArgbColor("#99FF99"), 
					Tools.parseArgbColor("#00BB00"), 
					Shader.TileMode.CLAMP);	
		else if(dataValue >= critValue)	// crit!
			radialGradient = new RadialGradient(
					2*baseUnit, 7*baseUnit, baseUnit, 
					Tools.parseArgbColor("#FF6060"), 
					Tools.parseArgbColor("#BB0000"), 
					Shader.TileMode.CLAMP);
		else										// warn
			radialGradient = new RadialGradient(
					2*baseUnit, 7*baseUnit, baseUnit, 
					Tools.parseArgbColor("#FFCCAA"), 
					Tools.parseArgbColor("#DDAA00"), 
					Shader.TileMode.CLAMP);
		StringBuilder labelBuilder = new StringBuilder();
		labelBuilder.append(String.valueOf(dataValue));
		if(units.equals("C") || units.equals("F")) // degree sign
			labelBuilder.append((char)176);
		labelBuilder.append(String.valueOf(units));
		label = labelBuilder.toString();
		// Schedules onDraw with the new bar, dot, gradient and label.
		invalidate();
	}
	
	/**
	 * This method sets the Typeface font for the text
	 * @param font the Typeface
	 */
	public final void setFont(Typeface font) {
		textPaint.setTypeface(font);
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		// Same formula as the constructor, so drawing matches the precomputed rectangles.
		int baseUnit = (int)Math.ceil(params.height/10.0);
		Log.d("Test","Height: "+params.height+" Width: "+params.width+" BaseUnit= "+baseUnit);
		
		// PART ONE
		// Draw semi-transparent arcs for warn and critical
		canvas.drawArc(warnRect, 180, 180, false, owner.orangeStrokePaint);
		// Upper halves sweep 180 to 360 degrees and are painted before the bar so it covers them.
		canvas.drawArc(critRect, 180, 180, false, owner.darkRedStrokePaint);
		// draw the source container, dropping the outline of the previous draw
		path.reset();
		path.moveTo(baseUnit,8*baseUnit);
		// Outline runs up the left edge from 8 to 2 base units, over the cap arc, and back down
		// the right edge.
		path.lineTo(baseUnit,2*baseUnit);
		path.arcTo(arcBounds, 180, 180);
		path.lineTo(3*baseUnit,8*baseUnit);
		path.close();
		linePaint.setShader(lineGradient);
		linePaint.setAntiAlias(true);
		canvas.drawPath(path, linePaint);
		
		// PART TWO
		// draw the rectangle to represent our data point
		if(dataValue < warnValue) 			// ok 
			{
			// Bar and dot colours follow the same bands as radialGradient.
			canvas.drawRect(barRect,owner.greenPaint);
			canvas.drawOval(dotRect,owner.darkGreenPaint);
			}
		else if(dataValue >= critValue)	// crit!
			{
			canvas.drawRect(barRect,owner.redPaint);
			canvas.drawOval(dotRect,owner.darkRedPaint);
			}
		else										// warn
			{
			canvas.drawRect(barRect,owner.orangePaint);
			canvas.drawOval(dotRect,owner.darkOrangePaint);
			}
		
		// PART THREE
		// redraw the arcs to be on top
		canvas.drawArc(warnRect, 0, 180, false, owner.orangeStrokePaint);
		// Lower halves go over the bar, so each marker looks like a ring around it.
		canvas.drawArc(critRect, 0, 180, false, owner.darkRedStrokePaint);
		
		// PART FOUR
		// draw the radial gradient-bg for the end bubble
		fillPaint.setShader(radialGradient);
		fillPaint.setAntiAlias(true);
		canvas.drawOval(backgroundRect, fillPaint);
		
		// PART FIVE
		// draw the label (i.e the data point)
		// make the text visible
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(baseUnit);
		textPaint.setAntiAlias(true);
		// Baseline at 8.5 base units, centred on the bar, inside the bubble.
		canvas.drawText(label, 2*baseUnit, 8.5f*baseUnit, textPaint);
		
		super.onDraw(canvas);
	}
}
