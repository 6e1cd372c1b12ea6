package com.example.bluetoothlib.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.example.bluetoothlib.common.ContextUtils;
import com.example.bluetoothlib.common.GattUuids;
import com.example.bluetoothlib.common.HexUtil;
import com.example.bluetoothlib.core.ConnectionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tests the shared ClientRegistry against shadow GATT objects. Each test uses its own MAC so that
 * a link left by one test does not show in another.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientRegistryTest {
    private Application app;
    private BluetoothAdapter adapter;
    private final List<String> events = new ArrayList<>();

    private final ClientRegistry.RegistryListener listener = new ClientRegistry.RegistryListener() {
        @Override
        public void onState(int state) {
            events.add("state " + state);
        }

        @Override
        public void onError(int errorState) {
            events.add("error " + errorState);
        }

        @Override
        public void onData(String uuid, byte[] data) {
            events.add(uuid + " " + HexUtil.toHexString(data));
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = ContextUtils.fromContext(app);
        adapter.enable();
    }

    /**
     * Two notify and two write characteristics, matching what lockService offers.
     */
    private static ConnectionConfig lockConfig() {
        return new ConnectionConfig(GattUuids.serviceUuid)
                .addNotifyUuids(GattUuids.notifyUuid, GattUuids.notifyEncryptedUuid)
                .addWriteUuids(GattUuids.writeEncryptedUuid, GattUuids.writeUuid);
    }

    /**
     * The lock's side of the link. Each notify characteristic carries a config descriptor so that
     * subscribing has a descriptor to write.
     */
    private static BluetoothGattService lockService() {
        BluetoothGattService service = new BluetoothGattService(GattUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{GattUuids.notifyUuid, GattUuids.notifyEncryptedUuid}) {
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(GattUuids.configUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
        }
        for (UUID uuid : new UUID[]{GattUuids.writeUuid, GattUuids.writeEncryptedUuid}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    @Test
    public void lockLinkReportsStatesCarriesDataAndForgetsADroppedLock() {
        String mac = "00:11:22:33:44:01";
        ClientRegistry.getInstance().connect(app, mac, lockConfig(), listener);
        ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(mac));
        BluetoothGatt gatt = device.getBluetoothGatts().get(0);
        BluetoothGattService service = lockService();
        shadowOf(gatt).addDiscoverableService(service);
        device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
        // State 0 is reported once connecting starts, and state 1 once the link is up.
        assertEquals("[state 0, state 1]", events.toString());

        byte[] frame = HexUtil.hexToBytes("0102030405060708090a0b0c0d0e0f10");
        assertTrue(ClientRegistry.getInstance().send(mac, frame, GattUuids.writeEncryptedUuid));
        assertArrayEquals(frame, shadowOf(gatt).getLatestWrittenBytes());
        // readUuid is neither a configured write characteristic nor offered by the service, so
        // this send is refused.
        assertFalse(ClientRegistry.getInstance().send(mac, frame, GattUuids.readUuid));

        BluetoothGattCharacteristic notify = service.getCharacteristic(GattUuids.notifyEncryptedUuid);
        notify.setValue(new byte[]{0x13, 0x00});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        ShadowLooper.idleMainLooper();
        // Data is reported with the characteristic it arrived on. Events 0 and 1 are the two
        // connection states.
        assertEquals(GattUuids.notifyEncryptedUuid + " 1300", events.get(2));

        device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        ShadowLooper.idleMainLooper();
        // A dropped link reports -1 and forgets the lock, so later sends to that MAC fail.
        assertEquals("state -1", events.get(3));
        assertFalse(ClientRegistry.getInstance().send(mac, frame, GattUuids.writeEncryptedUuid));
    }

    @Test
    public void unansweredConnectIsRetriedThenReportedAsFailed() {
        String mac = "00:11:22:33:44:02";
        ConnectionConfig config = lockConfig();
        ClientRegistry.getInstance().connect(app, mac, config, listener);
        ShadowBluetoothDevice device = shadowOf(adapter.getRemoteDevice(mac));
        // N retries give N+1 attempts, since each elapsed timeout opens a new GATT; 2 retries give
        // 3. The count is checked before each wait.
        for (int i = 0; i <= config.getRetries(); i++) {
            assertEquals(i + 1, device.getBluetoothGatts().size());
            ShadowLooper.idleMainLooper(config.getTimeout(), java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(config.getRetries() + 1, device.getBluetoothGatts().size());
        // No connected state is reported; after the last timeout only -1 follows.
        assertEquals("[state 0, state -1]", events.toString());
    }
}
