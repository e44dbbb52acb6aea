/*
 * Static helpers that the app calls around its screens and embedded web pages. The only state they
 * share is statusBarHeight, which getWebUrl reads on each call, so it must be set before a URL is
 * built. The screen-size helpers need an Activity context, and runDelayed needs a thread with a
 * Looper.
 */
package com.cytevia.oocllite.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cytevia.applogger.util.PrefsUtil;
import com.cytevia.javascriptbridgeapis.BridgeAPIsWebview;
import com.cytevia.oocllite.listener.ActionCallback;
import com.cytevia.oocllite.util.FileUtils;
import com.cytevia.oocllite.util.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {
    public enum VersionCompareResult {
        lower, equal, higher;
    }

    /**
     * Starts at 20.0 until changed, and goes as-is into getWebUrl's params, e.g.
     * "statusBarHeight": 20.0.
     */
    public static float statusBarHeight = 20.0f;

    /**
     * Equal strings match first. Otherwise the dot-separated parts are compared in turn as ints,
     * a missing part counting as 0: "1.10" vs "2.0" gives 1 < 2, so lower. Null throws; an empty
     * part, non-digits or a value past int range throw NumberFormatException.
     */
    public static AppUtil.VersionCompareResult compareVersion(String localVersion, String version) {

        if (localVersion.equals(version)) {
            return VersionCompareResult.equal;
        }

        String[] localParts = localVersion.split("\\.");
        String[] versionParts = version.split("\\.");
        // Loops over the longer list so trailing parts count: "1.0.1" vs "1.0" compares 1 with a
        // padded 0 and gives higher, while "1.0" vs "1.0.0" runs out and returns equal.
        for (int i = 0; i < Math.max(localParts.length, versionParts.length); i++) {
            Integer localPart = i < localParts.length ? Integer.valueOf(localParts[i]) : 0;
            Integer versionPart = i < versionParts.length ? Integer.valueOf(versionParts[i]) : 0;

            if (localPart < versionPart) {
                return VersionCompareResult.lower;
            } else if (localPart > versionPart) {
                return VersionCompareResult.higher;
            }
        }
        return VersionCompareResult.equal;
    }

    /**
     * Casts the context to Activity, so any other Context throws ClassCastException; the metrics
     * are read from the default display.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getScreenHeight (Context context)
    {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context)
    {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        return displayMetrics.widthPixels;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the call must come from a Looper
     * thread such as the main thread. The callback runs there after the delay, and nothing happens
     * if it is null.
     */
    public static void runDelayed(final ActionCallback callback, long millisecond) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.perform();
                }
            }
        }, millisecond);
    }

    public static String getCurrentTime() {
        // A fresh SimpleDateFormat per call keeps callers from sharing one formatter, which is not
        // thread-safe; the default locale and time zone apply, and milliseconds follow a colon.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return sDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String getWebUrl(String bundleId) {
        String params="\"statusBarHeight\": "+ statusBarHeight;

        // Points at bundleId/current/index.html under the node_modules folder with the params
        // object appended raw, e.g. ...index.html?params={"statusBarHeight": 20.0}.
        return "file:///" + PathConfig.nodeModulesPath + "/" + bundleId + "/current/index.html"+"?params={"+params+"}";
    }

    public static void setStatusBarTransparent(Activity activity){
        // Lollipop and up: translucent navigation bar plus a transparent status bar color. KitKat:
        // both bars translucent by flag. Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static void setLanguage(Context context, String language) {
        // A null language falls back to the saved "lang" preference; if that also yields null,
        // equalsIgnoreCase below throws.
        if (language == null) {
            language = PrefsUtil.getString(context,"lang");
        }

        Resources  resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Case is ignored: "cn" selects simplified Chinese, "zh" traditional Chinese, and any
        // other code English.
        if(language.equalsIgnoreCase("cn")){
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }
        else if(language.equalsIgnoreCase("zh")){
            config.locale = Locale.TRADITIONAL_CHINESE;
        }
        else{
            config.locale = Locale.ENGLISH;
        }
        // Writes the changed locale into this context's Resources through the deprecated
        // updateConfiguration path.
        resources.updateConfiguration(config, dm);
    }

    public static void injectLogConfig(Context context, BridgeAPIsWebview webView){
        String logConfig  = FileUtils.readAssetText(context, "logConfig.json");
        String userId = PreferenceHelper.getInstance().getString("USER_ID");
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Passes the logConfig.json asset text, the stored USER_ID and the device's ANDROID_ID;
        // the first argument is empty and the flag false.
        webView.logEvent("", logConfig, userId, deviceId, false);
    }




}
