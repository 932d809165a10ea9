/*
 * Presses numblock keys on the tool at position 5 of a connected app with raw down, up and cancel
 * touches, and checks the KEY_ lines the stub desktop logs for each press.
 */
package com.ixleza.client.jobs;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.DesktopServer;

/** Job 5: the numblock's keys send their codes. */
@RunWith(RobolectricTestRunner.class)
public class NumblockTest {

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.storeUser("token-1", "7", "user@example.com");
    }

    @Test
    public void keysSendTheirCodes() throws Exception {
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            Activity main = TestApp.launch();
            TestApp.connect(main, desktop, null);
            View numblock = TestApp.openTool(main, 5).getView();
            // Each key gives a KEY_DOWN on touch down and a KEY_UP on touch up with the same code;
            // two of these keys are type 2 and one is type 1.
            for (int id : new int[] {R.id.Num7, R.id.N1, R.id.S9}) {
                TestApp.touch(numblock.findViewById(id), ACTION_DOWN);
                TestApp.touch(numblock.findViewById(id), ACTION_UP);
            }
            assertEquals(Arrays.asList("KEY_DOWN type=2 code=0x67", "KEY_UP type=2 code=0x67",
                    "KEY_DOWN type=2 code=0x6F", "KEY_UP type=2 code=0x6F",
                    "KEY_DOWN type=1 code=0xD", "KEY_UP type=1 code=0xD"), TestApp.lines(desktop, "KEY_", 6));
            // a press that a swipe takes over ends in a cancel, which lifts the key too
            TestApp.touch(numblock.findViewById(R.id.Num8), ACTION_DOWN);
            // The cancel has to release the key as an up does; otherwise no KEY_UP line would
            // follow the KEY_DOWN.
            TestApp.touch(numblock.findViewById(R.id.Num8), ACTION_CANCEL);
            // subList(6, 8) keeps only the two lines logged after the six from the loop.
            assertEquals(Arrays.asList("KEY_DOWN type=2 code=0x68", "KEY_UP type=2 code=0x68"),
                    TestApp.lines(desktop, "KEY_", 8).subList(6, 8));
        } finally {
            desktop.stop();
        }
    }
}
