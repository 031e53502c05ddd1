/*
 * Checks the update flow against a local HTTP server that answers the version file and the APK
 * download. Before each test the server starts on a free port and route sends the app's fixed
 * https addresses to it. Tests set version and apk to choose what the server returns, and asked
 * counts every request. The flows covered are the check at start, the update dialog's buttons, and
 * the download's saved file and installer intent; the tests also check that the loading screen
 * asks only once, and that no screen opens when there is no update.
 */
package fr.fenvavio.anhds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fr.fenvavio.anhds.ui.LoadingActivity;
import fr.fenvavio.anhds.ui.NhdsActivity;
import fr.fenvavio.anhds.ui.UpdateActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The update check, the update screen and the APK download, against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class UpdateTest {
    /**
     * The served download body; the tests only compare it byte for byte with the saved file.
     */
    private static final byte[] APK = "PK\3\4 a package body".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts requests to both contexts together: 1 after a version check, 2 after a check plus a
     * download.
     */
    private final AtomicInteger asked = new AtomicInteger();
    /**
     * Read on the server's thread, so it is volatile; null makes the version context answer 500.
     */
    private volatile String version;
    /**
     * Set to null to make the download answer 500.
     */
    private volatile byte[] apk = APK;
    private HttpServer web;
    private UpdateActivity update;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, which route then publishes.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/anhds/aNHDS.version", x -> reply(x, version == null ? null : version.getBytes()));
        // Only the query token=apk gets the body; any other query gets a 500.
        web.createContext("/updatemanager/download", x -> reply(x, "token=apk".equals(x.getRequestURI().getQuery()) ? apk : null));
        web.start();
        route(web.getAddress().getPort());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstLaunch", false).commit();
    }

    @After
    public void stop() {
        web.stop(0);
    }

    private void reply(HttpExchange x, byte[] body) throws IOException {
        asked.incrementAndGet();
        // A length of -1 sends no body, which is used for the 500 answers.
        x.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
        if (body != null) {
            x.getResponseBody().write(body);
        }
        x.close();
    }

    /** The code's two fixed https addresses go to the local server (the factory can be set once per JVM). */
    private static void route(int port) throws IOException {
        // Properties.put returns the previous value, so only the first call in the JVM installs
        // the factory, which can be set only once. Later tests just replace the port, and the
        // handler reads that property on every connection.
        if (System.getProperties().put("anhds.update.port", Integer.toString(port)) == null) {
            // Built before the factory is set, so it keeps the default https handler. A URL
            // resolved against it with the same protocol inherits that handler, which sends
            // non-.example hosts the usual way and keeps them from coming back into this factory.
            URL direct = new URL("https://localhost/");
            // Returning null for other protocols leaves them to the default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // getFile keeps both the path and the query, so the download's token query
                    // reaches the local download context unchanged.
                    return !u.getHost().endsWith(".example") ? new URL(direct, u.toString()).openConnection()
                            : new LocalHttps(u, new URL("http://127.0.0.1:" + System.getProperty("anhds.update.port") + u.getFile()));
                }
            });
        }
    }

    /** An https connection carried by a plain http one to the local server. */
    private static final class LocalHttps extends HttpsURLConnection {
        /**
         * The plain connection that does the real I/O; the https object only wraps it.
         */
        private final HttpURLConnection http;

        LocalHttps(URL url, URL local) throws IOException {
            // The caller still sees the https URL, while the traffic goes to the local address.
            super(url);
            http = (HttpURLConnection) local.openConnection();
        }

        @Override public void connect() throws IOException { http.connect(); }
        @Override public InputStream getInputStream() throws IOException { return http.getInputStream(); }
        @Override public void disconnect() { http.disconnect(); }
        @Override public boolean usingProxy() { return false; }
        /**
         * No TLS session exists, so the cipher and certificate getters have nothing to report.
         */
        @Override public String getCipherSuite() { return null; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return null; }
    }

    /** Waits for the next activity the app starts. */
    private Intent started(Harness h) throws InterruptedException {
        // A one-element array lets the lambda pass the intent out. getNextStartedActivity takes
        // the intent off the queue, so each call sees the next start, and the result stays null if
        // nothing starts in time.
        Intent[] next = new Intent[1];
        h.pump(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    /** Starts the app with the check on, waits for the update screen and shows it. */
    private AlertDialog updateScreen(Harness h) throws InterruptedException {
        // Both settings must be in place before start, because the check reads them when the app
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoUpdateActivated", true).commit();
        version = "2";
        h.start();
        Intent intent = started(h);
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the test builds the
        // update screen from the recorded intent.
        update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.update_is_available_message), shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void aHigherVersionOpensTheUpdateScreenAndCancelLetsTheStartGoOn() throws Exception {
        try (Harness h = new Harness(Harness.page("c1"))) {
            AlertDialog dialog = updateScreen(h);
            // Cancel must finish the update screen and still let the normal start reach the first
            // configuration.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(update.isFinishing());
            assertTrue(h.pumpUntilShown(20000));
        }
    }

    @Test
    public void downloadSavesTheApkAndOpensTheInstallerOnIt() throws Exception {
        try (Harness h = new Harness(Harness.page("c1"))) {
            // The positive button starts the download; the next started activity is the installer.
            updateScreen(h).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent install = started(h);
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is exposed through the file provider's content URI, and the read grant flag
            // lets the installer open it.
            assertEquals("content://fr.fenvavio.anhds.fileprovider/apk/aNHDS.apk", install.getData().toString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertTrue(update.isFinishing());
            // The saved file is aNHDS.apk in the app's files directory, with exactly the served
            // bytes.
            assertArrayEquals(APK, Files.readAllBytes(app.getFileStreamPath("aNHDS.apk").toPath()));
        }
    }

    @Test
    public void theUpdateScreenShowsOneDialogBackLeavesItAndTheLoadingScreenAsksOnce() {
        // AsyncTask background work runs inline on the calling thread, so only the main looper has
        // to be idled afterwards.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Robolectric.buildActivity(NhdsActivity.class).setup();
        version = "2";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoUpdateActivated", true).commit();
        // Clears earlier starts so the next started activity is the one the loading screen asks
        // for.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<UpdateActivity> screen = Robolectric.buildActivity(UpdateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Left and come back to, it shows one dialog; back on it leaves the screen.
        screen.pause().stop().restart().resume();
        assertFalse(first.isShowing());
        // The latest dialog is the one shown after resume. Pressing back on it must finish the
        // whole update screen.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        // The loading screen back from the preferences asks no more.
        loading.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Coming back must not start another update screen, and the server still saw only the
        // first version request.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, asked.get());
    }

    @Test
    public void aFailedDownloadLeavesNoFile() throws Exception {
        try (Harness h = new Harness(Harness.page("c1"))) {
            AlertDialog dialog = updateScreen(h);
            // Set after the check has passed, so only the download fails.
            apk = null;
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // the file is opened before the request is sent
            assertTrue(h.pump(() -> asked.get() == 2, 20000));
            // The file may exist for a moment after the failure, so the test waits until it is
            // gone.
            assertTrue(h.pump(() -> !app.getFileStreamPath("aNHDS.apk").exists(), 5000));
        }
    }

    @Test
    public void noUpdateScreenForALowerVersionABadLineAFailedFetchOrTheSwitchOff() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Robolectric.buildActivity(NhdsActivity.class).setup();
        // In order, the answers are a lower version, a line that is not a number, a failed fetch
        // (null gives 500), and a higher version with the switch off.
        String[] answers = {"1", "not a number", null, "2"};
        for (int i = 0; i < answers.length; i++) {
            version = answers[i];
            // The check is on for the first three answers only.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoUpdateActivated", i < 3).commit();
            shadowOf(app).clearNextStartedActivities();
            Robolectric.buildActivity(LoadingActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(answers[i], shadowOf(app).getNextStartedActivity());
            // The count rises by one per run while the check is on, then stays put: i = 0..3 gives
            // 1, 2, 3, 3.
            assertEquals(Math.min(i + 1, 3), asked.get());
        }
    }
}
