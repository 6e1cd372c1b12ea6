/*
 * Four connection states: none, Wi-Fi, mobile, and an unknown fallback.
 */
package com.welnetra.common.bean;

/**
 * 当前网络连接的类型
 */
public enum DeviceBean {
    NETWORK_NO,
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_UNKNOWN
}
