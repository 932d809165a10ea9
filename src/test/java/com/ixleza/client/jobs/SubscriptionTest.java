/*
 * Robolectric tests for the subscription flow on a basic account. Each premium lock must open the
 * "subscription_dialog" fragment. Both plan buttons must start purchases that fail and leave the
 * account basic. An item marked as owned must be posted to the API server at launch. A desktop
 * authorization check must show the dialog over Settings, and must not show it once no activity is
 * in the foreground. Every test starts from TestApp.reset() and moves the app forward with
 * TestApp's launch, next and idle helpers. The static helpers assertOpens, tab, page and logs are
 * shared, and the servers a test starts are stopped in finally blocks.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.billing.Billing;
import com.ixleza.client.billing.IabHelper;
import com.ixleza.client.fragments.donate.ThankYouFragment;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.Helpers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.ApiServer;
import stubserver.DesktopServer;

/** Job 8 of issue 7: the locks, the purchase through Billing, restoring purchases, the desktop's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from the state TestApp.reset() sets up
        // rather than from what the previous test left behind.
        TestApp.reset();
    }

    @Test
    public void locksOfABasicAccountOpenTheSubscriptionDialog() {
        TestApp.storeUser("token-1", "7", "dana_k@example.org"); // an e-mail with "_", restored whole at start with no server
        FragmentActivity main = (FragmentActivity) TestApp.launch();
        ListView menu = (ListView) main.findViewById(R.id.menu);
        // Menu entries are chosen by list position, passed as both position and id, with no row
        // view; 4, 6, 12 and 1 are the rows named in the trailing comments.
        menu.performItemClick(null, 4, 4); // Mouse: its toggles
        // Runs the pending main-looper tasks so the chosen tool is in place before its views are
        // looked up.
        TestApp.idle(0);
        assertTapOpens(main, main.findViewById(R.id.left_click));
        menu.performItemClick(null, 6, 6); // Colour: share
        TestApp.idle(0);
        assertTapOpens(main, main.findViewById(R.id.share_color_container));
        menu.performItemClick(null, 12, 12); // Donate: go premium
        // Donate opens its own activity, and TestApp.next returns the activity that main just
        // started.
        FragmentActivity donate = (FragmentActivity) TestApp.next(main);
        View thanks = null;
        // Keeps the view of the last ThankYouFragment in the list; if there is none, thanks stays
        // null and the next lookup fails the test.
        for (Fragment page : donate.getSupportFragmentManager().getFragments()) {
            thanks = page instanceof ThankYouFragment ? page.getView() : thanks;
        }
        assertTapOpens(donate, thanks.findViewById(R.id.donate_button));

        // Main's menu is still reachable after Donate was opened, so Settings is started from main
        // as well.
        menu.performItemClick(null, 1, 1); // Settings
        FragmentActivity settings = (FragmentActivity) TestApp.next(main);
        // Tab positions 3 and 7 are the Color and Display tabs, the same positions as the names
        // table in page().
        assertTapOpens(settings, tab(settings, 3).findViewById(R.id.lock)); // Color
        assertTapOpens(settings, tab(settings, 7).findViewById(R.id.lock)); // Display
        // page() taps the tab first, so each call switches Settings to that tab before its
        // fragment's view is returned.
        View general = page(settings, 1);
        assertTapOpens(settings, general.findViewById(R.id.hide_text_lock));
        assertTapOpens(settings, general.findViewById(R.id.detection_lock));
        AbsListView themes = (AbsListView) page(settings, 3).findViewById(R.id.themes_grid);
        // Item 1 of the themes grid and of the display list must be locked for a basic account, so
        // tapping it opens the dialog.
        assertOpens(settings, () -> themes.performItemClick(null, 1, 1));
        ListView displays = (ListView) page(settings, 7).findViewById(R.id.display_list);
        assertOpens(settings, () -> displays.performItemClick(null, 1, 1));
    }

    /** Both plans start a purchase, which the billing stand-in answers unpaid. */
    @Test
    public void plansStartAPurchaseAndTheAccountStaysBasic() {
        // The server is stopped in the finally block even when an assertion fails.
        ApiServer api = TestApp.startApi();
        try {
            // addUser returns the token that is stored for user id "1", so later calls made to the
            // server carry a known account.
            TestApp.storeUser(api.addUser("user@example.com", "password1"), "1", "user@example.com");
            Activity main = TestApp.launch();
            ((ListView) main.findViewById(R.id.menu)).performItemClick(null, 1, 1);
            FragmentActivity settings = (FragmentActivity) TestApp.next(main);
            View lock = page(settings, 1).findViewById(R.id.hide_text_lock);
            lock.performClick();
            TestApp.idle(0);
            // The cast and getView fail the test if tapping the lock did not add the dialog.
            View dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("subscription_dialog")).getView();
            dialog.findViewById(R.id.btnSubscribe_DS).performClick(); // Monthly plan
            dialog.findViewById(R.id.btnLater_DS).performClick(); // Annual plan
            // Gives both purchase attempts time to report before the log is checked.
            TestApp.idle(100);
            // Each plan must log exactly one "Error purchasing" line under the "Billing" tag, so
            // two taps give two lines.
            assertEquals(2, logs("Billing", "Error purchasing").size());
            assertEquals("basic", Authorization.getInstance(main).getCurrentUser().getSubscriptionType());
            assertTrue(Helpers.showCommercialLock(main));
            assertEquals(View.VISIBLE, lock.getVisibility());
            // No subscription reached the server, which matches the unchanged "basic" type and the
            // lock that is still shown.
            assertTrue(api.subscriptions.isEmpty());
        } finally {
            api.stop();
        }
    }

    /** An item the store lists as owned (marked by this test) is sent to the server at start. */
    @Test
    public void anOwnedSubscriptionIsRestoredAtStart() {
        ApiServer api = TestApp.startApi();
        // Marked before launch, because the restore runs at start; it is cleared in finally so
        // later tests see no owned item.
        IabHelper.markOwnedForTest(Billing.ANNUAL_SUBSCRIPTION_KEY);
        try {
            String token = api.addUser("user@example.com", "password1");
            TestApp.storeUser(token, "1", "user@example.com");
            TestApp.launch();
            // Polls until the server has recorded one subscription, because the restore runs
            // asynchronously after launch.
            TestApp.waitFor(() -> api.subscriptions.size() == 1);
            Map<String, Object> subscription = api.subscriptions.get(0);
            assertEquals(token, subscription.get("token"));
            assertEquals("Google", subscription.get("provider"));
            // The receipt is a nested map, and its product_id must be the annual key that was
            // marked as owned.
            assertEquals(Billing.ANNUAL_SUBSCRIPTION_KEY, ((Map<?, ?>) subscription.get("receipt")).get("product_id"));
            assertTrue(Billing.getInstance().getItem(Billing.ANNUAL_SUBSCRIPTION_KEY).isPurchased());
        } finally {
            IabHelper.clearOwnedForTest();
            api.stop();
        }
    }

    /**
     * The desktop's authorization check makes a basic account's app broadcast "show subscription":
     * the dialog shows over Settings, which covers the main screen; in the background it is dropped.
     */
    @Test
    public void desktopAuthorizationCheckShowsTheDialogOverSettings() throws Exception {
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            TestApp.storeUser("token-1", "7", "user@example.com");
            FragmentActivity main = (FragmentActivity) TestApp.launch();
            // Connecting ends with Settings in front of main, and it is that Settings activity the
            // dialog must appear on.
            FragmentActivity settings = (FragmentActivity) TestApp.connect(main, desktop, null);
            // Leaves main paused, with its state saved, and stopped, so the dialog can only be
            // shown correctly through Settings.
            TestApp.controller(main).pause().saveInstanceState(new Bundle()).stop(); // as the system does under Settings
            desktop.sendAuthCheck();
            // await returns the matching received line, or null after 5000 ms; flag=1 and token-1
            // show that the stored token was sent.
            assertNotNull(desktop.await("AUTHORIZATION flag=1 token=token-1", 5000));
            TestApp.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("subscription_dialog") != null);

            // With Settings destroyed and main still stopped, no activity is in the foreground for
            // the second check.
            TestApp.controller(settings).pause().stop().destroy(); // Settings closed, the app in the background
            desktop.sendAuthCheck();
            assertNotNull(desktop.await("AUTHORIZATION flag=1 token=token-1", 5000));
            TestApp.idle(100);
            // The broadcast must be dropped rather than queued onto main, which is stopped.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("subscription_dialog"));
        } finally {
            desktop.stop();
        }
    }

    /**
     * Opens the dialog by clicking the lock view itself; assertOpens does the checking.
     */
    static void assertTapOpens(FragmentActivity activity, View lock) {
        assertOpens(activity, lock::performClick);
    }

    /** The tap opens the subscription dialog; its close button closes it again. */
    static void assertOpens(FragmentActivity activity, Runnable tap) {
        tap.run();
        TestApp.idle(0);
        // The dialog is found by the tag "subscription_dialog", the same tag that every test here
        // relies on.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("subscription_dialog");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.close_button).performClick();
        TestApp.idle(0);
        // Closing the dialog also ensures the next assertOpens in the same test starts with no
        // dialog showing.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("subscription_dialog"));
    }

    static View tab(Activity settings, int index) {
        // The index is the child position in the Settings tab widget; the tab host comes from
        // AccountTest.tabs.
        return AccountTest.tabs(settings).getTabWidget().getChildTabViewAt(index);
    }

    /** Taps the settings tab and returns its page. */
    static View page(FragmentActivity settings, int index) {
        tab(settings, index).performClick();
        TestApp.idle(0);
        // Only positions 1, 3 and 7 have names. For the others, the empty prefix matches the first
        // settings fragment found, and any index above 7 throws ArrayIndexOutOfBoundsException.
        String name = new String[]{"", "GeneralFragment", "", "ColorFragment", "", "", "", "DisplayFragment"}[index];
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            // A prefix match also accepts subclasses whose names extend the base name, such as
            // "GeneralFragment_"; null entries in the list are skipped.
            if (fragment != null && fragment.getClass().getName().startsWith("com.ixleza.client.fragments.settings." + name)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + name);
    }

    static List<String> logs(String tag, String start) {
        // Returns, in order, the messages under one tag that begin with the given text; for
        // example, "Billing" and "Error purchasing" count the failed purchases.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(start)).collect(Collectors.toList());
    }
}
