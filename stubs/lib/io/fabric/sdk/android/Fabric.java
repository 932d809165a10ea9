// Stand-in for the Fabric crash-reporting SDK entry point: starts nothing, only logs the kits named.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName() + " for " + context.getPackageName() + " (not started)");
        }
    }
}
