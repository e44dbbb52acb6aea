/*
 * Shows short toasts placed near the bottom of the screen.
 */
package com.cytevia.oocllite.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showBottomToast(Context context, int message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Halves the default vertical offset, so the toast sits closer to the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, toast.getYOffset() / 2);
        toast.show();
    }

}
