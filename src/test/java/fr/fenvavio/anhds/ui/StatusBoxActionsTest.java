package fr.fenvavio.anhds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import fr.fenvavio.anhds.Harness;
import fr.fenvavio.anhds.R;
import fr.fenvavio.anhds.graph.objects.RectWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Long press on a status box of a page sent by the stand-in, then each action of its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StatusBoxActionsTest {

    /**
     * The three characters `";"` that separate fields within a line. line() joins fields with it
     * between SOT and EOT.
     */
    private static final String SEP = "\";\"";
    /**
     * The menu titles choose() looks for are the action names here. Every action but detail has
     * the arg h1, which comes back as uid=h1 in commands and as the downtime description.
     */
    private static final String ACTIONS = "ACTION=<actions><action name=\"Details\" type=\"detail\"/>"
            + "<action name=\"Ack\" type=\"acknowledge\" arg=\"h1\"/><action name=\"Down\" type=\"downtime\" arg=\"h1\"/>"
            + "<action name=\"Hour\" type=\"preparedDowntime\" arg=\"h1\"/><action name=\"Undo\" type=\"deleteDowntime\" arg=\"h1\"/></actions>";

    /**
     * start() stores the harness here and returns the same object, so the helpers' field and each
     * test's try-with-resources variable are one harness, closed at the end of the test.
     */
    private Harness h;

    /** Starts the app against a page whose box carries the actions; the password is the server's saved one. */
    private Harness start(String password) throws Exception {
        // The page list is copied so it can be changed. Entry 1 becomes box 1 carrying the actions
        // and HAVEDETAILS=true. A DETAILS line for conf c1, box 1 is inserted after it, giving the
        // name web01 and description HTTP that the details test reads.
        List<String> page = new ArrayList<String>(Harness.page("c1"));
        page.set(1, Harness.rect("c1", 1, ACTIONS + SEP + "HAVEDETAILS=true"));
        page.add(2, "SOT" + SEP + "TYPE=DETAILS" + SEP + "CONFID=c1" + SEP + "RECTID=1" + SEP + "DETAILSNAME=web01"
                + SEP + "DETAILSDESCRIPTION=HTTP" + SEP + "SLA_REACTIONPROGRESS=10" + SEP + "SLA_EXECUTIONPROGRESS=20" + SEP + "EOT");
        // The given password is the one the server is saved with, so "wrong" gives a start without
        // a session.
        h = new Harness(page, null, password, "3.0.0").start();
        assertTrue(h.pumpUntilShown(20000));
        return h;
    }

    /** Long-presses the box and picks the menu item with that title. */
    private void choose(String title) throws Exception {
        // The view of box 1 in the configuration on screen. performLongClick returns true only if
        // a long-click listener handled it.
        RectWidget box = (RectWidget) h.main.getCurrentConfig().rectViews.get(1);
        assertTrue(box.performLongClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem picked = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // Matching is on the exact title, and the last match wins. With no match, picked stays
            // null and the listener receives null.
            if (popup.getMenu().getItem(i).getTitle().equals(title)) {
                picked = popup.getMenu().getItem(i);
            }
        }
        // Calls the popup's listener directly, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(picked);
        h.pumpFor(100);
    }

    private AlertDialog shown() throws Exception {
        // Pumps first so a dialog opened by the last step is on screen, then fails unless the
        // latest dialog is showing. The cast throws if that dialog is not an AlertDialog.
        h.pumpFor(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return (AlertDialog) d;
    }

    private void press(int which) throws Exception {
        shown().getButton(which).performClick();
        h.pumpFor(100);
    }

    private static String line(String... fields) {
        // For example, line("A", "B") gives `SOT";"A";"B";"EOT`.
        return "SOT" + SEP + String.join(SEP, fields) + SEP + "EOT";
    }

    /** Sets the pickers of the shown date dialog: tomorrow at that time. */
    private void pick(int hour, int minute) throws Exception {
        AlertDialog d = shown();
        // The date is tomorrow's, the same day tomorrow() uses to build the expected times, so
        // picked and expected values agree on the date.
        Calendar c = tomorrow(0, 0);
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) d.findViewById(R.id.time_picker)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.time_picker)).setMinute(minute);
    }

    private static Calendar tomorrow(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // One day is added before the clock fields are set, and seconds and milliseconds are
        // zeroed, so the result is a whole minute.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Epoch seconds of a received field, cut to the minute (the picked dates keep the clock's seconds). */
    private static long minute(String line, String key) {
        // Takes the text after "key=" up to the next quote, which is where the separator starts.
        // For example, "...END_TIME=125" followed by `";"` gives 125, and 125 - 125 % 60 is 120.
        long s = Long.parseLong(line.split(key + "=")[1].split("\"")[0]);
        return s - s % 60;
    }

    private void comment(String text) throws Exception {
        ((EditText) shown().findViewById(R.id.comment_edit_text)).setText(text);
    }

    private int hourShown() throws Exception {
        // The hour on the shown picker tells which downtime step is on screen and whether it kept
        // its value.
        return ((TimePicker) shown().findViewById(R.id.time_picker)).getHour();
    }

    @Test
    public void detailOpensTheDetailsScreen() throws Exception {
        try (Harness h = start(Harness.PASSWORD)) {
            choose("Details");
            // The Harness context is the test application, whose queue holds the started
            // DetailsActivity intent.
            Intent intent = shadowOf((android.app.Application) h.context).getNextStartedActivity();
            assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
            DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
            TextView title = (TextView) details.findViewById(R.id.titleTV);
            // The title begins with the details line's name and description, joined by a newline.
            assertTrue(title.getText().toString(), title.getText().toString().startsWith("web01\nHTTP"));
        }
    }

    @Test
    public void acknowledgeSendsTheCommentOnValidate() throws Exception {
        try (Harness h = start(Harness.PASSWORD)) {
            choose("Ack");
            comment("on it");
            press(DialogInterface.BUTTON_POSITIVE);
            // The whole command line is compared. uid is the action's arg, and the message is the
            // text typed before validating.
            assertEquals(line("TYPE=NAGCMD", "NAGCMDTYPE=ACKNOWLEDGE", "uid=h1", "USERNAME=admin", "MESSAGE=on it"),
                    h.await("NAGCMD", 10000));
            assertEquals(h.context.getString(R.string.command_sent), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void downtimeGoesThroughStartEndCommentAndValidation() throws Exception {
        try (Harness h = start(Harness.PASSWORD)) {
            choose("Down");
            pick(10, 0);
            press(DialogInterface.BUTTON_POSITIVE);
            // After the start is validated at 10:00, the end step opens one hour later.
            assertEquals(11, hourShown());
            pick(12, 30);
            press(DialogInterface.BUTTON_POSITIVE);
            comment("maintenance");
            press(DialogInterface.BUTTON_POSITIVE);
            AlertDialog validation = shown();
            // The validation step shows the arg, the end time and the comment before anything is
            // sent.
            assertEquals("h1", ((TextView) validation.findViewById(R.id.downtime_validation__description)).getText().toString());
            assertTrue(((TextView) validation.findViewById(R.id.end_date)).getText().toString().endsWith(" 12:30"));
            assertEquals("maintenance", ((TextView) validation.findViewById(R.id.comment)).getText().toString());
            press(DialogInterface.BUTTON_POSITIVE);
            String sent = h.await("NAGCMD", 10000);
            assertTrue(sent, sent.startsWith(String.join(SEP, "SOT", "TYPE=NAGCMD", "NAGCMDTYPE=DOWNTIME", "uid=h1", "START_TIME=")));
            // substring(3) drops the leading "SOT", so the sent line must end with the user name,
            // the message and EOT.
            assertTrue(sent, sent.endsWith(line("USERNAME=admin", "MESSAGE=maintenance").substring(3)));
            // Both sides are cut or set to whole minutes, since the picked dates keep the clock's
            // seconds.
            assertEquals(tomorrow(10, 0).getTimeInMillis() / 1000, minute(sent, "START_TIME"));
            assertEquals(tomorrow(12, 30).getTimeInMillis() / 1000, minute(sent, "END_TIME"));
        }
    }

    @Test
    public void downtimeBackStepsKeepTheValuesAndAnEndBeforeTheStartIsRefused() throws Exception {
        try (Harness h = start(Harness.PASSWORD)) {
            choose("Down");
            pick(10, 0);
            press(DialogInterface.BUTTON_POSITIVE);
            pick(9, 0);
            press(DialogInterface.BUTTON_POSITIVE);
            // An end at 9:00 before a 10:00 start is refused with this toast, and the picker then
            // shows 10.
            assertEquals(h.context.getString(R.string.end_date_before_start_date_alert), ShadowToast.getTextOfLatestToast());
            assertEquals(10, hourShown());
            pick(11, 0);
            // The neutral button steps back: the end step returns to the start, which kept 10, and
            // the next positive shows the end it left, 11.
            press(DialogInterface.BUTTON_NEUTRAL);
            assertEquals(10, hourShown());
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(11, hourShown());
            press(DialogInterface.BUTTON_POSITIVE);
            comment("first");
            press(DialogInterface.BUTTON_NEUTRAL);
            assertEquals(11, hourShown());
            press(DialogInterface.BUTTON_POSITIVE);
            comment("second");
            press(DialogInterface.BUTTON_POSITIVE);
            press(DialogInterface.BUTTON_NEUTRAL);
            // Stepping back from validation shows the comment typed last, and that value,
            // "second", is what gets sent.
            assertEquals("second", ((EditText) shown().findViewById(R.id.comment_edit_text)).getText().toString());
            press(DialogInterface.BUTTON_POSITIVE);
            press(DialogInterface.BUTTON_POSITIVE);
            String sent = h.await("NAGCMD", 10000);
            assertEquals(tomorrow(10, 0).getTimeInMillis() / 1000, minute(sent, "START_TIME"));
            assertEquals(tomorrow(11, 0).getTimeInMillis() / 1000, minute(sent, "END_TIME"));
            assertTrue(sent, sent.contains("MESSAGE=second"));
        }
    }

    @Test
    public void preparedDowntimeSendsOneHourFromNow() throws Exception {
        try (Harness h = start(Harness.PASSWORD)) {
            choose("Hour");
            // Read before the press, so the sent start must fall between now and five seconds
            // later.
            long now = System.currentTimeMillis() / 1000;
            press(DialogInterface.BUTTON_POSITIVE);
            String sent = h.await("NAGCMD", 10000);
            assertTrue(sent, sent.startsWith(String.join(SEP, "SOT", "TYPE=NAGCMD", "NAGCMDTYPE=DOWNTIME", "uid=h1", "START_TIME=")));
            assertTrue(sent, sent.endsWith(line("USERNAME=admin",
                    "MESSAGE=" + h.context.getString(R.string.prepared_downtime_comment, 3600)).substring(3)));
            long start = Long.parseLong(sent.split("START_TIME=")[1].split("\"")[0]);
            long end = Long.parseLong(sent.split("END_TIME=")[1].split("\"")[0]);
            // The span is checked as 3600 or 3601 seconds, so a second-boundary crossing between
            // the two times still passes.
            assertTrue(sent, start >= now && start <= now + 5 && end - start >= 3600 && end - start <= 3601);
        }
    }

    @Test
    public void deleteDowntimeSendsOnValidate() throws Exception {
        try (Harness h = start(Harness.PASSWORD)) {
            choose("Undo");
            press(DialogInterface.BUTTON_POSITIVE);
            // The delete command carries neither a user name nor a message.
            assertEquals(line("TYPE=NAGCMD", "NAGCMDTYPE=DELETEDOWNTIME", "uid=h1"), h.await("NAGCMD", 10000));
        }
    }

    @Test
    public void cancelOnEveryDialogSendsNothing() throws Exception {
        try (Harness h = start(Harness.PASSWORD)) {
            choose("Ack");
            press(DialogInterface.BUTTON_NEGATIVE);
            choose("Hour");
            press(DialogInterface.BUTTON_NEGATIVE);
            // Step 0 cancels on the start picker, step 1 on the end, step 2 on the comment and
            // step 3 on validation. With no pick(), the default end one hour after the start is
            // accepted.
            for (int step = 0; step < 4; step++) {
                choose("Down");
                for (int i = 0; i < step; i++) {
                    press(DialogInterface.BUTTON_POSITIVE);
                }
                press(DialogInterface.BUTTON_NEGATIVE);
                assertTrue(!ShadowDialog.getLatestDialog().isShowing());
            }
            choose("Undo");
            press(DialogInterface.BUTTON_NEGATIVE);
            choose("Undo");
            press(DialogInterface.BUTTON_POSITIVE);
            assertNotNull(h.await("DELETEDOWNTIME", 10000));
            h.pumpFor(500);
            // After half a second of pumping, exactly one NAGCMD has been received, the final
            // delete, so every cancel sent nothing.
            assertEquals(1, h.server.received().stream().filter(l -> l.contains("NAGCMD")).count());
        }
    }

    @Test
    public void withoutSessionAnActionAsksToLogInThenGoesThrough() throws Exception {
        // The saved password is wrong, so no session is open and the first action opens a login
        // dialog instead of its own.
        try (Harness h = start("wrong")) {
            choose("Undo");
            AlertDialog auth = shown();
            ((EditText) auth.findViewById(R.id.usernameET)).setText("admin");
            ((EditText) auth.findViewById(R.id.passwordET)).setText("admin");
            press(DialogInterface.BUTTON_POSITIVE);
            // The login sends a SESSION OPEN line with the typed user name and a PASSWORD field,
            // and the whole line is compared.
            assertEquals(line("TYPE=SESSION", "MESSAGETYPE=OPEN", "USERNAME=admin",
                    "PANKJVVV=55869g385i51p8v376752x1y3g230pv3"), h.await("MESSAGETYPE=OPEN", 10000));
            String ok = h.context.getString(R.string.authentication_succeed);
            assertTrue(h.pump(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 10000));
            // With the session open, the action's own dialog comes up and its command is sent.
            choose("Undo");
            press(DialogInterface.BUTTON_POSITIVE);
            assertNotNull(h.await("DELETEDOWNTIME", 10000));
        }
    }

    @Test
    public void aRefusedOrCancelledLoginRunsNoAction() throws Exception {
        try (Harness h = start("wrong")) {
            choose("Ack");
            // Cancelling the login sends nothing to the server.
            press(DialogInterface.BUTTON_NEGATIVE);
            choose("Ack");
            ((EditText) shown().findViewById(R.id.usernameET)).setText("admin");
            ((EditText) shown().findViewById(R.id.passwordET)).setText("nope");
            press(DialogInterface.BUTTON_POSITIVE);
            String refused = h.context.getString(R.string.authentication_failed);
            assertTrue(h.pump(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
            choose("Ack");
            // After the refusal there is still no session, so the next action opens the login
            // dialog again.
            assertNotNull(shown().findViewById(R.id.usernameET));
            // Only the refused attempt sent a SESSION line.
            assertEquals(1, h.server.received().stream().filter(l -> l.contains("TYPE=SESSION")).count());
        }
    }
}
