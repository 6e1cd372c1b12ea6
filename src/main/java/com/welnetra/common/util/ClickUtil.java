/*
 * Throttles repeated actions with a single static timestamp that every caller in the process
 * shares.
 */
package com.welnetra.common.util;

public class ClickUtil {
    private static long lastTime;

    /**
     * Returns true when called within splitTime milliseconds of the last accepted call; only
     * accepted calls move the shared timestamp forward.
     */
    public static boolean isWithinInterval(int splitTime) {
        long defaultTime = System.currentTimeMillis();
        if (defaultTime - lastTime > splitTime) {
            lastTime = defaultTime;
            return false;
        } else {
            return true;
        }
    }
}
