/*
 * Drives the keyboard tool's view and its language dialog through TestApp, reading key labels and
 * the KEY_ lines a desktop server receives. Keys are named by their button ids. The dialog's list
 * is reached through the settings key each time it is needed, and its rows are found by
 * abbreviation within a group, then clicked or long-pressed at their flat position. The tests
 * cover modifier keys and the order of events they send, and picking, cycling, downloading and
 * deleting keyboards. They also cover a dialog closed while its refresh is pending, and a keyboard
 * offered only on a Linux desktop.
 */
package com.ixleza.client.jobs;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.adapters.LanguageAdapter;
import com.ixleza.client.fragments.dialogs.LanguageDialogFragment;
import com.ixleza.client.models.Program;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.views.KeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import stubserver.ApiServer;
import stubserver.DesktopServer;

/** Job 3: the keyboard tool and its language dialog. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    /**
     * Read by tap, press and label; each test assigns it after opening tool 3, so it is null until
     * then.
     */
    private KeyboardView keyboard;

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void keysModifiersLanguagesAndServerKeyboard() throws Exception {
        ApiServer api = TestApp.startApi();
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            TestApp.storeUser(api.addUser("kb@example.com", "pw"), "7", "kb@example.com");
            Activity main = TestApp.launch();
            TestApp.connect(main, desktop, null);
            keyboard = (KeyboardView) TestApp.openTool(main, 3).getView().findViewById(R.id.keyboard);
            // Opening the keyboard tool is reported to the desktop as this ACTIVITY line.
            assertNotNull(desktop.await("ACTIVITY display=1 activity=1", 3000));

            tap("B14");
            tap("S1");
            // Holding S3 shifts the labels only while it is held: B14 reads Q until S3 is
            // released.
            press("S3", ACTION_DOWN);
            assertEquals("Q", label("B14"));
            tap("B02");
            press("S3", ACTION_UP);
            assertEquals("q", label("B14"));
            // S2 latches instead: after one tap, letters stay upper case while B02 keeps its digit
            // 1, where a held S3 gave it the ! character.
            tap("S2");
            assertEquals("Q", label("B14"));
            assertEquals("1", label("B02"));
            tap("B14");
            tap("S2");
            assertEquals("q", label("B14"));
            // Holding S13 switches B14 to ä and hides B30.
            press("S13", ACTION_DOWN);
            assertEquals("ä", label("B14"));
            assertEquals(View.INVISIBLE, keyboard.getButtonView("B30").getVisibility());
            tap("B14");
            press("S13", ACTION_UP);
            // Traced, the taps give sixteen lines: q, S1 as one down and up, then three wrapped
            // characters. Each modifier's down comes before, and its up after, the character it
            // wraps. S2's down goes with its first tap and its up with its second tap.
            assertEquals(Arrays.asList("KEY_DOWN type=0 text=q", "KEY_UP type=0 text=q",
                    "KEY_DOWN type=1 code=0x9", "KEY_UP type=1 code=0x9",
                    "KEY_DOWN type=1 code=0xA0", "KEY_DOWN type=0 text=!", "KEY_UP type=0 text=!", "KEY_UP type=1 code=0xA0",
                    "KEY_DOWN type=1 code=0x14", "KEY_DOWN type=0 text=Q", "KEY_UP type=0 text=Q", "KEY_UP type=1 code=0x14",
                    "KEY_DOWN type=1 code=0xA5", "KEY_DOWN type=0 text=ä", "KEY_UP type=0 text=ä", "KEY_UP type=1 code=0xA5"),
                    TestApp.lines(desktop, "KEY_", 16));

            // the settings key: the standard list, then the short list; the language key cycles the short list
            pick(languages(main), 2, "UK");
            // Picking UK from group 2 also puts it in the short list, so SYS2 now cycles between
            // UK and US.
            assertEquals("UK", label("SYS2"));
            keyboard.getButtonView("SYS2").performClick();
            assertEquals("US", label("SYS2"));
            // Picking US from group 0, the short list, keeps both entries and makes US current.
            pick(languages(main), 0, "US");
            assertEquals("US", label("SYS2"));
            keyboard.getButtonView("SYS2").performClick();
            assertEquals("UK", label("SYS2"));
            keyboard.getButtonView("SYS2").performClick();
            assertEquals("US", label("SYS2"));

            // a keyboard of the server's catalogue is downloaded, then used
            ExpandableListView list = languages(main);
            // DE appears in group 2 only once the catalogue has come back from the API server,
            // hence the polling.
            TestApp.waitFor(() -> child(list, 2, "DE") >= 0);
            // The first pick of a catalogue keyboard starts its download, shown by the dialog's
            // progress dialog pd. The second pick, made after pd has closed, makes DE current.
            pick(list, 2, "DE");
            LanguageDialogFragment dialog = (LanguageDialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("language_dialog");
            TestApp.waitFor(() -> !dialog.pd.isShowing());
            pick(list, 2, "DE");
            assertEquals("DE", label("SYS2"));
            assertEquals("z", label("B19"));
            tap("B19");
            assertEquals("KEY_UP type=0 text=z", TestApp.lines(desktop, "KEY_", 18).get(17));
            press("S3", ACTION_DOWN);
            // While shift is held on the DE layout, B13 is shown.
            assertEquals(View.VISIBLE, keyboard.getButtonView("B13").getVisibility());
            press("S3", ACTION_UP);

            // both bundled keyboards deleted, one brought back: the other stays deleted
            ExpandableListView list2 = languages(main);
            // DE is current here, so both bundled keyboards may be deleted.
            longPress(list2, 2, "US");
            longPress(list2, 2, "UK");
            // The deleted set is stored per user, under the id held in auth_user_id, as the two
            // keyboards' ids in string form.
            assertEquals(new HashSet<>(Arrays.asList("30", "31")),
                    PreferencesUtils.getInstance(main).getDeleteKeyboards(PreferencesUtils.getInstance(main).getString("auth_user_id", "")));
            // Each row call builds a new view from the adapter, so the checks below see the state
            // after UK's status tap.
            row(list2, 2, "UK").findViewById(R.id.status).performClick();
            assertEquals(View.GONE, row(list2, 2, "US").findViewById(R.id.checkbox).getVisibility());
            assertEquals(View.VISIBLE, row(list2, 2, "UK").findViewById(R.id.checkbox).getVisibility());
        } finally {
            desktop.stop();
            api.stop();
        }
    }

    @Test
    public void eitherShiftHoldsAndTheActiveKeyboardIsNotDeleted() {
        // No desktop or API server runs here; only the keyboard view and stored preferences take
        // part.
        TestApp.storeUser("token-1", "7", "kb@example.com");
        Activity main = TestApp.launch();
        keyboard = (KeyboardView) TestApp.openTool(main, 3).getView().findViewById(R.id.keyboard);
        press("S3", ACTION_DOWN);
        // With both shift keys held, releasing S3 keeps upper case until S10 is also released.
        press("S10", ACTION_DOWN);
        press("S3", ACTION_UP);
        assertEquals("Q", label("B14"));
        press("S10", ACTION_UP);
        assertEquals("q", label("B14"));
        ExpandableListView list = languages(main);
        // US is the current keyboard, so its deletion is met with an alert instead. Nothing goes
        // into user 7's deleted set, and US stays in group 0.
        longPress(list, 2, "US");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(PreferencesUtils.getInstance(main).getDeleteKeyboards("7").isEmpty());
        assertTrue(child(list, 0, "US") >= 0);
    }

    /** The language dialog closed before its catalogue refresh returns: the refresh still ends. */
    @Test
    public void theLanguageDialogClosedBeforeItsRefreshReturns() throws Exception {
        ApiServer api = TestApp.startApi();
        try {
            TestApp.storeUser(api.addUser("kb@example.com", "pw"), "7", "kb@example.com");
            Activity main = TestApp.launch();
            keyboard = (KeyboardView) TestApp.openTool(main, 3).getView().findViewById(R.id.keyboard);
            // Waiting for the workers before clearing the log keeps start-up requests out of it.
            TestApp.awaitWorkers();
            api.requests.clear();
            // The stand-in answers only once the test lets go of its request log.
            synchronized (api.requests) {
                // Opening the dialog starts its catalogue refresh, which gets no answer while this
                // block holds the lock; the dialog is closed before the block is left.
                languages(main);
                ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("language_dialog").getView()
                        .findViewById(R.id.close_button).performClick();
                TestApp.idle(0);
            }
            // Once the lock is released, the refresh is logged as a GET of /workspaces; the
            // workers and a short idle then let its reply arrive.
            TestApp.waitFor(() -> api.requests.stream().anyMatch(r -> r.startsWith("GET /workspaces")));
            TestApp.awaitWorkers();
            TestApp.idle(100);
            // The late reply must not bring the closed dialog back.
            assertNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("language_dialog"));
        } finally {
            api.stop();
        }
    }

    /** A Linux desktop: the keyboard for Linux only is listed and, when picked, shown. */
    @Test
    public void aLinuxOnlyKeyboardIsUsedOnALinuxDesktop() {
        DesktopServer desktop = TestApp.startDesktop("linux", null);
        try {
            TestApp.storeUser("token-1", "7", "kb@example.com");
            Activity main = TestApp.launch();
            TestApp.connect(main, desktop, null);
            keyboard = (KeyboardView) TestApp.openTool(main, 3).getView().findViewById(R.id.keyboard);
            // FR is found in group 2 on this Linux desktop, and picking it puts its label on SYS2.
            pick(languages(main), 2, "FR");
            assertEquals("FR", label("SYS2"));
        } finally {
            desktop.stop();
        }
    }

    private void tap(String key) {
        // A tap is a down followed by an up on the same key, so it sends both halves before the
        // next step.
        press(key, ACTION_DOWN);
        press(key, ACTION_UP);
    }

    private void press(String key, int action) {
        // Sends one touch action to the key's button, so a test can hold a modifier across other
        // taps.
        TestApp.touch(keyboard.getButtonView(key), action);
    }

    private String label(String key) {
        return ((Button) keyboard.getButtonView(key)).getText().toString();
    }

    /** Taps the keyboard's settings key: the language dialog's list. */
    private ExpandableListView languages(Activity main) {
        // The settings key opens the dialog again on every call, so each use gets a freshly shown
        // list.
        keyboard.getButtonView("SYS1").performClick();
        TestApp.idle(0);
        // The idle commits the dialog fragment so that it can be found by its tag.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("language_dialog");
        return (ExpandableListView) dialog.getView().findViewById(R.id.expandableListView);
    }

    /**
     * Returns the index of the first child of the group whose abbreviation equals code, or -1 when
     * there is none. For example, DE gives -1 until the catalogue arrives, which the polling waits
     * out.
     */
    private static int child(ExpandableListView list, int group, String code) {
        LanguageAdapter adapter = (LanguageAdapter) list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            if (code.equals(((Program) adapter.getChild(group, i)).getAbbrName())) {
                return i;
            }
        }
        return -1;
    }

    private static View row(ExpandableListView list, int group, String code) {
        int child = child(list, group, code);
        assertTrue(code, child >= 0);
        // A null convert view makes the adapter build a fresh row that is not attached to the
        // list.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static int flat(ExpandableListView list, int group, String code) {
        // Turns the group and child pair into the flat list position that item clicks and long
        // clicks expect.
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child(list, group, code)));
    }

    private static void pick(ExpandableListView list, int group, String code) {
        // Java evaluates row before flat, so a missing code fails row's assertion with the code as
        // its message instead of reaching flat with -1.
        list.performItemClick(row(list, group, code), flat(list, group, code), 0);
        TestApp.idle(0);
    }

    private static void longPress(ExpandableListView list, int group, String code) {
        // Calls the list's long-click listener directly, with the same row view and flat position
        // that pick uses.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, group, code), flat(list, group, code), 0);
        TestApp.idle(0);
    }
}
