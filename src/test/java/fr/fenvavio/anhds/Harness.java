/*
 * Prepares one app run against a local test server. The constructor starts the server and writes
 * the app's stored server, default id and preferences; start launches the main and loading
 * activities; the pump methods advance the main looper while the app's network thread talks to the
 * server. page and rect build the protocol lines the server is given, and close stops the app's
 * network client before the server.
 */
package fr.fenvavio.anhds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import fr.fenvavio.anhds.g.DefaultServerStore;
import fr.fenvavio.anhds.g.Server;
import fr.fenvavio.anhds.g.ServerDao;
import fr.fenvavio.anhds.net.NetworkClient;
import fr.fenvavio.anhds.ui.LoadingActivity;
import fr.fenvavio.anhds.ui.NhdsActivity;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Test helper: the stand-in server, the app's own settings pointed at it (a server saved through
 * ServerDao and DefaultServerStore, and the devicename preference, as a first launch leaves them),
 * and the app started from its launcher activity.
 */
public final class Harness implements AutoCloseable {
    public static final String USER = "admin";
    public static final String PASSWORD = "admin";

    public final StandInServer server;
    public final Context context = RuntimeEnvironment.getApplication();
    public NhdsActivity main;
    public LoadingActivity loading;

    public Harness(List<String> page) throws Exception {
        this(page, null, PASSWORD, "3.0.0");
    }

    public Harness(List<String> page, Path images, String password, String version) throws Exception {
        // The server always checks PASSWORD, while the saved record below uses the password
        // argument, so another value makes the app log in with a wrong password.
        server = StandInServer.start(0, page, images, USER, PASSWORD, version, 0);
        // Through these JSSE properties the default SSL context trusts the server's certificate;
        // they take effect only if set before that context is first built.
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", server.getTrustStorePassword());
        // Gives the app a fixed device id to read.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ServerDao dao = new ServerDao(context);
        dao.open();
        // The saved server points at the local host and the port the server reports.
        long id = dao.insert(new Server("standin", "127.0.0.1", server.getPort(), USER, password));
        dao.close();
        DefaultServerStore.setDefaultServerId(context, id);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("devicename", "wall-1")
                .putBoolean("firstLaunch", false).putBoolean("autoUpdateActivated", false).commit();
    }

    /** Lines of a page with one configuration per id, each with one rect, then their VALIDCONFIG. */
    public static List<String> page(String... confIds) {
        StringBuilder lines = new StringBuilder();
        for (String id : confIds) {
            // Each configuration gets its INIT line then one RECT line, and all VALIDCONFIG lines
            // follow: for c1 and c2 that is INIT c1, RECT c1, INIT c2, RECT c2, VALIDCONFIG c1,
            // VALIDCONFIG c2.
            lines.append("SOT\";\"TYPE=INIT\";\"CONFID=").append(id).append("\";\"CONFNAME=Name ").append(id)
                    .append("\";\"WIDTH=1280\";\"HEIGHT=720\";\"NBGRAPHS=0\";\"NBLINKS=0\";\"NBRECT=1\";\"NBINFOS=0\";\"NBNLA=0\";\"NBWIDGETS=0\";\"EOT\n");
            lines.append(rect(id, 1, "")).append('\n');
        }
        for (String id : confIds) {
            lines.append("SOT\";\"TYPE=VALIDCONFIG\";\"CONFID=").append(id).append("\";\"EOT\n");
        }
        // Arrays.asList gives a fixed-size list, so callers copy it before adding lines.
        return Arrays.asList(lines.toString().split("\n"));
    }

    /** A RECT line with every key RectWidget needs, plus extra keys (";"-joined, or empty). */
    public static String rect(String confId, int id, String extra) {
        // Fields are joined by the quote-semicolon-quote separator; extra lands just before EOT.
        return "SOT\";\"TYPE=RECT\";\"CONFID=" + confId + "\";\"RECTID=" + id + "\";\"X=20\";\"Y=20\";\"WIDTH=400\";\"HEIGHT=120\";\"LAYER=0\";\"TEXT=Box " + id
                + "\";\"FONT=default\";\"FOREGROUND1=#FFFFFF\";\"FOREGROUND2=#FFFFFF\";\"BACKGROUND1=#008000\";\"BACKGROUND2=#008000\";\"OPAQUE=1\";\"VTEXTPOSITION=0\";\"HTEXTPOSITION=0\";\"VALIGNEMENT=0\";\"HALIGNEMENT=0"
                + (extra.isEmpty() ? "" : "\";\"" + extra) + "\";\"EOT";
    }

    /** Starts the launcher activity, then the loading screen it asks for. */
    public Harness start() {
        main = Robolectric.buildActivity(NhdsActivity.class).setup().get();
        // The intent the launcher activity queued; building LoadingActivity with it passes on its
        // extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        return this;
    }

    /** Runs the main looper until the condition holds; false when the time ran out. */
    public boolean pump(BooleanSupplier until, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        do {
            // Runs the main-looper tasks that are due, then the sleep gives the app's background
            // threads time; the do-while checks the condition at least once even with no time
            // left.
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return false;
    }

    /** Runs the main looper for a while. */
    public void pumpFor(long ms) throws InterruptedException {
        // The condition never holds, so this always runs for the full time.
        pump(() -> false, ms);
    }

    /** Waits for a line the app sent, running the main looper meanwhile. */
    public String await(String contains, long timeoutMs) throws InterruptedException {
        // The array lets the lambda hand back its match; null when the time runs out.
        String[] found = new String[1];
        pump(() -> (found[0] = find(contains)) != null, timeoutMs);
        return found[0];
    }

    private String find(String contains) {
        // Searches every line received so far, earliest first, so a match from an earlier step
        // counts too.
        for (String line : server.received()) {
            if (line.contains(contains)) {
                return line;
            }
        }
        return null;
    }

    /** The main screen's current configuration is shown and the loading screen asked to close. */
    public boolean pumpUntilShown(long timeoutMs) throws InterruptedException {
        return pump(() -> main.getCurrentConfig() != null, timeoutMs);
    }

    @Override
    public void close() throws Exception {
        if (main != null) {
            // Stops the app's network client before the server, then waits up to 10 s for its
            // worker thread.
            NetworkClient client = main.networkThread;
            // A delayed stop asked by onPause would make scheduleStop(0) a no-op.
            client.cancelStop();
            client.scheduleStop(0);
            server.stop();
            if (client.getWorkerThread() != null) {
                client.getWorkerThread().join(10000);
            }
        }
        // Also reached when start was never called and no client exists.
        server.stop();
    }
}
