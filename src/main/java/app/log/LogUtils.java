/*
 * Logs an exception and its stack at error level under JobTag.TAG; a null message prints as
 * "null".
 */
package app.log;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void logException(Exception e) {
        Log.e(JobTag.TAG, String.valueOf(e.getMessage()), e);
    }
}
