package com.ixleza.client.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * Density-independent pixels to whole pixels for this context's screen, rounded.
     */
    public static int convertDpToPixel(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
