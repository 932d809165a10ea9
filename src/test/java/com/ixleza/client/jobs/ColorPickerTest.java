/*
 * Robolectric tests for the colour tool on the main screen, with colours arriving from a desktop
 * server that TestApp links. The premium product is marked owned for each test and cleared
 * afterwards. The test user is stored, the desktop is connected and the Check colour settings page
 * is opened on tab 4 to choose a share format. The desktop then sends an RGB colour, and the tests
 * read the converted text fields and gradient cells. They then tap share and wait for the desktop
 * to log the STRING message in the chosen format. pick, text and cell are small lookups over the
 * settings page and the main screen's views.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.billing.IabHelper;
import com.ixleza.client.fragments.settings.CheckColorFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import stubserver.DesktopServer;

/** Job 7: the desktop's colour in every model, a gradient cell pinned, and shared in the chosen format. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

    @Before
    public void setUp() {
        // Starts each test from a reset app, so stored users and connections from an earlier test
        // do not carry over.
        TestApp.reset();
    }

    @After
    public void tearDown() {
        // Clears the product marked owned in the test, so later tests see an account that owns
        // nothing.
        IabHelper.clearOwnedForTest();
    }

    @Test
    public void desktopColourIsShownPinnedAndSharedInTheChosenFormat() throws Exception {
        // Marks the premium product owned before launch, so the colour tool and share formats can
        // be used without billing.
        IabHelper.markOwnedForTest("premium_account_monthly_02");
        TestApp.storeUser("token-1", "7", "user@example.com");
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            Activity main = TestApp.launch();
            FragmentActivity settings = (FragmentActivity) TestApp.connect(main, desktop, null);
            ((TabHost) settings.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
            TestApp.idle(0);
            View page = null;
            // Scans every fragment for the Check colour page; if several matched, the last one
            // would win.
            for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CheckColorFragment) {
                    page = fragment.getView();
                }
            }
            ViewGroup formats = (ViewGroup) page.findViewById(R.id.container);
            // Clicks every row whose label is exactly "OpenGL RGB", which selects that share
            // format.
            for (int i = 0; i < formats.getChildCount(); i++) {
                View row = formats.getChildAt(i);
                if (((TextView) row.findViewById(R.id.text)).getText().toString().equals("OpenGL RGB")) {
                    row.performClick();
                }
            }
            ((EditText) page.findViewById(R.id.decimal_places)).setText("3");

            // Opens tool 6 on the main screen's first panel, the one that shows the colour fields.
            TestApp.openTool(main.findViewById(R.id.screen1), 6);
            desktop.sendColor(51, 102, 153);
            // Waits for the hex field because the colour arrives from the desktop on another
            // thread. For 51, 102, 153 the bytes are 0x33, 0x66, 0x99, giving #336699.
            TestApp.waitFor(() -> text(main, R.id.color_hex).equals("HEX #336699"));
            assertEquals("RGB 51, 102, 153", text(main, R.id.color_rgb));
            // HSL check for 51, 102, 153: max 0.6 and min 0.2 give L 40%, S = 0.4 / 0.8 = 50%, and
            // blue as max gives hue 60 × ((51 − 102) / 102 + 4) = 210. The field with the cmyk id
            // shows this HSL text.
            assertEquals("HSL 210, 50%, 40%", text(main, R.id.color_cmyk));
            // HSB uses brightness = max = 60% and saturation = 0.4 / 0.6 ≈ 67%, with the same hue
            // of 210.
            assertEquals("HSB 210, 67%, 60%", text(main, R.id.color_hsb));
            assertEquals("LAB 42, 0, -33", text(main, R.id.color_lab));
            ViewGroup fromBlack = (ViewGroup) main.findViewById(R.id.from_black);
            ViewGroup toWhite = (ViewGroup) main.findViewById(R.id.to_white);
            // Each gradient row has ten cells, running from black to the colour and from the
            // colour to white, with the colour itself at the shared end.
            assertEquals(Color.BLACK, cell(fromBlack, 0));
            assertEquals(0xFF336699, cell(fromBlack, 9));
            assertEquals(0xFF336699, cell(toWhite, 0));
            assertEquals(Color.WHITE, cell(toWhite, 9));

            // Reads cell 5's colour before tapping it, because the tap pins that colour and later
            // asserts compare against it.
            int pinned = cell(fromBlack, 5);
            fromBlack.getChildAt(5).performClick();
            TestApp.idle(0);
            // A new colour is sent after pinning; the fixed sleep gives it time to arrive, so an
            // unchanged hex field shows the pin held.
            desktop.sendColor(255, 0, 0);
            Thread.sleep(500);
            TestApp.idle(0);
            // Masking off the alpha byte leaves six hex digits, so 0xFF336699 would read "HEX
            // #336699".
            assertEquals(String.format("HEX #%06X", pinned & 0xFFFFFF), text(main, R.id.color_hex));

            main.findViewById(R.id.share_color_container).performClick();
            // With three decimal places the OpenGL format writes each 0–255 channel with three
            // zero decimals, so 51 becomes "51.000".
            assertEquals(String.format("STRING glColor3f(%d.000, %d.000, %d.000)", Color.red(pinned), Color.green(pinned), Color.blue(pinned)),
                    desktop.await("STRING", 5000));
            // a comma-decimal locale shares the same text
            Locale locale = Locale.getDefault();
            // Shares again under a locale that writes decimals with a comma; the expected text is
            // built after the locale is put back, so it still uses dots.
            Locale.setDefault(Locale.GERMANY);
            try {
                main.findViewById(R.id.share_color_container).performClick();
            } finally {
                Locale.setDefault(locale);
            }
            assertEquals(String.format("STRING glColor3f(%d.000, %d.000, %d.000)", Color.red(pinned), Color.green(pinned), Color.blue(pinned)),
                    desktop.await("STRING", 5000));

            // CSS HSL shares the hue in degrees, as shown
            for (int i = 0; i < formats.getChildCount(); i++) {
                View row = formats.getChildAt(i);
                if (((TextView) row.findViewById(R.id.text)).getText().toString().equals("CSS HSL")) {
                    row.performClick();
                }
            }
            main.findViewById(R.id.share_color_container).performClick();
            // The expected text turns the shown "HSL h, s%, l%" into "HSL(h, s%, l%)", so the
            // share must keep the hue in whole degrees.
            assertEquals("STRING " + text(main, R.id.color_cmyk).replace("HSL ", "HSL(") + ")", desktop.await("STRING", 5000));

            // the pin button unpins, so the desktop's colour shows again
            main.findViewById(R.id.lock).performClick();
            // After unpinning, a newly sent colour must reach the hex field, which the wait
            // checks.
            desktop.sendColor(255, 0, 0);
            TestApp.waitFor(() -> text(main, R.id.color_hex).equals("HEX #FF0000"));
        } finally {
            desktop.stop();
        }
    }

    @Test
    public void checkColourFormatsAreSharedWellFormed() throws Exception {
        // Same setup as the test above, but the format is chosen through pick and the colour is
        // pure red.
        IabHelper.markOwnedForTest("premium_account_monthly_02");
        TestApp.storeUser("token-1", "7", "user@example.com");
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            Activity main = TestApp.launch();
            FragmentActivity settings = (FragmentActivity) TestApp.connect(main, desktop, null);
            ((TabHost) settings.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
            TestApp.idle(0);
            TestApp.openTool(main.findViewById(R.id.screen1), 6);
            desktop.sendColor(255, 0, 0);
            TestApp.waitFor(() -> text(main, R.id.color_hex).equals("HEX #FF0000"));

            pick(settings, "CSS HSLA");
            main.findViewById(R.id.share_color_container).performClick();
            // For red, the HSLA form shows hue 0, saturation 100%, lightness 50% and alpha 1.
            assertEquals("STRING HSLA(0, 100%, 50%, 1)", desktop.await("STRING", 5000));
            pick(settings, "SKColor sRGB");
            main.findViewById(R.id.share_color_container).performClick();
            // The sRGB form writes each channel as a 0–255 value with two decimals, and alpha as
            // 1.
            assertEquals("STRING [SKColor colorWithSRGBRed: 255.00 green: 0.00 blue: 0.00 alpha: 1]", desktop.await("STRING", 5000));
            pick(settings, "Java RGB");
            main.findViewById(R.id.share_color_container).performClick();
            assertEquals("STRING new Color(255, 0, 0)", desktop.await("STRING", 5000));
            pick(settings, "Generic RGB 8-Bit");
            main.findViewById(R.id.share_color_container).performClick();
            assertEquals("STRING 255, 0, 0", desktop.await("STRING", 5000));
        } finally {
            desktop.stop();
        }
    }

    /** Taps the Check colour page's row of this format. */
    private static void pick(FragmentActivity settings, String format) {
        // Looks up the Check colour page on each call, because the page's views are read fresh
        // each time instead of kept from an earlier lookup.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CheckColorFragment) {
                ViewGroup formats = (ViewGroup) fragment.getView().findViewById(R.id.container);
                for (int i = 0; i < formats.getChildCount(); i++) {
                    if (((TextView) formats.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(format)) {
                        formats.getChildAt(i).performClick();
                    }
                }
            }
        }
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int cell(ViewGroup row, int i) {
        // Each cell is a ViewGroup whose first child carries a ColorDrawable background; the
        // colour is read from that drawable.
        return ((ColorDrawable) ((ViewGroup) row.getChildAt(i)).getChildAt(0).getBackground()).getColor();
    }
}
