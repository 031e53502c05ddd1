package fr.fenvavio.anhds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.EditText;

import fr.fenvavio.anhds.Harness;
import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.g.DefaultServerStore;
import fr.fenvavio.anhds.g.Server;
import fr.fenvavio.anhds.g.ServerDao;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

/** First launch, the preferences and their server list, and the menus of both screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land", shadows = SettingsTest.PlatformDialogs.class)
public class SettingsTest {
    /** Managed dialogs as the platform runs them (Robolectric's own never call onCreateDialog(int, Bundle)). */
    @Implements(Activity.class)
    public static class PlatformDialogs extends ShadowActivity {
        /**
         * The Activity this shadow stands over, used as the receiver of the direct calls into the
         * platform code.
         */
        @RealObject private Activity real;

        /**
         * Shadow.directlyOn runs Activity's own showDialog rather than the shadow's, so the
         * platform's managed-dialog path calls the activity's onCreateDialog(int, Bundle) with the
         * arguments and shows the result, where latest() can find it.
         */
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return Shadow.directlyOn(real, Activity.class, "showDialog", ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
        }

        /**
         * Paired with showDialog so that both work on the platform's table of managed dialogs: a
         * removed id is dropped there, and the next showDialog for it builds the dialog again
         * through onCreateDialog.
         */
        @Implementation
        protected void removeDialog(int id) {
            Shadow.directlyOn(real, Activity.class, "removeDialog", ClassParameter.from(int.class, id));
        }
    }

    /**
     * The single test application, which is the source of string resources, default preferences
     * and the queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Moves the paused main looper's clock one second ahead and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the drawer's slide to its end (Robolectric does not draw, which is what drives it). */
    private static void slide(NhdsDrawerLayout drawer) {
        // 50 steps of 20 ms cover one second of clock. After each step computeScroll moves the
        // drawer as a drawn frame would, and the open/closed checks that follow rely on the slide
        // having finished within it.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static AlertDialog latest() {
        // Reads the most recent AlertDialog shown, so each call made right after a click returns
        // the dialog that click opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Clicks through the real button so the dialog's own listener runs, then idles for its
        // posted work.
        dialog.getButton(button).performClick();
        idle();
    }

    private static void clickPref(Preference pref) {
        // Calls the preference's click listener directly instead of going through the screen's
        // list. A preference with no listener set makes this throw NullPointerException.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        idle();
    }

    private Intent next() {
        // Each call removes one intent from the application's queue of started activities, so two
        // calls in a row give two different starts.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the server dialog on screen and presses its first button. */
    private static void fillServer(String name, String address, int port) {
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.serverName)).setText(name);
        ((EditText) dialog.findViewById(R.id.serverIP)).setText(address);
        ((EditText) dialog.findViewById(R.id.serverPort)).setText(Integer.toString(port));
        ((EditText) dialog.findViewById(R.id.serverUsername)).setText(Harness.USER);
        ((EditText) dialog.findViewById(R.id.serverPassword)).setText(Harness.PASSWORD);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static Preference serverEntry(NhdsPreferences prefs, int index) {
        // Entries of the "editServers" screen by index. The tests rely on index 0 being the first
        // server still stored.
        return ((PreferenceScreen) prefs.findPreference("editServers")).getPreference(index);
    }

    @Test
    public void firstLaunchOpensThePreferencesAndTheSessionStartsWithWhatTheUserSetThere() throws Exception {
        try (Harness h = new Harness(Harness.page("c1"))) {
            // commit() writes synchronously, so both keys are gone before NhdsActivity reads them
            // and the app treats this as a first launch with no device name.
            PreferenceManager.getDefaultSharedPreferences(app).edit().remove("firstLaunch").remove("devicename").commit();
            h.main = Robolectric.buildActivity(NhdsActivity.class).setup().get();
            ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, next()).setup();
            h.loading = loading.get();
            assertTrue(DefaultServerStore.getAllServers(app).isEmpty());
            // With no server stored, the loading screen's dialog carries the first-launch message,
            // and its positive button starts the preferences.
            assertEquals(app.getString(R.string.first_launch), shadowOf(latest()).getMessage());
            click(latest(), AlertDialog.BUTTON_POSITIVE);
            Intent settings = next();
            // Takes the loading screen to the background while the preferences are in front, so
            // the later restart, result and resume follow a real lifecycle.
            loading.pause().stop();
            NhdsPreferences prefs = Robolectric.buildActivity(NhdsPreferences.class, settings).setup().get();
            ((EditTextPreference) prefs.findPreference("devicename")).setText("wall-9");
            clickPref(prefs.findPreference("addServer"));
            fillServer("standin", "127.0.0.1", h.server.getPort());
            prefs.finish();
            // On current Android the result comes after onStart.
            loading.restart();
            // The result is RESULT_CANCELED with no data, so the session the test awaits can only
            // come from what the preference screen saved.
            shadowOf(h.loading).receiveResult(settings, Activity.RESULT_CANCELED, null);
            loading.resume();
            String auth = h.await("TYPE=AUTH", 20000);
            assertNotNull(auth);
            // The AUTH line must carry the device name typed in the preferences, which shows the
            // name was read after that screen closed.
            assertTrue(auth, auth.contains("HOSTNAME=wall-9"));
            assertTrue(h.pumpUntilShown(20000));
            // Exactly one server is stored: the one added through the dialog.
            assertEquals(1, DefaultServerStore.getAllServers(app).size());
        }
    }

    @Test
    public void preferencesShowTheSettingsAndKeepTheServersAddedEditedRemovedAndChosen() {
        // firstLaunch=false skips the first-launch dialog, so the loading screen's menu is
        // reachable directly.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstLaunch", false).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Robolectric.buildActivity(NhdsActivity.class).setup();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, next()).setup().get();
        // The preferences menu item starts NhdsPreferences, and its intent is taken by next().
        shadowOf(loading).clickMenuItem(R.id.preferences);
        ActivityController<NhdsPreferences> screen = Robolectric.buildActivity(NhdsPreferences.class, next()).setup();
        NhdsPreferences prefs = screen.get();
        assertEquals("1.0", prefs.findPreference("version").getSummary());
        assertEquals("1", prefs.findPreference("versionCode").getSummary());
        // No device name is stored in this test, so the summary is the resource text. Setting the
        // name afterwards replaces the summary with the name itself.
        assertEquals(app.getString(R.string.device_name_pref_summary), prefs.findPreference("devicename").getSummary());
        for (String key : new String[] {"timeout", "pushActivated", "autoUpdateActivated"}) {
            assertNotNull(key, prefs.findPreference(key));
        }
        ((EditTextPreference) prefs.findPreference("devicename")).setText("wall-2");
        assertEquals("wall-2", prefs.findPreference("devicename").getSummary());

        clickPref(prefs.findPreference("addServer"));
        fillServer("A", "127.0.0.1", 4431);
        // The first server added into an empty list is also made the default, and the toast says
        // so. The second is only added.
        assertEquals(app.getString(R.string.server_added_with_success_and_set_as_default), toast());
        clickPref(prefs.findPreference("addServer"));
        fillServer("B", "127.0.0.1", 4432);
        assertEquals(app.getString(R.string.server_added_with_success), toast());
        // A port that is not a number skips the add or the edit.
        clickPref(prefs.findPreference("addServer"));
        ((EditText) latest().findViewById(R.id.serverPort)).setText("");
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        clickPref(serverEntry(prefs, 0));
        ((EditText) latest().findViewById(R.id.serverPort)).setText("x");
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        // The two rejected dialogs changed nothing: there are still two servers, and the first
        // keeps port 4431.
        assertEquals(2, DefaultServerStore.getAllServers(app).size());
        assertEquals(4431, DefaultServerStore.getAllServers(app).get(0).getPort());
        clickPref(serverEntry(prefs, 1));
        // Opening an entry prefills the edit dialog with that server, here "B" at index 1.
        assertEquals("B", ((EditText) latest().findViewById(R.id.serverName)).getText().toString());
        fillServer("B2", "localhost", 4433);
        clickPref(serverEntry(prefs, 0));
        // The negative button of an entry's dialog removes that server. Index 0 is "A", which was
        // the default.
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.server_removed_with_success), toast());
        // The default was removed: nothing is checked until another is chosen.
        clickPref(prefs.findPreference("setDefaultServer"));
        // -1 is ListView.INVALID_POSITION, so no item is checked.
        assertEquals(-1, latest().getListView().getCheckedItemPosition());
        // Item 0 is now B2, the only server left, which becomes the default.
        shadowOf(latest()).clickOnItem(0);
        idle();
        // The screen is destroyed and a new one is built without an intent, so the values checked
        // next must come from storage.
        screen.pause().stop().destroy();

        prefs = Robolectric.buildActivity(NhdsPreferences.class).setup().get();
        assertEquals(1, ((PreferenceScreen) prefs.findPreference("editServers")).getPreferenceCount());
        assertEquals("B2", serverEntry(prefs, 0).getTitle());
        // Entry summaries read "address:port", and the default server's summary reads "name
        // (address:port)".
        assertEquals("localhost:4433", serverEntry(prefs, 0).getSummary());
        assertEquals("B2 (localhost:4433)", prefs.findPreference("setDefaultServer").getSummary());
        assertEquals("wall-2", prefs.findPreference("devicename").getSummary());
    }

    @Test
    public void menusAndDrawerShowTheConfigurationChooseAnotherServerAndRestart() throws Exception {
        // Two servers serve different pages, "c1" from the Harness and "c9" from the other one, so
        // the subtitle tells which server is connected.
        try (Harness h = new Harness(Harness.page("c1"));
                StandInServer other = StandInServer.start(0, Harness.page("c9"), null, Harness.USER, Harness.PASSWORD, "3.0.0", 0)) {
            ServerDao dao = new ServerDao(app);
            dao.open();
            // Stored before h.start() so the server list already holds both servers when the app
            // starts.
            dao.insert(new Server("other", "127.0.0.1", other.getPort(), Harness.USER, Harness.PASSWORD));
            dao.close();
            h.start();
            assertTrue(h.pumpUntilShown(20000));
            NhdsActivity main = h.main;
            shadowOf(main).clickMenuItem(R.id.infoConfig);
            // The info item toasts the name of the configuration on screen.
            assertEquals("Name c1", toast());
            NhdsDrawerLayout drawer = main.configView;
            drawer.openDrawer(drawer.menuList);
            slide(drawer);
            assertTrue(drawer.isDrawerOpen(drawer.menuList));
            // Position and id 1 are the drawer entry that shows the same configuration info, as
            // the toast shows. The click also closes the drawer.
            drawer.menuList.performItemClick(null, 1, 1);
            slide(drawer);
            assertEquals("Name c1", toast());
            assertFalse(drawer.isDrawerOpen(drawer.menuList));

            shadowOf(main).clickMenuItem(R.id.serverChoice);
            // The connected Harness server is checked at 0. Item 1 is the other server, as the
            // later READY and "c9" subtitle show.
            assertEquals(0, latest().getListView().getCheckedItemPosition());
            shadowOf(latest()).clickOnItem(1);
            idle();
            // Choosing another server asks for a restart, and the positive button starts
            // LoadingActivity again.
            assertEquals(app.getString(R.string.restart_message), shadowOf(latest()).getMessage());
            click(latest(), AlertDialog.BUTTON_POSITIVE);
            h.loading = Robolectric.buildActivity(LoadingActivity.class, next()).setup().get();
            shadowOf(h.loading).clickMenuItem(R.id.infoConfig);
            // The new loading screen shows no configuration yet, so its info item toasts the
            // undefined name.
            assertEquals(app.getString(R.string.undefined_config_name), toast());
            shadowOf(h.loading).clickMenuItem(R.id.serverChoice);
            assertEquals(1, latest().getListView().getCheckedItemPosition());
            assertNotNull(other.awaitLine("TYPE=READY", 20000));
            // The same NhdsActivity instance ends up showing the other server's page.
            assertTrue(h.pump(() -> "c9".equals(main.getSubtitle()), 20000));
        }
    }

    @Test
    public void serverChoiceWithNoServerThenNoDefaultThenTheCurrentOneRemoved() {
        // devicename and autoUpdateActivated are stored up front, so with no server the start only
        // reports the missing server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstLaunch", false)
                .putString("devicename", "wall-1").putBoolean("autoUpdateActivated", false).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        NhdsActivity main = Robolectric.buildActivity(NhdsActivity.class).setup().get();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, next()).setup().get();
        // The toast text ends with "no server selected".
        assertTrue(toast(), toast().endsWith("no server selected"));
        // Nothing shown: the info item and its drawer entry name no configuration.
        for (Runnable info : new Runnable[] {() -> shadowOf(main).clickMenuItem(R.id.infoConfig),
                () -> main.configView.menuList.performItemClick(null, 1, 1)}) {
            // The toast is reset on each pass so the assertion reads this pass's toast and not an
            // earlier one.
            ShadowToast.reset();
            info.run();
            assertEquals(app.getString(R.string.undefined_config_name), toast());
        }
        // The three ways to reach the server choice: the loading screen's menu, the main screen's
        // menu, and drawer entry 2.
        Runnable[] choosers = {
            () -> shadowOf(loading).clickMenuItem(R.id.serverChoice),
            () -> shadowOf(main).clickMenuItem(R.id.serverChoice),
            () -> main.configView.menuList.performItemClick(null, 2, 2),
        };
        for (Runnable choose : choosers) {
            ShadowToast.reset();
            choose.run();
            // With an empty server list, no choice dialog opens; each way only toasts this
            // message.
            assertEquals(app.getString(R.string.no_server_added_message), toast());
        }
        ServerDao dao = new ServerDao(app);
        dao.open();
        // Inserted through the DAO, not the preferences, so no default is set, and insert's return
        // value is A's id.
        long first = dao.insert(new Server("A", "127.0.0.1", 4431, "u", "p"));
        dao.insert(new Server("B", "127.0.0.1", 4432, "u", "p"));
        dao.close();
        for (Runnable choose : choosers) {
            choose.run();
            // With no default, every choice dialog opens with nothing checked.
            assertEquals(-1, latest().getListView().getCheckedItemPosition());
        }
        // This picks A in the dialog opened last, from the drawer.
        shadowOf(latest()).clickOnItem(0);
        idle();
        // The negative button declines the restart prompt, yet A's id is already the location
        // service's server id.
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(first, main.application.getLocationService().getServerId());

        NhdsPreferences prefs = Robolectric.buildActivity(NhdsPreferences.class).setup().get();
        clickPref(serverEntry(prefs, 0));
        // Removes entry 0, A, which is the server just chosen.
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        for (Runnable choose : choosers) {
            choose.run();
            // One server is left, and none is checked, since the chosen one is gone.
            assertEquals(1, shadowOf(latest()).getItems().length);
            assertEquals(-1, latest().getListView().getCheckedItemPosition());
        }

        shadowOf(loading).clickMenuItem(R.id.restart_nhds);
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        // Confirming the restart finishes the loading screen and starts a fresh LoadingActivity.
        assertTrue(loading.isFinishing());
        assertEquals(LoadingActivity.class.getName(), next().getComponent().getClassName());
    }
}
