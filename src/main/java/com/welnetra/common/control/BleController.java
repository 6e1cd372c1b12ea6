package com.welnetra.common.control;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import com.norbenia.projectframe.util.Logger;
import com.example.bluetoothlib.ble.BleClient;
import com.example.bluetoothlib.ble.BleConfig;
import com.example.bluetoothlib.ble.BleScanCallback;
import com.example.bluetoothlib.connection.BleConnectionManager;
import com.example.bluetoothlib.core.BleClientFactory;
import com.example.bluetoothlib.utils.BleUuids;
import com.example.bluetoothlib.utils.CryptoUtils;
import com.example.bluetoothlib.utils.HexUtils;
import com.welnetra.common.app.BaseContext;

import java.util.ArrayList;
import java.util.List;

public class BleController {

    private static volatile BleController instance = null;

    private BleController() {}

    public static BleController getInstance() {
        if(instance == null) {
            synchronized (BleController.class) {
                if(instance == null) {
                    instance = new BleController();
                }
            }
        }
        return instance;
    }
    private BleClient bleClient;
    private String deviceMac;

    private byte[] cipherKey;
    private byte[] authKey;
    private List<BleCallback> listeners = new ArrayList<>();

    public interface BleCallback {

        void onScanStart();
        void onDeviceFound(BluetoothDevice device);
        void onScanError(int errorCode, String errorMessage);
        void onConnectProgress(int progress);
        void onDataDecrypted(byte[] decryptedData);
        void onRawData(byte[] rawData);
        void onDisconnected(int status);
    }

    public void connect() {
        authKey = CryptoUtils.generateKey("KEY_SEED_PLACEHOLDER", deviceMac);
        cipherKey =authKey;
        BleConfig mConfig = new BleConfig(BleUuids.SERVICE_UUID);
        mConfig.setNotifyUuids(BleUuids.NOTIFY_UUID, BleUuids.NOTIFY_ENCRYPTED_UUID);
        mConfig.setWriteUuids(BleUuids.WRITE_ENCRYPTED_UUID, BleUuids.WRITE_UUID);
        BleConnectionManager.getInstance().connect(BaseContext.instance, deviceMac, mConfig, new BleConnectionManager.ConnectCallback() {
            @Override
            public void onConnectProgress(int what) {
                if (!listeners.isEmpty()) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onConnectProgress(what);
                    }
                }
            }

            @Override
            public void onDataReceived(String characteristicUUID, byte[] data) {
                if (BleUuids.NOTIFY_UUID.toString().equals(characteristicUUID)) {
                    if (!listeners.isEmpty()) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onRawData(data);
                        }
                    }
                } else if (BleUuids.NOTIFY_ENCRYPTED_UUID.toString().equals(characteristicUUID)) {
                    byte[] decrypt = CryptoUtils.decrypt(cipherKey, data);
                    if (!listeners.isEmpty()) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onDataDecrypted(decrypt);
                        }
                    }
                }
            }

            @Override
            public void onDisconnected(int type) {
                if (!listeners.isEmpty()) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onDisconnected(type);
                    }
                }
            }
        });
    }

    public void disconnect() {
        if (deviceMac != null) {
            BleConnectionManager.getInstance().disconnect(deviceMac);
        }
    }



    public void closeClient() {
        if (bleClient!=null){
            bleClient.close();
        }
    }

    public String getDeviceMac() {
        return deviceMac;
    }


    public byte[] getAuthKey() {
        return authKey;
    }


    private BleScanCallback bleCallback = new BleScanCallback() {
        @Override
        public void onScanStart() {
            if (!listeners.isEmpty()) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onScanStart();
                }
            }
        }

        @Override
        public void onScanError(int errorCode, String s) {
            if (!listeners.isEmpty()) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onScanError(errorCode, s);
                }
            }
        }

        @Override
        public void onDeviceFound(BluetoothDevice bluetoothDevice) {
            if (!listeners.isEmpty()) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDeviceFound(bluetoothDevice);
                }
            }
        }
    };

    public void init(Context context) {
        // check to see if device supports BLE
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.debug("BleCtrl", "BLE is not supported");
        }
        bleClient = BleClientFactory.create(context, bleCallback);
        bleClient.startScan(BleUuids.SERVICE_UUID);
    }

    public void destroy() {
        closeClient();
        BleConnectionManager.getInstance().disconnect(deviceMac);
        listeners.clear();
        instance = null;
    }


    public void sendData(byte[] rawData, boolean isEnCrypt) {

        Logger.info("BleCtrl", " send data[] = " + HexUtils.toHexString(rawData, true));

        BleConnectionManager.getInstance().write(deviceMac, rawData,
                isEnCrypt ? BleUuids.WRITE_ENCRYPTED_UUID : BleUuids.WRITE_UUID);
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void addListener(BleCallback listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setCipherKey(byte[] cipherKey) {
        this.cipherKey = cipherKey;
    }
}
