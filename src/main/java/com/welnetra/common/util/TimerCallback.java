/*
 * Works out a receive rate in KB per second from successive TrafficStats readings, keeping the
 * previous reading and time between calls.
 */
package com.welnetra.common.util;

import android.net.TrafficStats;

/**
 * 网速计算
 */
public class TimerCallback {
    private long lastRxBytes = 0;
    private long lastTime = 0;

    /**
     * 返回网速(String类型)
     */
    public String getSpeed(int id) {
        try {
            long nowRxBytes = getRxKbytes(id);
            long nowTime = System.currentTimeMillis();
            // On the first call lastTime is 0, so the result is averaged since the epoch; two
            // calls in the same millisecond divide by zero, and the catch then returns "0kb/s".
            long speed = ((nowRxBytes - lastRxBytes) * 1000 / (nowTime - lastTime));//毫秒转换
            lastTime = nowTime;
            lastRxBytes = nowRxBytes;
            return String.valueOf(speed) + "kb/s";
        } catch (Exception e) {
            return "0kb/s";
        }
    }

    /**
     * 返回已接收的流量(KB)，不支持时返回0
     */
    public long getRxKbytes(int id) {
        long rxKbytes = TrafficStats.getUidRxBytes(id);
        // A result of -1 means per-uid stats are unsupported; otherwise the device-wide received
        // total is used, converted to KB.
        if (rxKbytes == -1)
            rxKbytes = 0;
        else
            rxKbytes = TrafficStats.getTotalRxBytes() / 1024;
        return rxKbytes;
    }
}
