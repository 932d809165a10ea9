package com.ixleza.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixleza.client.billing.Billing;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.models.User;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.Installation;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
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
}
