/*
 * Runtime-retained annotation on entity fields listing their JSON key names, so reflection can
 * read them while the app runs.
 */
package com.norbenia.projectframe.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体字段对应的 JSON 键名（可多个，取第一个存在的键）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Field {
    String[] value();
}
