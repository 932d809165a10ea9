package com.ixleza.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixleza.client.billing.Billing;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.fragments.MainFragment;
import com.ixleza.client.fragments.settings.ConnectionFragment;
import com.ixleza.client.models.User;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.Installation;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;

import de.greenrobot.event.EventBus;

import stubserver.ApiServer;
import stubserver.DesktopServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Robolectric keeps the app's static singletons from one test to the next, while each test gets a
 * fresh application and file system: clear them as a new process would have them.
 */
public final class TestApp {

    public static void reset() {
        set(DatabaseHelper.class, "instance", null);
        set(DatabaseHelper.class, "tempInstance", null);
        DatabaseHelper.DB_NAME = "all.remote";
        set(Authorization.class, "instance", null);
        set(Billing.class, "instance", null);
        set(SoundPoolHelper.class, "instance", null);
        set(RemoteControl.class, "instance", null);
        set(EventBus.class, "defaultInstance", null);
        set(Installation.class, "sID", null);
        set(PreferencesUtils.class, "instance", null);
        PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Signs a user in as the log-in page stores one. */
    public static void storeUser(String token, String userId, String email) {
        Authorization.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        User user = new User();
        user.setUserId(userId);
        user.setEmail(email);
        user.setSubscriptionType("basic");
        user.saveToPreference(RuntimeEnvironment.getApplication());
    }

    /** Starts the launcher screen and follows the screens it starts, as the system would. */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(1100);
        return next(splash);
    }

    /** Creates and shows the activity that the last startActivity asked for. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The REST stand-in on the port that the app's api_url names. */
    public static ApiServer startApi() {
        try {
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
            ApiServer api = new ApiServer(port, Paths.get("stubs/api"));
            api.start();
            return api;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The desktop stand-in on a free TCP port (UDP on the next one). */
    public static DesktopServer startDesktop(String os, String password) {
        try (ServerSocket free = new ServerSocket(0)) {
            DesktopServer desktop = new DesktopServer(free.getLocalPort(), 0, os, password);
            free.close();
            desktop.start();
            return desktop;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Links the app to the desktop as a user does: the main screen's no-connection button opens
     * Settings > Connection, where the host is added by hand and tapped (and its password typed).
     * Returns the settings screen.
     */
    public static Activity connect(Activity main, DesktopServer desktop, String password) {
        main.findViewById(R.id.no_connect).performClick();
        FragmentActivity settings = (FragmentActivity) next(main);
        View page = null;
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConnectionFragment) {
                page = fragment.getView();
            }
        }
        page.findViewById(R.id.add_host).performClick();
        ((EditText) page.findViewById(R.id.manual_address)).setText("127.0.0.1");
        ((EditText) page.findViewById(R.id.manual_port)).setText(String.valueOf(desktop.tcpPort));
        page.findViewById(R.id.manual_save).performClick();
        ListView hosts = (ListView) page.findViewById(R.id.hosts_list);
        hosts.performItemClick(hosts.getAdapter().getView(hosts.getCount() - 1, null, hosts), hosts.getCount() - 1, 0);
        RemoteControl remote = RemoteControl.getInstance(settings);
        if (password != null) {
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.password)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> remote.isConnected() && remote.getActiveHost() != null && remote.getActiveHost().isConnected());
        return settings;
    }

    /** Runs what the main thread has due within the next ms milliseconds. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets worker threads and the main thread run until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle(0);
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The panel of the main screen with this tag ("screen1" .. "screen4"). */
    public static MainFragment panel(Activity main, String tag) {
        return (MainFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps an item of a panel's side list (0 hand, 1 settings, 2 remotes, 3 keyboard ... 13 feedback). */
    public static void tool(MainFragment panel, int position) {
        ListView menu = (ListView) panel.getView().findViewById(R.id.menu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
        idle(0);
    }

    /** Brings a screen back to the front as the system does when the screen it started closes;
     *  returns the activity shown then (a new one if it recreated itself). */
    public static Activity resume(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().restart().start().resume();
        idle(0);
        return controller.get();
    }

    /** Opens Settings from a panel's side list and taps one of its tabs. */
    public static FragmentActivity settingsTab(Activity main, int tab) {
        tool(panel(main, "screen1"), 1);
        FragmentActivity settings = (FragmentActivity) next(main);
        ((TabHost) settings.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
        idle(0);
        return settings;
    }
}
