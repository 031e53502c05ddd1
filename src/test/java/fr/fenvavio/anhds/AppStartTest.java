/*
 * Starts the launcher activity under Robolectric and checks the app component, the activity's
 * network thread and configs, and the loading screen it asks for.
 */
package fr.fenvavio.anhds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import fr.fenvavio.anhds.ui.LoadingActivity;
import fr.fenvavio.anhds.ui.NhdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsThroughTheApplicationComponentAndOpensTheLoadingScreen() {
        // setup drives the activity through create, start and resume, so injection and the first
        // start request have happened.
        NhdsActivity activity = Robolectric.buildActivity(NhdsActivity.class).setup().get();

        assertNotNull(ComponentHolder.INSTANCE.getComponent());
        assertNotNull(activity.networkThread);
        assertNotNull(activity.configs);
        // The first intent the activity started, taken off Robolectric's queue; its component must
        // be LoadingActivity.
        Intent loading = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
    }
}
