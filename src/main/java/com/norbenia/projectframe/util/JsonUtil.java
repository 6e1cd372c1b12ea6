/*
 * Converts JSON text into plain Java collections by recursing through org.json values, and
 * serializes a Map back through JSONObject. Nested objects become HashMap, arrays become ArrayList
 * and JSON null becomes null. Strings, numbers and booleans pass through as org.json returns them.
 */
package com.norbenia.projectframe.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 与 Map 互转：对象 → HashMap，数组 → ArrayList，null → null
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * 解析 JSON 对象文本；空文本返回空 Map，非法文本抛出 JSONException（调用方捕获）
     */
    public static HashMap<String, Object> toMap(String json) throws JSONException {
        if (json == null || json.trim().isEmpty()) {
            return new HashMap<>();
        }
        // The public overload only parses; the private overload below walks the resulting tree.
        return toMap(new JSONObject(json));
    }

    public static String toJson(Map<?, ?> map) {
        return new JSONObject(map).toString();
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Because toValue maps JSONObject.NULL to null, a JSON null keeps its key: {"a":null}
            // yields a map that contains "a" mapped to null.
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Array elements go through the same conversion, so arrays of objects become lists
                // of HashMap at any depth.
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
