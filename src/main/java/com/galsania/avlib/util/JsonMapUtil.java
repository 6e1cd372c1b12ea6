/*
 * Converts between JSON text or org.json objects and plain Java maps and lists. mapToJson walks a
 * map recursively, turning nested maps into JSONObjects and lists into JSONArrays. parseToMap goes
 * the other way through jsonObjectToMap and jsonArrayToList, which call each other for nested
 * objects and arrays.
 */
package com.galsania.avlib.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapUtil {

    public static HashMap<String, Object> parseToMap(
            String jsonStr) throws JSONException {
        // Null or empty text yields an empty map instead of a parse error; other malformed text
        // throws JSONException from the JSONObject constructor.
        if (TextUtils.isEmpty(jsonStr)) {
            return new HashMap<>();
        }
        JSONObject jsonObject = new JSONObject(jsonStr);
        return jsonObjectToMap(jsonObject);
    }

    public static JSONObject mapToJson(Map<?, ?> params) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Each key is cast to String, so a map with any other key type fails with
        // ClassCastException.
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getValue() instanceof Map) {
                jsonObject.put((String) entry.getKey(), mapToJson((Map) entry.getValue()));
            } else if (entry.getValue() instanceof List) {
                JSONArray jsonArray = new JSONArray();
                List list = (List) entry.getValue();
                // Maps inside a list are converted, but any other element, including a nested
                // list, is passed to JSONArray.put as it is.
                for (int i = 0; i < list.size(); i++) {
                    if (((List) entry.getValue()).get(i) instanceof Map) {
                        jsonArray.put(i, mapToJson(((Map) list.get(i))));
                    } else {
                        jsonArray.put(i, list.get(i));
                    }
                }
                jsonObject.put((String) entry.getKey(), jsonArray);
            } else {
                jsonObject.put((String) entry.getKey(), entry.getValue());
            }
        }
        return jsonObject;
    }

    public static String mapToJsonString(Map<?, ?> params) throws JSONException {
        return mapToJson(params).toString();
    }

    /**
     * 解析list
     */
    private static List<?> jsonArrayToList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return new ArrayList<>();
        }
        ArrayList<Object> listMap = new ArrayList<>();
        ArrayList<Object> listValue = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object object = jsonArray.get(i);
            if (object instanceof JSONObject) {
                listMap.add(jsonObjectToMap((JSONObject) object));
            } else if (object instanceof JSONArray) {
                listValue.add(jsonArrayToList((JSONArray) object));
            } else {
                listValue.add(object);
            }
        }
        // Objects and other values are collected separately and only the larger group is returned,
        // with ties going to the non-object values. For example, [{"a":1}, 2, 3] yields [2, 3],
        // and [{"a":1}] yields a list holding one map.
        return listMap.size() > listValue.size() ? listMap : listValue;
    }

    private static HashMap<String, Object> jsonObjectToMap(
            JSONObject jsonObject) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // A JSON null comes back as JSONObject.NULL and is stored as that object, not as
                // Java null.
                Object obj = jsonObject.get(key);
                if (obj instanceof JSONObject) {
                    // Keys are trimmed, so keys that differ only by surrounding spaces share one
                    // entry, and the one iterated last wins.
                    map.put(key.trim(), jsonObjectToMap((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    map.put(key.trim(), jsonArrayToList((JSONArray) obj));
                } else {
                    map.put(key.trim(), obj);
                }
            }
        }
        return map;
    }
}
