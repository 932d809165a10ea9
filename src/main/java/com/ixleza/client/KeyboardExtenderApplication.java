package com.ixleza.client;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: it keeps the application context for code that has no Context of its own,
 * and the one analytics tracker that the screens report to.
 */
public class KeyboardExtenderApplication extends Application {

    private static Context context;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * The tracker is made on first use and kept for the life of the process.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker(getPackageName());
        }
        return mTracker;
    }
}
