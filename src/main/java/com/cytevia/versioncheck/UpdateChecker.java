/*
 * Runs an app update check: it fetches version data over HTTPS and decides, on the UI thread,
 * which dialog to show or which code to report. getInstance keeps one static instance and swaps in
 * the caller's activity on every call, so checkVersion always uses the latest activity.
 * checkVersion builds an OkHttp client pinned through TrustKit to the URL's host and hands it to
 * VersionHttpClient.fetchAsync. The response then flows through Gson into a VersionMsg and on to
 * the VersionUtils dialogs. Network callbacks arrive on a background thread, so every result
 * reaches the UI through runOnUiThread.
 */
package com.cytevia.versioncheck;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.datatheorem.android.trustkit.TrustKit;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import com.cytevia.versioncheck.constant.Constants;
import com.cytevia.versioncheck.callback.StatusCallback;
import com.cytevia.versioncheck.http.HttpCallback;
import com.cytevia.versioncheck.http.VersionHttpClient;
import com.cytevia.versioncheck.util.AlertUtils;
import com.cytevia.versioncheck.util.NetworkUtils;
import com.cytevia.versioncheck.util.VersionUtils;
import com.cytevia.versioncheck.entity.NetworkResponse;
import com.cytevia.versioncheck.entity.VersionMsg;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * 版本更新检查主工具类，单例
 */

public class UpdateChecker {
    /**
     * Created on the first getInstance call and kept after that. Each call hands it the
     * activity given, so dialogs show on the current one.
     */
    private static UpdateChecker instance;
    /**
     * The activity is replaced on each getInstance call. Callbacks from an earlier check that run
     * later use whichever activity was set last.
     */
    private Activity activity;

    private UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 在UI线程回调错误状态
     * @param callback  状态回调
     */
    private void reportErrorOnUi(final StatusCallback callback) {
        // HTTP callbacks run on OkHttp's worker thread. Posting to the UI thread lets callers
        // touch views inside onResult.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(Constants.ERROR_CODE);
                    }
                }
        );
    }

    /**
     * 获取单例
     * @param activity  使用库的UI界面
     * @return  实例化后的对象
     */
    public static UpdateChecker getInstance(Activity activity) {
        if (instance == null) {
            instance = new UpdateChecker(activity);
        }
        // This runs even when the instance already exists, so a second screen calling getInstance
        // takes over the dialogs.
        instance.activity = activity;
        return instance;
    }

    /**
     * 检查版本
     * @param versionFetchURL   检查更新的服务端接口URL
     * @param callback  状态回调
     */
    public void checkVersion(final String versionFetchURL, final StatusCallback callback) {
        // With no network the method shows an alert and returns without calling the callback at
        // all.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            AlertUtils.showAlert(activity,
                    activity.getString(R.string.network_unabaliabke),
                    activity.getString(R.string.ok));
            return;
        }

        OkHttpClient okHttpClient = null;

        //基础信任证书设置
        try {
            // The socket factory and trust manager come from TrustKit for the URL's host. A
            // malformed URL lands in the catch below and leaves okHttpClient null.
            okHttpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(TrustKit.getInstance().getSSLSocketFactory(new URL(versionFetchURL).getHost()),
                            TrustKit.getInstance().getTrustManager(new URL(versionFetchURL).getHost()))
                    .connectTimeout(Constants.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS).build();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The default VersionHttpClient is used only when the pinned client could not be built.
        VersionHttpClient client =
                okHttpClient != null ? new VersionHttpClient(okHttpClient) : new VersionHttpClient();

        //异步发送请求获取和判断版本信息
        client.fetchAsync(versionFetchURL, new HttpCallback() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                reportErrorOnUi(callback);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-2xx status first reports ERROR_CODE on the UI thread, then throws with a
                // message such as "Unexpected code 404".
                if (!response.isSuccessful()) {
                    reportErrorOnUi(callback);
                    throw new IOException(Constants.HTTP_ERROR_PREFIX + response.code());
                } else {
                    try {
                        // The body is read once as a string and parsed as a NetworkResponse, and
                        // only its data part is kept. A response with no data gives null, which
                        // leads to the error dialog below.
                        final VersionMsg data = new Gson().fromJson(response.body().string(),
                                NetworkResponse.class).getData();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: server "1.3" against app "1.2.5" compares 1-1=0, then
                                // 3-2=1, so the result is 1 and an update dialog appears.
                                if (data == null) {
                                    VersionUtils.showVersionErrorDialog(activity, callback);
                                } else if (VersionUtils.compareVersions(data.getVersionCode(),
                                        VersionUtils.getAppVersionName(activity)) > 0) {
                                    // A dialog appears only when the server version is higher.
                                    // Only forceUpdate == 1 forces the update; any other value
                                    // gives the optional dialog.
                                    if (data.getForceUpdate() == 1) {
                                        VersionUtils.showForceUpdateDialog(activity, data.getVersionCode(), data.getVersionURL());
                                    } else {
                                        VersionUtils.showOptionalUpdateDialog(activity, data.getVersionCode(), data.getVersionURL(), callback);
                                    }

                                } else {
                                    // The server version is equal or lower. This is reported with
                                    // the same code as an error.
                                    callback.onResult(Constants.ERROR_CODE);
                                }
                            }
                        });
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        // Parse failures and any other exception in this block are reported as
                        // ERROR_CODE, the same code as "no update needed".
                        reportErrorOnUi(callback);
                    } catch (android.content.ActivityNotFoundException e) {
                        e.printStackTrace();
                        reportErrorOnUi(callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        reportErrorOnUi(callback);
                    }
                }
            }
        });
    }
}
