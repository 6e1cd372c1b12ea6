/*
 * Converts between Java lists and JSON array text, and turns a Java-serialized byte array back
 * into an object. encode passes each element through the recursive toJsonValue, so nested maps and
 * lists become JSON objects and arrays. decode(String) goes the other way but flattens every
 * element to its text form. encodeFields builds a flat JSON object from parallel key and value
 * arrays, and nothing is kept between calls.
 */
package com.welnetra.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表与 JSON 数组文本互转；推送带来的序列化对象还原
 */
public class ListCodec {

    /**
     * 列表转 JSON 数组文本（元素可为字符串、数字、Map、List）
     */
    public static String encode(List<?> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Object item : list) {
                array.put(toJsonValue(item));
            }
        }
        return array.toString();
    }

    /**
     * Recursively turns maps into JSONObject and lists into JSONArray; any other value, strings
     * and numbers included, is handed to org.json as it is, and null becomes JSONObject.NULL so
     * the slot stays in the output as JSON null.
     */
    private static Object toJsonValue(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys are stringified, so a key of 7 becomes "7" and a null key becomes
                    // "null"; an entry whose put throws JSONException is left out of the object.
                    object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                } catch (JSONException ignored) {
                }
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * JSON 数组文本转字符串列表；空或非法文本返回空列表
     */
    public static ArrayList<String> decode(String json) {
        ArrayList<String> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Non-string elements become their text: [1,"a",null,{"k":2}] decodes to "1", "a",
                // a Java null and the object's JSON text.
                list.add(array.isNull(i) ? null : array.get(i).toString());
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    /**
     * 还原 Java 序列化的对象（ShareNotifier.serialize 的逆过程），失败为 null
     */
    public static Object decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * 以 keys[i] -> values[i] 组成 JSON 对象文本
     */
    public static String encodeFields(String[] keys, String... values) {
        JSONObject object = new JSONObject();
        // Pairs only up to the shorter array: three keys with two values give two fields, and a
        // repeated key keeps the later value.
        for (int i = 0; i < keys.length && i < values.length; i++) {
            try {
                object.put(keys[i], values[i]);
            } catch (JSONException ignored) {
            }
        }
        return object.toString();
    }
}
