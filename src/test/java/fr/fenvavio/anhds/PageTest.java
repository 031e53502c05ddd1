package fr.fenvavio.anhds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.fenvavio.anhds.graph.objects.LinkArrowView;
import fr.fenvavio.anhds.graph.objects.NlaLayout;
import fr.fenvavio.anhds.graph.objects.RectWidget;
import fr.fenvavio.anhds.imagelist.ImageData;
import fr.fenvavio.anhds.imagelist.XmlParser;
import fr.fenvavio.anhds.system.Tools;
import fr.fenvavio.anhds.ui.ConfigLayout;
import fr.fenvavio.anhds.ui.DetailsActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.util.ReflectionHelpers;

/** What a page shows: boxes, info boxes, icons, lights, links, details and the tap actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = PageTest.OpaquePaint.class)
public class PageTest {
    private static final String S = "\";\"";

    /** Robolectric's default Paint keeps a clear alpha apart from its colour, and shape drawables skip clear paints. */
    @Implements(Paint.class)
    public static class OpaquePaint extends ShadowPaint {
        @Implementation @Override protected int getAlpha() { return 255; }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes down what a view draws: path colours, and the dark colour of each lamp (not of the black-cored shadows). */
    private static final class Drawn extends Canvas {
        final List<String> log = new ArrayList<>();
        int shadows;

        @Override public void drawPath(android.graphics.Path path, Paint p) { log.add("path " + Integer.toHexString(p.getColor())); }
        @Override public void drawText(String text, float x, float y, Paint p) { log.add(text); }
        @Override public void drawOval(RectF r, Paint p) {
            long[] colours = ReflectionHelpers.getField(p.getShader(), "mColorLongs");
            if (Color.toArgb(colours[0]) != Color.BLACK) log.add(Integer.toHexString(Color.toArgb(colours[1])));
            else shadows++;
        }
    }

    private static List<String> drawn(View view) {
        Drawn canvas = new Drawn();
        view.draw(canvas);
        return canvas.log;
    }

    /** The colours of a light's three lamps, top first: the last three things it draws. */
    private static String lamps(View view) {
        List<String> drawn = drawn(view);
        return String.join(" ", drawn.subList(drawn.size() - 3, drawn.size()));
    }

    private static String line(String... keyValues) {
        return "SOT" + S + String.join(S, keyValues) + S + "EOT";
    }

    /** Configuration c1 with the given object lines and counts (links, rects, infos, nlas). */
    private static List<String> page(int links, int rects, int infos, int nlas, String... objects) {
        List<String> lines = new ArrayList<>();
        lines.add(line("TYPE=INIT", "CONFID=c1", "CONFNAME=Demo", "WIDTH=1280", "HEIGHT=720", "NBGRAPHS=0",
                "NBLINKS=" + links, "NBRECT=" + rects, "NBINFOS=" + infos, "NBNLA=" + nlas, "NBWIDGETS=0"));
        lines.addAll(Arrays.asList(objects));
        lines.add(line("TYPE=VALIDCONFIG", "CONFID=c1"));
        return lines;
    }

    private static String nla(String state, String extra) {
        return line("TYPE=NLA", "CONFID=c1", "ID=1", "X=900", "Y=100", "WIDTH=60", "HEIGHT=160", "LAYER=1",
                "STATE=" + state, extra);
    }

    private static String link(int dataset) {
        return line("TYPE=LINK", "CONFID=c1", "ID=1", "X=100", "Y=500", "X2=700", "Y2=500", "X3=400", "Y3=500",
                "InTextPosition=80", "OutTextPosition=80", "TEXT=WAN", "LAYER=1",
                "GRAPHDATA=DATASETNAME=traffic_out\",\"DATASET=" + dataset + "\",\"MAX=100");
    }

    /** Layer 0 is the front layer, the last child of the configuration. */
    private static ViewGroup layer(ConfigLayout config, int layer) {
        return (ViewGroup) config.getChildAt(2 - layer);
    }

    /** The child of a layer placed at x,y, or null. */
    private static View at(ViewGroup layer, int x, int y) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) layer.getChildAt(i).getLayoutParams();
            if (p.x == x && p.y == y) {
                return layer.getChildAt(i);
            }
        }
        return null;
    }

    private static TextView text(View rect) {
        return (TextView) ((ViewGroup) rect).getChildAt(2);
    }

    @Test
    public void rectsAndInfosShowTheirTextColoursAlignmentAndLayerAndUpdateOnRepeat() throws Exception {
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        // the third line's later TYPE and ID keys win: it is the INFOS box 1
        List<String> lines = page(0, 2, 1, 0, Harness.rect("c1", 1, "FONT=Times New Roman-bold-30" + S + "FOREGROUND2=#000000"),
                Harness.rect("c1", 2, "X=500" + S + "LAYER=1" + S + "VALIGNEMENT=3" + S + "HALIGNEMENT=4" + S + "border_type=line"),
                Harness.rect("c1", 3, "TYPE=INFOS" + S + "ID=1" + S + "Y=600" + S + "LAYER=2" + S + "TEXT=<b>[YEAR]</b>"));
        try (Harness h = new Harness(lines).start()) {
            assertTrue(h.pumpUntilShown(20000));
            ConfigLayout config = h.main.getCurrentConfig();
            RectWidget rect = (RectWidget) at(layer(config, 0), 20, 20);
            View aligned = at(layer(config, 1), 500, 20);
            View info = at(layer(config, 2), 20, 600);
            assertEquals("Box 1", text(rect).getText().toString());
            assertEquals(Typeface.BOLD, text(rect).getTypeface().getStyle());
            assertEquals(30f, text(rect).getTextSize(), 0f);
            assertEquals(0xFF008000, ((ColorDrawable) rect.getBackground()).getColor());
            assertEquals(aligned.getHeight() - 2, text(aligned).getBottom());
            assertEquals(aligned.getWidth() - 2, text(aligned).getRight());
            assertEquals(year, text(info).getText().toString());

            h.server.send(Harness.rect("c1", 1, "TEXT=Changed" + S + "BACKGROUND1=#C00000" + S + "BACKGROUND2=#C00000"));
            assertTrue(h.pump(() -> text(rect).getText().toString().equals("Changed"), 10000));
            assertEquals(0xFFC00000, ((ColorDrawable) rect.getBackground()).getColor());
            assertNull(text(rect).getPaint().getShader()); // equal colours now: the gradient is gone
        }
    }

    @Test
    public void imagesListedByTheServerAreFetchedSavedAndShownInTheBoxes() throws Exception {
        Path images = tmp.newFolder("images").toPath();
        Files.createDirectories(images.resolve("icons"));
        Bitmap icon = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.WHITE);
        for (String name : new String[] {"icons/i.png", "q.png"}) {
            try (OutputStream out = Files.newOutputStream(images.resolve(name))) {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        List<String> lines = page(0, 3, 0, 0, Harness.rect("c1", 1, "ICON=icons/i.png"),
                Harness.rect("c1", 2, "X=500" + S + "backImage=icons/i.png" + S + "quarterImage=q.png"),
                Harness.rect("c1", 3, "X=900" + S + "backImage=icons/i.png" + S + "quarterImage=none.png"));
        try (Harness h = new Harness(lines, images, Harness.PASSWORD, "3.0.0").start()) {
            assertTrue(h.pumpUntilShown(20000));
            assertNotNull(h.await("PATH=icons/i.png", 1000));
            File saved = new File(h.context.getFilesDir(), "images/icons/i.png");
            assertArrayEquals(Files.readAllBytes(images.resolve("icons/i.png")), Files.readAllBytes(saved.toPath()));
            ViewGroup front = layer(h.main.getCurrentConfig(), 0);
            for (int x : new int[] {20, 500, 900}) {
                ImageView iconView = (ImageView) ((ViewGroup) at(front, x, 20)).getChildAt(0);
                assertEquals(View.VISIBLE, iconView.getVisibility());
                assertEquals(40, ((BitmapDrawable) iconView.getDrawable()).getBitmap().getWidth());
            }
            assertEquals(View.VISIBLE, ((ViewGroup) at(front, 500, 20)).getChildAt(1).getVisibility());
            assertEquals(View.INVISIBLE, ((ViewGroup) at(front, 900, 20)).getChildAt(1).getVisibility());
            h.server.send(Harness.rect("c1", 1, "TEXT=No icon"));
            assertTrue(h.pump(() -> text(at(front, 20, 20)).getText().toString().equals("No icon"), 10000));
            assertEquals(View.INVISIBLE, ((ViewGroup) at(front, 20, 20)).getChildAt(0).getVisibility());
        }
    }

    @Test
    public void imageTransfersOutsideTheImagesFolderAreRefused() throws Exception {
        // zlib stream of "a" whose bytes are all ASCII, so it passes through a text line unchanged
        String zlibOfA = "x\u0001K\u0004\u0000\u0000b\u0000b";
        try (Harness h = new Harness(page(0, 1, 0, 0, Harness.rect("c1", 1, ""))).start()) {
            assertTrue(h.pumpUntilShown(20000));
            // the first transfer makes images/icons, so that the next two paths lead somewhere
            for (String path : new String[] {"icons/a.png", "../evil.png", "icons/../../evil2.png", "b.png"}) {
                h.server.send(line("TYPE=IMAGETRANSFERT", "PATH=" + path, "SIZE=1"));
                h.server.send(zlibOfA);
            }
            File last = new File(h.context.getFilesDir(), "images/b.png");
            assertTrue(h.pump(last::exists, 10000));
            assertEquals("a", new String(Files.readAllBytes(new File(last.getParentFile(), "icons/a.png").toPath()), "UTF-8"));
            assertFalse(new File(h.context.getFilesDir(), "evil.png").exists());
            assertFalse(new File(h.context.getFilesDir(), "evil2.png").exists());
        }
    }

    @Test
    public void theImageListIsParsedAsSent() {
        ArrayList<ImageData> list = XmlParser.parse(
                "<images><file size=\"12\">a/b/c.png</file><file size=\"3\">d.png</file></images>");
        assertEquals(2, list.size());
        assertEquals("a/b/", list.get(0).getDestination());
        assertEquals("c.png", list.get(0).getFileName());
        assertEquals(12, list.get(0).getSize());
        assertEquals("", list.get(1).getDestination());
        assertEquals("d.png", list.get(1).getFileName());
        assertEquals(0, XmlParser.parse("<images/>").size());
    }

    @Test
    public void lightsShowTheirLabelAndStateOnTheirLayerAndUpdateOnRepeat() throws Exception {
        String noFont = line("TYPE=NLA", "CONFID=c1", "ID=2", "X=700", "Y=100", "WIDTH=60", "HEIGHT=160", "LAYER=1", "STATE=0", "TEXT=Web");
        try (Harness h = new Harness(page(0, 0, 0, 2, nla("0", "TEXT=Mail" + S + "FONT=default-bold-20"), noFont)).start()) {
            assertTrue(h.pumpUntilShown(20000));
            NlaLayout light = (NlaLayout) at(layer(h.main.getCurrentConfig(), 1), 900, 100);
            assertEquals("Mail", ((TextView) light.getChildAt(0)).getText().toString());
            View lamps = light.getChildAt(1);
            // the bottom lamp green for STATE 0, then the top one red for STATE 2
            assertEquals("ff606060 ff606060 ff30ff30", lamps(lamps));
            Drawn canvas = new Drawn();
            lamps.draw(canvas);
            assertEquals(3, canvas.shadows);
            assertEquals("Web", ((TextView) ((ViewGroup) at(layer(h.main.getCurrentConfig(), 1), 700, 100)).getChildAt(0)).getText().toString());
            h.server.send(nla("2", "TEXT=Mail" + S + "FONT=default-bold-20"));
            assertTrue(h.pump(() -> lamps(lamps).equals("ffff0000 ff606060 ff606060"), 10000));
        }
    }

    @Test
    public void lightColoursFollowTheState() {
        // STATE -> colour of the top, middle and bottom lamps of an upright 60x160 light (each gradient's dark end)
        String[][] cases = {{"0", "ff606060 ff606060 ff30ff30"}, {"1", "ff606060 ffff6600 ff606060"},
            {"2", "ffff0000 ff606060 ff606060"}, {"4", "ff0000ff ff606060 ff606060"}, {"7", "ff606060 ff606060 ff606060"}};
        for (String[] c : cases) {
            HashMap<String, String> map = new HashMap<>();
            for (String kv : new String[] {"X=0", "Y=0", "WIDTH=60", "HEIGHT=160", "LAYER=0", "STATE=" + c[0]}) {
                map.put(kv.split("=")[0], kv.split("=")[1]);
            }
            NlaLayout light = new NlaLayout(RuntimeEnvironment.getApplication(), map, null, null);
            light.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
            light.layout(0, 0, 60, 160);
            assertEquals("STATE " + c[0], c[1], lamps(light.getChildAt(0)));
        }
    }

    @Test
    public void linksShowTheirArrowAndLabelOnTheirLayerAndRecolourOnUpdate() throws Exception {
        String dot = link(30).replace("ID=1", "ID=2").replace("X=100", "X=400"); // starts where it ends
        try (Harness h = new Harness(page(2, 0, 0, 0, link(30), dot)).start()) {
            assertTrue(h.pumpUntilShown(20000));
            h.main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
            ViewGroup middle = layer(h.main.getCurrentConfig(), 1);
            LinkArrowView arrow = (LinkArrowView) at(middle, 80, 480);
            assertEquals("WAN", ((TextView) middle.getChildAt(middle.getChildCount() - 1)).getText().toString());
            assertEquals("path ff00c0ff", drawn(arrow).get(0));
            h.server.send(link(90));
            assertTrue(h.pump(() -> drawn(arrow).get(0).equals("path ffff0000"), 10000));
        }
    }

    @Test
    public void linkColourBandsFollowDatasetOverMax() {
        LinkArrowView arrow = new LinkArrowView(new Point(0, 0), new Point(300, 0), 0.9, "DATASET=0\",\"MAX=1",
                RuntimeEnvironment.getApplication(), null);
        arrow.layout(0, 0, 340, 40);
        // DATASET/MAX -> fill colour of the shaft; -1 is "no data" and 37 of 80 rounds to 46 %
        String[][] cases = {{"-1", "100", "0"}, {"0", "100", "ff000000"}, {"2", "100", "ff2000f0"},
            {"30", "100", "ff00c0ff"}, {"400", "100", "ffff0000"}, {"37", "80", "ff00f000"},
            {"85", "100", "ffffc000"}, {"86", "100", "ffff0000"}};
        for (String[] c : cases) {
            arrow.setValue("DATASETNAME=x\",\"DATASET=" + c[0] + "\",\"MAX=" + c[1]);
            assertEquals(c[0] + "/" + c[1], "path " + c[2], drawn(arrow).get(0));
        }
        arrow.setValue("DATASETNAME=x\",\"DATASET=-1\",\"MAX=100"); // no data after 86 %: no label, canvas restored
        Drawn canvas = new Drawn();
        arrow.draw(canvas);
        assertEquals("[path 0, path ffff0000] 1", canvas.log + " " + canvas.getSaveCount());
    }

    @Test
    public void aTapOnABoxWithDetailsOpensTheDetailsScreenWithTheValuesSent() throws Exception {
        String details = line("TYPE=DETAILS", "CONFID=c1", "RECTID=1", "DETAILSNAME=Database",
                "DETAILSDESCRIPTION=PostgreSQL", "DETAILSSTATE=WARNING", "DETAILSTOTALTIME=2h 10m",
                "DETAILSINFO=<p>lag <b>40 s</b></p>", "DETAILSACKNOWLEDGED=false", "SLA_EXECUTIONDATE=2026-12-16 10:00",
                "SLA_REACTIONTEXT=Reaction 15 min", "SLA_EXECUTIONTEXT=Execution 4 h", "SLA_EXECUTIONCOMMENT=",
                "SLA_REACTIONPROGRESS=60", "SLA_EXECUTIONPROGRESS=25");
        try (Harness h = new Harness(page(0, 1, 0, 0, Harness.rect("c1", 1, "HAVEDETAILS=true"), details)).start()) {
            assertTrue(h.pumpUntilShown(20000));
            at(layer(h.main.getCurrentConfig(), 0), 20, 20).performClick();
            Intent[] opened = new Intent[1];
            assertTrue(h.pump(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && opened[0].getComponent().getClassName().equals(DetailsActivity.class.getName()), 10000));
            DetailsActivity screen = Robolectric.buildActivity(DetailsActivity.class, opened[0]).setup().get();
            assertTrue(((TextView) screen.findViewById(R.id.titleTV)).getText().toString().startsWith("Database\nPostgreSQL"));
            TextView state = screen.findViewById(R.id.stateTV);
            assertEquals("WARNING", state.getText().toString());
            assertEquals(0xFF008000, ((ColorDrawable) state.getBackground()).getColor());
            assertEquals("2h 10m", ((TextView) screen.findViewById(R.id.totalTimeTV)).getText().toString());
            assertEquals("2026-12-16 10:00", ((TextView) screen.findViewById(R.id.executionDateTV)).getText().toString());
            assertEquals("Reaction 15 min", ((TextView) screen.findViewById(R.id.reactionTextTV)).getText().toString());
            assertEquals("Execution 4 h", ((TextView) screen.findViewById(R.id.executionTextTV)).getText().toString());
            assertEquals(60, ((ProgressBar) screen.findViewById(R.id.reactivityPB)).getProgress());
            assertEquals(25, ((ProgressBar) screen.findViewById(R.id.timeAckPB)).getProgress());
            String html = shadowOf((WebView) screen.findViewById(R.id.detailsWebView)).getLastLoadData().data;
            assertTrue(html, html.contains("%3Cb%3E40%20s%3C%2Fb%3E"));
        }
    }

    @Test
    public void aTapOnABoxOrLightWithAnActionIdSendsTheAction() throws Exception {
        List<String> lines = page(0, 1, 0, 1, Harness.rect("c1", 1, "ACTIONUUID=act-box"), nla("0", "ACTIONUUID=act-light"));
        try (Harness h = new Harness(lines).start()) {
            assertTrue(h.pumpUntilShown(20000));
            ConfigLayout config = h.main.getCurrentConfig();
            at(layer(config, 0), 20, 20).performClick();
            at(layer(config, 1), 900, 100).performClick();
            assertNotNull(h.await("TYPE=ACTION" + S + "ACTIONUUID=act-box" + S + "EOT", 10000));
            assertNotNull(h.await("TYPE=ACTION" + S + "ACTIONUUID=act-light" + S + "EOT", 10000));
        }
    }

    @Test
    public void everyFontNameMapsToAnAssetAndUnknownNamesFallBackToArial() {
        android.content.res.AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        for (String name : new String[] {"Alpine", "comic sans ms", "Elektra", "LCD2", "Segment", "Times New Roman",
                "Transponder AOE", "TransponderGridAOE", "Zero Threes", "No such font"}) {
            assertNotNull(name, Tools.loadTypeface(assets, new String[] {name, "bold", "12"}));
        }
        String[][] files = {{"No such font", "fonts/arial.ttf"}, {"Times New Roman", "fonts/times.ttf"}};
        for (String[] f : files) {
            assertEquals(f[1], shadowOf(Tools.loadTypeface(assets, new String[] {f[0], "normal", "12"})).getFontDescription().familyName);
        }
    }
}
