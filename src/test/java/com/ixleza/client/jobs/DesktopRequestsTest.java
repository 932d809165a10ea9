/*
 * Sends each kind of request a desktop can make to a connected app, and checks both the reply
 * lines the desktop records and the dialogs Settings shows. The requests go in a fixed order
 * because later steps depend on earlier state. The token is cleared only after the signed-in
 * replies are checked, and the stop request comes last since it ends the link.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.RemoteControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DesktopServer;

/**
 * Job 8: the desktop's authorization check, try, offline and stop requests, answered while
 * Settings is still open over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopRequestsTest {

    @Before
    public void setUp() {
        // The user is stored inside the test, so the test controls which token the first replies
        // carry.
        TestApp.reset();
    }

    @Test
    public void desktopRequestsAreAnsweredAndShown() throws Exception {
        TestApp.storeUser("token-1", "7", "user@example.com");
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            FragmentActivity main = (FragmentActivity) TestApp.launch();
            FragmentActivity settings = (FragmentActivity) TestApp.connect(main, desktop, null);

            desktop.sendAuthCheck();
            // With a stored token, the reply carries flag 1 and that same token.
            assertEquals("AUTHORIZATION flag=1 token=token-1", desktop.await("AUTHORIZATION", 5000));
            // A basic account is offered the subscription over Settings; closed, it comes again on a try.
            TestApp.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("subscription_dialog") != null);
            ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("subscription_dialog")).getView().findViewById(R.id.close_button).performClick();
            // The idle lets the dialog's dismissal finish, so the check after the try request sees
            // a newly shown dialog.
            TestApp.idle(0);

            // The try request brings the subscription dialog back although it was just closed.
            desktop.sendAuthTry();
            TestApp.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("subscription_dialog") != null);

            desktop.sendOffline();
            // The basic account is reported with an empty end field and the name shown as the
            // placeholder text.
            assertEquals("AUTHORIZATION_DATA subscription=basic end= email=user@example.com name=(No name specified)",
                    desktop.await("AUTHORIZATION_DATA", 5000));

            // Cleared here, after the signed-in replies, so the next check sees the signed-out
            // answer.
            Authorization.getInstance(main).setToken(""); // signed out: the app holds no token
            desktop.sendAuthCheck();
            // With an empty token, the flag drops to 0 and the token field is empty.
            assertEquals("AUTHORIZATION flag=0 token=", desktop.await("AUTHORIZATION", 5000));

            desktop.sendAuthStop();
            TestApp.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("authorization_stop_dialog") != null);
            // Besides showing its dialog, the app answers the stop request by telling the desktop
            // it disconnected.
            assertNotNull(desktop.await("DISCONNECTED", 5000));
            // Four seconds of idle time leave room for any reconnect before the link is checked.
            TestApp.idle(4000);
            assertFalse(RemoteControl.getInstance(main).isConnected());
            // Exactly one CONNECTED line shows that the app never linked again after the stop.
            assertEquals(1, desktop.received().stream().filter(l -> l.startsWith("CONNECTED")).count());
        } finally {
            desktop.stop();
        }
    }
}
