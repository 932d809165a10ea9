/*
 * Robolectric tests for two pages of the Settings screen, the account tab and the Feedback page,
 * driven by clicking real views. The two account tests run against a stub ApiServer and stop it in
 * a finally block, so a failed assertion still releases the server. authorization, sub and
 * tabTitle find, in turn, the AuthorizationFragment among the activity's fragments, the view of
 * one of its child fragments by tag, and the label on tab index 2. tap searches the synced program
 * list for a row by name and clicks it, returning false while the row is missing, so it can serve
 * as a polled condition.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleza.client.R;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.SettingsActivity_;
import com.ixleza.client.SigninActivity;
import com.ixleza.client.TestApp;
import com.ixleza.client.fragments.settings.AuthorizationFragment;
import com.ixleza.client.models.Program;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.ApiServer;

/** Jobs 7 and 9 of issue 7: Settings > Authorization (Profile) and Settings > Feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    /** Signed out, the page offers sign-up; its OK logs in through the log-in page and shows the profile. */
    @Test
    public void signedOutSettingsSignUpAndLogInShowTheProfile() {
        ApiServer api = TestApp.startApi();
        try {
            DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()); // as the launcher opens it at start
            // The extra "tab" is 2, the same index tabTitle reads, so the asserted title belongs
            // to the page that opened.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity_.class).putExtra("tab", 2);
            FragmentActivity settings = Robolectric.buildActivity(SettingsActivity_.class, intent).setup().get();
            TestApp.idle(0);
            AuthorizationFragment auth = authorization(settings);
            assertEquals("Authorization", tabTitle(settings));
            // The sign-up button on the TAG_AUTH child must swap in the TAG_SIGN_UP child, or the
            // sub lookup below throws a NullPointerException.
            sub(auth, AuthorizationFragment.TAG_AUTH).findViewById(R.id.button_sign_up).performClick();
            TestApp.idle(0);
            View signUp = sub(auth, AuthorizationFragment.TAG_SIGN_UP);
            AccountTest.type(signUp, "new@example.com", "password1");
            ((CheckBox) signUp.findViewById(R.id.terms_checkbox)).setChecked(true);
            signUp.findViewById(R.id.button_sign_up).performClick();
            // The dialog is matched by its exact text, including the line break between the two
            // sentences.
            AlertDialog ok = AccountTest.awaitAlert("Your account has been created.\nYou can log in now.");
            ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // This is passed as a condition rather than checked once, because the log-in that
            // follows OK completes some time after the click.
            TestApp.waitFor(() -> auth.getChildFragmentManager().findFragmentByTag(AuthorizationFragment.TAG_SIGN_OUT) != null);
            assertEquals("Profile", tabTitle(settings));
            assertEquals("new@example.com", ((TextView) sub(auth, AuthorizationFragment.TAG_SIGN_OUT).findViewById(R.id.profile_email)).getText().toString());
            // The stored preference falls back to "", so a missing key passes only if
            // Authorization's token is also empty.
            assertEquals(Authorization.getInstance(settings).getToken(), PreferencesUtils.getInstance(settings).getString("auth_token", ""));
        } finally {
            api.stop();
        }
    }

    /** Signed in, the tab reads Profile, lists the synced programs, and signs out as a forced log-out does. */
    @Test
    public void profileListsTheProgramsAndSignsOut() throws Exception {
        ApiServer api = TestApp.startApi();
        try {
            // The second argument, "1", is also the directory name under databases used below,
            // which places the leftover download file with this user's data.
            TestApp.storeUser(api.addUser("user@example.com", "password1"), "1", "user@example.com");
            Activity main = TestApp.launch();
            main.findViewById(R.id.no_connect).performClick();
            FragmentActivity settings = (FragmentActivity) TestApp.next(main);
            // This selects tab index 2 with a click instead of an intent extra, the way a user
            // reaches it from the main screen.
            AccountTest.tabs(settings).getTabWidget().getChildTabViewAt(2).performClick();
            TestApp.idle(0);
            assertEquals("Profile", tabTitle(settings));
            View profile = sub(authorization(settings), AuthorizationFragment.TAG_SIGN_OUT);
            assertEquals("user@example.com", ((TextView) profile.findViewById(R.id.profile_email)).getText().toString());
            ExpandableListView programs = (ExpandableListView) profile.findViewById(R.id.categories);
            TestApp.waitFor(() -> programs.getExpandableListAdapter().getGroupCount() >= 2); // Office, Graphics
            TestApp.awaitWorkers(); // the start's user-info check and the list's sync, which store the user

            // a download that the app was closed in the middle of is still recorded: the first tap tells of it
            File dir = new File(main.getFilesDir().getParentFile(), "databases/1/system");
            // mkdirs comes first because createNewFile fails when the parent directory is missing.
            dir.mkdirs();
            new File(dir, "download_101_101_text_editor.remote").createNewFile();
            // tap returns false until the row is in the adapter, so waitFor keeps retrying until
            // the sync's result is listed.
            TestApp.waitFor(() -> tap(programs, "Text Editor")); // listed once the sync's result is shown
            AccountTest.awaitAlert("It looks like the Text Editor program is downloading now. Please Wait few seconds to open it!");

            profile.findViewById(R.id.button_sign_out).performClick();
            TestApp.idle(0);
            // After sign-out the preference and Authorization's token must both be empty, and the
            // next activity started must be the sign-in page.
            assertEquals("", PreferencesUtils.getInstance(main).getString("auth_token", ""));
            assertEquals("", Authorization.getInstance(main).getToken());
            assertEquals(SigninActivity.class, TestApp.next(main).getClass());
        } finally {
            api.stop();
        }
    }

    /** Taps the program's row, if the list shows it. */
    private static boolean tap(ExpandableListView programs, String name) {
        // Groups and children are searched in adapter order, and only the first child whose
        // Program name matches is clicked. The cast assumes every child is a Program.
        ExpandableListAdapter list = programs.getExpandableListAdapter();
        for (int g = 0; g < list.getGroupCount(); g++) {
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                if (((Program) list.getChild(g, c)).getName().equals(name)) {
                    // The group is expanded first so that the child has a row in the flat list
                    // before its flat position is computed.
                    programs.expandGroup(g);
                    int pos = programs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // The child view is built fresh with no view to reuse and an id of 0. The
                    // result is what performItemClick reports, normally true only when a click
                    // listener handled it.
                    return programs.performItemClick(list.getChildView(g, c, false, null, programs), pos, 0);
                }
            }
        }
        // This is reached when nothing matches, including when the adapter has no groups yet.
        return false;
    }

    /** The side list's Feedback entry opens Settings on its last tab. */
    @Test
    public void feedbackSendOpensTheMailChooser() {
        // No stub server is started here, because the Feedback page is checked only as far as the
        // intent it starts.
        TestApp.storeUser("token-1", "7", "user@example.com");
        Activity main = TestApp.launch();
        ListView menu = (ListView) main.findViewById(R.id.menu);
        // Position 13 is the Feedback entry. A null view is passed because the test needs only the
        // position and the id.
        menu.performItemClick(null, 13, 13);
        FragmentActivity settings = (FragmentActivity) TestApp.next(main);
        TestApp.idle(500);
        View page = null;
        // If no FeedbackFragment is attached, page stays null and the first findViewById call
        // throws.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.ixleza.client.fragments.settings.FeedbackFragment) {
                page = fragment.getView();
            }
        }
        // The Bug button sets the type that shows up as "Type: Bug!" in the subject, next to the
        // stored e-mail address.
        page.findViewById(R.id.btnBug_FF).performClick();
        ((EditText) page.findViewById(R.id.et_subject_FF)).setText("Keys stick");
        ((EditText) page.findViewById(R.id.et_text_FF)).setText("Line one\nline two");
        page.findViewById(R.id.btnSendFeedback_FF).performClick();
        // The send intent arrives wrapped in a chooser, so it is unwrapped from EXTRA_INTENT
        // before its fields are checked.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("High priority! Type: Bug! E-mail: user@example.com", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Only the start and the end of the body are fixed; the Android version and any lines in
        // between vary, so they are not compared.
        assertTrue(body, body.startsWith("Subject: Keys stick\nAndroid Version: "));
        assertTrue(body, body.endsWith("Message:\nLine one\nline two"));
    }

    /**
     * Returns the first AuthorizationFragment found and throws an AssertionError when there is
     * none, so the test fails with a readable message.
     */
    static AuthorizationFragment authorization(FragmentActivity settings) {
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AuthorizationFragment) {
                return (AuthorizationFragment) fragment;
            }
        }
        throw new AssertionError("no Authorization page");
    }

    /**
     * Throws a NullPointerException if no child fragment carries the tag or its view has not been
     * created yet.
     */
    static View sub(AuthorizationFragment auth, String tag) {
        return auth.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Reads the label of tab index 2, which reads "Authorization" when signed out and "Profile"
     * when signed in.
     */
    static String tabTitle(Activity settings) {
        View tab = AccountTest.tabs(settings).getTabWidget().getChildTabViewAt(2);
        return ((TextView) tab.findViewById(R.id.tabsText)).getText().toString();
    }
}
