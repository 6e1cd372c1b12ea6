/*
 * Marks a field with one or more alternate map keys, kept at runtime so reflection can match map
 * entries to it.
 */
package com.galsania.avlib.callback;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Pojo 字段别名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldAlias {
    String[] value();
}
