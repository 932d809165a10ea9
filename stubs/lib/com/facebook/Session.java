// Stand-in for the Facebook SDK 3.x login session. No login screen and no network: opening a
// session for read succeeds at once with the permissions asked for, and the status callback hears
// of it on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CLOSED;
    private List<String> permissions = new ArrayList<String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    private static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a new active session for read; allowLoginUI does not matter, as no login screen exists here. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
                                            final StatusCallback callback) {
        final Session session = new Session();
        session.state = SessionState.OPENED;
        session.permissions = new ArrayList<String>(permissions);
        setActiveSession(session);
        Log.d("Session", "opened for read with " + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.call(session, session.state, null);
            }
        });
        return session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    List<String> getPermissions() {
        return permissions;
    }

    /** No login screen is ever started, so no activity result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        permissions = new ArrayList<String>();
    }
}
