package com.example.bluetoothlib.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.example.bluetoothlib.common.ContextUtils;
import com.example.bluetoothlib.core.DeviceController;
import com.example.bluetoothlib.core.ScanListener;

import java.util.Collections;
import java.util.UUID;

/**
 * 按服务 uuid 过滤的 BLE 扫描：startScan 开始扫描，stopScan 停止
 */
public class DeviceControllerImpl extends DeviceController {
    private final BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;

    /**
     * Results arrive only for advertisements matching the service uuid filter set in startScan.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            getListener().onDeviceFound(result.getDevice());
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Cleared so a later stopScan does not report onScanFinished for a scan that failed.
            scanner = null;
            getListener().onScanFailed(errorCode, "BLE scan failed: " + errorCode);
        }
    };

    public DeviceControllerImpl(Context context, ScanListener listener) {
        super(context, listener);
        adapter = ContextUtils.fromContext(context);
    }

    @Override
    public void startScan(UUID uuid) {
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            getListener().onScanFailed(-1, "Bluetooth is not enabled");
            return;
        }
        // A running scan is stopped without reporting onScanFinished. The new scan reuses the same
        // callback.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanner = adapter.getBluetoothLeScanner();
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build();
        // Low latency mode scans most aggressively, finding devices fastest at the cost of higher
        // battery use.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(Collections.singletonList(filter), settings, scanCallback);
    }

    @Override
    public void stopScan() {
        // onScanFinished fires only when a scan was actually running.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
            getListener().onScanFinished();
        }
    }
}
