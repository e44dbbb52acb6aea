/*
 * Extends BridgeWebView to expose native features to the page's JavaScript. Once
 * registerApisHandler has installed the registerAPIs entry point, the page names the features it
 * wants and the matching native handlers are registered. Download requests go to a listener, log
 * lines to AppLogger, and string choices to a picker dialog. QR scans go to the JSBAQRCode
 * activity, and key/value storage to UserDefaultsManager, which is joined by a shortcut to
 * notification settings. Results return either through the handler's CallBackFunction or by
 * calling the same-named JavaScript handler; registerLifeCycleHandler asks the page whether to
 * exit, and logEvent configures and starts AppLogger uploads.
 */
package com.cytevia.javascriptbridgeapis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.cytevia.applogger.AppLogger;
import com.cytevia.javascriptbridgeapis.callback.CloseCallback;
import com.cytevia.javascriptbridgeapis.callback.MessageCallback;
import com.cytevia.javascriptbridgeapis.picker.PickedCallback;
import com.cytevia.javascriptbridgeapis.picker.PickerDialog;
import com.cytevia.javascriptbridgeapis.qrcode.JSBAQRCode;
import com.cytevia.javascriptbridgeapis.userdefault.UserDefaultsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeAPIsWebview extends BridgeWebView {
    /**
     * Constructor context, used for dialogs, activities, receivers, storage and AppLogger.
     */
    private Context context;
    private CloseCallback closeListener;
    /**
     * Receives download requests from the page; set through setDownListener.
     */
    private MessageCallback downloadListener;

    public BridgeAPIsWebview(Context context) {
        super(context);
        this.context = context;
    }

    public BridgeAPIsWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BridgeAPIsWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Asks the page's JSBALifeCycle handler with action isExitApp. Only a reply that
     * Boolean.parseBoolean reads as true (the text true, in any case) calls closeListener, and
     * nothing happens when no listener is set.
     */
    public void registerLifeCycleHandler() {
        callHandler("JSBALifeCycle", "{\"action\":\"isExitApp\"}", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                boolean isExit = Boolean.parseBoolean(data);
                if (isExit)
                    if (closeListener != null) {
                        closeListener.close();
                    }
            }
        });
    }

    /**
     * The page sends a JSON array of objects, each with a name and optional options. Each known
     * name registers its handler and unknown names are ignored. Bad JSON or a non-object element
     * stops the loop, and handlers registered for earlier entries stay in place.
     */
    public void registerApisHandler() {
        registerHandler("registerAPIs", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String name = jsonObject.optString("name");
                            JSONObject options = jsonObject.optJSONObject("options");
                            if ("JSBAPicker".equals(name)) {
                                registerPickerHandler(options);
                            }

                            if ("JSBALogger".equals(name)) {
                                registerLoggerHandler(options);
                            }

                            if ("JSBAUserDefault".equals(name)) {
                                registerUserDefaultsHandler(options);
                            }
                            if("JSBAQRCode".equals(name)){
                                registerQrCodeHandler(options);
                            }
                            if("JSBADownload".equals(name)){
                                registerDownloadHandler(options);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only action download, in any case, is forwarded, and the whole parsed object goes to
     * downloadListener. A missing action or bad JSON is caught and printed, and nothing is sent
     * back to the page.
     */
    public void registerDownloadHandler(JSONObject options){
        registerHandler("JSBADownload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.v("jsbapi",data);
                try {
                    JSONObject dataJson = new JSONObject(data);
                    String action = dataJson.getString("action");
                    if("download".equalsIgnoreCase(action)){
                        if(downloadListener != null)
                            downloadListener.onMessage(dataJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the string field data and appends it through the AppLogger singleton; a message
     * without data throws and is only printed.
     */
    public void registerLoggerHandler(JSONObject options) {
        registerHandler("JSBALogger", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.v("jsbapi", "logger handler");
                try {
                    JSONObject dataJson = new JSONObject(data);
                    String content = dataJson.getString("data");
                    AppLogger.getInstance(context).log(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Expects a data array and turns each element into a string for the dialog. A missing array
     * throws before the dialog is shown. The choice does not go back through function: onPicked
     * calls the page's own JSBAPicker handler with the selected string and no response callback.
     */
    public void registerPickerHandler(JSONObject options) {
        registerHandler("JSBAPicker", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject dataJson = new JSONObject(data);
                    JSONArray jsonArray = dataJson.getJSONArray("data");
                    List<String> optionList = new ArrayList<>();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            optionList.add(jsonArray.getString(i));
                        }
                    }
                    PickerDialog.getInstance().show(context, optionList, new PickedCallback() {
                        @Override
                        public void onPicked(String selected) {
                            callHandler("JSBAPicker", selected, null);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setCloseListener(CloseCallback listener) {
        closeListener = listener;
    }

    public void setDownListener(MessageCallback listener) {
        downloadListener = listener;
    }

    /**
     * For action scan, starts the JSBAQRCode activity with scanTip as the SCAN_QRCODE_TIP extra,
     * then registers a fresh ScanResultReceiver for BROADCAST_QRCODE. A missing scanTip throws
     * before the activity starts, so no receiver is registered.
     */
    public void registerQrCodeHandler(JSONObject options){
        registerHandler("JSBAQRCode", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    Log.v("JSBAQRCODE", data);
                    JSONObject jsonObject = new JSONObject(data);
                    String action = jsonObject.getString("action");
                    if ("scan".equalsIgnoreCase(action)) {
                        Intent intent = new Intent(context, JSBAQRCode.class);
                        intent.putExtra("SCAN_QRCODE_TIP",jsonObject.getString("scanTip"));
                        context.startActivity(intent);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("BROADCAST_QRCODE");
                        // From API 33 the receiver is registered as not exported, so other apps
                        // cannot deliver to it; older versions use the plain overload.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            context.registerReceiver(new ScanResultReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            context.registerReceiver(new ScanResultReceiver(),intentFilter);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One-shot receiver: it forwards the scan result to the page and unregisters itself after its
     * first broadcast, whether or not extras were present, so each scan request has its own
     * receiver.
     */
    private class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String qrcodeResult = extras.getString("QRCODE_RESULT");
                try {
                    JSONObject scanResult = new JSONObject();
                    // String.valueOf turns a missing QRCODE_RESULT into the text null, so the
                    // page's JSBAQRCode handler receives data plus action scanDone either way.
                    scanResult.put("data", String.valueOf(qrcodeResult));
                    scanResult.put("action", "scanDone");
                    callHandler("JSBAQRCode",scanResult.toString(),null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            context.unregisterReceiver(this);
        }
    }

    /**
     * Dispatches on action. save stores data.key and data.value, get returns the value stored
     * under data.key through function, and routeToNotificationSetting opens a system settings
     * screen. A missing field or bad JSON throws, is printed, and leaves the page without a reply.
     */
    public void registerUserDefaultsHandler(JSONObject options) {
        registerHandler("JSBAUserDefault", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.v("jsbapi", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String action = jsonObject.getString("action");
                    if ("save".equalsIgnoreCase(action)) {
                        String key = jsonObject.getJSONObject("data").getString("key");
                        String value = jsonObject.getJSONObject("data").getString("value");
                        Log.v("jsbapi", "save key:" + key);
                        UserDefaultsManager.getInstance().save(context, key, value);
                    }
                    if ("get".equalsIgnoreCase(action)) {
                        String key = jsonObject.getJSONObject("data").getString("key");
                        String value = UserDefaultsManager.getInstance().get(context, key);
                        Log.v("jsbapi", "get key:" + key);
                        // isNull is true when isSecurity is absent or JSON null, and then the raw
                        // value is returned. Otherwise the reply is a JSON object with the value
                        // as data, which becomes the text null if nothing was stored, and a fixed
                        // key string.
                        if (jsonObject.getJSONObject("data").isNull("isSecurity")) {
                            function.onCallBack(value);
                        } else {
                            JSONObject result = new JSONObject();
                            result.put("data", String.valueOf(value));
                            result.put("key", "SECURITY_KEY_PLACEHOLDER");
                            function.onCallBack(result.toString());
                        }
                    }

                    if("routeToNotificationSetting".equalsIgnoreCase(action)){
                        Intent intent = new Intent();
                        int systemVersion = Build.VERSION.SDK_INT;
                        // android O
                        if (systemVersion >= Build.VERSION_CODES.O) {
                            // since android 8.0
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                            // android 5.0 --- android 8.0
                        } else if (systemVersion >= Build.VERSION_CODES.LOLLIPOP) {
                            // android 5.0 ~ 7.1
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", context.getPackageName());
                            intent.putExtra("app_uid", context.getApplicationInfo().uid);
                            // android 4.4
                        } else if(systemVersion == Build.VERSION_CODES.KITKAT){
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);

                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                        } else if (systemVersion>= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            // android 4.0.3(15) ~ 4.3(18)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        }
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Configures the AppLogger singleton in one chain: module config, tag, device id, an interval
     * of 10L × 1000L = 10000, a batch size of 1, the upload URL and the enabled flag. upload is
     * called last, so it runs with these settings.
     */
    public void logEvent(String url, String moduleConfig, String tag, String deviceID, Boolean enable) {
        AppLogger.getInstance(context)
                .loadModuleConfig(moduleConfig)
                .setTag(tag)
                .setDeviceId(deviceID)
                .setIntervalTime(10L * 1000L)
                .setBatchSize(1)
                .setUploadUrl(url)
                .setEnabled(enable)
                .upload();
    }
}
