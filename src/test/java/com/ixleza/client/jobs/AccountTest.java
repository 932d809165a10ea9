/*
 * Robolectric tests for the sign-in screen's two tabs and for the settings page that logs a user
 * out. Tab 0 is sign-up and tab 1 is log-in. The tests use the API and desktop servers that
 * TestApp starts. They check dialogs, stored preferences, the Authorization singleton and the
 * activity started next. Each test starts from TestApp.reset(), and every server a test starts is
 * stopped in its finally block. Small static helpers pick a tab's page, type credentials, read or
 * wait for the newest AlertDialog, cut the network and read the next view Intent. assertSignedIn
 * is the shared check that a login reached preferences, the desktop and the program database.
 */
package com.ixleza.client.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

import com.ixleza.client.MainActivity;
import com.ixleza.client.R;
import com.ixleza.client.SigninActivity;
import com.ixleza.client.TestApp;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.database.dao.ProgramsDAO;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.ApiServer;
import stubserver.DesktopServer;

/** Jobs 2-6 of issue 7: sign up, log in, Facebook, the links and the forced log-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Clears app state left by the previous test, so that stored users, preferences and
        // singletons do not leak between tests.
        TestApp.reset();
    }

    @Test
    public void signUpChecksShowTheirMessages() {
        // No API server is started here, so only checks that stop the request before it reaches
        // the network can be reached.
        View page = page(TestApp.launch(), 0);
        int title = R.string.sign_up_error_title;
        // Each check fixes one more field than the one before it, so every call reaches exactly
        // the next validation rule in turn.
        check(page, R.id.button_sign_up, "", "password1", title, R.string.signup_error_email_blank);
        check(page, R.id.button_sign_up, "user@example", "password1", title, R.string.signup_error_email_format);
        check(page, R.id.button_sign_up, "user@example.com", "", title, R.string.signup_error_password_blank);
        // Seven characters is refused as too short, while the nine-character "password1" used
        // elsewhere passes.
        check(page, R.id.button_sign_up, "user@example.com", "1234567", title, R.string.signup_error_password_to_short);
        // Email and password are both valid here, so the remaining refusal is the unticked terms
        // box.
        check(page, R.id.button_sign_up, "user@example.com", "password1", title, R.string.signup_error_terms_of_use);
        ((CheckBox) page.findViewById(R.id.terms_checkbox)).setChecked(true);
        // Every form check now passes, and removing the active network makes the connectivity test
        // the one that refuses.
        offline();
        check(page, R.id.button_sign_up, "user@example.com", "password1", title, R.string.sing_in_off_line);
    }

    @Test
    public void logInChecksShowTheirMessages() {
        View page = page(TestApp.launch(), 1);
        int title = R.string.login_error_title;
        // The log-in page shares the sign-up page's email and password messages but uses its own
        // dialog title; it has no terms box, so the offline check follows the length check
        // directly.
        check(page, R.id.button_log_in, "", "password1", title, R.string.signup_error_email_blank);
        check(page, R.id.button_log_in, "user@example", "password1", title, R.string.signup_error_email_format);
        check(page, R.id.button_log_in, "user@example.com", "", title, R.string.signup_error_password_blank);
        check(page, R.id.button_log_in, "user@example.com", "1234567", title, R.string.signup_error_password_to_short);
        offline();
        check(page, R.id.button_log_in, "user@example.com", "password1", title, R.string.sing_in_off_line);
    }

    @Test
    public void signUpShowsTheServersAnswerAndOkLogsIn() {
        ApiServer api = TestApp.startApi();
        try {
            // Registers the address in advance, so the first sign-up below gets the server's
            // refusal instead of a form error.
            api.addUser("taken@example.com", "password1");
            Activity signin = TestApp.launch();
            View page = page(signin, 0);
            ((CheckBox) page.findViewById(R.id.terms_checkbox)).setChecked(true);
            type(page, "taken@example.com", "password1");
            page.findViewById(R.id.button_sign_up).performClick();
            // awaitAlert polls because this message comes back from the server asynchronously,
            // unlike the form checks in check.
            AlertDialog refusal = awaitAlert("E-mail has already been taken");
            assertEquals("Sign up failed", shadowOf(refusal).getTitle().toString());

            // The same page and the same ticked box are reused, and only the email changes, so the
            // second request is accepted.
            type(page, "new@example.com", "password1");
            page.findViewById(R.id.button_sign_up).performClick();
            AlertDialog ok = awaitAlert("Your account has been created.\nYou can log in now.");
            assertEquals(signin.getString(R.string.sign_up_ok_title), shadowOf(ok).getTitle().toString());
            // Lets pending main-looper work run before the OK button is pressed.
            TestApp.idle(100);
            ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Pressing OK logs the new account in and finishes the sign-in screen, which is why
            // the test waits for isFinishing before reading the next activity.
            TestApp.waitFor(signin::isFinishing);
            assertEquals(MainActivity.class, TestApp.next(signin).getClass());
            assertEquals("new@example.com", Authorization.getInstance(signin).getCurrentUser().getEmail());
            // the account was made with the names the sign-up page gives
            assertEquals("F L", Authorization.getInstance(signin).getCurrentUser().getFirstName() + " "
                    + Authorization.getInstance(signin).getCurrentUser().getLastName());
            // The token held by Authorization must also be persisted under auth_token, so that a
            // later launch can restore the session.
            assertEquals(Authorization.getInstance(signin).getToken(), PreferencesUtils.getInstance(signin).getString("auth_token", ""));
        } finally {
            api.stop();
        }
    }

    @Test
    public void logInSavesTheUserTellsTheDesktopAndSyncsTheCatalogue() throws Exception {
        ApiServer api = TestApp.startApi();
        // The desktop server is started without a password, so TestApp.linkDesktop can connect to
        // it with no login dialog.
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        try {
            api.addUser("user@example.com", "password1");
            Activity signin = TestApp.launch();
            // The desktop is linked before logging in, so the AUTHORIZATION message that
            // assertSignedIn waits for has a connected desktop to reach.
            TestApp.linkDesktop(desktop);
            View page = page(signin, 1);
            // A wrong password first proves that the server's refusal is shown and leaves the
            // screen open for the retry.
            type(page, "user@example.com", "wrong-password");
            page.findViewById(R.id.button_log_in).performClick();
            assertEquals("Login failed", shadowOf(awaitAlert("Invalid e-mail or password")).getTitle().toString());

            type(page, "user@example.com", "password1");
            page.findViewById(R.id.button_log_in).performClick();
            TestApp.waitFor(signin::isFinishing);
            assertEquals(MainActivity.class, TestApp.next(signin).getClass());
            assertSignedIn(signin, api, desktop, "user@example.com");
            // A successful login registers exactly one device with the API, tagged with the
            // account's email.
            assertEquals(1, api.devices.size());
            assertEquals("user@example.com", api.devices.get(0).get("email"));
        } finally {
            desktop.stop();
            api.stop();
        }
    }

    /** The sign-in screen is left while the server is still answering: nothing breaks, the user is kept. */
    @Test
    public void leavingTheScreenWhileTheServerAnswersKeepsTheAppRunning() throws Exception {
        ApiServer api = TestApp.startApi();
        try {
            api.addUser("user@example.com", "password1");
            Activity signin = TestApp.launch();
            View signUp = page(signin, 0);
            ((CheckBox) signUp.findViewById(R.id.terms_checkbox)).setChecked(true);
            type(signUp, "new@example.com", "password1");
            View logIn = page(signin, 1);
            type(logIn, "user@example.com", "password1");
            // The stand-in answers only once the test lets go of its request log.
            synchronized (api.requests) {
                // Both requests are sent, and the activity is taken through pause, stop and
                // destroy, while the server is still held back by the lock.
                signUp.findViewById(R.id.button_sign_up).performClick();
                logIn.findViewById(R.id.button_log_in).performClick();
                TestApp.controller(signin).pause().stop().destroy();
            }
            // Waits until the log-in has stored its user info and the sign-up call has been
            // answered, so both late answers arrive after the screen is gone.
            TestApp.waitFor(() -> !PreferencesUtils.getInstance(signin).getString("auth_user_info", "").isEmpty()
                    && api.requests.stream().anyMatch(r -> r.startsWith("POST /sign_up -> 200")));
            // Draining the workers, sleeping and idling lets any callbacks still queued after
            // those answers run before the asserts.
            TestApp.awaitWorkers();
            Thread.sleep(300);
            TestApp.idle(100);
            assertEquals(Authorization.getInstance(signin).getToken(), PreferencesUtils.getInstance(signin).getString("auth_token", ""));
            // The stored user is the log-in account and not the address that was only signed up,
            // so the sign-up answer did not replace the session.
            assertEquals("user@example.com", Authorization.getInstance(signin).getCurrentUser().getEmail());
        } finally {
            api.stop();
        }
    }

    @Test
    public void facebookSignsInOnBothPages() throws Exception {
        ApiServer api = TestApp.startApi();
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        // Saves the property that points at the profile JSON, so the finally block can put it back
        // after the test swaps it.
        String me = System.getProperty("facebook.me");
        Path noEmail = Files.createTempFile("me", ".json");
        try {
            // The profile written here has an id and a name but no email field, which must stop
            // the sign-in with a warning.
            Files.writeString(noEmail, "{\"id\": \"100000000000002\", \"name\": \"No Mail\"}");
            System.setProperty("facebook.me", noEmail.toString());
            Activity signin = TestApp.launch();
            TestApp.linkDesktop(desktop);
            page(signin, 1).findViewById(R.id.button_facebook).performClick();
            assertEquals("Warning", shadowOf(awaitAlert(signin.getString(R.string.auth_face_book_email_error))).getTitle().toString());
            // Restores the normal profile before the sign-up page is tried, so the next attempt
            // has an email.
            System.setProperty("facebook.me", me);

            View signUp = page(signin, 0);
            signUp.findViewById(R.id.button_facebook).performClick();
            // On the sign-up page this button checks the terms box first, just as the email form
            // does.
            assertEquals(signin.getString(R.string.signup_error_terms_of_use), message(ShadowAlertDialog.getLatestAlertDialog()));
            ((CheckBox) signUp.findViewById(R.id.terms_checkbox)).setChecked(true);
            signUp.findViewById(R.id.button_facebook).performClick();
            TestApp.waitFor(signin::isFinishing);
            assertEquals(MainActivity.class, TestApp.next(signin).getClass());
            assertSignedIn(signin, api, desktop, "sam.tester@example.com");
            // Even from the sign-up page the server sees a successful POST to /sign_in, so this
            // path signs in rather than creating an account through /sign_up.
            assertTrue(api.requests.stream().anyMatch(r -> r.startsWith("POST /sign_in -> 200")));
        } finally {
            System.setProperty("facebook.me", me);
            Files.delete(noEmail);
            desktop.stop();
            api.stop();
        }
    }

    @Test
    public void forgotPasswordAndTermsOpenTheirPages() {
        Activity signin = TestApp.launch();
        View login = page(signin, 1);
        login.findViewById(R.id.forgot_password).performClick();
        // Each click starts an ACTION_VIEW intent, and assertView takes the next started one in
        // order, so the three checks match the three clicks.
        assertView(signin, "https://company.example/account/password/forgot");
        login.findViewById(R.id.terms).performClick();
        assertView(signin, "https://company.example/terms_of_service");
        // Both tabs have a terms link, and both must open the same page.
        page(signin, 0).findViewById(R.id.terms).performClick();
        assertView(signin, "https://company.example/terms_of_service");
    }

    /** The stored token is unknown to the server: user info answers 401 when the profile page asks. */
    @Test
    public void refusedUserInfoClosesTheAccountAndLogsOut() throws Exception {
        DesktopServer desktop = TestApp.startDesktop("windows", null);
        ApiServer api = null;
        try {
            // Stores a logged-in user whose token the API server does not know, so its user-info
            // request is answered with 401.
            TestApp.storeUser("stale-token", "7", "user@example.com");
            Activity main = TestApp.launch();
            FragmentActivity settings = (FragmentActivity) TestApp.connect(main, desktop, null);
            // The API server starts only once settings is open, so the request log below holds
            // what the tab tap caused.
            api = TestApp.startApi();
            tabs(settings).getTabWidget().getChildTabViewAt(2).performClick();
            TestApp.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("close_account_dialog") != null);
            DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("close_account_dialog");
            // Confirms the dialog was triggered by the server refusing the stored token, not by
            // some other path.
            assertTrue(api.requests.contains("GET /user_info?token=stale-token -> 401"));
            dialog.getView().findViewById(R.id.ok).performClick();
            // Pressing OK tells the desktop the user is logged out, with flag 0 and the old token,
            // and clears the stored session.
            assertNotNull(desktop.await("AUTHORIZATION flag=0 token=stale-token", 5000));
            assertEquals("", PreferencesUtils.getInstance(main).getString("auth_token", ""));
            assertEquals("", PreferencesUtils.getInstance(main).getString("auth_user_id", ""));
            assertNull(Authorization.getInstance(main).getCurrentUser());
            // After the logout the main activity starts the sign-in screen.
            assertEquals(SigninActivity.class, TestApp.next(main).getClass());
        } finally {
            desktop.stop();
            if (api != null) {
                api.stop();
            }
        }
    }

    /** The dialog rebuilt after a rotation has lost its caller's listener: its OK still logs out. */
    @Test
    public void refusedUserInfoDialogRebuiltByARotationStillLogsOut() {
        TestApp.storeUser("stale-token", "7", "user@example.com");
        Activity main = TestApp.launch();
        FragmentActivity settings = TestApp.settingsTab(main, 0);
        ApiServer api = TestApp.startApi();
        try {
            tabs(settings).getTabWidget().getChildTabViewAt(2).performClick();
            TestApp.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("close_account_dialog") != null);
        } finally {
            // The API is stopped before the rotation, so the rebuilt dialog must log out without
            // any server call.
            api.stop();
        }
        // recreate() destroys the settings activity and builds a new one; the dialog fragment is
        // restored by tag on the new instance, without the listener its creator had set.
        FragmentActivity turned = (FragmentActivity) TestApp.controller(settings).recreate().get();
        // Runs the queued restore work so the rebuilt dialog has a view before its OK button is
        // looked up.
        TestApp.idle(0);
        ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("close_account_dialog")).getView().findViewById(R.id.ok).performClick();
        assertEquals("", PreferencesUtils.getInstance(main).getString("auth_token", ""));
        assertEquals(SigninActivity.class, TestApp.next(main).getClass());
    }

    /**
     * Shared by the log-in and social sign-in tests: the token must match across preferences and
     * Authorization, the desktop must receive flag 1 with that token within 5 s, and the catalogue
     * sync must fill the program table.
     */
    static void assertSignedIn(Activity from, ApiServer api, DesktopServer desktop, String email) throws Exception {
        String token = PreferencesUtils.getInstance(from).getString("auth_token", "");
        assertEquals(token, Authorization.getInstance(from).getToken());
        assertEquals(email, Authorization.getInstance(from).getCurrentUser().getEmail());
        // Builds the expected message from the stored token, so an empty token would still have to
        // match exactly what the desktop logged.
        assertNotNull(desktop.await("AUTHORIZATION flag=1 token=" + token, 5000));
        ProgramsDAO programs = new ProgramsDAO(DatabaseHelper.getInstance(from).openDataBase());
        TestApp.waitFor(() -> programs.getProgram(103) != null); // on the catalogue's last page
    }

    static TabHost tabs(Activity activity) {
        return (TabHost) activity.findViewById(android.R.id.tabhost);
    }

    /** Taps the sign-in screen's tab and returns its page. */
    static View page(Activity signin, int tab) {
        tabs(signin).getTabWidget().getChildTabViewAt(tab).performClick();
        // Runs the fragment switch that the tab click queued, so that getCurrentFragment returns
        // the page of the tab just tapped.
        TestApp.idle(0);
        return ((SigninActivity) signin).getCurrentFragment().getView();
    }

    static void type(View page, String email, String password) {
        ((EditText) page.findViewById(R.id.edit_email)).setText(email);
        ((EditText) page.findViewById(R.id.edit_password)).setText(password);
    }

    /**
     * Expects the click to show its AlertDialog at once and reads the newest one without waiting,
     * so it only suits checks made before any network call.
     */
    static void check(View page, int button, String email, String password, int title, int message) {
        type(page, email, password);
        page.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getContext().getString(message), message(dialog));
        assertEquals(page.getContext().getString(title), shadowOf(dialog).getTitle().toString());
        // Dismisses the dialog so the next check's click works on a screen with no dialog still
        // open.
        dialog.dismiss();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Polls until the newest dialog's message equals the given text, so an older dialog with a
     * different message does not end the wait early.
     */
    static AlertDialog awaitAlert(String message) {
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, while every other system service
        // stays as before.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static void assertView(Activity activity, String url) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
