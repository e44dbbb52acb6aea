/*
 * Compares dotted version strings and builds the update and error dialogs that UpdateChecker shows
 * on the UI thread. compareVersions drives both the decision to show a dialog and whether the
 * force dialog may close. getAppVersionName supplies the installed version for those comparisons.
 * Each dialog is non-cancelable and reports back through StatusCallback, except the force dialog,
 * which never reports, and the optional dialog's upgrade path, which ends the process.
 */
package com.cytevia.versioncheck.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.view.View;

import com.cytevia.versioncheck.R;
import com.cytevia.versioncheck.constant.Constants;
import com.cytevia.versioncheck.callback.StatusCallback;

public class VersionUtils {
    /**
     * 比较版本号
     * @param leftVersion   左版本号
     * @param rightVersion  右版本号
     * @return  如果左>右，返回1；如果左=右或左在公共段中较小，返回0；如果公共段相等且右多出非零段，返回-1
     */
    public static int compareVersions(String leftVersion,
                                      String rightVersion) {
        // Equal strings return 0 at once. "1.0" and "1.0.0" differ as strings, so they go through
        // the segment loop.
        if (leftVersion.equals(rightVersion)) {
            return 0;
        }
        // Split on literal dots; each segment must parse as an int, or NumberFormatException is
        // thrown.
        String[] leftVersions = leftVersion.split("\\.");
        String[] rightVersions = rightVersion.split("\\.");
        int results = 0;
        int index =
                Math.min(leftVersions.length,
                        rightVersions.length);
        int i = 0;
        // The loop stops at the first differing segment in the shared length, leaving i there. If
        // none differ, i equals the shorter length.
        for (i = 0; i < index; i++) {
            results =
                    Integer.parseInt(leftVersions[i]) - Integer.parseInt(rightVersions[i]);
            if (results != 0) {
                break;
            }
        }

        // A smaller left segment gives 0, not -1. For example "1.2" against "1.3" gives results -1
        // and returns 0.
        if (results < 0) {
            return 0;
        } else if (results == 0) {
            // Shared segments are equal, so any non-zero extra segment on the left wins. For
            // example "2.0.1" against "2.0" returns 1.
            for (int k = i; k < leftVersions.length; k++) {
                if (Integer.parseInt(leftVersions[k]) > 0) {
                    return 1;
                }
            }
            // Only a non-zero extra segment on the right gives -1. For example "2.0" against
            // "2.0.0" returns 0 because the extra segment is zero.
            for (int k = i; k < rightVersions.length; k++) {
                if (Integer.parseInt(rightVersions[k]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return 1;
        }
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi =
                    pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package is not found, a default version string resource is returned instead
            // of the empty string.
            return context.getString(R.string.default_version);
        }
        return versionName;
    }

    /**
     * 强制更新,返回的版本号已判断和当前版本相等时，关闭对话框
     * @param activity  应用界面
     * @param newVersionCode    服务端提示更新的版本号
     * @param url   下载地址
     */
    public static void showForceUpdateDialog(final Activity activity,
                                             final String newVersionCode, final String url) {
        final AlertDialog aletDialog = new AlertDialog.Builder
                (activity).setTitle(activity.getString(R.string.new_version_title))
                .setCancelable(false)
                .setMessage(String.format(activity.getString(R.string.new_version_message),
                        newVersionCode))
                .setPositiveButton(activity.getString(R.string.new_version_upgrade),
                        new DialogInterface.OnClickListener() {
                            public void
                            onClick(
                                    DialogInterface
                                            dialog, int whichButton) {
                            }
                        }).create();
        // The positive button is fetched only after show(), because the button does not exist
        // before the dialog is shown.
        if (!activity.isFinishing() &&
                !aletDialog.isShowing()) {
            aletDialog.show();
            // Replacing the button's View listener bypasses AlertDialog's automatic dismiss on
            // click. That is why the dialog stays open until the version check below passes.
            aletDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    activity.startActivity(intent);
                    // The dialog closes only once the installed version is no lower than
                    // newVersionCode. Until then every tap opens the download link again.
                    if (VersionUtils.compareVersions(newVersionCode, VersionUtils.getAppVersionName(activity)) <= 0) {
                        if (aletDialog.isShowing()) {
                            aletDialog.dismiss();
                        }
                    }
                }
            });
        }
    }


    /**
     * Opens the URL in a viewer activity, then terminates the app process. The optional dialog's
     * callback is therefore never called on this path.
     */
    private static void handlerDownload(Activity activity, String url) {
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + Uri.parse(url);
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The process is killed right after startActivity, so the viewer opens in its own process
        // while this app exits.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * 选择性下载
     * @param activity  应用主界面
     * @param newVersionCode    新版本号
     * @param url   下载地址
     * @param callback  关闭对话框的回调
     */
    public static void showOptionalUpdateDialog(final Activity activity,
                                                final String newVersionCode, final String url,
                                                final StatusCallback callback) {
        // Not cancelable, so back or an outside tap cannot close it. Only the two buttons can.
        AlertDialog aletDialog = new AlertDialog.Builder
                (activity).setCancelable(false)
                .setTitle(activity.getString(R.string.new_version_title))
                .setMessage(String.format(activity.getString(R.string.new_version_message),
                        newVersionCode))
                .setPositiveButton(activity.getString(R.string.new_version_upgrade),
                        new DialogInterface.OnClickListener() {
                            public void
                            onClick(
                                    DialogInterface
                                            dialog, int whichButton) {
                                // Upgrade hands off to handlerDownload, which exits the app, so no
                                // result code is reported.
                                handlerDownload(activity, url);
                            }
                        }).setNegativeButton(activity.getString(R.string.new_version_later),
                        new DialogInterface.OnClickListener() {
                            public void
                            onClick(
                                    DialogInterface
                                            dialog, int whichButton) {
                                // Later closes the dialog and reports LATER_CODE (0).
                                dialog.dismiss();
                                callback.onResult(Constants.LATER_CODE);
                            }
                        }).create();
        if (!activity.isFinishing() &&
                !aletDialog.isShowing()) {
            aletDialog.show();
        }
    }

    /**
     * 版本检查内部错误回调
     * @param activity  主界面
     * @param callback  状态回调
     */
    public static void showVersionErrorDialog(final Activity activity,
                                              final StatusCallback callback) {
        // Shown when the response carries no version data. The user can only acknowledge it.
        AlertDialog aletDialog = new AlertDialog.Builder
                (activity).setCancelable(false)
                .setTitle(activity.getString(R.string.error_version_title))
                .setMessage(activity.getString((R.string.error_version_content)))
                .setPositiveButton(activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void
                            onClick(
                                    DialogInterface
                                            dialog, int whichButton) {
                                dialog.dismiss();
                                // Acknowledging reports CANCEL_CODE (1), unlike the other error
                                // paths, which report ERROR_CODE (2).
                                callback.onResult(Constants.CANCEL_CODE);
                            }
                        }).create();
        if (!activity.isFinishing() &&
                !aletDialog.isShowing()) {
            aletDialog.show();
        }
    }
}
