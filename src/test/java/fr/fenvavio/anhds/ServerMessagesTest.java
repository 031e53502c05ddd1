/*
 * Runs the app against the harness's scripted server with no page or only part of one, and checks
 * how the client reacts to server messages. An old-protocol server has each ACK answered and
 * causes a single warning toast. MSG texts are mapped to messages on the loading screen, and
 * "Already connected" reconnects after its DURATION. A closed socket ends in a red failure text,
 * and a wrong password in the red authentication-failed text. When no server or device name is
 * set, a toast explains why and no worker thread or server line ever appears. The loading screen
 * is read through h.loading and the network thread through h.main.networkThread.
 */
package fr.fenvavio.anhds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.preference.PreferenceManager;

import fr.fenvavio.anhds.g.DefaultServerStore;
import fr.fenvavio.anhds.ui.NhdsActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Server messages while connected, the connection's end, and starts that cannot go ahead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ServerMessagesTest {

    /**
     * Sent by the server; the client also answers with a line containing TYPE=ACK, which count()
     * tallies.
     */
    private static final String ACK = "SOT\";\"TYPE=ACK\";\"EOT";

    /**
     * Matches by substring, so any received line that contains the text is counted.
     */
    private static long count(Harness h, String text) {
        return h.server.received().stream().filter(l -> l.contains(text)).count();
    }

    /** The server sends a line; the loading screen then shows the given text. */
    private static boolean shows(Harness h, String line, int text) throws InterruptedException {
        // Returns false after 5 seconds if the loading text never equals the string resource.
        h.server.send(line);
        String s = h.context.getString(text);
        return h.pump(() -> s.equals(h.loading.loadingText.getText().toString()), 5000);
    }

    @Test
    public void oldProtocolServerGetsItsAckAnsweredAndTheWarningOnce() throws Exception {
        // Harness arguments are the page lines, the image folder (none here), the password and the
        // protocol version the server announces.
        try (Harness h = new Harness(Collections.emptyList(), null, Harness.PASSWORD, "2.0.0").start()) {
            assertNotNull(h.await("TYPE=READY", 20000));
            // The closing quote in TYPE=2" makes this an exact match, so a value such as TYPE=20
            // would fail.
            assertTrue(h.server.received().get(0).contains("TYPE=2\""));
            h.server.send(ACK);
            assertNotNull(h.await("TYPE=ACK", 5000));
            String warning = h.context.getString(R.string.old_protocol_warning, 2);
            assertTrue(h.pump(() -> warning.equals(ShadowToast.getTextOfLatestToast()), 5000));
            h.server.send(ACK);
            assertTrue(h.pump(() -> count(h, "TYPE=ACK") == 2, 5000));
            // The extra 200 ms gives a second warning time to appear, so a count of 1 shows the
            // warning is shown only once.
            h.pumpFor(200);
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void msgTextsReachTheLoadingScreenAndAlreadyConnectedReconnectsAfterItsDuration() throws Exception {
        try (Harness h = new Harness(Collections.emptyList()).start()) {
            assertNotNull(h.await("TYPE=READY", 20000));
            h.server.send(ACK);
            assertNotNull(h.await("TYPE=ACK", 5000));
            // The server's texts are matched as sent and replaced by the app's own strings, not
            // shown raw.
            assertTrue(shows(h, "SOT\";\"TYPE=MSG\";\"MESSAGE=Non configur\u00e9\";\"EOT", R.string.device_not_set));
            assertTrue(shows(h, "SOT\";\"TYPE=MSG\";\"MESSAGE=Restart\";\"EOT", R.string.restarting));
            assertTrue(shows(h, "SOT\";\"TYPE=MSG\";\"MESSAGE=Already connected\";\"DURATION=1\";\"EOT",
                    R.string.already_connected));
            // a resume during the wait is not held up by it
            long resumed = System.currentTimeMillis();
            // The time check shows that cancelStop returns at once and does not wait out the
            // DURATION.
            h.main.networkThread.cancelStop();
            assertTrue(System.currentTimeMillis() - resumed < 500);
            assertEquals(1, count(h, "TYPE=33"));
            // A second TYPE=33 line marks the new connection made once the 1-second duration has
            // passed.
            assertTrue(h.pump(() -> count(h, "TYPE=33") == 2, 15000));
            // MSG texts go to the loading screen only and never to a toast.
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void aConnectionClosedByTheServerEndsInTheFailureState() throws Exception {
        // Only the INIT line is sent, so the configuration exists but is never validated or shown.
        try (Harness h = new Harness(Harness.page("c1").subList(0, 1)).start()) {
            assertTrue(h.pump(() -> h.main.configs.size() == 1, 20000));
            // The thread is captured before the stop, because the test waits for that same thread
            // to end.
            Thread worker = h.main.networkThread.getWorkerThread();
            h.server.stop();
            assertTrue(h.pump(() -> !worker.isAlive(), 15000));
            // The failure text is followed by a space and the server's label.
            assertEquals(h.context.getString(R.string.impossible_to_connect_to) + " standin",
                    h.loading.loadingText.getText().toString());
            assertEquals(Color.RED, h.loading.loadingText.getCurrentTextColor());
        }
    }

    @Test
    public void noServerOrNoDeviceNameShowsWhyAndOpensNoConnection() throws Exception {
        // The harness is not started yet, so the default server can be cleared before the first
        // start.
        try (Harness h = new Harness(Harness.page("c1"))) {
            long id = DefaultServerStore.getDefaultServerId(h.context);
            DefaultServerStore.setDefaultServerId(h.context, -1);
            h.start();
            assertTrue(h.pump(() -> "\nno server selected".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // The server id is put back and the device name is blanked, so this second attempt
            // fails only on the name.
            DefaultServerStore.setDefaultServerId(h.context, id);
            PreferenceManager.getDefaultSharedPreferences(h.context).edit().putString("devicename", "").commit();
            // Posting message 0 to the activity's handler makes it try to start again.
            NhdsActivity.eventHandler.sendEmptyMessage(0);
            String why = h.context.getString(R.string.impossible_to_run_application) + "\n"
                    + h.context.getString(R.string.device_name_not_found);
            assertTrue(h.pump(() -> why.equals(ShadowToast.getTextOfLatestToast()), 5000));
            // The extra half second gives a late connection time to appear before the test checks
            // that none was opened.
            h.pumpFor(500);
            assertNull(h.main.networkThread.getWorkerThread());
            assertTrue(h.server.received().isEmpty());
        }
    }

    @Test
    public void aWrongPasswordShowsTheFailedAuthenticationOnTheLoadingScreen() throws Exception {
        // The password differs from Harness.PASSWORD, so the server rejects the login after READY.
        try (Harness h = new Harness(Collections.emptyList(), null, "wrong", "3.0.0").start()) {
            assertNotNull(h.await("TYPE=READY", 20000));
            assertTrue(h.pump(() -> h.context.getString(R.string.authentication_failed)
                    .equals(h.loading.loadingText.getText().toString()), 5000));
            assertEquals(Color.RED, h.loading.loadingText.getCurrentTextColor());
            // After the rejection the network thread must report that it has no valid session.
            assertFalse(h.main.networkThread.isSessionValid());
        }
    }
}
