/*
 * One Robolectric test that splits the main screen into two vertical panels and opens tools on
 * both. It then checks the exact, ordered list of ACTIVITY lines the desktop server received.
 * activities() reduces each line to "display activity", so the expected list can be written as
 * short pairs.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.DesktopServer;

/** Job 9: each tool tells the desktop which tool is active on which panel, and when it leaves. */
@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void toolsReportTheirPanelWhenTheyOpenAndLeave() throws Exception {
        TestApp.storeUser("token-1", "7", "user@example.com");
        // Saved before launch, so main is built with both screen1 and screen2 panels.
        PreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).savePreferences("display", "2_vertical");
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            Activity main = TestApp.launch();
            TestApp.connect(main, desktop, null);
            View left = main.findViewById(R.id.screen1), right = main.findViewById(R.id.screen2);
            TestApp.openTool(right, 3); // keyboard
            TestApp.openTool(left, 4); // mouse
            TestApp.openTool(right, 6); // colour
            TestApp.openTool(left, 7); // print screen
            TestApp.openTool(right, 8); // clock
            TestApp.openTool(left, 8);
            // Pairs are "display activity" after activities() strips the prefixes; for example,
            // "ACTIVITY display=2 activity=1" becomes "2 1".
            List<String> expected = Arrays.asList("2 1", "1 2", "2 0", "2 3", "2 3", "1 0", "1 4", "2 0", "1 0");
            TestApp.waitFor(() -> activities(desktop).size() >= expected.size());
            // Waits a little longer after nine lines arrive, so an extra line would make the list
            // longer and fail assertEquals.
            Thread.sleep(300);
            assertEquals(expected, activities(desktop));
        } finally {
            desktop.stop();
        }
    }

    private static List<String> activities(DesktopServer desktop) {
        // Keeps the ACTIVITY lines in arrival order and rewrites "ACTIVITY display=X activity=Y"
        // to "X Y".
        return desktop.received().stream().filter(l -> l.startsWith("ACTIVITY "))
                .map(l -> l.replace("ACTIVITY display=", "").replace(" activity=", " ")).collect(Collectors.toList());
    }
}
