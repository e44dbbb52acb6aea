/*
 * Shows a title-only, non-cancelable alert whose single button just closes it. The alert is
 * skipped when the activity is finishing.
 */
package com.cytevia.versioncheck.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertUtils {
    public static void showAlert(final Context context,
                                 String displayMessage, String postitiveActionTip) {
        AlertDialog alertDialog= new AlertDialog.Builder
                (context).setTitle(displayMessage)
                .setCancelable(false)
                .setPositiveButton(postitiveActionTip,
                        new DialogInterface.OnClickListener() {
                            public void
                            onClick(
                                    DialogInterface
                                            dialog, int whichButton) {
                            }
                        }).create();
        // The context is cast to Activity, so callers must pass an Activity or a
        // ClassCastException is thrown. Showing a dialog on a finishing activity is avoided here.
        if (!((Activity)context).isFinishing() &&
                !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }
}
