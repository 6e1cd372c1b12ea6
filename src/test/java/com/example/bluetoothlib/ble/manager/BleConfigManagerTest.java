package com.example.bluetoothlib.ble.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.net.wifi.WifiInfo;

import com.example.bluetoothlib.common.ContextUtils;
import com.example.bluetoothlib.common.GattUuids;
import com.example.bluetoothlib.link.BleOperation;
import com.example.bluetoothlib.link.BluetoothError;
import com.example.bluetoothlib.link.Crc8;
import com.example.bluetoothlib.link.LinkCallback;
import com.example.bluetoothlib.link.LinkedModule;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the whole provisioning flow through Robolectric shadow Bluetooth objects: scan, connect,
 * write the credentials, then read the device's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class BleConfigManagerTest {
    private BluetoothAdapter adapter;
    private BleConfigManager manager;
    private final List<String> events = new ArrayList<>();

    private final LinkCallback callback = new LinkCallback() {
        @Override
        public void onBluetoothState(boolean open) {
            events.add("bluetooth " + open);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onError(BluetoothError errorType) {
            events.add("error " + errorType);
        }

        @Override
        public void onFinished() {
            events.add("finished");
        }

        @Override
        public void onModuleLinked(LinkedModule module) {
            events.add("linked " + module.getMac() + " " + module.getUuid());
        }

        @Override
        public void onStepStarted(BleOperation operation) {
            events.add(operation.name());
        }

        @Override
        public void onWifiConnected(boolean connected, String ssid, WifiInfo wifiInfo) {
            events.add("wifi " + ssid);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Recent Android versions require these runtime permissions before the manager may scan or
        // connect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = ContextUtils.fromContext(app);
        adapter.enable();
        manager = BleConfigManager.getInstance(app);
        manager.init();
        manager.setListener(callback);
        // Only devices whose name matches "AZ" are taken; findAndConnect relies on this to skip
        // the XY device.
        manager.setNameFilter("AZ");
    }

    /**
     * A frame is the command byte, one length byte, the payload, then a CRC-8 over all preceding
     * bytes. A 2-byte payload gives a 5-byte frame. write(int) keeps only the low 8 bits, so a
     * length over 255 would not fit.
     */
    private static byte[] frame(int cmd, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cmd);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        out.write(Crc8.crc8(out.toByteArray()));
        return out.toByteArray();
    }

    /** the device is in range, then the search starts: skips a device of another name, connects to the AZ device and returns its GATT */
    private BluetoothGatt findAndConnect(String mac) {
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:55:00");
        shadowOf(other).setName("XY-100");
        BluetoothDevice camera = adapter.getRemoteDevice(mac);
        shadowOf(camera).setName("AZ-C20");
        // The skipped device has the stronger signal and is listed first, so the choice has to
        // come from the name, not from order or RSSI.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(other, null, -40, 0));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(camera, null, -60, 0));
        manager.startSearch();
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());

        BluetoothGatt gatt = shadowOf(camera).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(GattUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(GattUuids.notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(GattUuids.configUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(GattUuids.writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Services are registered before the connection change so that discovery after connecting
        // finds the expected characteristics.
        shadowOf(camera).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Runs callbacks posted to the main thread before the caller inspects results.
        ShadowLooper.idleMainLooper();
        return gatt;
    }

    private static void notifyFromDevice(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic notify = gatt.getService(GattUuids.serviceUuid).getCharacteristic(GattUuids.notifyUuid);
        notify.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    @Test
    public void provisioningSendsTheWifiCredentialsAndLinksTheDeviceThatAnswers() {
        // CRC-8/MAXIM check value
        assertEquals((byte) 0xA1, Crc8.crc8("123456789".getBytes(StandardCharsets.US_ASCII)));

        manager.setWifiSsid("home-net");
        manager.setWifiPassword("a long wifi password");
        BluetoothGatt gatt = findAndConnect("00:11:22:33:55:01");

        byte[] ssid = "home-net".getBytes(StandardCharsets.UTF_8);
        byte[] pwd = "a long wifi password".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(ssid.length);
        payload.write(ssid, 0, ssid.length);
        payload.write(pwd.length);
        payload.write(pwd, 0, pwd.length);
        // The payload is 1+8+1+20 = 30 bytes, so the frame is 33 bytes: one 20-byte packet
        // followed by a 13-byte one.
        byte[] expected = frame(0x01, payload.toByteArray());
        // written in 20-byte packets: the last one is the tail of the frame
        assertArrayEquals(Arrays.copyOfRange(expected, 20, expected.length), shadowOf(gatt).getLatestWrittenBytes());

        // A leading zero byte plus 14 bytes of text makes an 18-byte frame. It arrives as 10 and
        // then 8 bytes, so the manager must join notifications before checking it.
        byte[] reply = frame(0x02, ("\0" + "dev:AZC20-0042").getBytes(StandardCharsets.UTF_8));
        notifyFromDevice(gatt, Arrays.copyOfRange(reply, 0, 10));
        ShadowLooper.idleMainLooper();
        notifyFromDevice(gatt, Arrays.copyOfRange(reply, 10, reply.length));
        ShadowLooper.idleMainLooper();

        // The linked id is the reply text after "dev:".
        assertEquals(Arrays.asList("SCAN_BLE", "CONNECT_BLE", "CONFIG_BLE", "linked 00:11:22:33:55:01 AZC20-0042"), events);
        manager.release();
    }

    @Test
    public void aCorruptReplyFailsTheConfiguration() {
        manager.setWifiSsid("home-net");
        manager.setWifiPassword("secret");
        BluetoothGatt gatt = findAndConnect("00:11:22:33:55:02");
        byte[] reply = frame(0x02, new byte[]{0, 'x'});
        // Flipping one bit of the CRC makes the checksum fail while the command and payload stay
        // well formed.
        reply[reply.length - 1] ^= 0x01;
        notifyFromDevice(gatt, reply);
        ShadowLooper.idleMainLooper();
        assertEquals("error CONFIG_BLE_FAILED", events.get(events.size() - 1));
        manager.release();
    }
}
