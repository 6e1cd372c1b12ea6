package com.example.bluetoothlib.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.bluetoothlib.client.ClientFactory;
import com.example.bluetoothlib.client.HandlerClientCallback;
import com.example.bluetoothlib.common.ContextUtils;
import com.example.bluetoothlib.common.GattUuids;
import com.example.bluetoothlib.core.BleTransport;
import com.example.bluetoothlib.core.ConnectionConfig;
import com.example.bluetoothlib.link.BleOperation;
import com.example.bluetoothlib.link.BluetoothError;
import com.example.bluetoothlib.link.Crc8;
import com.example.bluetoothlib.link.LinkCallback;
import com.example.bluetoothlib.link.LinkedModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 蓝牙配网：扫描名称以 nameFilter 开头的设备，连接后写入 Wi-Fi 名称和密码，设备回复它的 uuid。
 * 帧格式：命令(1) 长度(1) 数据(长度) crc8(前面所有字节)。
 * 配网命令 0x01，数据 = ssid长度 ssid 密码长度 密码；设备回复 0x02，数据 = 状态(0 成功) 设备uuid。
 */
public class BleConfigManager {
    /**
     * Command bytes of the frame format above. A reply is accepted only when its first byte equals
     * CMD_WIFI_REPLY.
     */
    private static final byte CMD_WIFI = 0x01;
    private static final byte CMD_WIFI_REPLY = 0x02;

    private static BleConfigManager instance;

    private final Context context;
    /**
     * Transport events arrive as messages on the main looper, so the state below is only touched
     * from the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onTransportEvent(msg);
        }
    };
    /**
     * Collects notification chunks until a whole reply frame is present. It is cleared before each
     * credentials write.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    private BleTransport transport;
    private LinkCallback listener;
    private String ssid = "";
    private String password = "";
    private String nameFilter = "";
    private String address;

    private BleConfigManager(Context context) {
        this.context = context;
    }

    public static synchronized BleConfigManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold an Activity alive.
            instance = new BleConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Must run before startSearch. Without it the adapter stays null and startSearch reports
     * Bluetooth as off.
     */
    public void init() {
        adapter = ContextUtils.fromContext(context);
    }

    public void setListener(LinkCallback listener) {
        this.listener = listener;
    }

    public void setWifiSsid(String ssid) {
        this.ssid = ssid == null ? "" : ssid;
    }

    public void setWifiPassword(String password) {
        this.password = password == null ? "" : password;
    }

    public void setNameFilter(String prefix) {
        this.nameFilter = prefix == null ? "" : prefix;
    }

    public void startSearch() {
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            if (listener != null) listener.onBluetoothState(false);
            return;
        }
        // Stops any scan already running with the same callback. Clearing address lets the next
        // matching device be picked.
        stopSearch();
        address = null;
        scanner = adapter.getBluetoothLeScanner();
        if (listener != null) listener.onStepStarted(BleOperation.SCAN_BLE);
        scanner.startScan(scanCallback);
    }

    public void stopSearch() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    public void release() {
        stopSearch();
        closeTransport();
        listener = null;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            // The address check lets only the first matching device start a connection. Later
            // results of the same scan are ignored.
            if (address == null && name != null && name.startsWith(nameFilter)) {
                connect(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Cleared so stopSearch does not stop a scan that has already ended.
            scanner = null;
            fail(BluetoothError.BLE_NOT_FOUND);
        }
    };

    private void connect(BluetoothDevice device) {
        // Scanning stops before connecting, and address is set so any late scan result is ignored.
        stopSearch();
        address = device.getAddress();
        if (listener != null) listener.onStepStarted(BleOperation.CONNECT_BLE);
        ConnectionConfig config = new ConnectionConfig(GattUuids.serviceUuid)
                .addNotifyUuids(GattUuids.notifyUuid)
                .addWriteUuids(GattUuids.writeUuid);
        transport = ClientFactory.createTransport(context, config, new HandlerClientCallback(handler));
        transport.connect(address);
    }

    private void onTransportEvent(Message msg) {
        // Events from a transport already closed by fail or onReply are dropped.
        if (transport == null) return;
        if (msg.what == 4) { // connected: send the Wi-Fi credentials
            if (listener != null) listener.onStepStarted(BleOperation.CONFIG_BLE);
            received.reset();
            try {
                transport.write(buildWifiFrame(ssid, password));
            } catch (IOException e) {
                fail(BluetoothError.CONFIG_BLE_FAILED);
            }
        } else if (msg.what == 2) {
            byte[] data = msg.getData().getByteArray("data");
            received.write(data, 0, data.length);
            byte[] frame = received.toByteArray();
            // Waits until command, length, data and CRC are all present. A length byte of 5 needs
            // 8 bytes.
            if (frame.length < 3 || frame.length < (frame[1] & 0xFF) + 3) return; // wait for the rest
            onReply(frame);
        } else if (msg.what == 6) {
            fail(BluetoothError.CONNECT_BLE_FAILED);
        }
    }

    private void onReply(byte[] frame) {
        int length = frame[1] & 0xFF;
        byte[] payload = Arrays.copyOfRange(frame, 2, 2 + length);
        // The checks short-circuit, so payload[0] is read only when length is at least 1. The CRC
        // covers command, length and data.
        boolean valid = frame[0] == CMD_WIFI_REPLY && length > 0
                && Crc8.crc8(Arrays.copyOf(frame, 2 + length)) == frame[2 + length];
        if (!valid || payload[0] != 0) {
            fail(BluetoothError.CONFIG_BLE_FAILED);
            return;
        }
        LinkedModule module = LinkedModule.getInstance();
        module.setMac(address);
        // The uuid is everything after the status byte.
        module.setUuid(new String(payload, 1, length - 1, StandardCharsets.UTF_8));
        // Closed before notifying, so the listener sees an idle transport.
        closeTransport();
        if (listener != null) listener.onModuleLinked(module);
    }

    /**
     * Example: ssid "ab" and password "123" give 01 07 02 'a' 'b' 03 '1' '2' '3' crc, ten bytes in
     * all. Each length is written as one byte keeping only its low 8 bits, so ssid plus password
     * must stay within 253 UTF-8 bytes.
     */
    static byte[] buildWifiFrame(String ssid, String password) {
        byte[] name = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CMD_WIFI);
        out.write(name.length + pwd.length + 2);
        out.write(name.length);
        out.write(name, 0, name.length);
        out.write(pwd.length);
        out.write(pwd, 0, pwd.length);
        out.write(Crc8.crc8(out.toByteArray()));
        return out.toByteArray();
    }

    /**
     * Every failure path closes the transport before reporting, so an error leaves no connection
     * open.
     */
    private void fail(BluetoothError error) {
        closeTransport();
        if (listener != null) listener.onError(error);
    }

    private void closeTransport() {
        if (transport != null) {
            transport.disconnect();
            transport = null;
        }
    }
}
