/*
 * Stand-in for the AChartEngine chart library (org.achartengine, Apache-2.0), which no reachable
 * package registry serves. Only the members this project calls, written from its callers.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Draws a pie or a time chart from its data and renderer each time it is drawn, so changes to the
 * data show at the next repaint(). Inside the renderer's margins, from the top: the chart title
 * (only while the renderer shows labels), the chart, then the legend.
 */
public class GraphicalView extends View {

    /**
     * All text, axes and legend names use this one colour here, where AChartEngine takes them from
     * the renderer's setLabelsColor and setAxesColor.
     */
    private static final int TEXT_COLOR = Color.LTGRAY;
    /**
     * The label counts are fixed here, where AChartEngine reads them from the renderer's
     * setXLabels and setYLabels.
     */
    private static final int Y_LABELS = 5;
    private static final int X_LABELS = 5;

    private final CategorySeries pieSeries;
    private final XYMultipleSeriesDataset dataset;
    private final DefaultRenderer renderer;
    private final String format;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    /** Plot area and range of the time chart as last drawn; touch moves are read against them. */
    private final RectF plot = new RectF();
    private double xMin, xMax, yMin, yMax;
    /** Range set by panning or zooming, { xMin, xMax, yMin, yMax }; null while it follows the data. */
    private double[] userRange;
    private float lastX, lastY;
    private boolean dragging;

