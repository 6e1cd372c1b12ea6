/*
 * Two small checks: whether the current thread is the main thread, and whether a frequency lies
 * strictly between 2400 and 2500.
 */
package com.welnetra.common.util;

import android.os.Looper;

public class WifiUtils {

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean is24GHz(int signalFrequency) {
        return signalFrequency > 2400 && signalFrequency < 2500;
    }

}
