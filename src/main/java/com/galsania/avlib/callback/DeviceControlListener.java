package com.galsania.avlib.callback;

public interface DeviceControlListener {
    void onConnected(String deviceId);

    void onDisconnected(String deviceId);

    void onCommand(String deviceId, String cmd, int code, boolean result);
}
