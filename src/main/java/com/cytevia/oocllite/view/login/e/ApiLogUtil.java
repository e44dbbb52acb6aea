/*
 * Turns one API call's timing and outcome into a nested map, serializes it with Gson and passes
 * the JSON text to AppLogger.
 */
package com.cytevia.oocllite.view.login.e;

import android.content.Context;

import com.google.gson.Gson;
import com.cytevia.applogger.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class ApiLogUtil {

    /** Logs one API record in the shape AppLogger posts: request, intervalTime and response. */
    public static void logApiCall(Context context, String api, long start, String user, long end, String httpCode, String payload) {
        // A call from 1000 to 1250 with code "200" yields request with url and params,
        // intervalTime with clientStart 1000 and clientEnd 1250, response with httpCode "200", and
        // user; HashMap leaves the key order unspecified.
        Map<String, Object> request = new HashMap<>();
        request.put("url", api);
        request.put("params", payload);
        Map<String, Object> intervalTime = new HashMap<>();
        intervalTime.put("clientStart", start);
        intervalTime.put("clientEnd", end);
        Map<String, Object> response = new HashMap<>();
        response.put("httpCode", httpCode);
        Map<String, Object> log = new HashMap<>();
        log.put("request", request);
        log.put("intervalTime", intervalTime);
        log.put("response", response);
        log.put("user", user);
        AppLogger.getInstance(context).log(new Gson().toJson(log));
    }
}
