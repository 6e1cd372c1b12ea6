/*
 * Reflection helpers for mapping map keys onto fields. The helpers find a field by its FieldAlias
 * value, read the element type of a list field, and set a field's value even when it is private.
 * Alias lookups share one static cache keyed by the class's toString() followed by the alias. The
 * instance is created lazily with double-checked locking.
 */
package com.galsania.avlib.util;

import com.galsania.avlib.callback.FieldAlias;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public class FieldCache {

    private static FieldCache instance = null;

    /**
     * Static and shared by all classes, so the class prefix in each key is what keeps equal
     * aliases on different classes apart.
     */
    private static Map<String, Field> fieldMap = new Hashtable<>();

    private FieldCache() {

    }

    public static FieldCache getInstance() {
        if (instance == null) {
            synchronized (FieldCache.class) {
                if (instance == null) {
                    instance = new FieldCache();
                }
            }
        }
        return instance;
    }

    /**
     * The alias must already carry the class prefix, for example clazz.toString() + "id". On a
     * cache miss, it scans only the fields clazz itself declares. For each annotated field
     * scanned, it caches every alias before testing for a match, so earlier fields get cached even
     * if they don't match. Returns null if no field matches, and a miss is not cached, so the same
     * unknown key triggers a full scan every time.
     */
    public Field findFieldByAlias(Class<?> clazz, String alias) {
        if (fieldMap.containsKey(alias)) {
            return fieldMap.get(alias);
        }

        for (Field definedField : clazz.getDeclaredFields()) {
            FieldAlias fieldAlias = definedField.getAnnotation(FieldAlias.class);
            if (fieldAlias != null) {
                String[] values = fieldAlias.value();
                if (values.length > 0) {
                    for (String value : values) {
                        fieldMap.put(clazz.toString() + value, definedField);
                    }
                    for (String value : values) {
                        if ((clazz.toString() + value).equals(alias)) {
                            return definedField;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Applies only when the field's declared type accepts an ArrayList or LinkedList, such as
     * List, Collection or ArrayList itself. For such a field it returns the first type argument,
     * so List<Foo> gives Foo, while a raw List gives null.
     */
    public Type getListElementType(Field listField) {
        if (listField.getType().isAssignableFrom(ArrayList.class)
                || listField.getType().isAssignableFrom(LinkedList.class)
        ) {
            Type fc;
            fc = listField.getGenericType(); // 关键的地方，如果是List类型，得到其Generic的类型
            if (fc == null) {
                return null;
            }
            if (fc instanceof ParameterizedType) {
                return ((ParameterizedType) fc).getActualTypeArguments()[0];
            }
        }

        return null;
    }

    /**
     * Unwraps nested type arguments until a non-parameterized type remains, so List<List<Foo>>
     * goes List<Foo> to Foo, and casts that type to Class.
     */
    public Class<?> getListElementClass(Field listField) {
        Type type = getListElementType(listField);
        if (type == null) {
            return null;
        }

        while (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (type == null) {
                return null;
            }
        }

        return (Class<?>) type;
    }

    /**
     * setAccessible lets private fields be written. Any failure, such as a type mismatch, is only
     * logged, and the field is left unchanged.
     */
    public void setFieldValue(Object object, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (Exception e) {
            Logger.error("Setting data exception" + e);
        }
    }
}
