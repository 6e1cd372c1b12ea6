/*
 * Maps connection states 0 to 3 to Chinese labels for disconnected, waiting, connecting and
 * connected; any other value gets the unknown label.
 */
package com.example.bluetoothlib.core;

public class ConnectionStateText {
    public static String describe(int status) {
        if (status == 0) {
            return "已断开";
        }
        if (status == 1) {
            return "等待开始";
        }
        if (status == 2) {
            return "连接中";
        }
        if (status == 3) {
            return "已连接";
        }
        return "未知";
    }
}
