/*
 * Collects JSON log entries from the app, adds user id, app version and device info, and writes
 * them to a local LogStore when enabled. Entries that carry request and intervalTime data are also
 * turned into an API log record, encrypted with AESCBCUtil and posted asynchronously with OkHttp
 * to the URL saved under the OceanStoreURL preference. Setters write either to the static
 * AppConfig fields or to preferences, and upload() reads AppConfig at call time to start a
 * NetworkChecker, so those setters need to run before it. loadModuleConfig turns a nested module,
 * page, event and logger JSON list into nested maps. One instance is shared through a static
 * field.
 */
package com.cytevia.applogger;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.cytevia.applogger.entity.APILogEntity;
import com.cytevia.applogger.entity.LogEntity;
import com.cytevia.applogger.entity.NativeLog;
import com.cytevia.applogger.settings.AppConfig;
import com.cytevia.applogger.storage.LogStore;
import com.cytevia.applogger.upload.NetworkChecker;
import com.cytevia.applogger.util.AESCBCUtil;
import com.cytevia.applogger.util.AppUtil;
import com.cytevia.applogger.util.DeviceInfoUtil;
import com.cytevia.applogger.util.JsonUtil;
import com.cytevia.applogger.util.NetworkUtil;
import com.cytevia.applogger.util.PrefsUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AppLogger {

    /**
     * Created on the first getInstance call and reused after that; the context given then is the
     * one kept, and contexts passed on later calls are ignored.
     */
    public static AppLogger instance;
    private Context context;
    /**
     * Starts false, so until setEnabled(true) log() stores nothing and upload() starts nothing;
     * the API upload inside log() does not check this flag.
     */
    private boolean enabled;
    private LogStore logStore;

    /**
     * Filled by loadModuleConfig as nested maps: module name, then page, then event name, then
     * logger name, mapping to that logger's own map.
     */
    private Map<Object, Object> moduleConfigs = new HashMap<>();

    public static AppLogger getInstance(Context context) {
        if (instance == null)
            instance = new AppLogger(context);
        return instance;
    }

    private AppLogger(Context context) {
        this.context = context;
        logStore = new LogStore(context);
    }

    public AppLogger setTag(String tag) {
        return this;
    }

    public AppLogger log(String jsonInfo) {



        Log.v("log",jsonInfo);

        //如果有API调用 发到服务器
        Map<String,Object> originMap = JsonUtil.parseMap(jsonInfo);
        // API records are sent only when the entry has both a request and an intervalTime value,
        // e.g. {"request":{...},"intervalTime":{...},"response":{...}}; a missing field inside
        // them throws and is caught here, so local storage still runs.
        if(originMap.get("request") != null){
            if(originMap.get("request") != null && originMap.get("intervalTime") != null){
                try {
                    uploadApiLog(originMap,null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }



        // add device info here
        NativeLog nl = new NativeLog();
        nl.setUserId(PrefsUtil.getUserId(context));
        nl.setAppVer(AppUtil.getAppVersion(context));
        nl.setDeviceInfo(DeviceInfoUtil.getDeviceInfo(context));

        // These puts overwrite any userId, deviceInfo or appVer keys already present in the
        // caller's JSON.
        originMap.put("userId",nl.getUserId());
        originMap.put("deviceInfo",nl.getDeviceInfo());
        originMap.put("appVer", nl.getAppVer());

        Gson obj = new Gson();
        // The stored text is the caller's map re-serialized after enrichment, not the original
        // string passed in.
        String allMess = obj.toJson(originMap);

        // Written only when enabled, and only after any API upload above has already been queued.
        if (enabled)
            logStore.insert(new LogEntity(allMess, 0));

        return this;
    }


    public AppLogger setEnabled(boolean b) {
        this.enabled = b;
        return this;
    }


    /**
     * With apiLogEntity null, one record is built from originMap. It needs request.url, request.params,
     * intervalTime.clientStart, intervalTime.clientEnd and response.httpCode; a missing one ends
     * in an exception, which log() catches.
     */
    public void uploadApiLog(Map<String,Object> originMap,APILogEntity apiLogEntity)throws KeyManagementException, NoSuchAlgorithmException{



                Gson obj = new Gson();
                APILogEntity apiLog = null;
                List<APILogEntity> apiLogs = new ArrayList<APILogEntity>();
                // With no entity given, one record is assembled from the log map plus device,
                // network, session and locale data read at this moment.
                if(apiLogEntity == null){
                    apiLog = new APILogEntity();
                    apiLog.setApi(JsonUtil.toMap(originMap.get("request")).get("url").toString());
                    // Times pass through BigDecimal so the stored text is never in exponent form,
                    // e.g. "1.6E12" becomes "1600000000000".
                    java.math.BigDecimal startTime = new java.math.BigDecimal(JsonUtil.toMap(originMap.get("intervalTime")).get("clientStart").toString());
                    java.math.BigDecimal endTime = new java.math.BigDecimal(JsonUtil.toMap(originMap.get("intervalTime")).get("clientEnd").toString());
                    String userId = PrefsUtil.getUserId(context);
                    apiLog.setStartTime(startTime.toPlainString());
                    apiLog.setEndTime(endTime.toPlainString());
                    apiLog.setUserId(userId);
                    // The user name field receives the same value as the user id.
                    apiLog.setUserName(userId);
                    apiLog.setAppName("DemoApp");
                    // Format is brand-model-sdk, e.g. a device on API level 30 gives
                    // "Brand-Model-30".
                    apiLog.setDeviceModel(android.os.Build.BRAND + "-" + android.os.Build.MODEL + "-" + android.os.Build.VERSION.SDK_INT);
                    apiLog.setNetworkType(NetworkUtil.getNetworkType(context));
                    apiLog.setTelecom(NetworkUtil.getOperatorName(context));
                    // A random UUID with its four hyphens removed, leaving 32 hex characters.
                    apiLog.setGuid(UUID.randomUUID().toString().replace("-", ""));
                    apiLog.setSessionId(PrefsUtil.getSessionUuid());
                    apiLog.setDeviceUUID(PrefsUtil.getDeviceUuid(context));
                    apiLog.setAppVersion(AppUtil.getAppVersion(context));
                    // Short standard-time name; the offset is the raw offset in milliseconds
                    // without daylight saving, e.g. UTC+8 gives "28800000".
                    apiLog.setTimeZone(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
                    apiLog.setTimeZoneOffset(String.valueOf(TimeZone.getDefault().getRawOffset()));
                    // stripTrailingZeros followed by toPlainString turns "200.0" into "200" rather
                    // than "2E+2".
                    apiLog.setHttpCode(new java.math.BigDecimal(JsonUtil.toMap(originMap.get("response")).get("httpCode").toString()).stripTrailingZeros().toPlainString());
                    apiLog.setPayload(JsonUtil.toMap(originMap.get("request")).get("params").toString());
                    apiLog.setPayloadSize("");

                } else {
                    // A caller-supplied entity is sent as is, without the device fields filled in
                    // above.
                    apiLog = apiLogEntity;
                }
                apiLogs.add(apiLog);
                // Always serialized as a JSON array, even when it holds one record.
                String allMess = obj.toJson(apiLogs);

            String rst = null;
            // If encryption throws, rst stays null and the request below is not built or sent.
            try {
                rst = AESCBCUtil.encrypt(allMess);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            Log.v("apilog requestString: ",rst);

            if(rst != null) {
                // default certificate and host name checks apply
                OkHttpClient client = new OkHttpClient.Builder().build();

                HashMap<String, String> postDataParams = new HashMap<String, String>();
                // The body is a JSON object whose single "logs" field holds the ciphertext.
                postDataParams.put("logs", rst);

                RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtil.toJson(postDataParams));


                // The endpoint is read from preferences on every call, so a later setOceanStoreUrl
                // applies to the next upload.
                Request request = new Request.Builder()
                        .url(PrefsUtil.getString(context,"OceanStoreURL"))
                        .post(rb)
                        .build();



                // enqueue returns at once and the call runs on OkHttp's dispatcher threads; both
                // outcomes are only logged with no retry, and any HTTP status, error codes
                // included, arrives in onResponse.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        Log.v("apilog success: " ,response.toString());
                        // Closing the response releases its connection for reuse by the client.
                        response.close();
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.v("apilog failure: " ,e.toString());

                    }
                });
            }
    }

    /**
     * Stored in preferences under the "deviceId" key.
     */
    public AppLogger setDeviceId(String tmpDeviceId) {
        PrefsUtil.putString(context, "deviceId", tmpDeviceId);
        return this;
    }

    /**
     * AppConfig fields are static and shared, so this affects every later upload() call but not a
     * NetworkChecker already started, which got its values at construction.
     */
    public AppLogger setBatchSize(int tmpBatchSize) {
        AppConfig.batchSize = tmpBatchSize;
        return this;
    }

    /**
     * Milliseconds, e.g. 60000 for one minute; read by the next upload() call.
     */
    public AppLogger setIntervalTime(long tmpIntervalTime) {
        AppConfig.intervalMillis = tmpIntervalTime;
        return this;
    }

    public AppLogger setOceanStoreUrl(String tmpOceanStoreUrl) {
        PrefsUtil.putString(context, "OceanStoreURL", tmpOceanStoreUrl);
        return this;
    }

    /**
     * Used by upload()'s NetworkChecker; API records from log() go to the separate OceanStoreURL
     * preference instead.
     */
    public AppLogger setUploadUrl(String tmpUploadUrl) {
        AppConfig.uploadUrl = tmpUploadUrl;
        return this;
    }

    public AppLogger loadModuleConfig(String configs) {

        try {
            // Bad JSON or an entry of the wrong shape throws, which is caught below; modules
            // handled before the failure stay loaded.
            List<HashMap<Object, Object>> list = JsonUtil.parseList(configs);
        /* structure:
        [
            {
                module,
                events: [
                    {
                        page,
                        events: [
                            {
                                name,
                                loggers: [ { name, ... } ]
                            }
                        ]
                    }
                ]
            }
        ]
        */
            for (final HashMap<Object, Object> map : list) {
                final Object moduleName = map.get("module");
                // Module ====
                final Object pageList = map.get("events");
                // A module seen again replaces its earlier pages with an empty map; a repeated
                // page or event name below is replaced the same way.
                moduleConfigs.put(moduleName, new HashMap<Object, Object>());
                // An events value that is not a list leaves the module with an empty page map.
                if (pageList instanceof List) {
                    for (Object obj : (List<Object>) pageList) {
                        if (obj instanceof Map) {
                            final Map<Object, Object> pageEntry = (Map<Object, Object>) obj;
                            final Object page = pageEntry.get("page");
                            // Page ====
                            final Map<Object, Object> mods = (Map<Object, Object>) moduleConfigs.get(moduleName);
                            mods.put(page, new HashMap<Object, Object>());
                            // Events ====
                            final Object evts = pageEntry.get("events");
                            if (evts instanceof List) {
                                final List<Object> eventList = (List<Object>) evts;
                                for (Object evt : eventList) {
                                    // An event entry that is not a map throws ClassCastException
                                    // here, ending the whole load.
                                    final Map<Object, Object> eventEntry = (Map<Object, Object>) evt;
                                    final Object name = eventEntry.get("name");
                                    // Event ====
                                    final Map<Object, Object> curPage = (Map<Object, Object>) mods.get(page);
                                    curPage.put(name, new HashMap<Object, Object>());
                                    // loggers ====
                                    final Object logs = eventEntry.get("loggers");
                                    if (logs instanceof List) {
                                        final List<Object> loggers = (List<Object>) logs;
                                        // logger ----
                                        final Map<Object, Object> curMap = (Map<Object, Object>) curPage.get(name);
                                        for (final Object logMap : loggers) {
                                            if (logMap instanceof Map) {
                                                final Map<Object, Object> logger = (Map<Object, Object>) logMap;
                                                // Loggers are keyed by their name, so a repeated
                                                // name keeps only the last one.
                                                curMap.put(logger.get("name"), logger);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return this;
    }

    /**
     * Does nothing while disabled; each call builds a new NetworkChecker from the current
     * AppConfig values and starts it, so two calls start two.
     */
    public void upload() {
        if (enabled)
            (new NetworkChecker(this.context,
                    AppConfig.intervalMillis,
                    AppConfig.batchSize, AppConfig.uploadUrl)).start();
    }
}