    /**
     * Takes the pie series and its renderer directly, where AChartEngine's GraphicalView is built
     * from an AbstractChart, usually through ChartFactory.
     */
    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        this(context, series, null, renderer, null);
    }

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
            String format) {
        this(context, null, dataset, renderer, format);
    }

    private GraphicalView(Context context, CategorySeries pieSeries, XYMultipleSeriesDataset dataset,
            DefaultRenderer renderer, String format) {
        super(context);
        this.pieSeries = pieSeries;
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = format;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Redraws the chart from the current data; may be called from any thread. */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] margins = renderer.getMargins();
        if (margins == null) {
            margins = new int[4];
        }
        RectF area = new RectF(margins[1], margins[0], getWidth() - margins[3], getHeight() - margins[2]);
        String title = renderer.getChartTitle();
        if (title != null && title.length() > 0 && renderer.isShowLabels()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(TEXT_COLOR);
            paint.setTextSize(renderer.getChartTitleTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, area.centerX(), area.top - paint.ascent(), paint);
            area.top += paint.getFontSpacing();
        }
        if (pieSeries != null) {
            drawPie(canvas, area);
        } else {
            drawTimeChart(canvas, area);
        }
    }

    /** Draws one row of colour keys and names, centred at the bottom of area, and takes its height off area. */
    private void drawLegend(Canvas canvas, RectF area, String[] names, int[] colors) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.LEFT);
        float key = paint.getTextSize() * 0.7f;
        float width = 0;
        for (int i = 0; i < names.length; i++) {
            width += key + key / 2 + paint.measureText(String.valueOf(names[i])) + 2 * key;
        }
        float x = Math.max(area.left, area.centerX() - width / 2);
        float baseline = area.bottom - paint.descent();
        for (int i = 0; i < names.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(x, baseline - key, x + key, baseline, paint);
            x += key + key / 2;
            paint.setColor(TEXT_COLOR);
            canvas.drawText(String.valueOf(names[i]), x, baseline, paint);
            x += paint.measureText(String.valueOf(names[i])) + 2 * key;
        }
        area.bottom -= paint.getFontSpacing() + key / 2;
    }

    /** Slices clockwise from 12 o'clock, each sized by its share of the positive values. */
    private void drawPie(Canvas canvas, RectF area) {
        int count = pieSeries.getItemCount();
        int rendererCount = renderer.getSeriesRendererCount();
        String[] names = new String[count];
        int[] colors = new int[count];
        double total = 0;
        for (int i = 0; i < count; i++) {
            names[i] = pieSeries.getCategory(i);
            // When there are fewer renderers than slices, the renderers are reused in turn, and
            // with no renderer at all every slice is grey; AChartEngine uses renderer i for slice
            // i.
            colors[i] = rendererCount > 0 ? renderer.getSeriesRendererAt(i % rendererCount).getColor() : Color.GRAY;
            if (pieSeries.getValue(i) > 0) {
                total += pieSeries.getValue(i);
            }
        }
        if (renderer.isShowLegend()) {
            drawLegend(canvas, area, names, colors);
        }
        paint.setTextSize(renderer.getLabelsTextSize());
        float textSize = paint.getTextSize();
        float labelWidth = 0;
        if (renderer.isShowLabels()) {
            for (int i = 0; i < count; i++) {
                labelWidth = Math.max(labelWidth, paint.measureText(String.valueOf(names[i])));
            }
        }
        float sideRoom = renderer.isShowLabels() ? labelWidth + textSize : 0;
        float topRoom = renderer.isShowLabels() ? textSize * 1.5f : 0;
        float radius = Math.min(area.width() - 2 * sideRoom, area.height() - 2 * topRoom) / 2;
        if (radius <= 0 || total <= 0) {
            return;
        }
        float cx = area.centerX();
        float cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = -90;
        for (int i = 0; i < count; i++) {
            double value = pieSeries.getValue(i);
            if (!(value > 0)) {
                continue;
            }
            float sweep = (float) (value / total * 360);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawArc(oval, angle, sweep, true, paint);
            if (renderer.isShowLabels()) {
                double middle = Math.toRadians(angle + sweep / 2);
                float cos = (float) Math.cos(middle);
                float sin = (float) Math.sin(middle);
                paint.setColor(TEXT_COLOR);
                paint.setStrokeWidth(1);
                canvas.drawLine(cx + radius * cos, cy + radius * sin, cx + (radius + textSize / 2) * cos,
                        cy + (radius + textSize / 2) * sin, paint);
                paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(String.valueOf(names[i]), cx + (radius + textSize * 0.75f) * cos,
                        cy + (radius + textSize * 0.75f) * sin + textSize / 3, paint);
            }
            angle += sweep;
        }
    }

    /**
     * Axes, then each series with a renderer as a polyline in the renderer's colour (NaN values
     * break the line), filled down to the x axis when its renderer says so. The x axis is drawn at
     * y = 0, or at the nearest edge of the plot when 0 is out of range.
     */
    private void drawTimeChart(Canvas canvas, RectF area) {
        XYMultipleSeriesRenderer xyRenderer = (XYMultipleSeriesRenderer) renderer;
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        if (renderer.isShowLegend()) {
            String[] names = new String[count];
            int[] colors = new int[count];
            for (int i = 0; i < count; i++) {
                names[i] = dataset.getSeriesAt(i).getTitle();
                colors[i] = renderer.getSeriesRendererAt(i).getColor();
            }
            drawLegend(canvas, area, names, colors);
        }
        if (userRange != null) {
            xMin = userRange[0];
            xMax = userRange[1];
            yMin = userRange[2];
            yMax = userRange[3];
        } else {
            // This stub's renderer has no axis limits, so the range comes only from the data or
            // from gestures; AChartEngine's XYMultipleSeriesRenderer also takes limits through
            // setXAxisMin and the like.
            findDataRange();
        }

        paint.setTextSize(renderer.getLabelsTextSize());
        float textSize = paint.getTextSize();
        boolean labels = renderer.isShowLabels();
        String[] yTexts = new String[Y_LABELS];
        String[] xTexts = new String[X_LABELS];
        float yTextWidth = 0;
        if (labels) {
            double step = (yMax - yMin) / (Y_LABELS - 1);
            int decimals = step >= 10 ? 0 : step >= 1 ? 1 : Math.min(6, (int) Math.ceil(-Math.log10(step)) + 1);
            for (int i = 0; i < Y_LABELS; i++) {
                yTexts[i] = String.format(Locale.getDefault(), "%." + decimals + "f", yMin + i * step);
                yTextWidth = Math.max(yTextWidth, paint.measureText(yTexts[i]));
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern(), Locale.getDefault());
            for (int i = 0; i < X_LABELS; i++) {
                xTexts[i] = dateFormat.format(new Date((long) (xMin + i * (xMax - xMin) / (X_LABELS - 1))));
            }
        }
        float gap = textSize / 2;
        plot.set(area.left + (labels ? yTextWidth + gap : 0), area.top + (labels ? textSize / 2 : 0),
                area.right - (labels ? paint.measureText(xTexts[X_LABELS - 1]) / 2 : 0),
                area.bottom - (labels ? paint.getFontSpacing() + gap : 0));
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        float zeroY = Math.max(plot.top, Math.min(plot.bottom, yToPixel(0)));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(TEXT_COLOR);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, zeroY, plot.right, zeroY, paint);
        if (labels) {
            paint.setStyle(Paint.Style.FILL);
            Paint.Align align = xyRenderer.getYLabelsAlign();
            paint.setTextAlign(align);
            float textX = align == Paint.Align.RIGHT ? plot.left - gap
                    : align == Paint.Align.LEFT ? area.left : (area.left + plot.left - gap) / 2;
            for (int i = 0; i < Y_LABELS; i++) {
                float y = plot.bottom - i * plot.height() / (Y_LABELS - 1);
                canvas.drawLine(plot.left - gap / 2, y, plot.left, y, paint);
                canvas.drawText(yTexts[i], textX, y - (paint.ascent() + paint.descent()) / 2, paint);
            }
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < X_LABELS; i++) {
                float x = plot.left + i * plot.width() / (X_LABELS - 1);
                canvas.drawLine(x, plot.bottom, x, plot.bottom + gap / 2, paint);
                canvas.drawText(xTexts[i], x, plot.bottom + gap - paint.ascent(), paint);
            }
        }

        canvas.save();
        canvas.clipRect(plot);
        for (int i = 0; i < count; i++) {
            XYSeries series = dataset.getSeriesAt(i);
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            boolean fill = seriesRenderer instanceof XYSeriesRenderer
                    && ((XYSeriesRenderer) seriesRenderer).isFillBelowLine();
            Path line = new Path();
            Path below = new Path();
            int points = 0;
            float firstX = 0, lastPointX = 0, lastPointY = 0;
            for (int j = 0; j <= series.getItemCount(); j++) {
                double value = j < series.getItemCount() ? series.getY(j) : Double.NaN;
                if (Double.isNaN(value) || Double.isInfinite(value)) {
                    // End of a run of points: close its fill, mark a lone point.
                    if (points == 1) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(seriesRenderer.getColor());
                        canvas.drawCircle(lastPointX, lastPointY, 2, paint);
                    } else if (points > 1 && fill) {
                        below.lineTo(lastPointX, zeroY);
                        below.lineTo(firstX, zeroY);
                        below.close();
                    }
                    points = 0;
                    continue;
                }
                lastPointX = xToPixel(series.getX(j));
                lastPointY = yToPixel(value);
                if (points == 0) {
                    firstX = lastPointX;
                    line.moveTo(lastPointX, lastPointY);
                    below.moveTo(lastPointX, zeroY);
                } else {
                    line.lineTo(lastPointX, lastPointY);
                }
                below.lineTo(lastPointX, lastPointY);
                points++;
            }
            if (fill) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(((XYSeriesRenderer) seriesRenderer).getFillBelowLineColor());
                canvas.drawPath(below, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(seriesRenderer.getColor());
            canvas.drawPath(line, paint);
        }
        canvas.restore();
    }

    /** Sets the range to the data's, y widened by 5% each way so no line runs along an edge. */
    private void findDataRange() {
        xMin = Double.MAX_VALUE;
        xMax = -Double.MAX_VALUE;
        yMin = Double.MAX_VALUE;
        yMax = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            for (int j = 0; j < series.getItemCount(); j++) {
                double y = series.getY(j);
                if (Double.isNaN(y) || Double.isInfinite(y)) {
                    continue;
                }
                xMin = Math.min(xMin, series.getX(j));
                xMax = Math.max(xMax, series.getX(j));
                yMin = Math.min(yMin, y);
                yMax = Math.max(yMax, y);
            }
        }
        if (xMin > xMax) {
            long now = System.currentTimeMillis();
            xMin = now - 3600000;
            xMax = now;
            yMin = 0;
            yMax = 1;
        }
        if (xMin == xMax) {
            xMin -= 30000;
            xMax += 30000;
        }
        if (yMin == yMax) {
            yMin -= 1;
            yMax += 1;
        } else {
            double pad = (yMax - yMin) * 0.05;
            yMin -= pad;
            yMax += pad;
        }
    }

    /** The given format, or one that fits the time span shown. */
    private String datePattern() {
        if (format != null && format.length() > 0) {
            return format;
        }
        double span = xMax - xMin;
        if (span <= 10 * 60000) {
            return "HH:mm:ss";
        } else if (span <= 86400000) {
            return "HH:mm";
        } else if (span <= 7 * 86400000) {
            return "dd/MM HH:mm";
        }
        return "dd/MM/yy";
    }

    private float xToPixel(double x) {
        return (float) (plot.left + (x - xMin) / (xMax - xMin) * plot.width());
    }

    private float yToPixel(double y) {
        return (float) (plot.bottom - (y - yMin) / (yMax - yMin) * plot.height());
    }

    /** Scales the range by 1/factor around the data point under the fingers' focus. */
    private void zoom(float factor, float focusX, float focusY) {
        if (plot.width() <= 0 || plot.height() <= 0 || factor <= 0) {
            return;
        }
        double x = xMin + (focusX - plot.left) / plot.width() * (xMax - xMin);
        double y = yMax - (focusY - plot.top) / plot.height() * (yMax - yMin);
        setRange(x - (x - xMin) / factor, x + (xMax - x) / factor, y - (y - yMin) / factor, y + (yMax - y) / factor);
    }

    /** Moves the range so the data follows a drag of (dx, dy) pixels. */
    private void pan(float dx, float dy) {
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        double moveX = dx / plot.width() * (xMax - xMin);
        double moveY = dy / plot.height() * (yMax - yMin);
        setRange(xMin - moveX, xMax - moveX, yMin + moveY, yMax + moveY);
    }

    private void setRange(double newXMin, double newXMax, double newYMin, double newYMax) {
        // The panned or zoomed range is kept in this view and is lost with it, where AChartEngine
        // writes it into the renderer's axis limits.
        userRange = new double[] { newXMin, newXMax, newYMin, newYMax };
        xMin = newXMin;
        xMax = newXMax;
        yMin = newYMin;
        yMax = newYMax;
        invalidate();
    }

    /** Pans and zooms a time chart as its renderer allows; takes no touch when it allows neither. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean pan = renderer.isPanEnabled();
        boolean zoom = renderer.isZoomEnabled();
        if (dataset == null || (!pan && !zoom)) {
            return super.onTouchEvent(event);
        }
        if (zoom) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getX();
            lastY = event.getY();
            dragging = true;
            break;
        case MotionEvent.ACTION_MOVE:
            if (pan && dragging && event.getPointerCount() == 1) {
                pan(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
            }
            break;
        default:
            // A second finger, or the end of the gesture: stop dragging until the next first touch.
            dragging = false;
            break;
        }
        return true;
    }
}
