package com.example.bluetoothlib.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.bluetoothlib.core.ClientCallback;

import java.util.UUID;

/**
 * 把蓝牙通道的事件转成消息发给 handler（what 与 BluetoothClient 的 handler 对应）：
 * 1 状态变化(arg1)，2 收到数据，3 已写出，4 已连接，6 连接失败/断开，7 错误(arg1)，8 开始连接
 */
public class HandlerClientCallback implements ClientCallback {
    private final Handler handler;

    public HandlerClientCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onStatus(int type, int value) {
        // type becomes msg.what and value becomes arg1, so type 1 arrives as the status message
        // with its value in arg1.
        handler.obtainMessage(type, value, 0).sendToTarget();
    }

    @Override
    public void onCharacteristic(UUID uuid, byte[] data) {
        Message msg = handler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putString("uuid_key", uuid.toString());
        // Receivers read the bytes under "data", so this key must match.
        bundle.putByteArray("data", data);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public void onWritten(byte[] data) {
        handler.obtainMessage(3, data).sendToTarget();
    }

    @Override
    public void onClosed() {
        // A closed link is reported as what 6, the same as a failed connection. The two differ
        // only in the "toast" text.
        onConnectFailed("connection closed");
    }

    @Override
    public void onConnectFailed(String message) {
        Message msg = handler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putString("toast", message);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public void onConnected(String name) {
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", name);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    @Override
    public void onConnecting(String address) {
        // The address travels as msg.obj.
        handler.obtainMessage(8, address).sendToTarget();
    }
}
