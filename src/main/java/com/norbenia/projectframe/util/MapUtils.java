/*
 * Reads typed values from response maps, such as those JsonUtil builds, so call sites need no null
 * checks, and maps them onto entity classes by reflection. getList, getMap and getObject fall back
 * to new empty containers. toBean builds an entity through its no-argument constructor and fills
 * each Field-annotated field from the first key present, walking up the superclass chain. setField
 * converts numbers, strings and booleans and recurses into nested maps, so nested entities are
 * built the same way.
 */
package com.norbenia.projectframe.util;

import com.norbenia.projectframe.annotation.Field;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从应答 Map 中取值：缺省或为 null 时返回 ""、空列表、空 Map；Map 转实体按 {@link Field} 键名
 */
public class MapUtils {

    protected MapUtils() {
    }

    public static String getString(Map<?, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        // Non-null values are turned into text, so a double such as 3.0 comes back as "3.0".
        return value == null ? "" : value.toString();
    }

    @SuppressWarnings("unchecked")
    public static <E> ArrayList<E> getList(Map<?, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        // An ArrayList is returned as the same object, so changes by the caller show up in the
        // map, while other List types are copied into a new ArrayList.
        if (value instanceof ArrayList) {
            return (ArrayList<E>) value;
        }
        if (value instanceof List) {
            return new ArrayList<>((List<E>) value);
        }
        return new ArrayList<>();
    }

    public static <E> ArrayList<E> getList(Map<?, ?> map, String key, Class<E> cls) {
        ArrayList<E> beans = new ArrayList<>();
        // Items already of cls are kept, maps are converted with toBean, and any other item is
        // skipped.
        for (Object item : getList(map, key)) {
            if (cls.isInstance(item)) {
                beans.add(cls.cast(item));
            } else if (item instanceof Map) {
                beans.add(toBean((Map<?, ?>) item, cls));
            }
        }
        return beans;
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> getMap(Map<?, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        // The cast is unchecked; keys and values are not verified against V.
        return value instanceof Map ? (Map<String, V>) value : new HashMap<>();
    }

    public static <E> E getObject(Map<?, ?> map, String key, Class<E> cls) {
        // A missing or non-map value still yields a fresh entity with default fields, never null.
        return toBean(getMap(map, key), cls);
    }

    /**
     * Map → 实体：带 {@link Field} 的字段取第一个存在的键，按字段类型转换
     */
    public static <E> E toBean(Map<?, ?> map, Class<E> cls) {
        E bean;
        try {
            Constructor<E> constructor = cls.getDeclaredConstructor();
            // setAccessible allows a private no-argument constructor; a class without one ends in
            // IllegalArgumentException.
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
        if (map == null) {
            return bean;
        }
        // Subclass fields are visited before superclass fields, and the walk stops before Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                Field keys = field.getAnnotation(Field.class);
                if (keys == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Annotation keys are in priority order: the first key with a non-null value wins,
                // so with keys id and device_id and both present, id is used.
                for (String key : keys.value()) {
                    // A key mapped to null counts as missing, and the field keeps its default.
                    if (map.get(key) != null) {
                        setField(bean, field, map.get(key));
                        break;
                    }
                }
            }
        }
        return bean;
    }

    private static void setField(Object bean, java.lang.reflect.Field field, Object value) {
        Class<?> type = field.getType();
        Object converted = null;
        // The trimmed text is used only for parsing; String fields receive the untrimmed value.
        String text = value.toString().trim();
        try {
            if (type == String.class) {
                converted = value.toString();
            } else if (type == int.class || type == Integer.class) {
                // Text goes through Double.parseDouble and is then cast, so "12.7" becomes 12;
                // non-numeric text throws NumberFormatException, and the field stays unset.
                converted = value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text);
            } else if (type == long.class || type == Long.class) {
                converted = value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(text);
            } else if (type == double.class || type == Double.class) {
                converted = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
            } else if (type == float.class || type == Float.class) {
                converted = value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text);
            } else if (type == boolean.class || type == Boolean.class) {
                // Non-Boolean values count as true only for "1" or "true" in any case, so Integer
                // 1 gives true but Double 1.0, whose text is "1.0", gives false.
                converted = value instanceof Boolean ? value : "1".equals(text) || "true".equalsIgnoreCase(text);
            } else if (type.isInstance(value)) {
                converted = value;
            } else if (value instanceof Map && !type.isPrimitive()
                    && (type.getEnclosingClass() == null || Modifier.isStatic(type.getModifiers()))) {
                converted = toBean((Map<?, ?>) value, type);
            }
        } catch (NumberFormatException e) {
            converted = null;
        }
        // Values that could not be converted leave the field at its default.
        if (converted == null) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(bean, converted);
        } catch (IllegalAccessException e) {
            // 无法写入的字段保持默认值
        }
    }
}
