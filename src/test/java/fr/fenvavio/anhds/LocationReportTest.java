/*
 * Checks the location part of the system report. The first test runs the whole app against the
 * local server through a fix, a SWITCHCONFIG and a restart; the second drives LocationProvider's
 * timeout directly. report waits for the app's location request, answers it with a simulated fix
 * and triggers the SYSTEMINFO line the server then waits for.
 */
package fr.fenvavio.anhds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import fr.fenvavio.anhds.ui.LoadingActivity;

/** The server's SYSTEMINFO request, the location fix and the SYSTEMINFO report on the next SWITCHCONFIG. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LocationReportTest {

    private static final String SEP = "\";\"";
    /**
     * The SWITCHCONFIG line for c1 that makes the app send the pending report.
     */
    private static final String SWITCH = "SOT" + SEP + "TYPE=SWITCHCONFIG" + SEP + "CONFID=c1" + SEP + "EOT";

    private final Context context = org.robolectric.RuntimeEnvironment.getApplication();
    private final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private ShadowLocationManager shadow;

    @Before
    public void grantLocation() {
        // Granted so the app may request location updates.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadow = shadowOf(manager);
        // Both providers on, so either test fix can be delivered.
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The app keeps its location manager in a static, which would outlive this test's application.
        LocationProvider.locationManager = null;
    }

    private static Location fix(String provider, double lat, double lon, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Waits until the app asks for a fix, gives it one, then sends SWITCHCONFIG until the report comes. */
    private String report(Harness h, Location fix, int from) throws Exception {
        // Waits until the app listens on the fix's provider, so the simulated fix reaches a
        // listener.
        assertTrue(h.pump(() -> !shadow.getLocationUpdateListeners(fix.getProvider()).isEmpty(), 20000));
        shadow.simulateLocation(fix);
        // The app removes its listeners once it has a fix.
        assertTrue(h.pump(() -> shadow.getLocationUpdateListeners().isEmpty(), 5000));
        assertTrue(h.server.send(SWITCH));
        // Only lines from index from onward count, so an earlier report is not found again.
        return h.server.awaitLine("TYPE=SYSTEMINFO", from, 10000);
    }

    @Test
    public void theNextSwitchAfterAFixSendsTheSystemReportAndAgainAfterAReconnect() throws Exception {
        List<String> page = new ArrayList<String>(Harness.page("c1"));
        // The SYSTEMINFO request comes first on the page, so the server asks for it as soon as the
        // app connects.
        page.add(0, "SOT" + SEP + "TYPE=SYSTEMINFO" + SEP + "EOT");
        page.add(SWITCH);
        try (Harness h = new Harness(page).start()) {
            assertTrue(h.pumpUntilShown(20000));
            String sent = report(h, fix(LocationManager.GPS_PROVIDER, 48.85, 2.35, 12f), 0);
            assertTrue(sent, sent.startsWith("SOT" + SEP + "TYPE=SYSTEMINFO" + SEP + "DATA=<System>"));
            assertTrue(sent, sent.endsWith("</System>" + SEP + "EOT"));
            // The float accuracy 12f is written as 12.0.
            assertTrue(sent, sent.contains("<Location latitude=\"48.85\" longitude=\"2.35\" accuracy=\"12.0\""));
            assertTrue(sent, sent.contains("<Hostname>wall-1</Hostname>"));

            // Lines before this index belong to the first connection.
            int before = h.server.received().size();
            h.server.send("SOT" + SEP + "TYPE=CMD" + SEP + "CMDTYPE=RESTART" + SEP + "EOT");
            assertTrue(h.pump(() -> shadowOf(h.main).peekNextStartedActivity() != null, 10000));
            // Robolectric only records the start request, so the loading screen is built here with
            // the intent the RESTART produced.
            h.loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(h.main).getNextStartedActivity())
                    .setup().get();
            // READY after the index shows the app reconnected.
            assertTrue(h.server.awaitLine("TYPE=READY", before, 20000) != null);
            // A second fix, from the network provider, must reach a new report after the restart.
            sent = report(h, fix(LocationManager.NETWORK_PROVIDER, 45.76, 4.83, 30f), before);
            assertTrue(sent, sent.contains("<Location latitude=\"45.76\" longitude=\"4.83\" accuracy=\"30.0\""));
        }
    }

    @Test
    public void withoutAFixInTimeTheLastKnownOneOrNoneIsReported() throws Exception {
        LocationProvider provider = new LocationProvider();
        Location[] got = new Location[1];
        assertTrue(provider.start(context, new LocationCallback() {
            @Override
            public void onLocation(Location l) {
                got[0] = l;
            }
        }));
        // With the timer cancelled, TimeoutTask runs only when the test calls it.
        provider.timer.cancel();
        // A non-null marker, so the next assertion proves the callback was called with null.
        got[0] = fix(LocationManager.GPS_PROVIDER, 0, 0, 0f);
        new TimeoutTask(provider).run();
        assertEquals(null, got[0]);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 2, 3f));
        new TimeoutTask(provider).run();
        // With a last known GPS location set, the timeout hands that fix on.
        assertEquals(1.0, got[0].getLatitude(), 0);
        // The timeout also unregisters every location listener.
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
    }
}
