// Stand-in for the Crashlytics crash reporter: reports nothing, only logs what it is given.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String id) {
        Log.d(TAG, "user id " + id);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "user email " + email);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "user name " + name);
    }

    public static void logException(Throwable t) {
        Log.w(TAG, "exception (not reported)", t);
    }
}
