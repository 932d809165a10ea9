package com.ixleza.client.utils;

import android.content.res.Resources;

/**
 * dp/px conversions for callers without a Context; they use the system display density.
 */
public class Dimens {

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
