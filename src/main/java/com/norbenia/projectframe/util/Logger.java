/*
 * Thin wrappers over android.util.Log at debug, info, warn, error and verbose levels; the
 * overloads without a tag use "ProjectFrame". String.valueOf turns a null message into the text
 * null before it reaches Log.
 */
package com.norbenia.projectframe.util;

import android.util.Log;

/**
 * 日志输出（android.util.Log）
 */
public final class Logger {
    private static final String TAG = "ProjectFrame";

    private Logger() {
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * log writes at verbose level, the lowest of the wrappers here.
     */
    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
