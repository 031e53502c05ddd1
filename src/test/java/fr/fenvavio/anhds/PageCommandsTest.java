/*
 * Drives a shown page through the server commands that change which configuration is on screen,
 * using the harness's scripted server and pumping the main looper until each effect appears. The
 * test keeps the two ConfigLayout objects it first sees and later checks identity against them, so
 * it can tell that a cleaned configuration keeps its object while losing its boxes. It then checks
 * that a RESTART command goes through the loading screen and rebuilds the same two configurations
 * on a new connection.
 */
package fr.fenvavio.anhds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import fr.fenvavio.anhds.ui.ConfigLayout;
import fr.fenvavio.anhds.ui.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SWITCHCONFIG, CLEANCONFIG and CMD RESTART sent by the server once the page is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PageCommandsTest {

    /**
     * Builds one server line whose fields sit between SOT and EOT and are joined by
     * quote-semicolon-quote; line("SWITCHCONFIG", "c2") gives
     * SOT";"TYPE=SWITCHCONFIG";"CONFID=c2";"EOT.
     */
    private static String line(String type, String confId) {
        return "SOT\";\"TYPE=" + type + "\";\"CONFID=" + confId + "\";\"EOT";
    }

    /** Boxes on the front layer of a configuration. */
    private static int boxes(ConfigLayout c) {
        // Relies on the third child of the configuration being the ViewGroup that holds the
        // front-layer boxes; any other layout makes the cast or the count wrong.
        return ((ViewGroup) c.getChildAt(2)).getChildCount();
    }

    @Test
    public void switchCleanThenNewInitAndRestartFromTheServer() throws Exception {
        // Harness.page("c1", "c2") loads two configurations, and c1, the first, is the one shown.
        try (Harness h = new Harness(Harness.page("c1", "c2")).start()) {
            assertTrue(h.pumpUntilShown(20000));
            ConfigLayout c1 = h.main.getCurrentConfig();
            ConfigLayout c2 = h.main.findConfig("c2");
            // Each switch waits on object identity rather than on the id, because c2 is reused
            // after CLEANCONFIG.
            h.server.send(line("SWITCHCONFIG", "c2"));
            assertTrue(h.pump(() -> h.main.getCurrentConfig() == c2, 5000));

            // A conf that is not loaded has nothing to clean.
            h.server.send(line("CLEANCONFIG", "c9"));
            // The rect sent after the clean is expected to be dropped, so c2 ends with one box
            // rather than two.
            h.server.send(line("CLEANCONFIG", "c2"));
            h.server.send(Harness.rect("c2", 2, ""));
            // Switching away and back leaves c1 current, because a cleaned c2 cannot be shown
            // before VALIDCONFIG.
            h.server.send(line("SWITCHCONFIG", "c1"));
            h.server.send(line("SWITCHCONFIG", "c2"));
            // Renaming the INIT line lets the test detect its arrival by name; the earlier lines
            // are taken as handled by then, since they were sent first.
            String init = Harness.page("c2").get(0).replace("Name c2", "Again");
            h.server.send(init);
            assertTrue(h.pump(() -> "Again".equals(c2.getConfigName()), 5000));
            // cleaned: its boxes are gone, later ones are dropped and it cannot be shown until VALIDCONFIG
            assertSame(c1, h.main.getCurrentConfig());
            assertFalse(c2.isViewsAttached());
            assertEquals(0, boxes(c2));

            // Only this box, sent after the new INIT, should survive, which the count of 1 below
            // checks.
            h.server.send(Harness.rect("c2", 1, ""));
            h.server.send(line("VALIDCONFIG", "c2"));
            h.server.send(line("SWITCHCONFIG", "c2"));
            assertTrue(h.pump(() -> h.main.getCurrentConfig() == c2, 5000));
            assertEquals(1, boxes(c2));

            h.server.send("SOT\";\"TYPE=CMD\";\"CMDTYPE=RESTART\";\"EOT");
            // Peeking first leaves the intent in the queue, so getNextStartedActivity returns that
            // same intent.
            assertTrue(h.pump(() -> shadowOf(h.main).peekNextStartedActivity() != null, 5000));
            Intent loading = shadowOf(h.main).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
            // Robolectric records started activities but does not launch them, so the test builds
            // the loading screen from the intent and hands it to the harness.
            h.loading = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
            assertTrue(h.pump(() -> h.main.getCurrentConfig() != c2 && h.main.getCurrentConfig() != null, 20000));
            assertEquals("c1", h.main.getCurrentConfig().getConfigId());
            // Two configurations again shows that the reload replaced the old ones instead of
            // adding to them.
            assertEquals(2, h.main.configs.size());
            // One TYPE=33 line per connection: one before the restart and one after the
            // reconnection.
            assertEquals(2, h.server.received().stream().filter(l -> l.contains("TYPE=33")).count());
        }
    }
}
