/*
 * Builds pages of WIDGET lines, starts the app on them through the harness, and checks each widget
 * type as it is shown: HTML text, RSS feeds, stock quotes, IP cameras and video links. Each test
 * registers contexts on one local HttpServer that runs on a cached thread pool, and hits counts
 * the requests per path so tests can check fetches, retries and refreshes. Static helpers build
 * the widget lines and pages, collect the shown widgets, and move the looper clock. The last tests
 * call the feed reader, the quote parser, the MJPEG frame reader and the video scaling directly.
 */
package fr.fenvavio.anhds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import app.feed.Feed;
import app.feed.Item;
import app.feed.reader.FeedReader;
import com.sun.net.httpserver.HttpServer;
import fr.fenvavio.anhds.graph.objects.HtmlWebView;
import fr.fenvavio.anhds.graph.objects.RSSFeedView;
import fr.fenvavio.anhds.graph.objects.StockQuoteView;
import fr.fenvavio.anhds.graph.objects.VLCView;
import fr.fenvavio.anhds.graph.objects.VLCViewProxy;
import fr.fenvavio.anhds.model.CsvReading;
import fr.fenvavio.anhds.objects.mjpeg.MjpegPlayer;
import fr.fenvavio.anhds.objects.mjpeg.MjpegStream;
import fr.fenvavio.anhds.ui.FullScreenActivity;
import fr.fenvavio.anhds.ui.TestActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.xml.sax.SAXException;

