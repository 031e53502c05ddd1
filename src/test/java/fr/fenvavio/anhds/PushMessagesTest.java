/*
 * Sends broadcasts shaped like C2DM push intents to the running app, then checks what the app does
 * with each one. A registration sends its token to the server and an unregistration sends an empty
 * token. A received message posts a notification that opens the main screen, and an error shows a
 * toast. Separately, the preferences screen must ask the push service to register or unregister
 * when its checkbox changes, but only once per change. Each broadcast is followed by a short
 * pumpFor so the main looper delivers it before the test looks for its effect.
 */
package fr.fenvavio.anhds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import fr.fenvavio.anhds.ui.NhdsActivity;
import fr.fenvavio.anhds.ui.NhdsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Push broadcasts sent to the running app as the push service would send them, and the registration request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PushMessagesTest {

    /**
     * Field separator of server lines, used to spell out the exact TOKENUPDATE lines expected.
     */
    private static final String SEP = "\";\"";

    /**
     * Extras come as key, value pairs; an odd count makes the last key read past the array.
     * Example: push("REGISTRATION", "registration_id", "tok-42") carries one extra,
     * registration_id=tok-42.
     */
    private static Intent push(String action, String... extras) {
        // The category is set to the app's package, the form a push intent takes when addressed to
        // this app.
        Intent i = new Intent("com.google.android.c2dm.intent." + action).addCategory("fr.fenvavio.anhds");
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    /**
     * Used by tests that need a live connection and a shown page before any broadcast is sent.
     */
    private static Harness started() throws Exception {
        Harness h = new Harness(Harness.page("c1")).start();
        assertTrue(h.pumpUntilShown(20000));
        return h;
    }

    @Test
    public void aRegistrationSendsTheTokenAndAnUnregistrationClearsIt() throws Exception {
        try (Harness h = started()) {
            h.context.sendBroadcast(push("REGISTRATION", "registration_id", "tok-42"));
            h.pumpFor(100);
            assertEquals("SOT" + SEP + "TYPE=TOKENUPDATE" + SEP + "TOKENVALUE=tok-42" + SEP + "EOT",
                    h.server.awaitLine("TOKENUPDATE", 10000));
            // Searching only after this index keeps the second awaitLine from matching the first
            // TOKENUPDATE again.
            int before = h.server.received().size();
            h.context.sendBroadcast(push("REGISTRATION", "unregistered", "fr.fenvavio.anhds"));
            h.pumpFor(100);
            // After unregistration the same line is sent with TOKENVALUE left empty.
            assertEquals("SOT" + SEP + "TYPE=TOKENUPDATE" + SEP + "TOKENVALUE=" + SEP + "EOT",
                    h.server.awaitLine("TOKENUPDATE", before, 10000));
        }
    }

    @Test
    public void aMessagePostsTheNotificationThatOpensTheMainScreen() throws Exception {
        try (Harness h = started()) {
            h.context.sendBroadcast(push("RECEIVE", "message", "web01 is down", "title", "Alert", "server", "nms",
                    "port", "443"));
            h.pumpFor(100);
            NotificationManager nm = (NotificationManager) h.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is looked up by id 1.
            Notification n = shadowOf(nm).getNotification(1);
            assertEquals("Alert", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("web01 is down", n.extras.getString(Notification.EXTRA_TEXT));
            PendingIntent open = n.contentIntent;
            assertEquals(NhdsActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
            // The content intent must start the activity directly, not through a broadcast or a
            // service.
            assertTrue(shadowOf(open).isActivity());
        }
    }

    @Test
    public void anErrorReachesTheLoadingScreen() throws Exception {
        // The page is not awaited here, because the error only needs the toast, which pairs the
        // subscribing-error text with the code sent.
        try (Harness h = new Harness(Harness.page("c1")).start()) {
            h.context.sendBroadcast(push("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE"));
            h.pumpFor(100);
            assertEquals(h.context.getString(R.string.error_subscribing_notifications) + "SERVICE_NOT_AVAILABLE",
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void turningThePushPreferenceOnOrOffAsksTheServiceToRegisterOrUnregister() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        for (boolean on : new boolean[] {true, false}) {
            // Storing the opposite value first makes setChecked(on) a real change on every pass.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pushActivated", !on).commit();
            ActivityController<NhdsPreferences> prefs = Robolectric.buildActivity(NhdsPreferences.class).setup();
            ((CheckBoxPreference) prefs.get().findPreference("pushActivated")).setChecked(on);
            // The request is only looked for after the screen is paused.
            prefs.pause();
            Intent sent = shadowOf((Application) context).getNextStartedService();
            assertEquals("com.google.android.c2dm.intent." + (on ? "REGISTER" : "UNREGISTER"), sent.getAction());
            // The request is addressed to the gsf package, carries a PendingIntent as "app", and
            // names a sender only when registering.
            assertEquals("com.google.android.gsf", sent.getPackage());
            assertTrue(sent.getParcelableExtra("app") instanceof PendingIntent);
            assertEquals(on ? "push-sender@mail.example" : null, sent.getStringExtra("sender"));
            // The request sent is remembered: coming back and leaving again sends nothing.
            prefs.resume().pause();
            // getNextStartedService consumes the request, so any new request would show up here.
            assertNull(shadowOf((Application) context).getNextStartedService());
            // Destroying the screen keeps this pass from leaking a live activity into the next
            // pass.
            prefs.stop().destroy();
        }
    }
}
