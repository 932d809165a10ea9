/*
 * Drives the main activity through TestApp. Each test starts from reset preferences with a stored
 * user, and prefs reads and seeds the same preferences the app uses. Most tests work on the panel
 * tagged screen1 and inspect what a tap produced. content gives the class of the panel's current
 * fragment; opened checks a started activity, the tutorial, a panel dialog and finally that
 * content, in turn. restart recreates the activity to test what persists. Several tests set
 * show_help_dialog to false first, so no tutorial opens at launch.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.billing.Billing;
import com.ixleza.client.billing.IabHelper;
import com.ixleza.client.fragments.MainFragment;
import com.ixleza.client.fragments.WelcomeFragment;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DesktopServer;

/** The main screen: panels, the tools menu, hand side, welcome, About and Donate, tutorial, Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Bound to the application context in setUp, so it reads and writes the same stored values the
     * activities do.
     */
    private PreferencesUtils prefs;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.storeUser("token-1", "7", "user@example.com");
        prefs = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String content(MainFragment panel) {
        // The panel keeps its shown tool under the tag currentFragment in its child manager, so
        // the simple class name tells which tool is shown.
        return panel.getChildFragmentManager().findFragmentByTag("currentFragment").getClass().getSimpleName();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void displayLayoutRecreatesTheMainScreenWithThatManyPanels() {
        // Marked owned for the whole test and cleared in finally, so later tests start without it.
        IabHelper.markOwnedForTest(Billing.MONTHLY_SUBSCRIPTION_KEY);
        try {
            Activity main = TestApp.launch();
            FragmentActivity settings = TestApp.settingsTab(main, 7);
            ListView layouts = (ListView) settings.findViewById(R.id.display_list);
            // Eight layouts are listed; the last one, at index 7, stores display as 4.
            assertEquals(8, layouts.getCount());
            layouts.performItemClick(layouts.getAdapter().getView(7, null, layouts), 7, 7);
            assertEquals("4", prefs.getString("display", ""));
            settings.findViewById(R.id.settings_close_button).performClick();
            // Resuming after Settings closes recreates the main screen with four panels, screen1
            // to screen4.
            main = TestApp.resume(main);
            for (int n = 1; n <= 4; n++) {
                assertNotNull(TestApp.panel(main, "screen" + n).getView());
            }
            // Tools 8 and 9 go to panels 2 and 4 only, while screen1 keeps its welcome page, so
            // each panel holds its own content.
            TestApp.tool(TestApp.panel(main, "screen2"), 8);
            TestApp.tool(TestApp.panel(main, "screen4"), 9);
            assertEquals("WelcomeFragment", content(TestApp.panel(main, "screen1")));
            assertEquals("ClockFragment", content(TestApp.panel(main, "screen2")));
            assertEquals("CalendarFragment", content(TestApp.panel(main, "screen4")));
        } finally {
            IabHelper.clearOwnedForTest();
        }
    }

    /** What the last tap opened: a started screen (with its tab), the tutorial, a panel dialog or the panel's tool. */
    private static String opened(MainFragment panel) {
        TestApp.idle(0);
        // getNextStartedActivity consumes the intent, so a later call does not see the same start
        // again.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            // The tab extra defaults to -1. A start with no tab therefore reads as
            // .SettingsActivity_-1, and the start on tab 8 reads as .SettingsActivity_8.
            return started.getComponent().getShortClassName() + started.getIntExtra("tab", -1);
        }
        Fragment tutorial = panel.getActivity().getSupportFragmentManager().findFragmentByTag("tutorial_dialog");
        if (tutorial != null) {
            ((DialogFragment) tutorial).dismiss();
            return "tutorial";
        }
        Fragment dialog = panel.getChildFragmentManager().findFragmentByTag("dialog");
        if (dialog != null) {
            // The dialog is closed so that the next tap reaches the panel; its name is read from
            // the fragment found before.
            panel.dismissDialogs();
            return dialog.getClass().getSimpleName();
        }
        return content(panel);
    }

    @Test
    public void sideListAndToolsGridOpenEachToolInTheirPanel() {
        prefs.savePreferences("show_help_dialog", false);
        MainFragment panel = TestApp.panel(TestApp.launch(), "screen1");
        // Entry n-1 is what tool position n opens: position 11 gives the tutorial, 12 gives Donate
        // without a tab, and 13 gives Settings on tab 8.
        String[] tools = {".SettingsActivity_-1", "ProgramsDialog_", "KeyboardFragment", "MouseFragment",
                "NumBlockFragment_", "ColorFragment", "PrintScreenFragment", "ClockFragment", "CalendarFragment",
                "WorkSpaceFragment_", "tutorial", ".DonateActivity_-1", ".SettingsActivity_8"};
        for (int position = 1; position <= 13; position++) {
            TestApp.tool(panel, position);
            assertEquals(tools[position - 1], opened(panel));
        }
        // The same thirteen tools are reached through the grid menu, which is opened again before
        // each tap because opened closes any panel dialog.
        for (int position = 1; position <= 13; position++) {
            panel.getView().findViewById(R.id.menuDialog).performClick();
            TestApp.idle(0);
            GridView grid = (GridView) panel.getView().findViewById(R.id.menuGrid);
            // The grid child at index position is the tool with that position, matching the side
            // list's numbering.
            grid.performItemClick(grid.getChildAt(position), position, position);
            assertEquals(tools[position - 1], opened(panel));
        }
    }

    private static boolean rule(MainFragment panel, int id, int verb) {
        // getRules holds one entry per verb, zero when that rule is unset, so a nonzero entry
        // means the view is aligned that way.
        return ((RelativeLayout.LayoutParams) panel.getView().findViewById(id).getLayoutParams()).getRules()[verb] != 0;
    }

    private static Activity restart(Activity main) {
        TestApp.idle(1000);
        // The old activity is paused, stopped and destroyed before a new one is launched, so the
        // new one must rebuild its state from what was stored.
        TestApp.controller(main).pause().stop().destroy();
        return TestApp.launch();
    }

    @Test
    public void handSideAndCollapsedSideListAreRememberedAfterRestart() {
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            Activity main = TestApp.launch();
            MainFragment panel = TestApp.panel(main, "screen1");
            // Tool 0 flips the hand side: the side list moves to the right and the header button
            // to the left.
            TestApp.tool(panel, 0);
            assertTrue(rule(panel, R.id.sidelist_container, RelativeLayout.ALIGN_PARENT_RIGHT));
            assertTrue(rule(panel, R.id.header_button, RelativeLayout.ALIGN_PARENT_LEFT));
            // The Settings screen opened by connect is finished at once to return to the panel.
            TestApp.connect(main, desktop, null).finish();
            // menu_handler toggles the side list; this first tap makes it visible.
            panel.getView().findViewById(R.id.menu_handler).performClick();
            assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.sidelist).getVisibility());

            panel = TestApp.panel(main = restart(main), "screen1");
            assertTrue(rule(panel, R.id.sidelist_container, RelativeLayout.ALIGN_PARENT_RIGHT));
            assertTrue(rule(panel, R.id.header_button, RelativeLayout.ALIGN_PARENT_LEFT));
            assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.sidelist).getVisibility());
            // Collapsing the list here must also survive the next restart.
            panel.getView().findViewById(R.id.menu_handler).performClick();

            panel = TestApp.panel(restart(main), "screen1");
            assertEquals(View.INVISIBLE, panel.getView().findViewById(R.id.sidelist).getVisibility());
        } finally {
            desktop.stop();
        }
    }

    @Test
    public void welcomePageAboutDialogAndDonateScreen() {
        prefs.savePreferences("show_help_dialog", false);
        FragmentActivity main = (FragmentActivity) TestApp.launch();
        MainFragment panel = TestApp.panel(main, "screen1");
        assertTrue(panel.getChildFragmentManager().findFragmentByTag("currentFragment") instanceof WelcomeFragment);
        // The welcome page shows the app's title in the header.
        assertEquals("Workplace Remote", ((TextView) panel.getView().findViewById(R.id.header_title)).getText().toString());
        int[] buttons = {R.id.thank_button, R.id.support_button};
        // tabs[i] is the Donate tab that About's buttons[i] opens: the thank button opens tab 2
        // and the support button opens tab 0.
        int[] tabs = {2, 0};
        for (int i = 0; i < 2; i++) {
            // The header icon opens the About dialog, once on each pass.
            panel.getView().findViewById(R.id.header_icon).performClick();
            TestApp.idle(0);
            Dialog about = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("about_dialog")).getDialog();
            about.findViewById(buttons[i]).performClick();
            Activity donate = TestApp.next(main);
            TabHost donateTabs = (TabHost) donate.findViewById(android.R.id.tabhost);
            assertEquals(tabs[i], donateTabs.getCurrentTab());
            // The tab host and the pager start on the same tab, and tapping tab 1 moves the pager
            // with it.
            assertEquals(tabs[i], ((ViewPager) donate.findViewById(R.id.pager_donate)).getCurrentItem());
            donateTabs.getTabWidget().getChildTabViewAt(1).performClick();
            assertEquals(1, ((ViewPager) donate.findViewById(R.id.pager_donate)).getCurrentItem());
            donate.findViewById(R.id.donate_close_button).performClick();
            // The close button finishes the Donate screen, so the next pass starts again from the
            // main screen.
            assertTrue(donate.isFinishing());
        }
    }

    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The finger goes from 90% of the width to 10% in eight moves of 10% each, 10 ms apart,
        // and lifts at 90 ms: a fast leftward fling over 80% of the width.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
        // A second of idle time lets the pager's animation run its course.
        TestApp.idle(1000);
        // Frames of a shown window finish the pager's scroll; Robolectric draws none.
        pager.computeScroll();
        pager.computeScroll();
    }

    @Test
    public void tutorialOnFirstStartSwipesRemembersItsPageAndLockedSlidesOfferTheSubscription() {
        FragmentActivity main = (FragmentActivity) TestApp.launch();
        // show_help_dialog is left unset here, so the tutorial opens by itself on first start.
        DialogFragment tutorial = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tutorial_dialog");
        TestApp.idle(100);
        ViewPager pager = (ViewPager) tutorial.getDialog().findViewById(R.id.pager);
        View lock = tutorial.getDialog().findViewById(R.id.lock);
        for (int page = 1; page <= 6; page++) {
            swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
            // Only page 6 shows the lock.
            assertEquals(page == 6 ? View.VISIBLE : View.GONE, lock.getVisibility());
        }
        // The last page reached is stored under help_dialog_index.
        assertEquals(6, prefs.getInt("help_dialog_index", 0));
        // Tapping the lock offers the subscription dialog.
        lock.performClick();
        TestApp.idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("subscription_dialog") instanceof SubscriptionDialog);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("subscription_dialog")).dismiss();
        tutorial.getDialog().findViewById(R.id.close).performClick();
        TestApp.idle(0);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tutorial_dialog"));

        // Tool 11 opens the tutorial again, and it starts at the stored page 6 instead of the
        // first page.
        TestApp.tool(TestApp.panel(main, "screen1"), 11);
        TestApp.idle(100);
        tutorial = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tutorial_dialog");
        assertEquals(6, ((ViewPager) tutorial.getDialog().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void backClosesThePanelDialogThenLeavesEditModeThenAsksToClose() {
        prefs.savePreferences("show_help_dialog", false);
        Activity main = TestApp.launch();
        MainFragment panel = TestApp.panel(main, "screen1");
        // menuDialog opens the panel dialog, and the first Back closes only that dialog.
        panel.getView().findViewById(R.id.menuDialog).performClick();
        TestApp.idle(0);
        main.onBackPressed();
        TestApp.idle(0);
        assertNull(panel.getChildFragmentManager().findFragmentByTag("dialog"));

        // Tool 10 shows the workspace grid.
        TestApp.tool(panel, 10);
        TestApp.idle(1000);
        View grid = panel.contentLayout.findViewById(R.id.dynamic_grid);
        long t = SystemClock.uptimeMillis();
        // A down held over a second of idle time, then an up timed 1000 ms later at the same
        // point, forms a long press that enters edit mode.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        TestApp.idle(1000);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(panel.isEditMode);
        // Back first leaves edit mode without asking anything, so no dialog has been shown yet.
        main.onBackPressed();
        assertFalse(panel.isEditMode);
        assertNull(ShadowDialog.getLatestDialog());

        // With nothing left to close, Back asks whether to close the app: No keeps the activity
        // running, and Yes finishes it.
        main.onBackPressed();
        Dialog close = ShadowDialog.getLatestDialog();
        close.findViewById(R.id.no).performClick();
        assertFalse(close.isShowing() || main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(main.isFinishing());
    }
}
