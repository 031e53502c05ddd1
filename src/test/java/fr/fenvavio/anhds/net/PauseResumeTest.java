/*
 * Checks that pausing the main screen stops the network client once a timeout preference, given in
 * minutes, runs out. Resuming either cancels a pending stop or, after a stop, reloads through the
 * loading screen. It also checks that Back on the loading screen ends the app through the result
 * code. The first two tests build the main activity themselves to keep its controller for pause
 * and resume, then use the harness to wait for the first configuration.
 */
package fr.fenvavio.anhds.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import fr.fenvavio.anhds.Harness;
import fr.fenvavio.anhds.ui.ConfigLayout;
import fr.fenvavio.anhds.ui.LoadingActivity;
import fr.fenvavio.anhds.ui.NhdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The main screen's pause and resume against the network thread, and Back on the loading screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PauseResumeTest {

    /** Harness.start, keeping the main screen's controller; then waits for the first configuration. */
    private static ActivityController<NhdsActivity> start(Harness h) throws Exception {
        // setup takes the main screen through create, start and resume. The LoadingActivity it
        // starts is built here from the queued intent, since Robolectric does not launch it.
        ActivityController<NhdsActivity> main = Robolectric.buildActivity(NhdsActivity.class).setup();
        h.main = main.get();
        h.loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(h.main).getNextStartedActivity())
                .setup().get();
        assertTrue(h.pumpUntilShown(20000));
        return main;
    }

    private static void timeout(Harness h, String minutes) {
        // The timeout is stored as a string, and commit writes at once so the next pause reads it.
        PreferenceManager.getDefaultSharedPreferences(h.context).edit().putString("timeout", minutes).commit();
    }

    @Test
    public void pauseStopsTheNetworkAfterTheTimeoutAndALaterResumeReloads() throws Exception {
        try (Harness h = new Harness(Harness.page("c1"))) {
            ActivityController<NhdsActivity> main = start(h);
            // A timeout of zero minutes makes the stop due as soon as the screen pauses.
            timeout(h, "0");
            main.pause();
            Thread worker = h.main.networkThread.getWorkerThread();
            // join waits up to 10000 ms for the worker to end.
            worker.join(10000);
            assertFalse(worker.isAlive());
            assertTrue(h.pump(() -> h.main.networkThread.socket == null, 5000));
            // Kept so the test can check that the reload builds a new configuration object.
            ConfigLayout before = h.main.getCurrentConfig();
            main.resume();
            Intent loading = shadowOf(h.main).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
            h.loading = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
            assertTrue(h.pump(() -> h.main.getCurrentConfig() != before, 20000));
            // Two TYPE=33 lines reach the server, one from the first start and one after the
            // reload.
            assertEquals(2, h.server.received().stream().filter(l -> l.contains("TYPE=33")).count());
        }
    }

    @Test
    public void timeoutIsInMinutesNegativeKeepsTheNetworkAndAnEarlyResumeCancelsTheStop() throws Exception {
        try (Harness h = new Harness(Harness.page("c1"))) {
            ActivityController<NhdsActivity> main = start(h);
            NetworkClient client = h.main.networkThread;
            // A negative timeout leaves the network running.
            timeout(h, "-1");
            main.pause();
            assertFalse(client.stopRequested);
            main.resume();
            timeout(h, "1");
            main.pause();
            assertTrue(client.stopRequested);
            Thread.sleep(100);
            // One minute has not passed after 100 ms, so the stop is still pending.
            assertFalse(client.isStopTimeReached());
            main.resume();
            // Resuming before the deadline clears the pending stop.
            assertFalse(client.stopRequested);
            // An emptied timeout counts as the default minute.
            timeout(h, "");
            main.pause();
            assertTrue(client.stopRequested);
            main.resume();
            // Since the stop was cancelled, resume starts no loading screen and the worker keeps
            // running.
            assertNull(shadowOf(h.main).getNextStartedActivity());
            assertTrue(client.getWorkerThread().isAlive());
        }
    }

    @Test
    public void backOnTheLoadingScreenClosesTheAppByItsResultCode() throws Exception {
        try (Harness h = new Harness(Harness.page("c1")).start()) {
            // A RESULT_OK from the loading screen does not finish the main screen.
            shadowOf(h.main).receiveResult(h.loading.getIntent(), Activity.RESULT_OK, null);
            assertFalse(h.main.isFinishing());
            h.loading.onBackPressed();
            assertTrue(h.loading.isFinishing());
            // The result code that Back set is passed to the main screen, which then finishes.
            shadowOf(h.main).receiveResult(h.loading.getIntent(), shadowOf(h.loading).getResultCode(), null);
            assertTrue(h.main.isFinishing());
        }
    }
}
