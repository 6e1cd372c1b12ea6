/*
 * Declares two static native methods implemented in the smartlock library, which is loaded once
 * when this class initializes.
 */
package com.galsania.locklib.smartlock;

/**
 * 加密接口，由 libsmartlock 实现
 */
public class SmartLockNative {
    static {
        System.loadLibrary("smartlock");
    }

    public static native String SmartLock_CRYPTkey(String xml, int keySize, long TimeStamp);

    public static native String SmartLock_CRYPTkey_Limit(String xml);
}
