/*
 * Turns nested Map and List structures into objects by reflection, matching each map key to a
 * field through its FieldAlias and FieldCache. Key lookups check the given map first, then search
 * nested maps and lists depth-first, returning the first non-null hit. convertMap builds the
 * object with its no-argument constructor and fills aliased fields. It recurses into nested maps
 * for object fields and uses convertList, with the field's generic element type, for list fields.
 * The strict variants set every scalar value as its string form.
 */
package com.galsania.avlib.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapObjectMapper {
    /**
     * The value found for key must be an ArrayList of maps; each map goes through toObject. A
     * missing key gives an empty list. A map whose class cannot be instantiated adds a null
     * element.
     */
    public static <T> ArrayList<T> getObjectList(Map<?, ?> inMap, String key, Class<T> clazz) {
        ArrayList<T> dataList = new ArrayList<>();

        Object object = findValueByKey(inMap, key);
        if (object != null) {
            ArrayList<Map> list = (ArrayList<Map>) object;
            for (Map map : list) {
                T o = clazz.cast(toObject(map, clazz));
                dataList.add(o);
            }
        }
        return dataList;
    }

    /**
     * Returns the found List object itself, not a copy, and assumes it is an ArrayList. Any other
     * value or a missing key gives a new empty list.
     */
    public static <T> ArrayList<T> getRawList(Map<?, ?> inMap, String key) {

        Object object = findValueByKey(inMap, key);
        if (object instanceof List) {
            ArrayList<T> dataList = (ArrayList<T>) object;
            return dataList;
        }
        return new ArrayList<>();
    }


    /**
     * Works like getObjectList, but each map goes through toObjectStrict, so scalar fields receive
     * strings.
     */
    public static <T> ArrayList<T> getObjectListDeep(Map<?, ?> inMap, String key, Class<T> clazz) {
        ArrayList<T> dataList = new ArrayList<T>();

        Object object = findValueByKey(inMap, key);
        if (object != null) {
            ArrayList<Map> list = (ArrayList<Map>) object;
            for (Map map : list) {
                T o = clazz.cast(toObjectStrict(map, clazz));
                dataList.add(o);
            }
        }
        return dataList;
    }

    /**
     * A key present in this map wins, even when its value is null, which stops the search. Only
     * after that are nested maps and lists searched, in entry order. For example, {a:{id:1}, id:2}
     * with key "id" gives 2, while {a:{id:1}, b:{id:2}} gives whichever nested map comes first in
     * iteration.
     */
    private static Object findValueByKey(Map<?, ?> map, String key) {
        if (map == null || map.isEmpty() || TextUtils.isEmpty(key)) {
            return null;
        }

        if (map.containsKey(key)) {
            return map.get(key);
        }

        Iterator<?> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
            if (entry.getValue() != null && entry.getValue() instanceof Map) {
                Object object = findValueByKey((Map) entry.getValue(), key);
                if (object != null) {
                    return object;
                }
            } else if (entry.getValue() != null && entry.getValue() instanceof List) {
                Object object = findValueInCollection((List) entry.getValue(), key);
                if (object != null) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * Walks the elements in order, recursing into maps and nested collections. Scalar elements are
     * skipped because they hold no keys.
     */
    private static Object findValueInCollection(Collection list, String key) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(key)) {
            return null;
        }

        Iterator<?> iterator = list.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next instanceof Map) {
                Object object = findValueByKey((Map) next, key);
                if (object != null) {
                    return object;
                }
            } else if (next instanceof Collection) {
                Object object = findValueInCollection((Collection) next, key);
                if (object != null) {
                    return object;
                }
            }
        }
        return null;
    }

    public static String getString(Map<?, ?> inMap, String key) {
        return getStringOrDefault(inMap, key, "");
    }

    /**
     * Any found value is converted with toString, so 5 gives "5". dv is returned only when the key
     * is missing, maps to null, or the input is empty.
     */
    public static String getStringOrDefault(Map<?, ?> inMap, String key, String dv) {
        Object object = findValueByKey(inMap, key);
        if (object != null) {
            return object.toString();
        }
        return dv;
    }

    public static <T> T toObject(Map<?, ?> inMap, Class<T> clazz) {
        return convertMap(inMap, clazz, false);
    }

    /**
     * Returns null when inMap or clazz is null, or when clazz has no accessible no-argument
     * constructor. Map keys with no aliased field are ignored, and fields with no matching key
     * keep their defaults.
     */
    private static <T> T convertMap(Map<?, ?> inMap, Class<T> clazz, boolean strict) {
        if (inMap == null || clazz == null) {
            return null;
        }

        Object object = null;
        try {
            object = clazz.newInstance();
        } catch (Exception e) {
            Logger.printException(e);
            return null;
        }


        Iterator<?> iterator = inMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
            // Builds the lookup key the way FieldCache stores it, class toString() plus the map
            // key, so the same key resolves per class.
            Field field = FieldCache.getInstance().findFieldByAlias(clazz, clazz.toString() + entry.getKey());
            // A nested map becomes an instance of the field's declared type, and any collection
            // goes to convertList, which requires an ArrayList. Other values are set as they are,
            // or in strict mode as value + "". For example, 42 becomes "42" and null becomes
            // "null".
            if (field != null && entry.getValue() instanceof Map) {
                //类
                FieldCache.getInstance().setFieldValue(object, field, convertMap((Map) entry.getValue(), field.getType(), strict));
            } else if (field != null && entry.getValue() instanceof Collection) {
                //列表
                FieldCache.getInstance().setFieldValue(object, field, convertList((ArrayList) entry.getValue(), field, strict));
            } else if (field != null) {
                //基础类型
                FieldCache.getInstance().setFieldValue(object, field, strict ? entry.getValue() + "" : entry.getValue());
            }
        }
        return (T) object;
    }

    public static <T> T toObjectStrict(Map<?, ?> inMap, Class<T> clazz) {
        return convertMap(inMap, clazz, true);
    }

    /**
     * Builds a new list. Map elements are converted to the field's element class, nested lists
     * recurse with the same field, and other elements are copied unchanged. For List<List<Foo>>,
     * the element class resolves to Foo, so maps in inner lists become Foo. If the element class
     * can't be resolved, map elements become null.
     */
    private static ArrayList convertList(ArrayList inList, Field listField, boolean strict) {
        ArrayList list = new ArrayList<>();
        Class elementClass = FieldCache.getInstance().getListElementClass(listField);

        Iterator iterator = inList.iterator();
        while (iterator.hasNext()) {
            Object pojoInList = iterator.next();
            if (pojoInList instanceof Map) {
                list.add(convertMap((Map) pojoInList, elementClass, strict));
            } else if (pojoInList instanceof Collection) {
                list.add(convertList((ArrayList) pojoInList, listField, strict));
            } else {
                list.add(pojoInList);
            }
        }
        return list;
    }

}
