package fr.fenvavio.anhds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.fenvavio.anhds.ui.ConfigLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartAndConnectTest {

    @Test
    public void connectsAnswersIdentAndAuthAndShowsTheFirstConfiguration() throws Exception {
        try (Harness h = new Harness(Harness.page("c1", "c2")).start()) {
            // The AUTH line is found by its content, so lines the server received before it do not
            // matter here; a null means none arrived in time.
            String auth = h.await("TYPE=AUTH", 20000);
            assertNotNull(auth);
            assertTrue(auth, auth.contains("USERNAME=admin"));
            assertTrue(auth, auth.contains("PANKJVVV=55869g385i51p8v376752x1y3g230pv3"));
            assertTrue(auth, auth.contains("HOSTNAME=wall-1"));
            assertTrue(auth, auth.contains("MACADDRESS=0123456789abcdef"));
            assertTrue(h.server.received().get(0), h.server.received().get(0).contains("TYPE=33"));
            assertNotNull(h.await("TYPE=READY", 20000));
            assertTrue(h.pumpUntilShown(20000));
            ConfigLayout shown = h.main.getCurrentConfig();
            assertEquals("c1", shown.getConfigId());
            // Both configurations of the page are kept, although only c1 is on screen.
            assertEquals(2, h.main.configs.size());
            assertTrue(shown.isViewsAttached());
            assertEquals(h.context.getString(R.string.preparing_display), h.loading.loadingText.getText().toString());
        }
    }
}
