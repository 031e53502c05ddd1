/*
 * Drives finger gestures through NhdsActivity on a 1280x720 landscape screen with three
 * configurations. It checks flings that change and wrap the configuration, pinch zoom with panning
 * and its limits, and that an open drawer blocks gestures. swipe and pinch build timed MotionEvent
 * sequences with ev and dispatch them in order.
 */
package fr.fenvavio.anhds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import fr.fenvavio.anhds.ui.ConfigLayout;
import fr.fenvavio.anhds.ui.NhdsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Gestures on the main screen, as real touch events through NhdsActivity.dispatchTouchEvent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class GesturesTest {

    /** Three configurations; the first is 2560x1440, twice the 1280x720 screen, so it fits at 0.5. */
    private static Harness started() throws Exception {
        List<String> page = new ArrayList<>(Harness.page("c1", "c2", "c3"));
        // Only the first page line, c1's INIT line, gets the doubled size; the other
        // configurations keep the screen size.
        page.set(0, page.get(0).replace("WIDTH=1280\";\"HEIGHT=720", "WIDTH=2560\";\"HEIGHT=1440"));
        Harness h = new Harness(page).start();
        assertTrue(h.pumpUntilShown(20000));
        return h;
    }

    @Test
    public void flingsShowTheNextOrPreviousConfigurationAndWrapAtBothEnds() throws Exception {
        try (Harness h = started()) {
            NhdsActivity a = h.main;
            // A leftward fling of 400 px in 40 ms moves from c1 to c2, a rightward one goes back
            // to index 0, another rightward one wraps to c3, and a leftward one from c3 wraps to
            // c1.
            swipe(a, -400, 40, 10);
            assertEquals("c2", a.getCurrentConfig().getConfigId());
            swipe(a, 400, 40, 10);
            assertEquals(0, a.getCurrentIndex());
            swipe(a, 400, 40, 10);
            assertEquals("c3", a.getCurrentConfig().getConfigId());
            swipe(a, -400, 40, 10);
            assertEquals("c1", a.getCurrentConfig().getConfigId());
            // a fling lasting over 200 ms only snaps the view back
            swipe(a, -400, 300, 10);
            assertEquals("c1", a.getCurrentConfig().getConfigId());
        }
    }

    @Test
    public void pinchZoomsDownToFitMinDragPansWhenZoomedAndReleaseNormalises() throws Exception {
        try (Harness h = started()) {
            NhdsActivity a = h.main;
            ConfigLayout c = a.getCurrentConfig();
            // At the fit scale of 0.5, a slow drag lifted 300 ms after its last move leaves the
            // scroll at 0.
            swipe(a, -200, 100, 300);
            assertEquals(0, c.getScrollX());
            pinch(a, 300, 450);
            float scale = c.getScaleFactor();
            assertTrue("" + scale, scale > 1.2f);
            int x = c.getScrollX();
            swipe(a, -200, 100, 300);
            // Each of the four 50 px moves pans by 50 / scale content pixels, truncated per move:
            // at scale 1.5 that is 33 per move, 132 in all.
            assertEquals(x + (int) (50 / scale) * 4, c.getScrollX());
            // Shrinking the span from 1200 to 300 would zoom far below fit, so the scale stops at
            // 0.5, and after release the scroll is back at the origin.
            pinch(a, 1200, 300);
            assertEquals(0.5f, c.getScaleFactor(), 0.001f);
            assertEquals(0, c.getScrollX());
            assertEquals(0, c.getScrollY());
        }
    }

    @Test
    public void anOpenDrawerPausesTheGesturesUntilItCloses() throws Exception {
        try (Harness h = started()) {
            NhdsActivity a = h.main;
            // The activity's content root is the DrawerLayout; passing false opens and closes it
            // without animation.
            DrawerLayout drawer = (DrawerLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            drawer.openDrawer(Gravity.START, false);
            swipe(a, -400, 40, 10);
            assertEquals(0, a.getCurrentIndex());
            drawer.closeDrawer(Gravity.START, false);
            swipe(a, -400, 40, 10);
            assertEquals(1, a.getCurrentIndex());
        }
    }

    /** One finger from the middle: four moves over ms, then the lift upDelay later. */
    private static void swipe(NhdsActivity a, float dx, long ms, long upDelay) {
        // For dx -400 and ms 40 the moves land at 10, 20, 30 and 40 ms on x 540, 440, 340 and 240,
        // and the lift comes at 40 plus upDelay.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, 640, 360));
        for (int i = 1; i <= 4; i++) {
            a.dispatchTouchEvent(ev(t, t + ms * i / 4, MotionEvent.ACTION_MOVE, 640 + dx * i / 4, 360));
        }
        a.dispatchTouchEvent(ev(t, t + ms + upDelay, MotionEvent.ACTION_UP, 640 + dx, 360));
    }

    /** Two fingers around the middle, their distance going from one span to the other. */
    private static void pinch(NhdsActivity a, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Sets the pointer index in the action bits to 1, the second finger, for POINTER_DOWN and
        // POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        a.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, 640 - from / 2, 360));
        a.dispatchTouchEvent(ev(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 640 - from / 2, 360, 640 + from / 2, 360));
        float s = from;
        for (int i = 1; i <= 5; i++) {
            // Linear steps: from 300 to 450 the spans are 330, 360, 390, 420 and 450; s keeps the
            // last one for the lifts.
            s = from + (to - from) * i / 5;
            a.dispatchTouchEvent(ev(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 640 - s / 2, 360, 640 + s / 2, 360));
        }
        a.dispatchTouchEvent(ev(t, t + 130, MotionEvent.ACTION_POINTER_UP | second, 640 - s / 2, 360, 640 + s / 2, 360));
        // The final UP carries only the first finger, as after the second has lifted.
        a.dispatchTouchEvent(ev(t, t + 140, MotionEvent.ACTION_UP, 640 - s / 2, 360));
    }

    private static MotionEvent ev(long down, long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Pressure and precision 1, no meta state, buttons or flags, from device 0 and tagged as
        // touchscreen input.
        return MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
