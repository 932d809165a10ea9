/*
 * Robolectric tests for the Settings tabs and for the General, Theme, Check colour, Sound and
 * Mouse pages. Each test drives views and then checks values saved through the shared
 * PreferencesUtils, the views' states, or the shadow sound pool. setUp clears TestApp, stores a
 * signed-in user and turns off "show_help_dialog" before any activity starts. tab() asserts that
 * the TabHost and the ViewPager agree before returning the index. sounds() marks chosen sounds as
 * loaded on the shadow pool, and drag() sends a down, move and up gesture across a SeekBar at
 * fractions of its width.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.billing.Billing;
import com.ixleza.client.billing.IabHelper;
import com.ixleza.client.fragments.MainFragment;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.SoundPoolHelper;
import com.ixleza.client.utils.ThemeUtils;
import com.ixleza.client.views.KeyboardView;
import com.ixleza.client.views.dialogs.SubscriptionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings: its tabs, and the General, Theme, Check colour, Sound and Mouse pages (Display: MainScreenTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Shared by every test. It is set in setUp from the application context, so a value a test
     * saves is visible to the activities it launches.
     */
    private PreferencesUtils prefs;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.storeUser("token-1", "7", "user@example.com");
        prefs = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        // This is saved before any test launches an activity, so every page opens with this
        // setting already in place.
        prefs.savePreferences("show_help_dialog", false);
    }

    /** The sound pool, with these sounds loaded (the platform reports loads later). */
    private static ShadowSoundPool sounds(int... loaded) {
        ShadowSoundPool pool = shadowOf(SoundPoolHelper.getInstance(1, RuntimeEnvironment.getApplication()));
        for (int sound : loaded) {
            // Each listed sound is reported as loaded successfully.
            pool.notifyResourceLoaded(sound, true);
        }
        return pool;
    }

    /**
     * Every tab check also proves that the tab strip and the pager point at the same page; a
     * mismatch fails here with both indices.
     */
    private static int tab(Activity settings) {
        assertEquals(((TabHost) settings.findViewById(android.R.id.tabhost)).getCurrentTab(),
                ((ViewPager) settings.findViewById(R.id.pager)).getCurrentItem());
        return ((ViewPager) settings.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void tabsSwitchWithTheFlipSoundAndReopenOnTheAskedTab() {
        // The flip sound is set before launch, so the Settings screen starts with thin_paper
        // chosen.
        prefs.savePreferences("flip_sounds", "thin_paper");
        Activity main = TestApp.launch();
        ShadowSoundPool pool = sounds(R.raw.thin_paper);
        TestApp.tool(TestApp.panel(main, "screen1"), 13);
        Activity settings = TestApp.next(main);
        // Opened from tool 13 of the screen1 panel, Settings starts on tab 8.
        assertEquals(8, tab(settings));
        // Opening Settings plays no flip sound; only the tab switch below does.
        assertFalse(pool.wasResourcePlayed(R.raw.thin_paper));
        ((TabHost) settings.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(1, tab(settings));
        assertTrue(pool.wasResourcePlayed(R.raw.thin_paper));
        settings.findViewById(R.id.settings_close_button).performClick();
        assertTrue(settings.isFinishing());
        // Settings reopened through settingsTab(main, 1) lands on tab 1 again.
        assertEquals(1, tab(TestApp.settingsTab(main, 1)));
    }

    @Test
    public void generalPageLocksOrientationPicksTheOsAndKeepsTheScreenOn() {
        Activity main = TestApp.launch();
        FragmentActivity settings = TestApp.settingsTab(main, 1);
        settings.findViewById(R.id.orientation_landscape).performClick();
        settings.findViewById(R.id.os_mac).performClick();
        settings.findViewById(R.id.wake_lock_checkbox).performClick();
        // The os_lock preference reads 1 after the Mac option is clicked, and 0 is its fallback,
        // so a missing key fails.
        assertEquals(1, prefs.getInt("os_lock", 0));
        settings.findViewById(R.id.settings_close_button).performClick();
        main = TestApp.resume(main);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // The flag is clear after the wake-lock click, and the checkbox reads unchecked on
        // reopening, so that click turned the option off.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The long press that unlocks program detection is timed by the wall clock: start unlocked.
        prefs.savePreferences("auto_program_detection_on", true);
        settings = TestApp.settingsTab(main, 1);
        assertTrue(((CompoundButton) settings.findViewById(R.id.orientation_landscape)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.wake_lock_checkbox)).isChecked());
        // With detection already unlocked, the hide checkbox stays GONE. Tapping the lock text
        // shows the SubscriptionDialog once queued work has run.
        assertEquals(View.GONE, settings.findViewById(R.id.hide_checkbox).getVisibility());
        settings.findViewById(R.id.hide_text_lock).performClick();
        TestApp.idle(0);
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("subscription_dialog") instanceof SubscriptionDialog);
        assertEquals("Automatic program detection (Beta)", ((TextView) settings.findViewById(R.id.program_detection)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.detection_lock).getVisibility());
    }

    @Test
    public void themePageBringsTheAppBackInTheChosenTheme() {
        // An annual subscription is marked as owned for this test and cleared in the finally
        // block, so later tests do not inherit it.
        IabHelper.markOwnedForTest(Billing.ANNUAL_SUBSCRIPTION_KEY);
        try {
            Activity main = TestApp.launch();
            Activity settings = TestApp.settingsTab(main, 3);
            GridView themes = (GridView) settings.findViewById(R.id.themes_grid);
            // Both the light and the dark theme lists hold 6 entries; the grid count is checked
            // again after the light switch.
            assertEquals(6, themes.getCount());
            settings.findViewById(R.id.light_button).performClick();
            assertEquals(6, themes.getCount());
            assertEquals("LIGHT_WHITE", themes.getItemAtPosition(0).toString());
            settings.findViewById(R.id.dark_button).performClick();
            assertEquals("DARK_RED", themes.getItemAtPosition(5).toString());
            // The pick is position 5, DARK_RED, and the assertions after the resumes check that
            // the choice lasts.
            themes.performItemClick(themes.getChildAt(5), 5, 5);
            settings = TestApp.resume(settings);
            assertEquals("Red", ((TextView) settings.findViewById(R.id.text_color)).getText().toString());
            settings.findViewById(R.id.settings_close_button).performClick();
            main = TestApp.resume(main);
            // The main screen resolves windowBackground to bg_d_red, so the chosen theme reaches
            // other activities after they resume.
            assertEquals(R.color.bg_d_red, ThemeUtils.resolveAttr(android.R.attr.windowBackground, main));
        } finally {
            IabHelper.clearOwnedForTest();
        }
    }

    @Test
    public void checkColourPageStoresTheFormatAndDecimalPlaces() {
        Activity main = TestApp.launch();
        Activity settings = TestApp.settingsTab(main, 4);
        ((TextView) settings.findViewById(R.id.decimal_places)).setText("4");
        ViewGroup row = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.container)).getChildAt(3);
        row.performClick();
        assertEquals(4, prefs.getInt("decimal_places", 2));
        String name = ((TextView) row.findViewById(R.id.text)).getText().toString();
        // The saved _color_format string holds a "name" field equal to the clicked row's label.
        assertTrue(prefs.getString("_color_format", "").contains("\"name\":\"" + name + "\""));
        assertTrue(((CompoundButton) row.findViewById(R.id.radioButton)).isChecked());

        // the last format (CGColor) is checked alone when the page opens again
        ViewGroup formats = (ViewGroup) settings.findViewById(R.id.container);
        // Clicking the last row must uncheck the earlier pick at index 3. The reopened page is
        // then checked for exactly one checked row.
        formats.getChildAt(formats.getChildCount() - 1).performClick();
        settings.findViewById(R.id.settings_close_button).performClick();
        formats = (ViewGroup) TestApp.settingsTab(main, 4).findViewById(R.id.container);
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < formats.getChildCount(); i++) {
            if (((CompoundButton) formats.getChildAt(i).findViewById(R.id.radioButton)).isChecked()) {
                checked.add(((TextView) formats.getChildAt(i).findViewById(R.id.text)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("CGColor RGB"), checked);
    }

    @Test
    public void soundPagePreviewsTheSoundsThatKeysAndPagesThenPlay() {
        Activity main = TestApp.launch();
        ShadowSoundPool pool = sounds(R.raw.ding, R.raw.thick_paper);
        Activity settings = TestApp.settingsTab(main, 5);
        ViewGroup clicks = (ViewGroup) settings.findViewById(R.id.clickSoundsContainer);
        // Clicking the label of click-sound child 13 previews ding, one of the two sounds reported
        // as loaded above.
        clicks.getChildAt(13).findViewById(R.id.tvSoundLabel).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.ding));
        settings.findViewById(R.id.btnSoundForFlip).performClick();
        ViewGroup flips = (ViewGroup) settings.findViewById(R.id.flipSoundsContainer);
        // Flip child 3's radio button previews thick_paper and saves it.
        flips.getChildAt(3).findViewById(R.id.rbSound).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.thick_paper));
        assertEquals("ding", prefs.getString("keyboard_sound", ""));
        assertEquals("thick_paper", prefs.getString("flip_sounds", ""));
        // back from another screen, the page shows the sounds just picked, checked alone
        settings = TestApp.resume(settings);
        assertEquals("Ding", ((TextView) settings.findViewById(R.id.tvClickSound)).getText().toString());
        assertEquals("Thick paper", ((TextView) settings.findViewById(R.id.tvFlipSound)).getText().toString());
        assertFalse(((CompoundButton) clicks.getChildAt(2).findViewById(R.id.rbSound)).isChecked());
        assertFalse(((CompoundButton) flips.getChildAt(0).findViewById(R.id.rbSound)).isChecked());
        settings.findViewById(R.id.settings_close_button).performClick();

        // Plays recorded so far are cleared, so the two checks below count only the key press and
        // the page flip.
        pool.clearPlayed();
        MainFragment panel = TestApp.panel(main, "screen1");
        TestApp.tool(panel, 3);
        View key = ((KeyboardView) panel.getView().findViewById(R.id.keyboard)).getButtonView("B27");
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (1, 1) make a tap on key B27.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(pool.wasResourcePlayed(R.raw.ding));
        // Reopening Settings plays the flip sound picked earlier, thick_paper.
        TestApp.settingsTab(main, 1);
        assertTrue(pool.wasResourcePlayed(R.raw.thick_paper));
    }

    /**
     * The gesture runs at half the bar's height, at x positions that are fractions of its width.
     * It therefore needs a laid-out bar, since with a width of 0 every event lands at x = 0.
     */
    private static void drag(SeekBar bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
    }

    @Test
    public void mousePageStoresSensitivityAccelerationAndGestures() {
        Activity settings = TestApp.settingsTab(TestApp.launch(), 6);
        drag((SeekBar) settings.findViewById(R.id.sensitivity), 0.5f, 1f);
        drag((SeekBar) settings.findViewById(R.id.acceleration), 0.5f, 0f);
        settings.findViewById(R.id.two_fingers_toggle).performClick();
        // A drag to the right end stores 20. A drag to the left end stores acceleration as 1, not
        // 0.
        assertEquals(20, prefs.getInt("sensitivity", 10));
        assertEquals(1, prefs.getInt("acceleration", 10));
        // The fallback is true, so the saved false is really written and not simply missing.
        assertFalse(prefs.getBoolean("two_finger", true));
    }
}
