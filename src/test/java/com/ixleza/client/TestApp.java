package com.ixleza.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixleza.client.billing.Billing;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.fragments.MainFragment;
import com.ixleza.client.fragments.settings.ConnectionFragment;
import com.ixleza.client.models.Host;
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
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Arrays;
import java.util.Map;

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
        // The last test's link keeps its keep-alive timers and reader thread, which would post
        // ConnectionLostEvent into this test's bus and drop its link: end it as a process end would.
        RemoteControl last = (RemoteControl) set(RemoteControl.class, "instance", null);
        if (last != null) {
            last.releaseSocket();
            last.socket = null;
        }
        List<Message> queued = queued();
        awaitWorkers();
        // What those workers posted to the main thread is for the last test's screens (a sync's
        // error dialog would end this test's waits early): drop it, as a process end would.
        for (Message posted : queued()) {
            if (!queued.contains(posted)) {
                posted.getTarget().removeCallbacksAndMessages(null);
            }
        }
        set(EventBus.class, "defaultInstance", null);
        set(Installation.class, "sID", null);
        set(PreferencesUtils.class, "instance", null);
        PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        // On Wi-Fi at 127.0.0.1, so discovery broadcasts to 127.0.0.255, where the desktop stand-in answers.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setNetworkId(1);
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /**
     * Waits for the app's worker threads that reach the server and the database (a catalogue
     * sync, a user-info check, a download): a test's next step, or the next test, must not race them.
     */
    public static void awaitWorkers() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(thread.getValue());
            if (stack.contains("client.server.Authorization") || stack.contains("client.models.DownloadDBTask")) {
                try {
                    thread.getKey().join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** The messages queued on the main thread. */
    private static List<Message> queued() {
        List<Message> queued = new ArrayList<>();
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            queued.add(message);
        }
        return queued;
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

    /** Sets a static field and returns its former value. */
    private static Object set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object former = field.get(null);
            field.set(null, value);
            return former;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Connects the app to the desktop stand-in without a screen: for screens that have no way there. */
    public static void linkDesktop(DesktopServer desktop) {
        Host host = new Host();
        host.setAddress(java.net.InetAddress.getLoopbackAddress());
        host.setPort(desktop.tcpPort);
        RemoteControl remote = RemoteControl.getInstance(RuntimeEnvironment.getApplication());
        remote.connect(host, () -> { }, null, false);
        waitFor(remote::isConnected);
    }

    /** Taps the tool at this position of a panel's side list (6 Colour, 7 Print Screen, ...). */
    public static void openTool(View panel, int position) {
        ListView menu = (ListView) panel.findViewById(R.id.menu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle(0);
    }

    /** Taps entry position of the first panel's side list, as a user does; returns the tool it shows. */
    public static Fragment openTool(Activity main, int position) {
        openTool(main.getWindow().getDecorView(), position);
        Fragment panel = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("screen1");
        return panel.getChildFragmentManager().findFragmentByTag("currentFragment");
    }

    /** A finger put on (ACTION_DOWN) or lifted from (ACTION_UP) the view. */
    public static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The first count lines the desktop printed that start with prefix, once there are that many. */
    public static List<String> lines(DesktopServer desktop, String prefix, int count) {
        List<String> lines = new ArrayList<>();
        waitFor(() -> {
            lines.clear();
            for (String line : desktop.received()) {
                if (line.startsWith(prefix)) {
                    lines.add(line);
                }
            }
            return lines.size() >= count;
        });
        return lines.subList(0, count);
    }

    /** The panel of the main screen with this tag ("screen1" .. "screen4"). */
    public static MainFragment panel(Activity main, String tag) {
        return (MainFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps an item of a panel's side list (0 hand, 1 settings, 2 remotes, 3 keyboard ... 13 feedback). */
    public static void tool(MainFragment panel, int position) {
        openTool(panel.getView(), position);
    }

    /** Brings a screen back to the front as the system does when the screen it started closes;
     *  returns the activity shown then (a new one if it recreated itself). */
    public static Activity resume(Activity activity) {
        ActivityController<?> controller = controller(activity);
        controller.pause().stop().restart().start().resume();
        idle(0);
        return controller.get();
    }

    /** The controller that launched a screen, to take it through the system's lifecycle steps. */
    public static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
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
