/*
 * Reads the display height in pixels from the context's resource display metrics.
 */
package com.cytevia.expandmenu.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * screen height in pixels
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
