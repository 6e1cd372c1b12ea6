package com.example.bluetoothlib.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.bluetoothlib.common.GattUuids;
import com.example.bluetoothlib.core.BleTransport;
import com.example.bluetoothlib.core.ClientCallback;
import com.example.bluetoothlib.core.ConnectionConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * 基于 BluetoothGatt 的数据通道：连接（超时后按配置重试）、发现服务、打开通知、分包写数据。
 * GATT 同一时间只能有一个读写操作，操作排队依次执行。
 */
public class GattTransport implements BleTransport {
    /**
     * 20 bytes fits the default ATT MTU of 23 minus the 3-byte header, so no MTU negotiation is
     * needed.
     */
    private static final int PACKET_SIZE = 20;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final ConnectionConfig config;
    private final ClientCallback callback;
    private final Handler timer = new Handler(Looper.getMainLooper());
    /**
     * Fires when an attempt has not reached the connected state within config.getTimeout(). This
     * counts as a failed attempt.
     */
    private final Runnable timeout = this::onAttemptFailed;
    /**
     * Every queued operation must end by calling next(), either directly or from its GATT
     * callback. Otherwise the queue stalls with busy set.
     */
    private final Queue<Runnable> operations = new LinkedList<>();
    private BluetoothGatt gatt;
    private String address;
    private int attempts;
    private boolean busy;
    private boolean connected;

    public GattTransport(Context context, BluetoothAdapter adapter, ConnectionConfig config, ClientCallback callback) {
        this.context = context;
        this.adapter = adapter;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public synchronized void connect(String address) {
        this.address = address;
        // With getRetries() of 2 there are at most three attempts in total.
        attempts = 0;
        callback.onConnecting(address);
        open();
    }

    private void open() {
        callback.onStatus(1, 2);
        // autoConnect false makes a direct connection attempt, and the timeout bounds how long it
        // waits.
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        timer.postDelayed(timeout, config.getTimeout());
    }

    private synchronized void onAttemptFailed() {
        close();
        // attempts counts retries and is reset only in connect.
        if (++attempts <= config.getRetries()) {
            open();
        } else {
            callback.onStatus(1, 0);
            callback.onConnectFailed("connect to " + address + " failed");
        }
    }

    private void close() {
        timer.removeCallbacks(timeout);
        BluetoothGatt closing = gatt;
        gatt = null; // a disconnect callback of the closed connection is no longer ours
        // Pending writes belong to the dropped connection and must not run on the next one.
        operations.clear();
        busy = false;
        connected = false;
        if (closing != null) {
            closing.disconnect();
            closing.close();
        }
    }

    @Override
    public synchronized void disconnect() {
        close();
        callback.onStatus(1, 0);
    }

    @Override
    public void write(byte[] data) throws IOException {
        // Writes always go to the first configured write characteristic.
        if (config.getWriteUuids().isEmpty()) {
            throw new IOException("no write characteristic");
        }
        writeCharacteristic(data, config.getWriteUuids().get(0));
    }

    @Override
    public synchronized void writeCharacteristic(byte[] data, UUID uuid) throws IOException {
        // The service is looked up only once connected is set, which happens after notifications
        // are enabled. Before that the write throws IOException.
        BluetoothGattService service = connected ? gatt.getService(config.getServiceUuid()) : null;
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(uuid);
        if (characteristic == null) {
            throw new IOException("not connected or no characteristic " + uuid);
        }
        // Example: 45 bytes go out as packets of 20, 20 and 5, and then onWritten reports the
        // whole array.
        for (int i = 0; i < data.length; i += PACKET_SIZE) {
            byte[] packet = Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE));
            enqueue(() -> {
                characteristic.setValue(packet);
                // A rejected write produces no callback, so the queue is advanced here.
                if (!gatt.writeCharacteristic(characteristic)) next();
            });
        }
        // Queued after the packets, so onWritten fires once, after the last packet has been
        // acknowledged or rejected.
        enqueue(() -> {
            callback.onWritten(data);
            next();
        });
    }

    private synchronized void enqueue(Runnable operation) {
        operations.add(operation);
        if (!busy) next();
    }

    private synchronized void next() {
        Runnable operation = operations.poll();
        // busy stays true while an operation is in flight and becomes false only when the queue is
        // empty.
        busy = operation != null;
        if (operation != null) operation.run();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // GATT callbacks run on a binder thread while the timeout runs on the main looper. The
            // lock orders them.
            synchronized (GattTransport.this) {
                // Callbacks from a connection that has already been closed are ignored.
                if (g != gatt) return;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Losing a fully set-up link is reported as closed. Losing it during setup is
                    // a failed attempt and may be retried.
                    if (connected) {
                        close();
                        callback.onStatus(1, 0);
                        callback.onClosed();
                    } else {
                        onAttemptFailed();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            synchronized (GattTransport.this) {
                if (g != gatt) return;
                BluetoothGattService service = g.getService(config.getServiceUuid());
                if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                    onAttemptFailed();
                    return;
                }
                // Notify uuids missing from the service, or lacking a config descriptor, are
                // skipped silently.
                for (UUID uuid : config.getNotifyUuids()) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                    if (characteristic == null) continue;
                    g.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.configUuid);
                    if (descriptor == null) continue;
                    enqueue(() -> {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        if (!g.writeDescriptor(descriptor)) next();
                    });
                }
                // Queued after the descriptor writes, so connected is reported only once
                // notifications are enabled. The timeout is cancelled only at that point.
                enqueue(() -> {
                    timer.removeCallbacks(timeout);
                    connected = true;
                    callback.onStatus(1, 3);
                    callback.onConnected(g.getDevice().getName());
                    next();
                });
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Advances the queue whatever the status, so a failed write still lets later
            // operations run.
            next();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            next();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Notifications bypass the queue and are passed on immediately.
            callback.onCharacteristic(characteristic.getUuid(), characteristic.getValue());
        }
    };
}
