/*
 * Checks that losing the desktop shows the no-connect view and that the stay-connected box decides
 * whether the app links again. One test drives both halves in order against a desktop server that
 * it stops and restarts on the same port. Each restart reassigns the variable, so the finally
 * block stops whichever instance is running at the end.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.utils.RemoteControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DesktopServer;

/** Job 2: the status follows the desktop, and stay-connected links again when it is back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusTest {

    @Before
    public void setUp() {
        // Each test starts from cleared app state with a signed-in user already stored, so no
        // login screen stands in the way.
        TestApp.reset();
        TestApp.storeUser("token-1", "7", "user@example.com");
    }

    @Test
    public void lossShowsAndStayConnectedReconnects() throws Exception {
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            Activity main = TestApp.launch();
            Activity settings = TestApp.connect(main, desktop, null);
            RemoteControl remote = RemoteControl.getInstance(main);
            View noConnect = main.findViewById(R.id.no_connect);

            // stay-connected off: the loss shows and nothing links again
            ((CheckBox) settings.findViewById(R.id.stay_connected)).performClick();
            // The old server is stopped inside restart, so only the returned one needs stopping
            // later.
            desktop = restart(desktop);
            TestApp.waitFor(() -> noConnect.getVisibility() == View.VISIBLE);
            // Seven seconds of idle time give any reconnect attempt room to happen; with the box
            // off, none may link.
            TestApp.idle(7000);
            assertFalse(remote.isConnected());

            // stay-connected on: linked again once the desktop is back
            ((CheckBox) settings.findViewById(R.id.stay_connected)).performClick();
            ListView hosts = (ListView) settings.findViewById(R.id.hosts_list);
            // Tapping the first host row links again by hand, since the earlier loss left the app
            // disconnected.
            hosts.performItemClick(hosts.getAdapter().getView(0, null, hosts), 0, 0);
            TestApp.waitFor(() -> noConnect.getVisibility() == View.GONE);
            desktop = restart(desktop);
            TestApp.waitFor(() -> noConnect.getVisibility() == View.VISIBLE);
            // Visible then gone: the restart is first seen as a loss, then stay-connected brings
            // the link back.
            TestApp.waitFor(() -> noConnect.getVisibility() == View.GONE);
            // A zero wait relies on CLIENT_INFO having already reached the restarted server once
            // the view is gone.
            assertNotNull(desktop.await("CLIENT_INFO", 0));
        } finally {
            desktop.stop();
        }
    }

    /** The desktop goes away and comes back on the same port. */
    private static DesktopServer restart(DesktopServer desktop) throws Exception {
        desktop.stop();
        // The short pause gives the stopped server time to let go of its port before the new one
        // binds it.
        Thread.sleep(200);
        DesktopServer back = new DesktopServer(desktop.tcpPort, 0, "windows", null);
        back.start();
        return back;
    }
}
