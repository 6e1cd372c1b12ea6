/*
 * Translates NetworkUtil's numeric network type into one of DeviceBean's network constants: -1 (no
 * connected network) maps to NETWORK_NO, Wi-Fi and mobile map directly, and every other
 * ConnectivityManager type falls to NETWORK_UNKNOWN.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.welnetra.common.bean.DeviceBean;

/**
 * 当前网络类型（无网络 / Wi-Fi / 移动网络）
 */
public class NetUtils {

    public static DeviceBean getNetworkType(Context context) {
        switch (NetworkUtil.getNetworkType(context)) {
            case -1:
                return DeviceBean.NETWORK_NO;
            case ConnectivityManager.TYPE_WIFI:
                return DeviceBean.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return DeviceBean.NETWORK_MOBILE;
            default:
                return DeviceBean.NETWORK_UNKNOWN;
        }
    }
}
