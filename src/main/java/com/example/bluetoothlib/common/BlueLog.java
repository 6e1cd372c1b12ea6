/*
 * Error-level logging helpers that put "Blue-D:  " before the tag; logError uses only that prefix
 * as its tag.
 */
package com.example.bluetoothlib.common;

import android.util.Log;

/**
 * 日志输出类
 */
public class BlueLog {
    public static void logErrorWithTag(String tag, String log) {
        Log.e("Blue-D:  " + tag, log);
    }

    public static void logError(String log) {
        Log.e("Blue-D:  ", log);
    }
    public static void logErrorDetail(String tag, String log) {
        Log.e("Blue-D:  " + tag, log);
    }
}
