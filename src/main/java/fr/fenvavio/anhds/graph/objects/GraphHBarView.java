/*
 * Draws a titled horizontal bar chart with one bar per data set and a value axis across the top.
 * setData must be called first: it parses position, size, title font and data sets from the map,
 * measures text to derive the plot area and row height, and computes the axis scale. updateData
 * later reloads values and rescales but keeps the layout from setData, so it expects the same
 * number of data sets. onDraw draws the title, axis, tick labels, unit prefix and row labels, then
 * clips to the plot area and lets drawBars paint bars coloured by position or by each reading's
 * thresholds.
 */
package fr.fenvavio.anhds.graph.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

import fr.fenvavio.anhds.model.ScoredReading;
import fr.fenvavio.anhds.system.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class GraphHBarView
    extends View {

    private static final int orangeColor = Color.rgb(255, 165, 0);
    private static final int greyColor = Color.rgb(200, 200, 200);
    private static final int warnColor = orangeColor;

    public float value = 0;

    private Paint titlePaint;
    private int titlePadding;

    private Paint textPaint;

    private int labelHeight;
    private int maxLabelWidth;

    // layout params
    private int left;
    private int top;
    private int width;
    private int height;

    // others
    private Paint gridPaint;
    private int leftMargin;

    private Paint barPaint;

    // title attributes
    private String fontSpec;
    private String title;

    // axis sizing
    private int titleHeight;           // height of the title text
    private int axisY;                 // top position of axis
    private int plotLeft;              // left position of vertical axis
    private int plotRight;             // right edge of available plot area
    private int plotBottom;            // bottom of available plot area
    private int rowHeight;             // vertical unit of the bar rows
    private int tickWidth;             // separation between axis ticks
    private int tickCount;             // number of tick intervals

    /**
     * Filled by loadDataSets; the list order sets each bar's row and base colour.
     */
    private List<ScoredReading> dataSets;
    private Tools dataParser;

    private float maxRange = 0;
    private float tickStep;             // value step between axis ticks
    private int exponent;              // scale for power-of-ten representation of tick labels

    public GraphHBarView(final Context context, final AttributeSet attrs) {

        super(context, attrs);
    }

    public GraphHBarView(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);
    }

    public GraphHBarView(final Context context, Tools dataParser) {

        super(context);

        this.dataParser = dataParser;
        this.dataSets = new ArrayList<ScoredReading>();
    }

    private void computeScale() {

        // Starts at 0, so with no data sets, or only non-positive maxima, the tick step and
        // maxRange are both 0.
        float maxY = 0F;

        for (final ScoredReading dataSet : this.dataSets) {
            maxY = Math.max(dataSet.getMaxValue(), maxY);
        }

        // The range is split into exactly three intervals, so maxRange equals the largest maximum.
        // A maximum of 7500 gives a step of 2500 and ticks at 0, 2500, 5000 and 7500.
        this.tickStep = maxY / 3F;
        this.tickCount = 3;
        this.maxRange = this.tickCount * this.tickStep;
        // Integer division can leave up to two pixels of plot width to the right of the last tick.
        this.tickWidth = ((this.plotRight - this.plotLeft) / this.tickCount);

        this.exponent = 0;
        // The truncated step selects the largest power of a thousand strictly below it, up to 18.
        // A step of 2500 gives exponent 3, so onDraw divides labels by 1000 and puts k before the
        // unit; a step of exactly 1000 stays at exponent 0.
        final long itStep = (long) this.tickStep;

        if (itStep > 1E3) {
            if (itStep > 1E6) {
                if (itStep > 1E9) {
                    if (itStep > 1E12) {
                        if (itStep > 1E15) {
                            if (itStep > 1E18) {
                                this.exponent = 18;
                            } else {
                                this.exponent = 15;
                            }
                        } else {
                            this.exponent = 12;
                        }
                    } else {
                        this.exponent = 9;
                    }
                } else {
                    this.exponent = 6;
                }
            } else {
                this.exponent = 3;
            }
        }
    }

    private void drawBars(final Canvas canvas) {

        float progressValue;

        for (final ScoredReading dataSet : this.dataSets) {

            // indexOf returns the first matching element, so this gives the row only while the
            // list holds no duplicate entries.
            final int position = this.dataSets.indexOf(dataSet);
            final float score = dataSet.getScore();
            // Bar length is the score's share of maxRange across the plot width. A score of 1250
            // with maxRange 7500 on a 300 pixel plot ends 50 pixels right of plotLeft, and longer
            // bars are cut by the clip set in onDraw.
            final float barEnd = this.plotLeft + (score / this.maxRange) * (this.plotRight - this.plotLeft);

            progressValue = (int) barEnd;
            int color = Color.WHITE;

            // Colours cycle every five rows: blue, yellow, green, cyan, white.
            switch (position % 5) {
                case 0: {
                    color = Color.BLUE;
                }
                break;
                case 1: {
                    color = Color.YELLOW;
                }
                break;
                case 2: {
                    color = Color.GREEN;
                }
                break;
                case 3: {
                    color = Color.CYAN;
                }
                break;
                default: {
                    color = Color.WHITE;
                }
            }

            // Threshold colours override the cycle: red when the score exceeds getAverage,
            // otherwise the warn colour when it exceeds getPercent.
            if (dataSet.getScore() > dataSet.getAverage()) {
                color = Color.RED;
            } else if (dataSet.getScore() > dataSet.getPercent()) {
                color = warnColor;
            }

            this.barPaint.setColor(color);

            final int axis = this.axisY;
            final int cornerRadius = this.rowHeight / 2;

            // Each data set owns three row units starting one unit below the axis. The bar is
            // centred on unit 3p + 2 and spans one unit either side, which leaves a one-unit gap
            // between bars.
            final int rowY = axis + (3 * position + 2) * this.rowHeight;

            canvas.drawRoundRect(new RectF(this.plotLeft + 1, rowY - this.rowHeight, progressValue, rowY + this.rowHeight), cornerRadius, cornerRadius,
                this.barPaint);
        }
    }

    private void loadDataSets(final HashMap<String, String> hMap) {

        this.dataSets.clear();

        final String graphData = hMap.get("GRAPHDATA");
        // The regex matches one literal backslash, which separates data sets inside GRAPHDATA.
        final String[] sets = graphData.split("\\\\");

        for (final String set : sets) {

            final HashMap<String, String> paramsMap = Tools.parseFieldMap(set);
            final String dataSetName = paramsMap.get("DATASETNAME");
            // WARN and CRIT are required, because Float.parseFloat throws on a missing value.
            final float warn = Float.parseFloat(paramsMap.get("WARN"));
            final float crit = Float.parseFloat(paramsMap.get("CRIT"));
            final String units = paramsMap.get("UNITS");

            final float minValue = paramsMap.get("MIN") == null ? 0 : Float.parseFloat(paramsMap.get("MIN"));
            // Without MAX, the maximum is set so that CRIT sits at 90 percent of it: a CRIT of 45
            // gives 50.
            final float maxValue = paramsMap.get("MAX") == null ? 100 * crit / 90.0f : Float.parseFloat(paramsMap.get("MAX"));

            final String value = paramsMap.get("DATASET");

            final ScoredReading score;

            score = new ScoredReading(dataSetName, minValue, maxValue, warn, crit, units, this.dataParser);
            score.setScore(value);
            this.dataSets.add(score);

        }
    }

    // on loading
    public final void setData(final HashMap<String, String> hMap) {

        this.left = Integer.parseInt(hMap.get("X"));
        this.top = Integer.parseInt(hMap.get("Y"));
        this.width = Integer.parseInt(hMap.get("WIDTH"));
        this.height = Integer.parseInt(hMap.get("HEIGHT"));

        this.fontSpec = hMap.get("FONT");
        this.title = hMap.get("TEXT");

        loadDataSets(hMap);

        // setting size position

        final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(this.width, this.height, this.left, this.top);

        this.setLayoutParams(params);
        this.setBackgroundColor(Color.TRANSPARENT);

        Rect bounds = null;

        // for the main title
        this.titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // font spec is "-" separated, the last part being the text size
        final String[] fontParts = Pattern.compile("-").split(this.fontSpec);

        // With fewer than three parts, the paint keeps its default typeface and text size.
        if (fontParts != null && fontParts.length >= 3) {
            this.titlePaint.setTypeface(Tools.loadTypeface(this.getContext().getAssets(), fontParts));
            this.titlePaint.setTextSize(Float.parseFloat(fontParts[fontParts.length - 1]));
        }

        this.titlePaint.setColor(greyColor);
        this.titlePaint.setStyle(Paint.Style.FILL);
        this.titlePaint.setTextAlign(Paint.Align.CENTER);

        bounds = new Rect();
        this.titlePaint.getTextBounds(this.title, 0, this.title.length(), bounds);
        final int titleHeight = bounds.height();

        // for legends and ticks
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(greyColor);
        this.textPaint.setStyle(Paint.Style.FILL);

        this.textPaint.setTextSize(12);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        bounds = new Rect();
        // Only the first character, "0", is measured, and its height is used for every label.
        this.textPaint.getTextBounds("0123456789", 0, 1, bounds);
        this.labelHeight = bounds.height();
        this.maxLabelWidth = 0; // it will be updated

        for (final ScoredReading dataSet : this.dataSets) {
            if (dataSet.getLabel() != null) {
                final String label = dataSet.getLabel();

                // set paint to measure text effectively
                final int labelWidth = (int) this.textPaint.measureText(label);

                if (labelWidth > this.maxLabelWidth) {
                    this.maxLabelWidth = labelWidth;
                }
            }
        }

        // others
        this.leftMargin = 10;

        // Two 10 pixel gaps: one from the view edge to the labels and one from the widest label to
        // the vertical axis.
        this.plotLeft = this.leftMargin + 10 + this.maxLabelWidth;
        this.plotRight = this.width - 10;

        this.titleHeight = titleHeight;
        // Leaves room above the axis for the title and one row of tick labels, plus 10 pixels.
        this.axisY = this.titleHeight + this.labelHeight + 10;

        this.plotBottom = this.height - 10;

        this.plotBottom = this.height - 10;

        // The plot height is split into 3n + 1 units for n data sets, three per set plus a closing
        // gap. With integer division, 310 pixels and three sets give 10 units of 31 pixels.
        this.rowHeight = (this.plotBottom - this.axisY) / (this.dataSets.size() * 3 + 1);

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setColor(greyColor);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(2);

        this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barPaint.setColor(Color.BLUE);
        this.barPaint.setStyle(Paint.Style.FILL);

        // Must follow the plot bounds above, because tickWidth depends on plotLeft and plotRight.
        computeScale();

        // postInvalidate allows this call from a non-UI thread.
        postInvalidate();
    }

    public final void updateData(final HashMap<String, String> hMap) {

        loadDataSets(hMap);

        // Only the scale is recomputed; rowHeight and label widths stay as measured in setData.
        computeScale();

        postInvalidate();

    }

    /**
     * Needs setData to have run, because title and every paint are created there; the tick labels
     * use the scale from computeScale.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        // main title
        canvas.drawText(this.title, (this.plotLeft + this.plotRight) / 2, this.titleHeight - this.titlePadding, this.titlePaint);
        // horizontal axis
        canvas.drawLine(this.plotLeft, this.axisY, // left endpoint
            this.plotRight, this.axisY, // right endpoint
            this.gridPaint);

        // ticks and legends
        this.gridPaint.setTextAlign(Paint.Align.CENTER);

        // The inclusive bound draws tickCount + 1 ticks, from 0 up to maxRange.
        for (int w = 0; w <= this.tickCount; w++) {
            final float tickAmount = this.tickStep * w;
            final int x = this.plotLeft + w * this.tickWidth;
            final int tickStart = this.axisY - 4;
            final int tickEnd = this.axisY;

            canvas.drawLine(x, tickStart, x, tickEnd, this.gridPaint);
            long divisor;

            divisor = 1;

            // Builds 10 to the power of exponent, so labels show the value in the chosen thousand
            // unit.
            for (int d = 0; d < this.exponent; d++) {
                divisor *= 10;
            }

            DecimalFormat df = new DecimalFormat();

            // Allows at most two decimals, with the default locale's grouping and decimal
            // separators.
            df.setMaximumFractionDigits(2);

            String tickValue = df.format(tickAmount / divisor);

            // Shifts x left by half the label width, which centres the label on the tick when the
            // paint is left-aligned.
            final float tickLabelX = -this.textPaint.measureText(tickValue) / 2F + x;

            canvas.drawText(tickValue, (int) tickLabelX, this.axisY - 6, this.textPaint);

        }

        // x unit legends
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        String preFixed = "";

        switch (this.exponent) {
            case 3:
                preFixed = "k";
                break;
            case 6:
                preFixed = "M";
                break;
            case 9:
                preFixed = "G";
                break;
            case 12:
                preFixed = "T";
                break;
            case 15:
                preFixed = "P";
                break;
            case 18:
                preFixed = "E";
                break;
            default:
                preFixed = "";
        }

        // The first data set's unit labels the whole axis, so at least one data set is needed
        // here; get(0) throws on an empty list.
        if (this.dataSets.get(0).getUnit() != null) {
            preFixed += this.dataSets.get(0).getUnit();
        }

        canvas.drawText(preFixed, this.plotRight, this.axisY - 6 - this.labelHeight, this.textPaint);

        // ...and vertical axis
        canvas.drawLine(this.plotLeft, this.axisY, // top endpoint
            this.plotLeft, this.plotBottom, // bottom endpoint
            this.gridPaint);

        this.textPaint.setTextAlign(Paint.Align.LEFT);

        for (final ScoredReading dataSet : this.dataSets) {

            final int position = this.dataSets.indexOf(dataSet);
            final int axis = this.axisY;
            final int factor = 3 * position + 2;
            // Labels share the centre of their bar's row, and adding half the label height puts
            // the middle of the text on it.
            final int rowY = axis + factor * this.rowHeight;
            // label of each bar
            canvas.drawText(dataSet.getLabel(), this.leftMargin, rowY + this.labelHeight / 2, this.textPaint);
        }

        // drawing zone
        canvas.clipRect(this.plotLeft + 1, this.axisY, this.width, this.plotBottom);

        // The clip set just before keeps bars right of the vertical axis and above plotBottom, so
        // overlong bars stop at the view's edge.
        drawBars(canvas);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Reports the width and height from setData and ignores the parent's measure specs.
        setMeasuredDimension(this.width, this.height);
    }

}
