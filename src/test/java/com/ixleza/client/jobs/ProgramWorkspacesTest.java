/*
 * Drives program workspaces, the Remotes catalogue, website favourites and program detection
 * through the first panel of the main screen. The tests use a stub API server, a stub desktop, the
 * app's SQLite database and its preferences. start() or startSubscriber() fill the shared fields
 * api, desktop, main and screen that every helper reads, and tearDown() stops whichever servers
 * were started and clears the owned subscription. Navigation helpers idle after acting, and
 * page(), grid() and cell() look the shown page up again on each call, so no view is kept across
 * steps. Touch helpers dispatch in parent coordinates, and db(), savedGroups() and eventually()
 * check what edits saved.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.TestApp;
import com.ixleza.client.adapters.ProgramsAdapter;
import com.ixleza.client.billing.IabHelper;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.dynamicgridview.DynamicGridView;
import com.ixleza.client.fragments.MainFragment;
import com.ixleza.client.fragments.WelcomeFragment;
import com.ixleza.client.fragments.settings.GeneralFragment;
import com.ixleza.client.models.Element;
import com.ixleza.client.models.Program;
import com.ixleza.client.pagedgrid.Item;
import com.ixleza.client.utils.Helpers;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.TreeMap;
import java.util.function.Supplier;

import stubserver.ApiServer;
import stubserver.DesktopServer;

/**
 * Program workspaces and the Remotes catalogue, driven through the first panel of the main screen.
 * Native graphics: custom button pages shrink their labels until they fit, which only ends when
 * text is measured for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramWorkspacesTest {

    /**
     * Null unless start() ran; a test that stops the server itself sets this back to null so
     * tearDown() does not stop it twice.
     */
    private ApiServer api;
    /**
     * Null in tests run with no desktop, which is why tearDown() checks it before stopping.
     */
    private DesktopServer desktop;
    private Activity main;
    private MainFragment screen;

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @After
    public void tearDown() {
        // Runs after every test, since startSubscriber() marks the subscription owned for the rest
        // of the test.
        IabHelper.clearOwnedForTest();
        if (desktop != null) desktop.stop();
        if (api != null) api.stop();
    }

    /** Signs a user of the REST stand-in in, starts the app and links it to a desktop of that OS. */
    private void start(String os) {
        api = TestApp.startApi();
        // The token the API stub returns for the new user is stored with "1", the same segment
        // that downloaded() and getDeletePrograms("1") use.
        TestApp.storeUser(api.addUser("user@example.com", "password1"), "1", "user@example.com");
        launch();
        // With os null the app stays unconnected, which the catalogue, info and OS-filter tests
        // rely on.
        if (os != null) {
            desktop = TestApp.startDesktop(os, null);
            TestApp.connect(main, desktop, null);
        }
    }

    /** A subscriber (the billing stand-in owns the subscription); no REST stand-in to say "basic". */
    private void startSubscriber() {
        IabHelper.markOwnedForTest("premium_account_monthly_02");
        TestApp.storeUser("token-1", "1", "user@example.com");
        launch();
        // Edits need the subscription to be recognised, so this waits until the commercial lock is
        // off before the test goes on.
        TestApp.waitFor(() -> !Helpers.showCommercialLock(main));
    }

    private void launch() {
        main = TestApp.launch();
        // screen is the fragment tagged "screen1"; the other helpers search its view and its child
        // fragment manager.
        screen = (MainFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("screen1");
    }

    private void tool(int position) {
        TestApp.openTool(screen.getView(), position);
        // The idle lets the tool's fragments attach before their views are looked up.
        TestApp.idle(100);
    }

    /** Opens Remotes (tools menu) and returns its list once it has synced, or failed to. */
    private ExpandableListView remotes() {
        tool(2);
        ExpandableListView list = (ExpandableListView) screen.getView().findViewById(R.id.categories);
        // Returns on either outcome, so a failed sync shows up as the alert a test checks or as a
        // missing row later.
        TestApp.waitFor(() -> listed(list).contains("Text Editor") || ShadowAlertDialog.getLatestAlertDialog() != null);
        return list;
    }

    private void openProgram(String name) {
        tapProgram(remotes(), name, R.id.text);
        // The longer idle gives the workspace time to load its first page before names() reads it.
        TestApp.idle(500);
    }

    /** The programs the list shows, by category. */
    private static String listed(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // The TreeMap orders categories by name, so the string is stable, e.g. {Graphics=Photo
        // Studio, Office=Notepad,Text Editor}; children keep the adapter's order.
        TreeMap<String, String> shown = new TreeMap<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            StringBuilder s = new StringBuilder();
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                s.append(c == 0 ? "" : ",").append(((Program) a.getChild(g, c)).getName());
            }
            shown.put((String) a.getGroup(g), s.toString());
        }
        return shown.toString();
    }

    /** Taps a program's row (viewId R.id.text) or a view in it. */
    private static void tapProgram(ExpandableListView list, String name, int viewId) {
        View row = row(list, name);
        // R.id.text stands for the row itself, which is clicked as a list item with its flat
        // position and id; any other id clicks that view inside the row.
        if (viewId == R.id.text) {
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else {
            row.findViewById(viewId).performClick();
        }
        TestApp.idle(100);
    }

    /** A program's row, its category opened and scrolled to. */
    private static View row(ExpandableListView list, String name) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((Program) a.getChild(g, c)).getName().equals(name)) {
                    // Expanding the group and selecting the child's flat position scrolls the row
                    // into view; after the idle, its view is the child at pos minus the first
                    // visible position.
                    list.expandGroup(g);
                    int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.setSelection(pos);
                    TestApp.idle(100);
                    return list.getChildAt(pos - list.getFirstVisiblePosition());
                }
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    /** Which of the theme's status icons a program's row shows. */
    private String status(ExpandableListView list, String name) {
        // The holder keeps a drawable resource id. Each theme attribute is resolved against the
        // activity and compared with it, giving "none" when the row shows none of the four.
        int icon = ((ProgramsAdapter.ProgramsHolder) row(list, name).getTag()).getStatusIcon();
        int[] attrs = {R.attr.downloadIcon, R.attr.needupdateIcon, R.attr.deletewIcon, R.attr.lockIcon};
        String[] names = {"download", "update", "delete", "lock"};
        for (int i = 0; i < attrs.length; i++) {
            if (ThemeUtils.resolveAttr(attrs[i], main) == icon) return names[i];
        }
        return "none";
    }

    private static boolean downloaded(String file) {
        // The parent of the files directory is the app's data directory, so this checks
        // databases/1/system under it.
        return new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "databases/1/system/" + file).exists();
    }

    /** The workspace page that is shown. */
    private View page() {
        // The workspace is the child fragment tagged "currentFragment". Among its page fragments,
        // the one whose "page" argument equals the pager's current item is the shown page;
        // fragments that are null or have no view are skipped.
        Fragment workspace = screen.getChildFragmentManager().findFragmentByTag("currentFragment");
        ViewPager pager = (ViewPager) workspace.getView().findViewById(R.id.pager);
        for (Fragment page : workspace.getChildFragmentManager().getFragments()) {
            if (page != null && page.getView() != null && page.getArguments().getInt("page") == pager.getCurrentItem()) {
                return page.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private DynamicGridView grid() {
        return (DynamicGridView) page().findViewById(R.id.dynamic_grid);
    }

    /** The names of the grid's items in their order. */
    private String names() {
        GridView grid = grid();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) {
            String name = ((Item) grid.getItemAtPosition(i)).getName();
            // Items with a null name are left out, so the result lists only named buttons, e.g.
            // "File,Text,Open,Power,Pad".
            if (name != null) s.append(s.length() == 0 ? "" : ",").append(name);
        }
        return s.toString();
    }

    private View cell(String name) {
        GridView grid = grid();
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Item) grid.getItemAtPosition(i)).getName())) {
                // Grid children are indexed from the first visible item, so this only finds a cell
                // that is on screen.
                return grid.getChildAt(i - grid.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no button " + name + " in " + names());
    }

    private void tap(String name) {
        View cell = cell(name);
        GridView grid = (GridView) cell.getParent();
        int pos = grid.getPositionForView(cell);
        // performItemClick runs the grid's item listener as a real tap would.
        grid.performItemClick(cell, pos, grid.getItemIdAtPosition(pos));
        TestApp.idle(100);
    }

    private void tab(String name) {
        TabWidget tabs = screen.getTabHost().getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by their label text, not by their tag.
            if (name.equals(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText().toString())) {
                tabs.getChildTabViewAt(i).performClick();
                TestApp.idle(100);
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** The workspace header's button: up a level, or out of edit mode. */
    private void header() {
        screen.getView().findViewById(R.id.header_button).performClick();
        TestApp.idle(100);
    }

    private String title() {
        return ((TextView) screen.getView().findViewById(R.id.header_title)).getText().toString();
    }

    private static MotionEvent event(long down, int action, float[]... fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
            coords[i].pressure = coords[i].size = 1;
        }
        // The caller supplies the down time so every event of one gesture shares it; the event
        // time is the current uptime.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static float[] centre(View v) {
        // Left and top are relative to the parent, so the point is in parent coordinates; that is
        // why down(), lift() and press() dispatch to the parent.
        return new float[]{v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f};
    }

    /** A finger put on the view, through its parent. */
    private static void down(View v) {
        ((View) v.getParent()).dispatchTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, centre(v)));
    }

    /** The finger lifted from the view. */
    private static void lift(View v) {
        ((View) v.getParent()).dispatchTouchEvent(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centre(v)));
    }

    /** A finger held on the cell until the long press fires, or moved onto another cell. */
    private static void press(View cell, View to) {
        ViewGroup grid = (ViewGroup) cell.getParent();
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, centre(cell)));
        // Without a target, the finger stays for twice the long-press timeout, so the long press
        // has fired before the lift. With a target, it moves after 50 ms, well inside that
        // timeout, and lifts over the target; this is the drag that reorders.
        TestApp.idle(to == null ? 2 * ViewConfiguration.getLongPressTimeout() : 50);
        if (to != null) grid.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, centre(to)));
        grid.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, centre(to == null ? cell : to)));
        TestApp.idle(100);
    }

    private static void doubleTap(View cell) {
        ViewGroup grid = (ViewGroup) cell.getParent();
        for (int i = 0; i < 2; i++) {
            // Each tap has its own down time, and the 50 ms gap keeps the two taps close enough to
            // count as a double tap.
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, centre(cell)));
            grid.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, centre(cell)));
            TestApp.idle(50);
        }
        // the grid's own click of the last tap comes due while edit mode is still on
        TestApp.idle(100);
    }

    /** Two fingers moved apart across the view's middle. */
    private static void pinch(View v) {
        float y = v.getHeight() / 2f, x = v.getWidth() / 2f;
        // Pointer index 1 placed in the action's index bits.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, new float[]{x - 90, y}));
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | second, new float[]{x - 90, y}, new float[]{x + 90, y}));
        // The fingers start 180 px apart and move to 200, 220, 240 and 260 px in four moves 20 ms
        // apart, so the pinch only spreads.
        for (int d = 100; d <= 130; d += 10) {
            TestApp.idle(20);
            v.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, new float[]{x - d, y}, new float[]{x + d, y}));
        }
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | second, new float[]{x - 130, y}, new float[]{x + 130, y}));
        v.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, new float[]{x - 130, y}));
        TestApp.idle(100);
    }

    /** The view of the panel's dialog (Remotes, edit dialog). */
    private View dialog() {
        return screen.getChildFragmentManager().findFragmentByTag("dialog").getView();
    }

    /** The view of a dialog fragment shown over the main screen, once it is there. */
    private View shown(String tag) {
        // Waits for the fragment first; the cast then requires it to be a DialogFragment.
        TestApp.waitFor(() -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The text of the detection dialog (download request or collaborate) that is shown. */
    private String detected() {
        Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("download_requaest_dialog");
        // Empty while the dialog is absent or has no view yet, so waitFor can poll this until the
        // text appears.
        return f == null || f.getView() == null ? "" : ((TextView) f.getView().findViewById(R.id.et_text_DS)).getText().toString();
    }

    /** A page of Settings, opened from the tools menu. */
    private View settingsPage(Class<?> page) {
        tool(1);
        // TestApp.next gives the activity started from main, and its fragments are searched by
        // class.
        FragmentActivity settings = (FragmentActivity) TestApp.next(main);
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + page);
    }

    /** The first column of the first row the query selects in the main database, with these values for its "?". */
    private static String db(String sql, String... values) {
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).openDataBase().rawQuery(sql, values);
        // Null when no row matches; the cursor is closed either way.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** Notepad's shown groups in their saved order, then the hidden ones. */
    private static String savedGroups() {
        // Workspace 100 is Notepad's top level here. Hidden names come in whatever order SQLite
        // concatenates them, and shown ones in position order through the ordered subquery, e.g.
        // "Text,File,Power,Pad hidden: Open".
        String hidden = db("SELECT group_concat(name) FROM workspaces WHERE parent_id = ? AND hidden = ?", "100", "1");
        return db("SELECT group_concat(name) FROM (SELECT name FROM workspaces WHERE parent_id = ? AND hidden = ? ORDER BY position)", "100", "0")
                + (hidden == null ? "" : " hidden: " + hidden);
    }

    /** Waits until actual gives expected, and fails with what it gives then. */
    private static void eventually(String expected, Supplier<String> actual) {
        try {
            // If the wait gives up by throwing, assertEquals reads actual once more, so the
            // failure shows the value it had rather than only a timeout.
            TestApp.waitFor(() -> expected.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(expected, actual.get());
        }
    }

    private String await(String prefix) throws InterruptedException {
        // Waits up to 5 s for each desktop line.
        return desktop.await(prefix, 5000);
    }

    @Test
    public void openProgramNavigatesAndSendsEachKindOfButtonWithTheDesktopsData() throws Exception {
        // On macOS the Save element is expected as CMD+S.
        start("macos");
        openProgram("Notepad");
        assertEquals("File,Text,Open,Power,Pad", names());

        tap("File");
        tap("Save");
        assertEquals("SHORTCUT CMD+S", await("SHORTCUT"));
        tab("Text");
        tap("Hello");
        assertEquals("STRING Hello, world!", await("STRING"));
        // Enter is a held key: its down and up lines follow the finger rather than a single click.
        down(cell("Enter"));
        assertEquals("KEY_DOWN type=1 code=0xD", await("KEY_DOWN"));
        lift(cell("Enter"));
        assertEquals("KEY_UP type=1 code=0xD", await("KEY_UP"));
        tab("Open");
        tap("Editor");
        tap("Website");
        tap("Notes");
        tap("Documents");
        assertEquals("EXECUTE TextEdit", await("EXECUTE"));
        assertEquals("OPEN_URL https://example.com", await("OPEN_URL"));
        assertEquals("OPEN_FILE ~/notes.txt", await("OPEN_FILE"));
        assertEquals("OPEN_FOLDER ~/Documents", await("OPEN_FOLDER"));
        tab("Power");
        tap("Lock");
        assertEquals("POWER 4", await("POWER"));

        PreferencesUtils prefs = PreferencesUtils.getInstance(main);
        // screen1_2 holds the path of workspace ids opened on the panel: Notepad 100 and its Power
        // tab 104. Reopening Notepad restores that tab, and going up with header() trims the path
        // to 100.
        assertEquals("100,104", prefs.getString("screen1_2", ""));
        openProgram("Notepad");
        assertEquals("104", screen.getTabHost().getCurrentTabTag());
        assertEquals("Shut down,Restart,Sign off,Hibernate,Lock", names());

        header();
        assertEquals("File,Text,Open,Power,Pad", names());
        assertEquals("100", prefs.getString("screen1_2", ""));

        // a group's tab that holds groups itself opens again as that tab, among its siblings
        DatabaseHelper.getInstance(main).openDataBase().execSQL(
                "INSERT INTO workspaces(id, parent_id, server_id, name, position) VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
                new Object[]{150, 101, 2, "Recent", 0, 151, 101, 2, "Folders", 1, 152, 151, 2, "Documents", 0});
        // The rows make File (101) hold Recent and Folders, and make Folders hold Documents, so
        // tapping File shows tabs and Folders shows its own group.
        openProgram("Notepad");
        tap("File");
        tab("Folders");
        assertEquals("Documents", names());
        openProgram("Notepad");
        // Reopening lands on tab 151, Folders, showing Documents as before.
        assertEquals("151", screen.getTabHost().getCurrentTabTag());
        assertEquals("Documents", names());
    }

    @Test
    public void customButtonsSitWhereTheDatabasePlacesThemAndSend() throws Exception {
        start("windows");
        openProgram("Notepad");
        tap("Pad");
        ViewGroup pad = (ViewGroup) page().findViewById(R.id.custom_buttons);
        double w = pad.getWidth(), h = pad.getHeight();
        // The pad holds the seven elements stored for it.
        assertEquals(7, pad.getChildCount());
        View copy = null, up = null;
        for (int i = 0; i < pad.getChildCount(); i++) {
            View button = pad.getChildAt(i);
            Element e = (Element) button.getTag();
            float[] c = centre(button);
            // 100 x 160 design, x counted from the right edge
            assertEquals(e.getName(), w - w * e.getCenterX() / 100, c[0], 2);
            assertEquals(e.getName(), h * e.getCenterY() / 160, c[1], 2);
            if (e.getName().equals("Copy")) copy = button;
            if (e.getName().equals("Up")) up = button;
        }
        copy.performClick();
        assertEquals("SHORTCUT CTRL+C", await("SHORTCUT"));
        TestApp.idle(400);
        down(up);
        // Up is a held key, so down() and lift() each produce their own line.
        assertEquals("KEY_DOWN type=1 code=0x26", await("KEY_DOWN"));
        lift(up);
        assertEquals("KEY_UP type=1 code=0x26", await("KEY_UP"));
    }

    @Test
    public void editModeMovesHidesAndScalesSavesItAndEndsByHeaderOrBack() throws Exception {
        startSubscriber();
        openProgram("Notepad");
        // A held long press turns on edit mode; a second press moved onto Text swaps File and
        // Text.
        press(cell("File"), null);
        assertTrue(grid().isEditMode());
        press(cell("File"), cell("Text"));
        // delete hides Open rather than dropping it, as the hidden part of savedGroups() shows.
        cell("Open").findViewById(R.id.delete).performClick();
        header();
        assertEquals(false, grid().isEditMode());
        // The saved order is polled from the database, since it is not checked right after the
        // header click.
        eventually("Text,File,Power,Pad hidden: Open", ProgramWorkspacesTest::savedGroups);

        openProgram("Notepad");
        assertEquals("Text,File,Power,Pad", names());
        tap("Text");
        tab("Power");
        assertEquals("Shut down,Restart,Sign off,Hibernate,Lock", names());
        // The pinch stores a width larger than the normal child size under screen1_scale plus the
        // workspace id (104 for Power), and the grid's column width follows it.
        int normal = grid().getNormalChildSize();
        pinch(grid());
        int scaled = PreferencesUtils.getInstance(main).getInt("screen1_scale104", 0);
        assertTrue(scaled > normal);
        assertEquals(scaled, grid().getColumnWidth());

        header();
        press(cell("Text"), null);
        // restore brings Open back; ending edit mode with back is expected to save it as header()
        // does.
        cell("Open").findViewById(R.id.restore).performClick();
        main.onBackPressed();
        TestApp.idle(100);
        assertEquals(false, grid().isEditMode());
        eventually("Text,File,Open,Power,Pad", ProgramWorkspacesTest::savedGroups);
    }

    @Test
    public void editAnElementOrAGroupByDoubleTapInEditMode() throws Exception {
        startSubscriber();
        openProgram("Notepad");
        tap("File");
        // The grid is put in edit mode first; a double tap in edit mode opens the edit dialog for
        // that button.
        press(cell("Save"), null);
        doubleTap(cell("Save"));
        ((EditText) dialog().findViewById(R.id.name)).setText("Store");
        ((EditText) dialog().findViewById(R.id.data)).setText("CTRL+SHIFT+S");
        dialog().findViewById(R.id.save).performClick();
        TestApp.idle(100);
        // Save sits at position 2 of File (workspace 101), and the new name and data are written
        // there.
        assertEquals("Store|CTRL+SHIFT+S", db("SELECT name || '|' || data FROM elements WHERE workspace_id = ? AND position = ?", "101", "2"));
        assertEquals("New,Open,Store,Print", names());

        doubleTap(cell("Store"));
        // default_value writes the original name and data back at once and refills the data field,
        // before either save or cancel is clicked.
        dialog().findViewById(R.id.default_value).performClick();
        TestApp.idle(100);
        assertEquals("Save|CTRL+S", db("SELECT name || '|' || data FROM elements WHERE workspace_id = ? AND position = ?", "101", "2"));
        assertEquals("CTRL+S", ((EditText) dialog().findViewById(R.id.data)).getText().toString());
        dialog().findViewById(R.id.cancel).performClick();
        assertEquals("New,Open,Save,Print", names());

        // The first header() ends edit mode and the second goes up from File to the groups.
        header();
        header();
        press(cell("Text"), null);
        doubleTap(cell("Text"));
        ((EditText) dialog().findViewById(R.id.name)).setText("Typing");
        dialog().findViewById(R.id.save).performClick();
        TestApp.idle(100);
        // Groups are renamed in workspaces; Text is id 102.
        assertEquals("Typing", db("SELECT name FROM workspaces WHERE id = ?", "102"));
        assertEquals("File,Typing,Open,Power,Pad", names());
    }

    @Test
    public void aWebLinksRestoredDefaultIsSavedAsItsLink() {
        startSubscriber();
        // Tool 10 opens the website favourites, whose first button sits in workspace 111.
        tool(10);
        TestApp.idle(500);
        press(cell("Example"), null);
        doubleTap(cell("Example"));
        // For a web link, the default fills the name field with the URL, and save stores that URL
        // as data.
        dialog().findViewById(R.id.default_value).performClick();
        assertEquals("https://example.com", ((EditText) dialog().findViewById(R.id.name)).getText().toString());
        dialog().findViewById(R.id.save).performClick();
        TestApp.idle(100);
        assertEquals("https://example.com", db("SELECT data FROM elements WHERE workspace_id = ? AND position = ?", "111", "0"));
    }

    @Test
    public void anEditChangesOnlyItsOwnButtonAndAStringButtonSendsItsNewTextThenItsDefault() throws Exception {
        startSubscriber();
        desktop = TestApp.startDesktop("windows", null);
        TestApp.connect(main, desktop, null);
        openProgram("Notepad");
        tap("Text");
        press(cell("Regards"), null);
        doubleTap(cell("Regards"));
        ((EditText) dialog().findViewById(R.id.name)).setText("Thanks");
        ((EditText) dialog().findViewById(R.id.data)).setText("Many thanks");
        dialog().findViewById(R.id.save).performClick();
        header();
        // After the edit, the tap sends the new text; the File tab is then checked to show its
        // buttons unchanged.
        tap("Thanks");
        assertEquals("STRING Many thanks", await("STRING"));
        tab("File");
        assertEquals("New,Open,Save,Print", names());

        tab("Text");
        press(cell("Thanks"), null);
        doubleTap(cell("Thanks"));
        dialog().findViewById(R.id.default_value).performClick();
        // Cancel after default_value still leaves the restored values saved, as the row read below
        // shows.
        dialog().findViewById(R.id.cancel).performClick();
        header();
        assertEquals("Regards|Best regards", db("SELECT name || '|' || data FROM elements WHERE workspace_id = ? AND position = ?", "102", "1"));
        tap("Regards");
        assertEquals("STRING Best regards", await("STRING"));
    }

    @Test
    public void whatAnEditHidOrMovedStaysThroughAPinchAndASideListTapAndBackThenAsksToClose() {
        startSubscriber();
        openProgram("Notepad");
        press(cell("File"), null);
        press(cell("File"), cell("Text"));
        cell("Open").findViewById(R.id.delete).performClick();
        header();
        // Back outside edit mode brings up a dialog, and its "no" button keeps the app on the
        // screen.
        main.onBackPressed();
        View no = ShadowDialog.getLatestDialog().findViewById(R.id.no);
        assertNotNull(no);
        no.performClick();
        pinch(grid());
        assertEquals("Text,File,Power,Pad", names());

        // Opening Settings from the tools menu must not reset the edited order either.
        tool(1);
        press(cell("Text"), null);
        cell("Open").findViewById(R.id.restore).performClick();
        header();
        eventually("Text,File,Open,Power,Pad", ProgramWorkspacesTest::savedGroups);
    }

    @Test
    public void headerIconShowsTheProgramInfoWhoseLinkOpens() {
        start(null);
        openProgram("Notepad");
        screen.getView().findViewById(R.id.header_icon).performClick();
        View info = shown("info_dialog");
        String html = shadowOf((WebView) info.findViewById(R.id.info)).getLastLoadData().data;
        assertTrue(html, html.contains("Buttons for the plain text editor"));
        // what the web view shows of its data URI: the part before a bare '#'
        String shown = Uri.parse("data:text/html," + html).getSchemeSpecificPart();
        assertTrue(shown, shown.contains("Buttons for the plain text editor"));
        // The link starts an ACTION_VIEW intent for the program's page.
        info.findViewById(R.id.link).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/notepad", link.getDataString());
    }

    @Test
    public void websitesOpensProgramOneAndAnUploadedDatabaseReplacesIt() throws Exception {
        start("windows");
        tool(10);
        TestApp.idle(500);
        // The websites tool shows the title Favourites and three link buttons.
        assertEquals("Favourites", title());
        assertEquals("Example,Org,Net", names());
        tap("Example");
        assertEquals("OPEN_URL https://example.com", await("OPEN_URL"));

        File upload = new File("target/w9-upload/websites.remote");
        upload.getParentFile().mkdirs();
        // The upload is a copy of target/assets/all.remote trimmed to workspace 1's elements,
        // without icons and with Example renamed; VACUUM compacts the file after the deletes,
        // before it is sent.
        Files.copy(Paths.get("target/assets/all.remote"), upload.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase web = SQLiteDatabase.openDatabase(upload.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        web.execSQL("DELETE FROM elements WHERE workspace_server_id <> ?", new Object[]{1});
        web.execSQL("DELETE FROM icons");
        web.execSQL("UPDATE elements SET name = ?, data = ? WHERE name = ?", new Object[]{"Mail", "https://mail.example.com", "Example"});
        web.execSQL("VACUUM");
        web.close();
        desktop.sendUpload(upload.toPath());
        // The upload replaces the website buttons, and its file name is stored under 1_web_name.
        eventually("Mail,Org,Net", this::names);
        assertEquals("websites.remote", PreferencesUtils.getInstance(main).getString("1_web_name", ""));
        tap("Mail");
        assertEquals("OPEN_URL https://mail.example.com", await("OPEN_URL"));

        // an upload that ends while the screen is away: its dialog is gone once the screen is back
        RemoteControl remote = RemoteControl.getInstance(main);
        // The false broadcast puts up the progress dialog checked next; the true one arrives while
        // the activity is paused and stopped.
        remote.sendBroadcastWebUploaded(false);
        TestApp.idle(100);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ActivityController<?> away = TestApp.controller(main);
        away.pause().stop();
        remote.sendBroadcastWebUploaded(true);
        TestApp.idle(100);
        away.restart().start().resume();
        TestApp.idle(600);
        assertFalse(progress.isShowing());
    }

    @Test
    public void detectedProgramsOpenTheirDialogOrWorkspaceAndOneReportedTooSoonComesNext() throws Exception {
        start("windows");
        openProgram("Notepad");
        PreferencesUtils prefs = PreferencesUtils.getInstance(main);
        // The row is unlocked by a 15-second press (timed with the wall clock), as if done before.
        prefs.savePreferences("auto_program_detection_on", true);
        // With the unlock already saved, clicking the row turns detection on.
        settingsPage(GeneralFragment.class).findViewById(R.id.program_detection_container).performClick();
        assertTrue(prefs.getBoolean("auto_program_detection", false));

        desktop.sendProgram("paint.exe");
        TestApp.waitFor(() -> detected().contains("“paint.exe”"));
        // Later closes the dialog shown for paint.exe so the next report gets a fresh one.
        shown("download_requaest_dialog").findViewById(R.id.btnLater_DS).performClick();
        TestApp.idle(100);

        desktop.sendProgram("texteditor.exe");
        TestApp.waitFor(() -> detected().contains("You open \"Text Editor\""));
        // For Text Editor, the dialog's subscribe button opens its workspace.
        shown("download_requaest_dialog").findViewById(R.id.btnSubscribe_DS).performClick();
        eventually("Text Editor", this::title);

        // notepad.exe arrives right after a second texteditor.exe and is parked in
        // last_detected_program_in_stack; it then opens, and the key is cleared. The loop polls
        // the wall clock for up to 5 s.
        desktop.sendProgram("texteditor.exe");
        desktop.sendProgram("notepad.exe");
        long end = System.currentTimeMillis() + 5000;
        while (!prefs.getString("last_detected_program_in_stack", "").equals("notepad.exe") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("notepad.exe", prefs.getString("last_detected_program_in_stack", ""));
        eventually("Notepad", this::title);
        assertEquals("", prefs.getString("last_detected_program_in_stack", ""));
    }

    @Test
    public void aDetectedProgramsDialogIsRebuiltAfterARotation() throws Exception {
        start("windows");
        openProgram("Notepad");
        PreferencesUtils.getInstance(main).savePreferences("auto_program_detection", true);
        desktop.sendProgram("texteditor.exe");
        TestApp.waitFor(() -> detected().contains("You open \"Text Editor\""));
        // main is replaced by the recreated activity, so detected() reads the new fragment
        // manager.
        main = TestApp.controller(main).recreate().get();
        TestApp.idle(100);
        assertTrue(detected(), detected().contains("You open \"Text Editor\""));
    }

    @Test
    public void aProgramNumbered126OpensWithoutAnOsCheck() {
        start(null);
        // Notepad under the one number that the workspace screen looks no program up for
        SQLiteDatabase db = DatabaseHelper.getInstance(main).openDataBase();
        // The number is changed in all four tables that refer to it, so the program, its groups,
        // elements and icons stay linked.
        db.execSQL("UPDATE programs SET server_id = ? WHERE server_id = ?", new Object[]{126, 2});
        db.execSQL("UPDATE workspaces SET server_id = ? WHERE server_id = ?", new Object[]{126, 2});
        db.execSQL("UPDATE elements SET workspace_server_id = ? WHERE workspace_server_id = ?", new Object[]{126, 2});
        db.execSQL("UPDATE icons SET workspace_server_id = ? WHERE workspace_server_id = ?", new Object[]{126, 2});
        openProgram("Notepad");
        assertEquals("File,Text,Open,Power,Pad", names());
        tap("Pad");
        assertEquals(7, ((ViewGroup) page().findViewById(R.id.custom_buttons)).getChildCount());
    }

    @Test
    public void osFilterHidesWhatIsNotForTheChosenOsOrTheDesktops() {
        start(null);
        // Unconnected, TextEdit is not listed under the default OS choice.
        assertFalse(listed(remotes()).contains("TextEdit"));
        ((RadioButton) settingsPage(GeneralFragment.class).findViewById(R.id.os_mac)).performClick();
        TestApp.idle(100);
        // Closes Remotes so that openProgram() opens it afresh under the new OS choice.
        dialog().findViewById(R.id.close_button).performClick();
        TestApp.idle(100);
        openProgram("TextEdit");
        assertEquals("Bold,Italic", names());

        desktop = TestApp.startDesktop("windows", null);
        TestApp.connect(main, desktop, null);
        TestApp.idle(100);
        // Connecting a Windows desktop moves the panel to the welcome fragment, and the mac
        // program is hidden again.
        assertTrue(screen.getChildFragmentManager().findFragmentByTag("currentFragment") instanceof WelcomeFragment);
        assertFalse(listed(remotes()).contains("TextEdit"));
    }

    @Test
    public void remotesDialogSyncsAndListsByCategoryDownloadsShortListsLocksAndReportsNoServer() throws Exception {
        start(null);
        ExpandableListView list = remotes();
        // The categories view is selected by default, not the short list.
        assertTrue(dialog().findViewById(R.id.program_types).isSelected());
        assertFalse(dialog().findViewById(R.id.short_list).isSelected());
        assertEquals("{Graphics=Photo Studio, Internet=Websites, My Programs=My Shortcuts, Office=Notepad,Text Editor}", listed(list));
        assertEquals("download", status(list, "Text Editor"));
        // On this account Text Editor still downloads, into databases/1/system.
        tapProgram(list, "Text Editor", R.id.status);
        TestApp.waitFor(() -> downloaded("101_101_text_editor.remote"));
        assertEquals("lock", status(list, "Photo Studio"));
        tapProgram(list, "Photo Studio", R.id.status);
        assertNotNull(shown("subscription_dialog"));
        // Notepad's icon stays a lock after its status is tapped.
        tapProgram(list, "Notepad", R.id.status);
        assertEquals("lock", status(list, "Notepad"));

        // Checking Notepad puts it on the short list as the only entry there.
        tapProgram(list, "Notepad", R.id.checkbox);
        dialog().findViewById(R.id.short_list).performClick();
        assertTrue(dialog().findViewById(R.id.short_list).isSelected());
        assertFalse(dialog().findViewById(R.id.program_types).isSelected());
        GridView shortList = (GridView) dialog().findViewById(R.id.menuGrid);
        TestApp.waitFor(() -> shortList.getCount() == 1);
        assertEquals("Notepad", ((Program) shortList.getItemAtPosition(0)).getName());

        // api is set to null so tearDown() does not stop it again; with the server gone, the
        // update shows the no-server alert.
        api.stop();
        api = null;
        dialog().findViewById(R.id.update_button).performClick();
        eventually("There are no access to server side, please try again later!",
                () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        TestApp.idle(100);
        // The short list still opens Notepad after the failed sync, with its groups in place.
        shortList.performItemClick(shortList.getChildAt(0), 0, 0);
        TestApp.idle(500);
        assertEquals("File,Text,Open,Power,Pad", names());
    }

    @Test
    public void aSubscribersStatusIconDeletesDownloadsUpdatesHidesAndRestores() throws Exception {
        startSubscriber();
        // A second storeUser with the API's token lets the catalogue sync while the subscription
        // stays owned.
        api = TestApp.startApi();
        TestApp.storeUser(api.addUser("user@example.com", "password1"), "1", "user@example.com");
        ExpandableListView list = remotes();
        // For a subscriber the status icon toggles: one tap downloads, the next deletes the file
        // and shows download again.
        tapProgram(list, "Text Editor", R.id.status);
        eventually("delete", () -> status(list, "Text Editor"));
        assertTrue(downloaded("101_101_text_editor.remote"));
        tapProgram(list, "Text Editor", R.id.status);
        assertFalse(downloaded("101_101_text_editor.remote"));
        assertEquals("download", status(list, "Text Editor"));
        tapProgram(list, "Text Editor", R.id.status);
        TestApp.waitFor(() -> downloaded("101_101_text_editor.remote"));

        // the catalogue's database is newer than the one here; a program checked before the sync stays checked
        tapProgram(list, "Notepad", R.id.checkbox);
        // Text Editor's row (server id 101) is made older than the catalogue's, so the update
        // marks it "update"; tapping it then sets need_updater back to 0.
        DatabaseHelper.getInstance(main).openDataBase().execSQL("UPDATE programs SET updated_at = ? WHERE server_id = ?", new Object[]{"2016-01-01T00:00:00", 101});
        dialog().findViewById(R.id.update_button).performClick();
        eventually("update", () -> status(list, "Text Editor"));
        assertTrue(((CheckBox) row(list, "Notepad").findViewById(R.id.checkbox)).isChecked());
        tapProgram(list, "Text Editor", R.id.status);
        eventually("0", () -> db("SELECT need_updater FROM programs WHERE server_id = ?", "101"));

        assertEquals("delete", status(list, "Notepad"));
        // Removing Notepad puts its server id 2 on the delete list for "1" and shows download; the
        // next tap takes it off the list and shows delete again.
        tapProgram(list, "Notepad", R.id.status);
        assertEquals("download", status(list, "Notepad"));
        assertEquals("[2]", PreferencesUtils.getInstance(main).getDeletePrograms("1").toString());
        tapProgram(list, "Notepad", R.id.status);
        assertEquals("delete", status(list, "Notepad"));
        assertEquals("[]", PreferencesUtils.getInstance(main).getDeletePrograms("1").toString());
    }

    @Test
    public void aBasicAccountsMovesAndEditsAreUndoneWithTheSubscriptionDialog() {
        start(null);
        openProgram("Notepad");
        press(cell("File"), null);
        // On a basic account the reorder brings up the subscription dialog, and closing it leaves
        // the old order.
        press(cell("File"), cell("Text"));
        shown("subscription_dialog").findViewById(R.id.close_button).performClick();
        assertEquals("File,Text,Open,Power,Pad", names());
        doubleTap(cell("Text"));
        ((EditText) dialog().findViewById(R.id.name)).setText("Typing");
        // The rename also opens the subscription dialog, and after edit mode ends the database
        // still holds the original order.
        dialog().findViewById(R.id.save).performClick();
        assertNotNull(shown("subscription_dialog"));
        header();
        TestApp.waitFor(() -> !grid().isEditMode());
        eventually("File,Text,Open,Power,Pad", ProgramWorkspacesTest::savedGroups);
    }
}
