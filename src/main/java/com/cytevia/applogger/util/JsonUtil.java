package com.cytevia.applogger.util;

import b.b.a.e_2;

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
        Map<String, Object> data = new e_2().j(jsonData, new b.b.a.a0.a_2<Map<String, Object>>() {
        }.e());
        return data;
    }

    public static String toJson(Object json) {
        return new e_2().r(json);
    }

    public static List<HashMap<Object, Object>> parseList(String jsonData) {
        List<HashMap<Object, Object>> data = new e_2().j(jsonData, new b.b.a.a0.a_2<ArrayList<HashMap>>() {
        }.e());
        return data;
    }


}
