/*
 * Wraps one SharedPreferences file with instance getters and setters, plus static shortcuts that
 * go through ProjectContext.appContext. getInstance builds a new wrapper on every call, but all
 * wrappers read and write the same file, so values are shared. Every write uses commit, which
 * stores the value before returning.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbenia.projectframe.base.ProjectContext;

/**
 * 应用的键值存储，与 ProjectContext.security 同一个 "security" 文件（登录后清理时一起清）
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "security";
    private static final String START_FIRST = "START_FIRST";
    private static final String GESTURE_TIME = "gesture_time";
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        // Only the SharedPreferences handle is kept, obtained from the application context.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    private static PreferenceStore app() {
        return getInstance(ProjectContext.appContext);
    }

    /**
     * 值的文本，不存在时为 ""
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        // Reads through getAll so any stored type works: a stored boolean true comes back as
        // "true" instead of the ClassCastException that SharedPreferences.getString would throw.
        Object value = prefs.getAll().get(key);
        return value == null ? def : value.toString();
    }

    public void putStringCommit(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * 开关值；"START_FIRST"（本次启动尚未进入首页）未写过时为 true，其余为 false
     */
    public boolean getFlag(String key) {
        return prefs.getBoolean(key, START_FIRST.equals(key));
    }

    public void putBooleanCommit(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        // Unlike getFlag, this static reader defaults to false for every key, START_FIRST
        // included.
        return app().prefs.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        app().putBooleanCommit(key, value);
    }

    public static void putString(String key, String value) {
        app().putStringCommit(key, value);
    }

    /**
     * 上次登录/手势验证记下的时间，0 表示已失效
     */
    public static long getGestureTime() {
        return app().prefs.getLong(GESTURE_TIME, 0);
    }

    public static void putGestureTime(long time) {
        app().prefs.edit().putLong(GESTURE_TIME, time).commit();
    }
}
