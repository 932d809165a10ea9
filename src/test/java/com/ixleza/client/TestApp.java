package com.ixleza.client;

import com.ixleza.client.billing.Billing;
import com.ixleza.client.database.DatabaseHelper;
import com.ixleza.client.server.Authorization;
import com.ixleza.client.utils.Installation;
import com.ixleza.client.utils.PreferencesUtils;
import com.ixleza.client.utils.RemoteControl;
import com.ixleza.client.utils.SoundPoolHelper;

import de.greenrobot.event.EventBus;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
