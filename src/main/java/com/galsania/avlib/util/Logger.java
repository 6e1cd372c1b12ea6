/*
 * Static wrapper over Android Log with fixed tags for debug, error and info. Every message and
 * stack trace is dropped until setEnabled(true) is called, because enabled starts false.
 */
package com.galsania.avlib.util;

import android.util.Log;

public class Logger {

    private static boolean enabled = false;

    /**
     * Concatenating with "" turns a null msg into the text "null" before logging.
     */
    public static void debugObject(Object msg) {
        Logger.debug("" + msg);
    }

    public static void debug(String msg) {
        Logger.logDebug("AV_LIB-D", msg);
    }

    public static void errorObject(Object msg) {
        Logger.error("" + msg);
    }

    public static void error(String msg) {
        Logger.logError("AV_LIB-E", msg);
    }

    public static void printException(Exception e) {
        if (enabled && e != null) {
            e.printStackTrace();
        }
    }

    public static void info(String msg) {
        Logger.logInfo("AV_LIB-I", msg);
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    /**
     * Not synchronized, so a change made on one thread may not be seen right away on another.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
}
