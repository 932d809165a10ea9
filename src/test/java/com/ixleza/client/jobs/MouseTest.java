/*
 * Drives the mouse tool at tool position 4 of a connected app with synthetic touch events, and
 * checks the MOUSE_ lines that the stub desktop logs. gestures(), drag() and swipe() build their
 * sequences from touch(), which stamps each event 20 ms after the previous one on the shared time
 * field, so every event in a test sits on one rising timeline. The first test marks a subscription
 * owned and then walks the mouse modes with header arrows and swipes, holds buttons and modifiers,
 * and changes sensitivity. The second test has no subscription and a macOS desktop; it turns the
 * gesture settings off first, then checks key labels and the subscription gate.
 */
package com.ixleza.client.jobs;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.billing.IabHelper;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.DesktopServer;

/** Job 4: the mouse pad, its held buttons, its modes and its sensitivity. */
@RunWith(RobolectricTestRunner.class)
public class MouseTest {

    /**
     * ACTION_POINTER_INDEX_SHIFT is 8, so this is 0x100. OR-ed with ACTION_POINTER_DOWN (5) it
     * gives 0x105, a pointer-down for the finger at index 1, which is the second x, y pair passed
     * to touch().
     */
    private static final int POINTER_1 = 1 << ACTION_POINTER_INDEX_SHIFT;
    private View pad;
    /**
     * Event clock in milliseconds, advanced only by touch(). JUnit builds a fresh instance for
     * each test, so each test starts from 0.
     */
    private long time;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.storeUser("token-1", "7", "user@example.com");
    }

    @Test
    public void gesturesHeldButtonsModesAndSensitivity() throws Exception {
        IabHelper.markOwnedForTest("premium_account_monthly_02");
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            Activity main = TestApp.launch();
            TestApp.connect(main, desktop, null);
            View mouse = TestApp.openTool(main, 4).getView();
            // Waits up to 3 s for the desktop's ACTIVITY line, so the tool is live before any
            // gesture is sent.
            assertNotNull(desktop.await("ACTIVITY display=1 activity=2", 3000));
            pad = mouse.findViewById(R.id.net);
            gestures();
            // The nine lines pair up with gestures() in order. The drag gives a move and an up;
            // the tap gives a down and an up with 0x01; the two-finger tap gives a down and an up
            // with 0x02 plus a bare up; the two-finger drag gives a scroll of dy=20, matching the
            // fingers moving from y 100 to 120, then an up.
            assertEquals(Arrays.asList("MOUSE_MOVE dx=10 dy=5 buttons=0x40", "MOUSE_UP dx=0 dy=0 buttons=0x00",
                    "MOUSE_DOWN dx=0 dy=0 buttons=0x01", "MOUSE_UP dx=0 dy=0 buttons=0x01",
                    "MOUSE_DOWN dx=0 dy=0 buttons=0x02", "MOUSE_UP dx=0 dy=0 buttons=0x02", "MOUSE_UP dx=0 dy=0 buttons=0x00",
                    "MOUSE_SCROLL dx=0 dy=20 buttons=0x40", "MOUSE_UP dx=0 dy=0 buttons=0x00"), TestApp.lines(desktop, "MOUSE_", 9));

            // the right arrow and a left swipe step to the professional mouse
            TextView title = (TextView) main.findViewById(R.id.header_title);
            // Each step changes the header title: one arrow click reaches Advanced Mouse, and the
            // left swipe below takes one more step.
            main.findViewById(R.id.righBtn).performClick();
            assertEquals("Advanced Mouse", title.getText().toString());
            swipe(main.findViewById(R.id.header_title_container), -1);
            assertEquals("Professional Mouse", title.getText().toString());
            assertEquals(View.VISIBLE, mouse.findViewById(R.id.sliderView).getVisibility());

            // One click on each toggle holds it. The second loop after the drag clicks them again,
            // so later moves go out with nothing held.
            int[] toggles = {R.id.left_click, R.id.middle_click, R.id.right_click, R.id.shift, R.id.ctrl, R.id.alt};
            for (int id : toggles) {
                mouse.findViewById(id).performClick();
            }
            // With all six held, the move carries 0x7F instead of the plain 0x40, as the first
            // expected line below shows.
            drag(10, 5);
            for (int id : toggles) {
                mouse.findViewById(id).performClick();
            }
            SeekBar sensitivity = (SeekBar) mouse.findViewById(R.id.sensitivity);
            sensitivity.setProgress(15);
            // setProgress does not reach onStopTrackingTouch, so the test calls the listener
            // itself to make the app take the new value.
            shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
            // The same 10, 5 drag is expected as dx=50 dy=25 after progress 15, five times the
            // finger movement.
            drag(10, 5);
            // subList(9, 13) skips the nine lines gestures() produced earlier and keeps the four
            // from the two drags.
            assertEquals(Arrays.asList("MOUSE_MOVE dx=10 dy=5 buttons=0x7F", "MOUSE_UP dx=0 dy=0 buttons=0x00",
                    "MOUSE_MOVE dx=50 dy=25 buttons=0x40", "MOUSE_UP dx=0 dy=0 buttons=0x00"), TestApp.lines(desktop, "MOUSE_", 13).subList(9, 13));

            // the left arrow and a right swipe step back
            main.findViewById(R.id.leftBtn).performClick();
            assertEquals("Advanced Mouse", title.getText().toString());
            swipe(main.findViewById(R.id.header_title_container), 1);
            assertEquals("Mouse", title.getText().toString());
        } finally {
            // Cleared in finally so the owned subscription is not left for later tests, even when
            // an assertion fails.
            IabHelper.clearOwnedForTest();
            desktop.stop();
        }
    }

    @Test
    public void gesturesFollowMouseSettingsTogglesNeedSubscriptionMacLabels() throws Exception {
        DesktopServer desktop = TestApp.startDesktop("macos", null);
        try {
            Activity main = TestApp.launch();
            Activity settings = TestApp.connect(main, desktop, null);
            ((TabHost) settings.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(6).performClick();
            TestApp.idle(0);
            // The three gesture toggles are clicked after switching to the settings tab at index
            // 6; idle(0) lets that switch run first.
            for (int id : new int[] {R.id.one_finger_toggle, R.id.two_fingers_toggle, R.id.slide_scroll_toggle}) {
                settings.findViewById(id).performClick();
            }
            Fragment mouseTool = TestApp.openTool(main, 4);
            View mouse = mouseTool.getView();
            pad = mouse.findViewById(R.id.net);
            // With a macOS desktop, the advanced mode's ctrl and alt keys read Cmd and Opt.
            main.findViewById(R.id.righBtn).performClick();
            assertEquals("Cmd", ((TextView) mouse.findViewById(R.id.ctrl)).getText().toString());
            assertEquals("Opt", ((TextView) mouse.findViewById(R.id.alt)).getText().toString());
            // Without a subscription, the shift toggle opens the dialog tagged
            // subscription_dialog; idle(0) runs the pending transaction so the lookup finds it.
            mouse.findViewById(R.id.shift).performClick();
            TestApp.idle(0);
            assertNotNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("subscription_dialog"));
            gestures();
            // With the three gesture settings off, only the drag still moves. The tap, the
            // two-finger tap and the two-finger drag each leave just a MOUSE_UP with 0x00.
            assertEquals(Arrays.asList("MOUSE_MOVE dx=10 dy=5 buttons=0x40", "MOUSE_UP dx=0 dy=0 buttons=0x00",
                    "MOUSE_UP dx=0 dy=0 buttons=0x00", "MOUSE_UP dx=0 dy=0 buttons=0x00"), TestApp.lines(desktop, "MOUSE_", 4));

            // the pad left for the clock no longer takes the desktop's events
            TestApp.openTool(main, 8);
            assertFalse(EventBus.getDefault().isRegistered(mouseTool));
        } finally {
            desktop.stop();
        }
    }

    /** A drag, a tap, a two-finger tap and a two-finger drag on the pad. */
    private void gestures() {
        drag(10, 5);
        // A tap is a down and an up at the same point 20 ms apart, with no move between them.
        touch(pad, ACTION_DOWN, 100, 100);
        touch(pad, ACTION_UP, 100, 100);
        touch(pad, ACTION_DOWN, 100, 100);
        // The second finger lands 50 px right of the first; lifting it before the first finger
        // ends the two-finger tap.
        touch(pad, ACTION_POINTER_DOWN | POINTER_1, 100, 100, 150, 100);
        touch(pad, ACTION_POINTER_UP | POINTER_1, 100, 100, 150, 100);
        touch(pad, ACTION_UP, 100, 100);
        touch(pad, ACTION_DOWN, 100, 100);
        touch(pad, ACTION_POINTER_DOWN | POINTER_1, 100, 100, 150, 100);
        // Both fingers move 20 px down together, which the desktop logs as a scroll of dy=20.
        touch(pad, ACTION_MOVE, 100, 120, 150, 120);
        touch(pad, ACTION_POINTER_UP | POINTER_1, 100, 120, 150, 120);
        touch(pad, ACTION_UP, 100, 120);
    }

    /**
     * Down at 100, 100, one move by dx, dy, then up at the moved point; for drag(10, 5) the move
     * goes to 110, 105.
     */
    private void drag(float dx, float dy) {
        touch(pad, ACTION_DOWN, 100, 100);
        touch(pad, ACTION_MOVE, 100 + dx, 100 + dy);
        touch(pad, ACTION_UP, 100 + dx, 100 + dy);
    }

    /** A fast horizontal fling across the view: direction -1 to the left, 1 to the right. */
    private void swipe(View view, int direction) {
        // For direction -1 the finger goes from x 280 through 160 to 40 within 40 ms; for 1 it
        // goes from 40 to 280.
        touch(view, ACTION_DOWN, 160 - 120 * direction, 10);
        touch(view, ACTION_MOVE, 160, 10);
        touch(view, ACTION_UP, 160 + 120 * direction, 10);
    }

    /** One finger per x, y pair, 20 ms after the previous event. */
    private void touch(View view, int action, float... xy) {
        // xy holds x, y pairs, so n is the finger count; integer division drops an odd trailing
        // value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 to n-1 equal the indexes, so the index packed into POINTER_1 names the
            // second pair.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 20;
        // Down time stays 0 for every event while the event time follows the shared clock, and the
        // source is the touchscreen.
        MotionEvent event = MotionEvent.obtain(0, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // recycle() hands the event back to MotionEvent's pool once dispatch has returned.
        event.recycle();
    }
}