/** Widgets of a page (WIDGET lines), each from the app's start, fed by local HTTP servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class WidgetsTest {
    /**
     * Two items. The first has a publication time and an HTML-escaped description, which the
     * widget shows as plain "Hello world"; the second has neither.
     */
    static final String RSS = "<rss version=\"2.0\"><channel><title>News</title><item><title>First item</title>"
            + "<pubDate>Tue, 10 Jun 2025 04:00:00 GMT</pubDate><description>&lt;p&gt;Hello &lt;b&gt;world&lt;/b&gt;&lt;/p&gt;"
            + "</description></item><item><title>Second</title><description>two</description></item></channel></rss>";
    /**
     * The first line quotes its fields, including a name with a comma; the second does not. The
     * columns are short name, name, value, change, percent and currency.
     */
    static final String QUOTES = "\"ACME\",\"Acme, Inc\",12.5,0.25,\"+2.04%\",\"EUR\"\nFOO,Foo,8.1,-0.3,-3.57%,USD";

    /**
     * The camera handler writes forever, so handlers need their own threads to keep other paths
     * answering; shutdownNow interrupts that handler's sleep and ends it.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Keyed by context path; the counter is created on first use, so an unasked path reads 0.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private HttpServer http;

    @Before
    public void startServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool);
        http.start();
    }

    @After
    public void stopServer() {
        http.stop(0);
        pool.shutdownNow();
    }

    private int hits(String path) {
        return hits.computeIfAbsent(path, k -> new AtomicInteger()).get();
    }

    /** Serves body at path: status 500 for the first failures requests, 401 without the Basic credentials. */
    private String serve(String path, int failures, String credentials, String body) {
        http.createContext(path, ex -> {
            // Failed requests count too, so with failures = 1 the first request gets 500 and the
            // second gets 200 or 401.
            int n = hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            // A null credentials value turns the check off. Otherwise the header must match the
            // Basic value built from "user:password" exactly.
            boolean authorized = credentials == null || ("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()))
                    .equals(ex.getRequestHeaders().getFirst("Authorization"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body is sent with every status, including 500 and 401.
            ex.sendResponseHeaders(n <= failures ? 500 : authorized ? 200 : 401, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** A WIDGET line of configuration c1 with its own place on the page, plus KEY=VALUE pairs. */
    public static String widget(int id, String type, String... keys) {
        // Fields are joined with the ";" quote pattern. Boxes are 400x200 and go three to a row,
        // 420 px apart across and 240 px apart down: id 1 is at 20,20, id 2 at 440,20 and id 4 at
        // 20,260.
        StringBuilder line = new StringBuilder("SOT\";\"TYPE=WIDGET\";\"CONFID=c1\";\"ID=" + id + "\";\"WIDGETTYPE=" + type
                + "\";\"X=" + (20 + (id - 1) % 3 * 420) + "\";\"Y=" + (20 + (id - 1) / 3 * 240)
                + "\";\"WIDTH=400\";\"HEIGHT=200\";\"LAYER=0\";\"FONT=Arial-bold-20");
        for (String key : keys) {
            line.append("\";\"").append(key);
        }
        return line.append("\";\"EOT").toString();
    }

    /** Configuration c1 with these widgets, its VALIDCONFIG, then the later lines. */
    public static List<String> page(List<String> widgets, String... later) {
        List<String> page = new ArrayList<>();
        // NBWIDGETS must match the number of WIDGET lines that follow; all other object counts are
        // zero.
        page.add("SOT\";\"TYPE=INIT\";\"CONFID=c1\";\"CONFNAME=W\";\"WIDTH=1280\";\"HEIGHT=720\";\"NBGRAPHS=0\";\"NBLINKS=0\";"
                + "\"NBRECT=0\";\"NBINFOS=0\";\"NBNLA=0\";\"NBWIDGETS=" + widgets.size() + "\";\"EOT");
        page.addAll(widgets);
        // Later lines come after VALIDCONFIG, so they reach an already valid configuration, for
        // example a repeated widget id.
        page.add("SOT\";\"TYPE=VALIDCONFIG\";\"CONFID=c1\";\"EOT");
        page.addAll(Arrays.asList(later));
        return page;
    }

    /** Waits until the configuration shows, then returns its widgets (front layer) in id order. */
    public static List<View> shown(Harness h) throws InterruptedException {
        assertTrue(h.pumpUntilShown(20000));
        // The widgets sit in the configuration layout's third child, in the order of their lines.
        ViewGroup front = (ViewGroup) h.main.getCurrentConfig().getChildAt(2);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < front.getChildCount(); i++) {
            views.add(front.getChildAt(i));
        }
        return views;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(View view) {
        // Only ACTION_DOWN is sent, at 1,1; no UP event follows.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is all black; only its size and its being a real JPEG matter.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void orchestratorShowsTextAsHtmlAndARepeatIdUpdatesIt() throws Exception {
        try (Harness h = new Harness(page(Arrays.asList(widget(1, "orchestrator", "TEXT=<b>one</b>")),
                widget(1, "orchestrator", "TEXT=<i>two #2</i>"))).start()) {
            HtmlWebView web = (HtmlWebView) shown(h).get(0);
            // loadData receives the text URI-encoded, so the "#" in the second text must arrive
            // encoded. The test waits for the text sent after validation.
            assertTrue(h.pump(() -> Uri.encode("<i>two #2</i>").equals(shadowOf(web).getLastLoadData().data), 10000));
            assertEquals("text/html", shadowOf(web).getLastLoadData().mimeType);
            // A repeated id updates the existing view instead of adding one.
            assertEquals(1, shown(h).size());
        }
    }

    @Test
    public void rssFetchesWithCredentialsShowsOneItemAtATimeRotatesAndRefreshes() throws Exception {
        // The server answers 401 unless the widget sends reader:secret as Basic credentials.
        String url = serve("/feed", 0, "reader:secret", RSS);
        try (Harness h = new Harness(page(Arrays.asList(widget(1, "rss", "TEXT=My feed", "WIDGETADDRESS=" + url,
                "WIDGETUSERNAME=reader", "WIDGETPASSWORD=secret")))).start()) {
            RSSFeedView rss = (RSSFeedView) shown(h).get(0);
            assertTrue(h.pump(() -> text(rss, R.id.feed_item_title).equals("First item"), 10000));
            assertEquals("News", text(rss, R.id.feed_title));
            assertEquals("Hello world", text(rss, R.id.feed_item_description));
            assertEquals("1 / 2", text(rss, R.id.feed_progress));
            // Advancing the clock by 10 s moves the widget to the next item.
            idleFor(10000);
            assertEquals("Second", text(rss, R.id.feed_item_title));
            assertEquals("2 / 2", text(rss, R.id.feed_progress));
            ((android.widget.SeekBar) rss.findViewById(R.id.feed_seekbar)).setProgress(0);
            assertEquals("First item", text(rss, R.id.feed_item_title));
            // With 30 s gone in total, a refresh must have fetched the feed a second time.
            idleFor(20000);
            assertTrue(h.pump(() -> hits("/feed") == 2, 10000));
        }
    }

    @Test
    public void stocksShowQuotesColouredRotateAndRefresh() throws Exception {
        http.createContext("/quotes", ex -> { // the refresh brings one quote fewer
            // The first request gets both quotes and every later one only the ACME line.
            byte[] bytes = (hits.computeIfAbsent("/quotes", k -> new AtomicInteger()).incrementAndGet() == 1 ? QUOTES : QUOTES.split("\n")[0]).getBytes();
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/quotes";
        try (Harness h = new Harness(page(Arrays.asList(widget(1, "stocks", "WIDGETADDRESS=" + url)))).start()) {
            StockQuoteView quotes = (StockQuoteView) shown(h).get(0);
            assertTrue(h.pump(() -> text(quotes, R.id.quote_name).equals("Acme, Inc"), 10000));
            // The change gets an explicit sign and the percent is rounded to one decimal: "+2.04%"
            // shows as "+2.0%", and "-3.57%" later shows as "-3.6%".
            assertEquals("12.5 EUR +0.25 +2.0%", text(quotes, R.id.quote_value) + " " + text(quotes, R.id.quote_currency)
                    + " " + text(quotes, R.id.quote_change) + " " + text(quotes, R.id.quote_change_percent));
            // A rise is shown in green and a fall in red.
            assertEquals(Color.GREEN, ((TextView) quotes.findViewById(R.id.quote_change_percent)).getCurrentTextColor());
            idleFor(4000);
            assertEquals("Foo 8.1 USD -0.3 -3.6%", text(quotes, R.id.quote_name) + " " + text(quotes, R.id.quote_value) + " "
                    + text(quotes, R.id.quote_currency) + " " + text(quotes, R.id.quote_change) + " "
                    + text(quotes, R.id.quote_change_percent));
            assertEquals(Color.RED, ((TextView) quotes.findViewById(R.id.quote_change)).getCurrentTextColor());
            // Together with the earlier 4 s, the clock moves a full minute, which brings the
            // refresh; the fetching indicator must be hidden once it ends.
            idleFor(56000);
            View fetching = quotes.findViewById(R.id.quotes_fetching_indicator);
            assertTrue(h.pump(() -> hits("/quotes") == 2 && fetching.getVisibility() == View.GONE, 10000));
            ((android.widget.SeekBar) quotes.findViewById(R.id.quotes_seekbar)).setProgress(1);
            assertEquals("Acme, Inc", text(quotes, R.id.quote_name));
        }
    }

    @Test
    public void aFailedFeedOrQuoteFetchShowsItsTextAndATapRetries() throws Exception {
        // failures = 1 makes each first fetch fail, so the retry after a tap succeeds.
        String feed = serve("/feed", 1, null, RSS);
        String csv = serve("/quotes", 1, null, QUOTES);
        try (Harness h = new Harness(page(Arrays.asList(widget(1, "rss", "TEXT=t", "WIDGETADDRESS=" + feed),
                widget(2, "stocks", "WIDGETADDRESS=" + csv)))).start()) {
            List<View> views = shown(h);
            View rss = views.get(0);
            View quotes = views.get(1);
            // The error text goes into the description and name fields, in the app's French
            // wording.
            assertTrue(h.pump(() -> text(rss, R.id.feed_item_description).startsWith("impossible de lire le flux RSS")
                    && text(quotes, R.id.quote_name).startsWith("impossible de récupérer les cotations"), 10000));
            // The seek bars are hidden while an error is shown and come back after a good fetch.
            assertEquals(View.GONE, rss.findViewById(R.id.feed_seekbar).getVisibility());
            assertEquals(View.GONE, quotes.findViewById(R.id.quotes_seekbar).getVisibility());
            tap(rss.findViewById(R.id.feed_item_description));
            tap(quotes.findViewById(R.id.quote_name));
            assertTrue(h.pump(() -> text(rss, R.id.feed_item_title).equals("First item")
                    && text(quotes, R.id.quote_name).equals("Acme, Inc"), 10000));
            assertEquals(View.VISIBLE, rss.findViewById(R.id.feed_seekbar).getVisibility());
        }
    }

    @Test
    public void testActivityOpensWithOneQuoteView() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // its address is a fixed outside one: nothing is fetched
        try {
            TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            View quotes = ((ViewGroup) activity.findViewById(R.id.test_layout)).getChildAt(0);
            assertTrue(quotes instanceof StockQuoteView);
            assertEquals("récupération des cotations...", text(quotes, R.id.quote_name));
        } finally {
            // Puts back the default executor so later AsyncTasks run again.
            ShadowPausedAsyncTask.reset();
        }
    }

    /** The player's view was handed a 64x48 frame of the stream (drawing it clears it). */
    private static boolean showsFrame(MjpegPlayer player) {
        // getView is null until the player has a view, and getFrame is null until a frame arrives.
        Bitmap frame = player.getView() == null ? null : player.getView().getFrame();
        return frame != null && frame.getWidth() == 64 && frame.getHeight() == 48;
    }

    private static void lifecycle(Activity activity, boolean resume) {
        // The harness owns the main activity, so its pause and resume go through the
        // instrumentation directly.
        android.app.Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        if (resume) {
            instrumentation.callActivityOnResume(activity);
        } else {
            instrumentation.callActivityOnPause(activity);
        }
    }

    @Test
    public void ipCamerasShareOneStreamOpenFullScreenAndStopAndRestartOnPauseAndResume() throws Exception {
        byte[] frame = jpeg(64, 48);
        // Every part declares its Content-Length, so the reader can split frames by length.
        byte[] part = ("--f\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes();
        http.createContext("/cam", ex -> {
            if (hits.computeIfAbsent("/cam", k -> new AtomicInteger()).incrementAndGet() == 1) {
                ex.sendResponseHeaders(503, -1); // the reader retries until 200
                ex.close();
                return;
            }
            ex.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace; boundary=f");
            // A length of 0 means the body has no set length, so the stream can run on.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                // The loop ends only on an exception: a write after the client closes, or a sleep
                // interrupted by shutdownNow.
                while (true) {
                    out.write(part);
                    out.write(frame);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                ex.close();
            }
        });
        String cam = "WIDGETADDRESS=http://127.0.0.1:" + http.getAddress().getPort() + "/cam";
        // 1000 failures means every request to this path gets a 500.
        String dead = serve("/dead", 1000, null, "");
        try (Harness h = new Harness(page(Arrays.asList(widget(1, "ipcamera", cam), widget(2, "ipcamera", cam),
                widget(3, "ipcamera", "WIDGETADDRESS=" + dead)))).start()) {
            List<View> views = shown(h);
            MjpegPlayer first = (MjpegPlayer) views.get(0);
            MjpegPlayer second = (MjpegPlayer) views.get(1);
            assertTrue(h.pump(() -> showsFrame(first), 15000));
            assertTrue(h.pump(() -> showsFrame(second), 5000));
            // Two hits are one 503 and one 200: the two widgets with the same address share that
            // single stream.
            assertEquals(2, hits("/cam"));

            first.performClick();
            Intent full = shadowOf((Application) h.context).getNextStartedActivity();
            assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
            // The main activity is paused here, as a real start of another activity would do.
            lifecycle(h.main, false);
            ActivityController<FullScreenActivity> screen = Robolectric.buildActivity(FullScreenActivity.class, full).setup();
            MjpegPlayer big = (MjpegPlayer) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(h.pump(() -> showsFrame(big), 15000));
            // The full-screen player opens its own, third connection.
            assertEquals(3, hits("/cam"));

            h.pumpFor(1500);
            int deadTries = hits("/dead"); // a camera that never answered stops retrying once paused
            h.pumpFor(1500);
            // No new requests arrive while paused.
            assertEquals(deadTries, hits("/dead"));

            PreferenceManager.getDefaultSharedPreferences(h.context).edit().putString("timeout", "").commit(); // counts as the default minute
            screen.pause();
            lifecycle(h.main, true);
            assertTrue(h.pump(() -> showsFrame(first), 15000));
            // Resuming the main activity reopens the shared stream, giving a fourth request.
            assertEquals(4, hits("/cam"));
            screen.stop().destroy();
            h.main.getCurrentConfig().pauseWidgets(); // ends the camera threads; the activity stays resumed for close()
        }
    }

    @Test
    public void vlcProxyShowsItsTextAndATapViewsTheAddress() throws Exception {
        try (Harness h = new Harness(page(Arrays.asList(widget(1, "vlc", "WIDGETADDRESS=rtsp://127.0.0.1:8554/live")))).start()) {
            VLCViewProxy vlc = (VLCViewProxy) shown(h).get(0);
            // The proxy shows only a prompt; the video opens in another app through an ACTION_VIEW
            // intent with the address.
            assertEquals("touchez pour lancer la vidéo", vlc.getText().toString());
            vlc.performClick();
            Intent view = shadowOf((Application) h.context).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("rtsp://127.0.0.1:8554/live"), view.getData());
        }
    }

    @Test
    public void vlcViewFitsTheVideoInItsContainerOnceItsSizeIsKnown() {
        VLCView vlc = new VLCView(RuntimeEnvironment.getApplication(), null);
        AbsoluteLayout.LayoutParams box = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
        vlc.setLayoutParams(box);
        vlc.containerWidth = 800;
        vlc.containerHeight = 600;
        // Container 800x600 and video 640x360: fitting the width gives a height of 800 * 360 / 640
        // = 450. Centring gives x = 0 and y = (600 - 450) / 2 = 75.
        vlc.setScale(1f);
        vlc.setSurfaceSize(640, 360, 0, 0);
        // The new size is applied through the main looper, so the looper must run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("800x450 at 0,75", vlc.scaledWidth + "x" + vlc.scaledHeight + " at " + box.x + "," + box.y);
    }

    @Test
    public void feedReaderReadsRss2AndAtomAndRefusesAFeedWithoutItems() throws Exception {
        Feed rss = new FeedReader(new URL(serve("/rss", 0, null, RSS))).read();
        assertEquals("News", rss.getTitle());
        Item first = (Item) rss.getItems().get(0);
        assertEquals("First item Hello world", first.getTitle() + " " + first.getText());
        // The widget strips the HTML from the text, and a stated publication time becomes epoch
        // milliseconds.
        assertEquals(1749528000000L, first.getDate().getTime());
        assertEquals("Second", ((Item) rss.getItems().get(1)).getTitle());
        // An item without a publication time still gets a date.
        assertNotNull(((Item) rss.getItems().get(1)).getDate());

        Feed atom = new FeedReader(new URL(serve("/atom", 0, null, "<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<title>Atom news</title><entry><title>A1</title><updated>2025-06-10T06:00:00+02:00</updated><summary>sum</summary>"
                + "<content type=\"html\">full</content></entry><entry><title>A2</title><published>2025-06-10T04:00:00.5Z</published>"
                + "<content type=\"html\">&lt;i&gt;only content&lt;/i&gt;</content></entry></feed>"))).read();
        assertEquals("Atom news", atom.getTitle());
        Item a1 = (Item) atom.getItems().get(0);
        Item a2 = (Item) atom.getItems().get(1);
        // A1 has both a summary and content, and the summary wins; A2 has only content, shown with
        // its HTML stripped.
        assertEquals("A1 sum A2 only content", a1.getTitle() + " " + a1.getText() + " " + a2.getTitle() + " " + a2.getText());
        assertEquals(1749528000000L, a1.getDate().getTime());
        // The three times name the same instant in different forms (GMT, a +02:00 offset, Z with
        // half a second). All must give the same milliseconds, so the half second is dropped.
        assertEquals(1749528000000L, a2.getDate().getTime());
        try {
            // A channel without items makes read throw SAXException.
            new FeedReader(new URL(serve("/empty", 0, null, "<rss><channel><title>x</title></channel></rss>"))).read();
            fail();
        } catch (SAXException expected) {
        }
    }

    @Test
    public void quoteLinesParseWithOrWithoutQuotesAndFailuresReport() throws Exception {
        List quotes = CsvReading.fetch(serve("/q", 0, null, QUOTES));
        CsvReading acme = (CsvReading) quotes.get(0);
        CsvReading foo = (CsvReading) quotes.get(1);
        // A quote maps to the reading's fields as name to region, value to low, change to high and
        // currency to unit. The percent is stored as a fraction, so "+2.04%" gives 0.0204.
        assertEquals("Acme, Inc 12.5 0.25 EUR", acme.getRegion() + " " + acme.getLow() + " " + acme.getHigh() + " " + acme.getUnit());
        assertEquals(0.0204f, acme.getPercent(), 1e-6);
        assertEquals("Foo 8.1 -0.3 USD", foo.getRegion() + " " + foo.getLow() + " " + foo.getHigh() + " " + foo.getUnit());
        assertEquals(-0.0357f, foo.getPercent(), 1e-6);
        // A failed request returns null instead of throwing.
        assertNull(CsvReading.fetch(serve("/down", 1, null, "")));
        // A value that is not a number and an empty percent must each throw
        // IllegalArgumentException.
        String[] bad = {"A,B,x,1,2%,EUR", "A,B,1,2,,EUR"};
        for (int i = 0; i < bad.length; i++) {
            try {
                CsvReading.fetch(serve("/bad" + i, 0, null, bad[i]));
                fail(bad[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void multipartStreamSplitsFramesByLengthOrEndMarkerAndRefusesOversizedOnes() throws Exception {
        byte[] big = jpeg(64, 48);
        byte[] small = jpeg(32, 16);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(("--f\r\nContent-Type: image/jpeg\r\nContent-Length: " + big.length + "\r\n\r\n").getBytes());
        stream.write(big);
        // The second part has no length, so the reader must find the frame by its JPEG markers and
        // skip the extra 0xFF before the start marker.
        stream.write("\r\n--f\r\nContent-Type: image/jpeg\r\n\r\n".getBytes());
        stream.write(0xFF); // a fill byte before the image marker
        stream.write(small);
        // The third part claims about 2 MB, above the reader's limit, so readFrame throws instead
        // of reading it.
        stream.write("\r\n--f\r\nContent-Length: 2000000\r\n\r\n".getBytes());
        stream.write(big);
        MjpegStream frames = new MjpegStream(new ByteArrayInputStream(stream.toByteArray()));
        Bitmap first = frames.readFrame();
        assertEquals("64x48", first.getWidth() + "x" + first.getHeight());
        Bitmap second = frames.readFrame();
        assertEquals("32x16", second.getWidth() + "x" + second.getHeight());
        try {
            frames.readFrame();
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("out of range"));
        }
    }
}
