/*
 * Drives the app through the harness's server with GRAPH configuration lines, then checks the
 * views it builds by drawing them onto a recording canvas and reading the log. The builders
 * produce the line format: ds closes each key=value pair, graph wraps a GRAPHDATA payload in a
 * full SOT…EOT line, and start sends INIT, the graph lines and VALIDCONFIG before waiting for the
 * page to show. The view-walking helpers find the built views, and tap follows a click to the
 * activity it launches. The parse, colour and unit tests skip the server and build views straight
 * from a parsed line.
 */
package fr.fenvavio.anhds.graph.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import fr.fenvavio.anhds.Harness;
import fr.fenvavio.anhds.objects.flat.gauge.CircleGauge;
import fr.fenvavio.anhds.objects.flat.gauge.DoubleCircleGauge;
import fr.fenvavio.anhds.objects.flat.gauge.SimpleBarGauge;
import fr.fenvavio.anhds.system.Tools;
import fr.fenvavio.anhds.ui.FullScreenActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.achartengine.GraphicalActivity;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** GRAPH lines from the stand-in server: each graph type drawn, updated and tapped; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class GraphsTest {

    /** Writes down what a view draws: texts, arc sweeps and centres, rect and bar colours, the rotation of each path. */
    static final class Drawn extends Canvas {
        /**
         * Entries are kept in call order. Most checks use contains, so order only matters where
         * the last entry is read, as with the hbar bar colour.
         */
        final List<String> log = new ArrayList<>();
        /**
         * Holds the last angle passed to rotate. rotate is overridden without calling super, so
         * the canvas never turns, and each drawPath logs this angle instead.
         */
        private float rotation;

        @Override public void drawText(String text, float x, float y, Paint p) { log.add(text); }
        /**
         * The sweep is rounded to whole degrees, so 0.33 of a half turn (59.4) logs as "arc 59"; a
         * negative sweep keeps its sign.
         */
        @Override public void drawArc(RectF r, float start, float sweep, boolean c, Paint p) {
            log.add("arc " + Math.round(sweep) + " " + hex(p));
            // Logs the centre of the arc's bounds, so a test can check where a gauge centres its
            // ring, for example 100.0 100.0.
            log.add("centre " + r.centerX() + " " + r.centerY());
        }
        @Override public void drawRect(Rect r, Paint p) { log.add("rect " + hex(p)); }
        /**
         * Logs the rounded width and then the colour, so the colour is always the text after the
         * last space.
         */
        @Override public void drawRoundRect(RectF r, float rx, float ry, Paint p) { log.add("bar " + Math.round(r.width()) + " " + hex(p)); }
        @Override public void rotate(float degrees) { rotation = degrees; }
        @Override public void drawPath(Path path, Paint p) { log.add("path " + Math.round(rotation)); }

        /**
         * An opaque colour gives eight hex digits starting with ff, as in ff0000ff.
         */
        private static String hex(Paint p) { return Integer.toHexString(p.getColor()); }
    }

    /**
     * Each call is a fresh draw onto a new canvas, so pump conditions can call it again and again
     * to see updates land.
     */
    static List<String> drawn(View view) {
        Drawn canvas = new Drawn();
        view.draw(canvas);
        return canvas.log;
    }

    /** GRAPHDATA pairs, each closed by the quote-comma-quote separator. */
    static String ds(String... pairs) {
        // ds("A=1","B=2") gives A=1","B=2"," so every pair, the last one included, ends with the
        // separator; getDoubleValue on a bare "MAX=9" returns 0, which shows the parsers need that
        // closing separator.
        return String.join("\",\"", pairs) + "\",\"";
    }

    /**
     * Builds one GRAPH line for configuration c1, with fields separated by quote-semicolon-quote.
     * X is ten times the id, the size is fixed at 300 by 200, the text is G plus the id, and
     * #33CCFF shows up in gauge arcs as ff33ccff.
     */
    static String graph(int id, String type, String data) {
        return "SOT\";\"TYPE=GRAPH\";\"CONFID=c1\";\"ID=" + id + "\";\"GRAPHTYPE=" + type + "\";\"X=" + (id * 10)
                + "\";\"Y=10\";\"WIDTH=300\";\"HEIGHT=200\";\"TEXT=G" + id + "\";\"FONT=arial-bold-16\";\"color=#33CCFF\";\"BACKGROUND1=#000000\";\"GRAPHDATA="
                + data + "\";\"EOT";
    }

    /**
     * Parses a whole line into the field map that views take. The unchecked suppression sits on
     * the local because the parser's result is assigned to a typed map.
     */
    static HashMap<String, String> map(String line) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> map = Tools.parseKeyValueList(line);
        return map;
    }

    /** The app started against a page of one configuration holding these graphs, shown. */
    static Harness start(String... graphs) throws Exception {
        List<String> page = new ArrayList<>();
        // NBGRAPHS must equal the number of GRAPH lines that follow; every other object count is
        // zero.
        page.add("SOT\";\"TYPE=INIT\";\"CONFID=c1\";\"CONFNAME=G\";\"WIDTH=1280\";\"HEIGHT=720\";\"NBGRAPHS=" + graphs.length
                + "\";\"NBLINKS=0\";\"NBRECT=0\";\"NBINFOS=0\";\"NBNLA=0\";\"NBWIDGETS=0\";\"EOT");
        page.addAll(Arrays.asList(graphs));
        // VALIDCONFIG is sent last, after every GRAPH line.
        page.add("SOT\";\"TYPE=VALIDCONFIG\";\"CONFID=c1\";\"EOT");
        Harness h = new Harness(page).start();
        // If nothing shows within the 20000 limit, the harness is closed before fail throws,
        // because the caller's try-with-resources never gets the harness.
        if (!h.pumpUntilShown(20000)) {
            h.close();
            fail("configuration not shown");
        }
        return h;
    }

    /** Every view of the type under view, in drawing order. */
    static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        // Walks the tree depth first, adding a group before its children, so the results follow
        // drawing order and find returns the first match.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // For a view that is not a group, the instanceof test fails at once and the loop never
        // runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Throws IndexOutOfBoundsException when no view of the type exists, which fails the test.
        return all(view, type, new ArrayList<T>()).get(0);
    }

    static <T extends View> T find(Harness h, Class<T> type) {
        // Searches the main activity's whole window, starting from its decor view.
        return find(h.main.getWindow().getDecorView(), type);
    }

    /** Taps the view and starts the activity its intent names, as the system would. */
    static Activity tap(View view, Class<? extends Activity> expected) {
        // performClick returns true only when a click listener handled the tap.
        assertTrue(view.performClick());
        // The started intent is read from the application's queue of started activities. An empty
        // queue gives null, and the test then fails on getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The activity is built from that same intent, so any extras the view added reach it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Makes two datasets, IDs 0 and 1, each closed by a backslash. They share the same first
     * index, so their timestamps line up.
     */
    static String xyData(int first, String inValues, String outValues) {
        return ds("DATASETNAME=traffic_in", "DATASETID=0", "DATASET=" + points(first, inValues)) + "\\"
                + ds("DATASETNAME=traffic_out", "DATASETID=1", "DATASET=" + points(first, outValues)) + "\\";
    }

    static String points(int first, String values) {
        StringBuilder s = new StringBuilder();
        for (String v : values.split(" ")) {
            // Point i gets timestamp 1700000000 + 60*(first+i). With first=3, an update follows on
            // from points 0, 1 and 2 rather than overlapping them.
            s.append(1700000000 + 60 * first++).append('=').append(v).append("','");
        }
        return s.toString();
    }

    /**
     * Returns the series' y values in item order.
     */
    static List<Double> ys(XYSeries series) {
        List<Double> ys = new ArrayList<>();
        for (int i = 0; i < series.getItemCount(); i++) {
            ys.add(series.getY(i));
        }
        return ys;
    }

    @Test
    public void xyChartPlotsEveryDatasetAppendsUpdatesAndTapOpensTheFullScreenChart() throws Exception {
        // The in series (1250 2500) comes back negated and divided by 1000. The out series (750
        // NaN 1500) drops its NaN point.
        try (Harness h = start(graph(1, "xy", xyData(0, "1250 2500", "750 NaN 1500")))) {
            GraphXYView xy = find(h, GraphXYView.class);
            assertEquals(Arrays.asList(-1.25, -2.5), ys(xy.dataset.getSeriesAt(0)));
            assertEquals(Arrays.asList(0.75, 1.5), ys(xy.dataset.getSeriesAt(1)));
            // The update starts at index 3. In gains 4000, which becomes -4.0. Out's NaN at index
            // 3 is dropped, and 250 at index 4 becomes 0.25.
            h.server.send(graph(1, "xy", xyData(3, "4000", "NaN 250")));
            // The update is applied asynchronously, so the test pumps until the in series holds
            // three items.
            assertTrue(h.pump(() -> xy.dataset.getSeriesAt(0).getItemCount() == 3, 10000));
            assertEquals(Arrays.asList(-1.25, -2.5, -4.0), ys(xy.dataset.getSeriesAt(0)));
            assertEquals(Arrays.asList(0.75, 1.5, 0.25), ys(xy.dataset.getSeriesAt(1)));
            Activity chart = tap(xy, GraphicalActivity.class);
            GraphicalView view = find(chart.getWindow().getDecorView(), GraphicalView.class);
            // The full-screen chart must draw the graph's text and both dataset names.
            assertTrue(drawn(view).containsAll(Arrays.asList("G1", "traffic_in", "traffic_out")));
        }
    }

    @Test
    public void pieShowsDatasetAgainstMaxAndTapOpensTheBudgetChart() throws Exception {
        // The second pie, with three datasets, only shows that more than one pie gets built; find
        // picks graph 2 because it comes first.
        String three = ds("DATASETNAME=a", "DATASET=1", "MAX=9") + "\\" + ds("DATASETNAME=b", "DATASET=2", "MAX=9") + "\\"
                + ds("DATASETNAME=c", "DATASET=3", "MAX=9") + "\\";
        try (Harness h = start(graph(2, "pie3d", ds("DATASETNAME=used", "DATASET=30", "MAX=100")), graph(12, "pie3d", three))) {
            assertEquals(2, all(h.main.getWindow().getDecorView(), PieChartView.class, new ArrayList<PieChartView>()).size());
            PieChartView pie = find(h, PieChartView.class);
            // 30 of MAX 100 gives a 108-degree arc (0.3*360), and the remaining 252 degrees are
            // drawn in a second colour.
            assertTrue(drawn(pie).containsAll(Arrays.asList("arc 108 ff00ff00", "arc 252 ff0000ff")));
            h.server.send(graph(2, "pie3d", ds("DATASETNAME=used", "DATASET=70", "MAX=100")));
            // At 70, the first colour's arc grows to 252 degrees.
            assertTrue(h.pump(() -> drawn(pie).contains("arc 252 ff00ff00"), 10000));
            Activity budget = tap(pie, GraphicalActivity.class);
            // The tapped pie opens a chart titled Budget that shows used against free.
            assertEquals("Budget", budget.getTitle().toString());
            List<String> full = drawn(find(budget.getWindow().getDecorView(), GraphicalView.class));
            assertTrue(full.toString(), full.containsAll(Arrays.asList("G2", "used", "free", "arc 252 ff00ff00")));
        }
    }

    @Test
    public void thermometerShowsItsValueFollowsUpdatesAndTapOpensItFullScreen() throws Exception {
        // 21.5 is below WARN 30, so the rect gets the below-warning colour.
        String thermo = ds("DATASET=21.5", "WARN=30", "CRIT=40", "UNITS=C");
        try (Harness h = start(graph(3, "thermometer", thermo))) {
            LabeledChartView view = find(h, LabeledChartView.class);
            // The value is drawn with one decimal, a degree sign and the units.
            assertTrue(drawn(view).containsAll(Arrays.asList("21.5\u00b0C", "rect ff00cc00")));
            // 45 passes CRIT 40, so the rect changes colour, and 45 is drawn as 45.0.
            h.server.send(graph(3, "thermometer", thermo.replace("21.5", "45")));
            assertTrue(h.pump(() -> drawn(view).containsAll(Arrays.asList("45.0\u00b0C", "rect ffcc0000")), 10000));
            Activity full = tap(view, FullScreenActivity.class);
            LabeledChartView big = find(full.getWindow().getDecorView(), LabeledChartView.class);
            assertTrue(drawn(big).contains("45.0\u00b0C"));
        }
    }

    @Test
    public void batteryLcdMeterAndHbarDrawTheirValuesAndFollowUpdates() throws Exception {
        // The single hbar dataset is 50, below WARN 70.
        String hbar = ds("DATASETNAME=disk", "WARN=70", "CRIT=90", "UNITS=B", "MAX=100", "DATASET=50") + "\\";
        String[] first = { graph(4, "batteryCapacity", ds("DATASET=75")), graph(5, "lcd", ds("DATASET=12.5", "UNITS=V")),
                graph(6, "meter", ds("DATASET=85", "WARN=80", "CRIT=90", "UNITS=%")), graph(7, "hbar", hbar) };
        try (Harness h = start(first)) {
            BatteryView battery = find(h, BatteryView.class);
            LCDView lcd = find(h, LCDView.class);
            VuMeterView meter = find(h, VuMeterView.class);
            GraphHBarView bars = find(h, GraphHBarView.class);
            assertTrue(drawn(battery).contains("75%"));
            assertTrue(drawn(lcd).contains("12.5 V"));
            // The needle is a path drawn after rotate: 85 gives 11 degrees, and after the update
            // 65 gives -34.
            assertTrue(drawn(meter).contains("path 11"));
            List<String> before = drawn(bars);
            // The last log entry is the bar, and 50 under WARN 70 gives it the below-warning
            // colour.
            assertTrue(before.toString(), before.contains("disk") && before.get(before.size() - 1).endsWith("ff0000ff"));
            // Each update resends a whole line with only its value changed.
            h.server.send(first[0].replace("75", "20"));
            h.server.send(first[1].replace("12.5", "230.4"));
            h.server.send(first[2].replace("DATASET=85", "DATASET=65"));
            h.server.send(first[3].replace("DATASET=50", "DATASET=95"));
            // Only the hbar line, sent last, is waited on. The checks that follow assume the
            // earlier lines have been handled by then.
            assertTrue(h.pump(() -> drawn(bars).get(drawn(bars).size() - 1).endsWith("ffff0000"), 10000));
            assertTrue(drawn(battery).contains("20%"));
            assertTrue(drawn(lcd).contains("230.4 V"));
            assertTrue(drawn(meter).contains("path -34"));
        }
    }

    @Test
    public void flatGaugesDrawTheirValuesAndAnimateToUpdates() throws Exception {
        String[] first = { graph(8, "flatSimpleBarGauge", ds("DATASET=40", "MAX=100", "UNITS=b")),
                graph(9, "flatSimpleCircleGauge", ds("DATASET=40", "MAX=100", "UNITS=W")),
                graph(10, "flatPercentCircleGauge", ds("DATASET=50", "MIN=0", "MAX=200")),
                graph(11, "flatDoubleCircleGauge", ds("DATASETNAME=traffic_in", "MIN=0", "MAX=1000", "WARN=300", "CRIT=320", "DATASET=250")
                        + "\\" + ds("DATASETNAME=traffic_out", "MIN=0", "MAX=1000", "WARN=650", "CRIT=900", "DATASET=600") + "\\") };
        try (Harness h = start(first)) {
            View bar = find(h, SimpleBarGauge.class);
            // The simple and percent circles are both CircleGauge and may come in either order, so
            // isPercent tells them apart.
            List<CircleGauge> circles = all(h.main.getWindow().getDecorView(), CircleGauge.class, new ArrayList<CircleGauge>());
            View circle = circles.get(0).isPercent() ? circles.get(1) : circles.get(0);
            View percent = circles.get(0).isPercent() ? circles.get(0) : circles.get(1);
            DoubleCircleGauge dual = find(h, DoubleCircleGauge.class);
            // The value and the unit b are drawn with no space between them.
            assertTrue(drawn(bar).contains("40b"));
            assertTrue(drawn(circle).containsAll(Arrays.asList("40", "W", "arc 144 ff33ccff", "centre 100.0 100.0"))); // as the text
            // 50 of MAX 200 is 25 percent, which gives a 90-degree arc.
            assertTrue(drawn(percent).containsAll(Arrays.asList("25", "%", "arc 90 ff33ccff")));
            // The double rings use half turns. In at 250/1000 draws 25 and +45 (0.25*180), and out
            // at 600/1000 draws 60 and -108. Both are below their WARN.
            assertTrue(drawn(dual).containsAll(Arrays.asList("25", "60", "arc 45 ff0000ff", "arc -108 ff00ff00", "centre 100.0 100.0")));
            h.server.send(first[0].replace("40", "45"));
            h.server.send(first[1].replace("40", "45"));
            h.server.send(first[2].replace("50", "60"));
            // 330 passes in's CRIT 320 and 680 passes out's WARN 650. That gives arcs of 59 and
            // -122 (59.4 and 122.4 rounded), drawn in new colours.
            h.server.send(first[3].replace("250", "330").replace("600", "680"));
            // The gauges animate towards the new values, so the test pumps until every final frame
            // is drawn.
            assertTrue(h.pump(() -> drawn(bar).contains("45b") && drawn(circle).contains("arc 162 ff33ccff")
                    && drawn(percent).containsAll(Arrays.asList("30", "arc 108 ff33ccff"))
                    && drawn(dual).containsAll(Arrays.asList("33", "68", "arc 59 ffff0000", "arc -122 ffffc800")), 10000));
        }
    }

    @Test
    public void graphDataParseReadsPairsNamesDoublesAndPoints() {
        // DATASET holds its own point pairs, separated by ','; URL's value contains '='.
        String set = ds("DATASETNAME=cpu", "DATASETID=2", "DATASET=100=5','160=7','", "URL=a=b", "MAX=9");
        // parseFieldMap drops any value that contains '=', so URL and DATASET both map to null.
        HashMap<?, ?> pairs = Tools.parseFieldMap(set);
        assertEquals("cpu", pairs.get("DATASETNAME"));
        assertEquals("9", pairs.get("MAX"));
        assertEquals(null, pairs.get("URL"));
        assertEquals(null, pairs.get("DATASET"));
        assertEquals("cpu", Tools.getDatasetName(set));
        // Without a closing separator, the name is not found and the text "null" comes back rather
        // than null.
        assertEquals("null", Tools.getDatasetName("DATASETNAME=cpu"));
        // getDataset returns the points with the trailing ',' taken off.
        assertEquals("100=5','160=7", Tools.getDataset(set));
        assertEquals(9.0, Tools.getDoubleValue(set, "MAX"), 0);
        // A missing key reads as 0, and so does a key with no closing separator.
        assertEquals(0.0, Tools.getDoubleValue(set, "MIN"), 0);
        assertEquals(0.0, Tools.getDoubleValue("MAX=9", "MAX"), 0);
    }

    @Test
    public void warnAndCritColourThermometerBarsAndDoubleRings() {
        Context context = RuntimeEnvironment.getApplication();
        // The thermometer counts a threshold as reached when the value equals it: 30 is a warning
        // and 40 is critical.
        String[][] thermometer = { { "29.9", "rect ff00cc00" }, { "30", "rect ffffaa00" }, { "39.9", "rect ffffaa00" }, { "40", "rect ffcc0000" } };
        for (String[] c : thermometer) {
            LabeledChartView view = new LabeledChartView(context, map(graph(3, "thermometer", ds("DATASET=" + c[0], "WARN=30", "CRIT=40", "UNITS=%"))), false, null);
            // Child 1 is the part that draws the coloured rect.
            assertTrue(c[0], drawn(view.getChildAt(1)).contains(c[1]));
        }
        StringBuilder sets = new StringBuilder();
        // The hbar needs values strictly above a threshold: 70 stays below warning, 71 and 90 are
        // warnings, and 91 is critical.
        for (String value : new String[] { "70", "71", "90", "91" }) {
            sets.append(ds("DATASETNAME=d" + value, "WARN=70", "CRIT=90", "DATASET=" + value)).append('\\');
        }
        // The cast picks the constructor that takes Tools.
        GraphHBarView bars = new GraphHBarView(context, (Tools) null);
        bars.setData(map(graph(7, "hbar", sets.toString())));
        List<String> drawn = drawn(bars);
        List<String> colours = new ArrayList<>();
        // The last four entries are the four bars, in dataset order.
        for (String item : drawn.subList(drawn.size() - 4, drawn.size())) {
            colours.add(item.substring(item.lastIndexOf(' ') + 1));
        }
        assertEquals(Arrays.asList("ff0000ff", "ffffa500", "ffffa500", "ffff0000"), colours);
        DoubleCircleGauge dual = new DoubleCircleGauge(context, null);
        dual.initFromMap(map(graph(11, "flatDoubleCircleGauge", ds("DATASETNAME=traffic_in", "MAX=1000", "WARN=300", "CRIT=900", "DATASET=300")
                + "\\" + ds("DATASETNAME=traffic_out", "MAX=1000", "WARN=300", "CRIT=900", "DATASET=900") + "\\")));
        // The double rings count equality as reached: 300 with WARN 300 warns (arc 54 = 0.3*180),
        // and 900 with CRIT 900 is critical (arc -162).
        assertTrue(drawn(dual).containsAll(Arrays.asList("arc 54 ffffc800", "arc -162 ffff0000")));
        List<Integer> tops = new ArrayList<>(); // a value at MAX tops the bar whatever MIN is
        for (String min : new String[] { "MIN=0", "MIN=10" }) {
            LabeledChartView view = new LabeledChartView(context, map(graph(3, "thermometer", ds("DATASET=110", min, "MAX=110", "WARN=50", "CRIT=90", "UNITS=%"))), false, null);
            // Records the top of each rect drawn, so the two MIN cases can be compared.
            view.getChildAt(1).draw(new Canvas() { @Override public void drawRect(Rect r, Paint p) { tops.add(r.top); } });
        }
        assertEquals(tops.get(0), tops.get(1));
    }

    @Test
    public void unitsScaleByThousandsAboveEachThreshold() {
        Context context = RuntimeEnvironment.getApplication();
        // 1000 is not scaled, because division by 1000 only applies above it.
        GraphXYView exact = new GraphXYView(context, map(graph(1, "xy", ds("DATASETNAME=cpu", "DATASET=" + points(0, "1000 10")) + "\\")), null);
        assertEquals(Arrays.asList(1000.0, 10.0), ys(exact.dataset.getSeriesAt(0)));
        GraphXYView mega = new GraphXYView(context, map(graph(1, "xy", ds("DATASETNAME=cpu", "DATASET=" + points(0, "2500000")) + "\\"
                + ds("DATASETNAME=ok_ref", "DATASET=" + points(0, "5000000000")) + "\\")), null);
        // The ok_ref series is left out of the dataset, and 2500000 is divided by a million to
        // give 2.5.
        assertEquals(1, mega.dataset.getSeriesCount());
        assertEquals(Arrays.asList(2.5), ys(mega.dataset.getSeriesAt(0)));
        StringBuilder six = new StringBuilder(); // colours start over after the fifth series
        for (int i = 0; i < 6; i++) {
            six.append(ds("DATASETNAME=s" + i, "DATASET=" + points(0, "1"))).append('\\');
        }
        // All six series are kept.
        assertEquals(6, new GraphXYView(context, map(graph(1, "xy", six.toString())), null).dataset.getSeriesCount());
        CircleGauge circle = new CircleGauge(context, false, null);
        circle.initFromMap(map(graph(9, "flatSimpleCircleGauge", ds("DATASET=1000", "MAX=1000", "UNITS=W"))));
        // The circle gauge also draws 1000 unscaled.
        assertTrue(drawn(circle).containsAll(Arrays.asList("1000", "W")));
        SimpleBarGauge bar = new SimpleBarGauge(context, null);
        bar.initFromMap(map(graph(8, "flatSimpleBarGauge", ds("DATASET=3000000", "MAX=4000000", "UNITS=b"))));
        // 3000000 is shown as 3, with M placed before the unit.
        assertTrue(drawn(bar).contains("3Mb"));
        GraphHBarView bars = new GraphHBarView(context, (Tools) null);
        bars.setData(map(graph(7, "hbar", ds("DATASETNAME=disk", "WARN=70", "CRIT=90", "UNITS=B", "MAX=6000", "DATASET=50") + "\\")));
        // MAX 6000 is scaled to 6, and the unit becomes kB.
        assertTrue(drawn(bars).containsAll(Arrays.asList("kB", "6")));
    }
}
