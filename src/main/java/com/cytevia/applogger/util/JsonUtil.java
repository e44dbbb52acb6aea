/*
 * Thin Gson helpers. toMap returns the argument itself when it is a Map, without copying, and an
 * empty HashMap otherwise. parseMap and parseList build maps from JSON text, and Gson turns
 * untyped numbers into Double.
 */
package com.cytevia.applogger.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json util
 */
public class JsonUtil {
    public static Map<Object, Object> toMap(Object json) {
        Map<Object, Object> map = new HashMap<>();
        if (json instanceof Map) {
            map = (Map<Object, Object>) json;
        }
        return map;
    }


    public static Map<String, Object> parseMap(String jsonData) {
        return new Gson().fromJson(jsonData, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static String toJson(Object json) {
        return new Gson().toJson(json);
    }

    /**
     * The element type is a raw HashMap, so its keys and values are untyped.
     */
    public static List<HashMap<Object, Object>> parseList(String jsonData) {
        return new Gson().fromJson(jsonData, new TypeToken<ArrayList<HashMap>>() {
        }.getType());
    }


}
