/*
 * Converts between pixels and density-independent pixels with the display density factor: at
 * density 2.0, 48 px becomes 24 dp and 16 dp becomes 32 px; results stay unrounded floats.
 */
package com.cytevia.oocllite.util;

import android.content.Context;

public class DensityUtil {

    public static float pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return pxValue / scale;
    }



    public static float dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale;
    }
}
