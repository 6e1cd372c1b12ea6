/*
 * Looks up a String key in a map and in the maps and lists nested within it, depth-first in
 * iteration order; findValue and findInCollection call each other to descend.
 */
package com.welnetra.common.control;

import android.text.TextUtils;

import com.norbenia.projectframe.util.MapUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 带嵌套的Map中查找Key
 */
public class NestedMapSearcher extends MapUtils {

    /**
     * Returns null for a null or empty map or an empty key.
     */
    public static Object findValue(Map<?, ?> map, String key) {
        if (map == null || map.isEmpty() || TextUtils.isEmpty(key)) {
            return null;
        }
        // A key at this level wins over any deeper match; if it maps to null, null is returned
        // without searching further.
        if (map.containsKey(key)) {
            return map.get(key);
        }

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() != null && entry.getValue() instanceof Map) {
                Object res = findValue((Map) entry.getValue(), key);
                // A null result means not found, so the loop goes on to later siblings.
                if (res != null) {
                    return res;
                }
            } else if (entry.getValue() != null && entry.getValue() instanceof List) {
                Object res = findInCollection((List) entry.getValue(), key);
                if (res != null) {
                    return res;
                }
            }
        }

        return null;
    }

    //从集合中查找指定key的值
    private static Object findInCollection(Collection collection, String key) {
        if (collection == null || collection.isEmpty() || TextUtils.isEmpty(key)) {
            return null;
        }
        for (Object obj : collection) {
            if (obj instanceof Map) {
                Object res = findValue((Map) obj, key);
                if (res != null) {
                    return res;
                }
            } else if (obj instanceof Collection) {
                Object res = findInCollection((Collection) obj, key);
                if (res != null) {
                    return res;
                }
            }
        }
        return null;
    }

}
