/*
 * Tests the clock widgets on a live page, and a TextClock on its own, by moving the main looper
 * forward one second at a time and broadcasting a time-zone change. Widgets with an address keep
 * that zone, while a clock without one follows the broadcast zone. The TextClock must refill its
 * text on each tick and take up the new zone.
 */
package fr.fenvavio.anhds.objects.flat.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;

import fr.fenvavio.anhds.Harness;
import fr.fenvavio.anhds.WidgetsTest;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class ClocksTest {
    /**
     * The zone broadcast in both tests; the TextClock hour check is compared against it.
     */
    private static final String ZONE = "Pacific/Auckland";

    private static void tick() {
        // Runs the main-looper tasks due within the next second, which is enough for one clock
        // tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static String hourIn(String zone) {
        // Gives the current hour in that zone on a 24-hour clock, with no leading zero.
        return DateFormat.format("H", Calendar.getInstance(TimeZone.getTimeZone(zone))).toString();
    }

    @Test
    public void clocksTickInTheZoneOfTheirAddressAndReceiversFollowAZoneChange() throws Exception {
        try (Harness h = new Harness(WidgetsTest.page(Arrays.asList(
                WidgetsTest.widget(1, "clock", "WIDGETADDRESS=Europe/Paris", "WIDGETDESCRIPTION=Paris"),
                WidgetsTest.widget(2, "circlegaugeclock", "WIDGETADDRESS=Asia/Tokyo", "WIDGETDESCRIPTION=Tokyo"),
                WidgetsTest.widget(3, "clock", "WIDGETDESCRIPTION=Here")))).start()) {
            List<View> views = WidgetsTest.shown(h);
            DigitalClockView paris = (DigitalClockView) views.get(0);
            AnalogClockView tokyo = (AnalogClockView) views.get(1);
            DigitalClockView here = (DigitalClockView) views.get(2);
            assertEquals("Europe/Paris", paris.calendar.getTimeZone().getID());
            assertEquals("Asia/Tokyo", tokyo.calendar.getTimeZone().getID());
            // Both texts are cleared, so only the tick can fill them again.
            paris.timeText = "";
            tokyo.secondText = "";
            tick();
            // Paris's time text has eight characters, and Tokyo's second text has two digits.
            assertEquals(8, paris.timeText.length());
            assertEquals(2, tokyo.secondText.length());

            h.context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", ZONE));
            // Gives the broadcast time to reach the receivers.
            h.pumpFor(100);
            // The clock with no address takes the broadcast zone, while Paris keeps the zone of
            // its address.
            assertEquals(ZONE, here.calendar.getTimeZone().getID());
            assertEquals("Europe/Paris", paris.calendar.getTimeZone().getID());
        }
    }

    @Test
    public void textClockTicksEverySecondAndFollowsAZoneChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextClock clock = new TextClock(activity, null);
        activity.setContentView(clock);
        // Runs pending tasks so the clock is attached and ticking before its text is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        clock.setText("");
        tick();
        // One tick refills the text as H:MM:SS, with a one- or two-digit hour.
        assertTrue(clock.getText().toString(), clock.getText().toString().matches("\\d{1,2}:\\d\\d:\\d\\d"));

        String before = hourIn(ZONE);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", ZONE));
        shadowOf(Looper.getMainLooper()).idle();
        String hour = clock.getText().toString().split(":")[0];
        // Either hour is accepted, because the hour can roll over between the first read and the
        // update.
        assertTrue(hour, hour.equals(before) || hour.equals(hourIn(ZONE)));
    }
}
