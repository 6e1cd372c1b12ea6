/*
 * Wraps a Bluetooth LE scanner and one MAC-addressed GATT link behind a process-wide singleton,
 * and passes every scan and link event on to the registered BleCallback listeners. init creates
 * the scanner and starts scanning for the service UUID right away; results reach listeners through
 * the private ScanListener. setDeviceMac must be called before connect, sendData or disconnect,
 * because all three address ClientRegistry by that MAC. connect derives the key from the MAC and
 * subscribes to a plain and an encrypted notify characteristic. Incoming data goes to onRawData,
 * or is decrypted first and goes to onDataDecrypted. destroy stops scanning, closes the link,
 * clears the listeners and drops the singleton.
 */
package com.welnetra.common.control;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import com.norbenia.projectframe.util.Logger;
import com.example.bluetoothlib.core.DeviceController;
import com.example.bluetoothlib.core.ConnectionConfig;
import com.example.bluetoothlib.core.ScanListener;
import com.example.bluetoothlib.lock.ClientRegistry;
import com.example.bluetoothlib.client.ClientFactory;
import com.example.bluetoothlib.common.GattUuids;
import com.example.bluetoothlib.common.CryptoUtil;
import com.example.bluetoothlib.common.HexUtil;
import com.welnetra.common.app.BaseContext;

import java.util.ArrayList;
import java.util.List;

public class BleController {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads; destroy sets it back to null so the next getInstance builds a fresh
     * controller.
     */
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
    /**
     * Created in init and null until then, which is why stopScan checks it.
     */
    private DeviceController bleClient;
    private String deviceMac;

    /**
     * Key used to decrypt the encrypted notifications; connect sets it to authKey, so a
     * setCipherKey call made before connect is overwritten, while one made after connect takes
     * effect.
     */
    private byte[] cipherKey;
    private byte[] authKey;
    /**
     * Notified in registration order; addListener keeps out null and duplicate entries.
     */
    private List<BleCallback> listeners = new ArrayList<>();

    /**
     * Each method is called once per registered listener for each event this controller forwards.
     */
    public interface BleCallback {

        void onScanFinished();
        void onDeviceFound(BluetoothDevice device);
        void onScanError(int errorCode, String errorMessage);
        /**
         * Receives the error code from the registry's onError, not a percentage.
         */
        void onConnectProgress(int progress);
        void onDataDecrypted(byte[] decryptedData);
        void onRawData(byte[] rawData);
        void onConnectionStateChanged(int status);
    }

    public void connect() {
        // Recomputed on every connect from a fixed seed string and the current MAC, so changing
        // deviceMac changes the key.
        authKey = CryptoUtil.hashStrings("KEY_SEED_PLACEHOLDER", deviceMac);
        cipherKey =authKey;
        ConnectionConfig mConfig = new ConnectionConfig(GattUuids.serviceUuid);
        mConfig.addNotifyUuids(GattUuids.notifyUuid, GattUuids.notifyEncryptedUuid);
        mConfig.addWriteUuids(GattUuids.writeEncryptedUuid, GattUuids.writeUuid);
        // The registry keeps the link keyed by MAC; disconnect and sendData later find it by the
        // same deviceMac.
        ClientRegistry.getInstance().connect(BaseContext.instance, deviceMac, mConfig, new ClientRegistry.RegistryListener() {
            @Override
            public void onError(int what) {
                if (!listeners.isEmpty()) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onConnectProgress(what);
                    }
                }
            }

            @Override
            public void onData(String characteristicUUID, byte[] data) {
                // Characteristic UUIDs arrive as strings, so the known UUIDs are compared through
                // toString; data from any other characteristic is dropped.
                if (GattUuids.notifyUuid.toString().equals(characteristicUUID)) {
                    if (!listeners.isEmpty()) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onRawData(data);
                        }
                    }
                } else if (GattUuids.notifyEncryptedUuid.toString().equals(characteristicUUID)) {
                    // Uses whatever cipherKey holds when the packet arrives, not the key from the
                    // time of connect.
                    byte[] decrypt = CryptoUtil.decryptAes(cipherKey, data);
                    if (!listeners.isEmpty()) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onDataDecrypted(decrypt);
                        }
                    }
                }
            }

            @Override
            public void onState(int type) {
                if (!listeners.isEmpty()) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onConnectionStateChanged(type);
                    }
                }
            }
        });
    }

    public void disconnect() {
        if (deviceMac != null) {
            ClientRegistry.getInstance().disconnect(deviceMac);
        }
    }



    public void stopScan() {
        if (bleClient!=null){
            bleClient.stopScan();
        }
    }

    public String getDeviceMac() {
        return deviceMac;
    }


    public byte[] getAuthKey() {
        return authKey;
    }


    /**
     * Bridge from the scanner library to BleCallback listeners; handed to ClientFactory in init.
     */
    private ScanListener bleCallback = new ScanListener() {
        @Override
        public void onScanFinished() {
            if (!listeners.isEmpty()) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onScanFinished();
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode, String s) {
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

    /**
     * Missing BLE support only writes a debug log; the scanner is still created and started.
     */
    public void init(Context context) {
        // check to see if device supports BLE
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.debug("BleCtrl", "BLE is not supported");
        }
        bleClient = ClientFactory.createController(context, bleCallback);
        // Filters the scan by the same service UUID that connect later uses.
        bleClient.startScan(GattUuids.serviceUuid);
    }

    /**
     * Order is scan stop, link close for deviceMac, listener clear, then singleton reset; this
     * object keeps its fields but getInstance stops returning it.
     */
    public void destroy() {
        stopScan();
        ClientRegistry.getInstance().disconnect(deviceMac);
        listeners.clear();
        instance = null;
    }


    /**
     * isEnCrypt only selects the characteristic: true writes to writeEncryptedUuid, false to
     * writeUuid. The bytes are passed on as given, with no encryption in this method.
     */
    public void sendData(byte[] rawData, boolean isEnCrypt) {

        Logger.info("BleCtrl", " send data[] = " + HexUtil.toSpacedHexString(rawData, true));

        ClientRegistry.getInstance().send(deviceMac, rawData,
                isEnCrypt ? GattUuids.writeEncryptedUuid : GattUuids.writeUuid);
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void addListener(BleCallback listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are detected with equals, so the same listener added twice is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BleCallback listener) {
        listeners.remove(listener);
    }

    public void setCipherKey(byte[] cipherKey) {
        this.cipherKey = cipherKey;
    }
}
