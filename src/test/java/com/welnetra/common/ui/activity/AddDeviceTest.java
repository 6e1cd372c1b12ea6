package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;

import com.example.bluetoothlib.common.CryptoUtil;
import com.example.bluetoothlib.common.GattUuids;
import com.example.bluetoothlib.common.HexUtil;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.listener.JsBridge;
import com.welnetra.stub.server.CloudServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * A separate number range from the other tests, so users do not clash.
     */
    private static long phones = 13700000100L;
    /**
     * Set once, so later tests in this class do not add the same categories to the server again.
     */
    private static boolean catalogue;

    /**
     * Keys at even positions, values at odd. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException; a repeated key keeps the last value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Before
    public void setUp() {
        AppHarness.startApp();
        if (!catalogue) {
            catalogue = true;
            CloudServer.addCatalogue(map("cate_name", "Cameras", "type", Arrays.asList(
                    map("device_type", "A5", "cate_type", "Camera A5", "guide_pic", "/h5/guide?type=A5"),
                    map("device_type", "C1", "cate_type", "Camera C1", "guide_pic", "/h5/guide?type=C1"))));
            CloudServer.addCatalogue(map("cate_name", "Smart Gateway", "type", Arrays.asList(
                    map("device_type", "GW", "cate_type", "Gateway GW", "guide_pic", "/h5/guide?type=GW"))));
            CloudServer.addCatalogue(map("cate_name", "Locks", "type", Arrays.asList(
                    map("device_type", "I9P", "cate_type", "Lock hub I9P", "guide_pic", "/h5/guide?type=I9P"))));
            // The "level" categories are not in the add-device catalogue (C01 checks that Switch
            // K1 is absent). Level 3 models are listed by a remote hub and level 2 models by a
            // gateway (C16).
            CloudServer.addCatalogue(map("cate_name", "Remotes", "level", "3", "type", Arrays.asList(
                    map("device_type", "I-AC", "cate_type", "Air conditioner"), map("device_type", "I-CUS", "cate_type", "Custom remote"))));
            CloudServer.addCatalogue(map("cate_name", "Sensors", "level", "2", "type", Arrays.asList(
                    map("device_type", "G-K1", "cate_type", "Switch K1", "guide_pic", "/h5/guide?type=G-K1"))));
        }
    }

    @After
    public void tearDown() {
        // The app's pending work finishes before it leaves the broker.
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    @Test
    public void C01_opensCatalogueAndSearchesAModel() {
        HomeActivity home = logIn(String.valueOf(phones++), "secret1");
        click(home, R.id.iv_add_device);
        DeviceListActivity list = waitForScreen(DeviceListActivity.class);
        waitFor("the catalogue", () -> texts(list).contains("Camera C1"));
        List<String> shown = texts(list);
        assertTrue(shown.containsAll(Arrays.asList("Cameras", "Camera A5", "Smart Gateway", "Gateway GW")));
        assertFalse(shown.contains("Switch K1"));

        click(list, R.id.nav_search);
        SearchActivity search = waitForScreen(SearchActivity.class);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("camera", true);
        waitFor("the models found", () -> texts(search).contains("Camera C1"));
        assertFalse(texts(search).contains("Gateway GW"));
    }

    @Test
    public void C02_followsTheGuideOfAModel() {
        logIn(String.valueOf(phones++), "secret1");
        DeviceListActivity list = open(DeviceListActivity.class, null);
        waitFor("the catalogue", () -> texts(list).contains("Camera A5"));
        clickText(list, "Camera A5");
        BrowserActivity guide = waitForScreen(BrowserActivity.class);
        ShadowWebView page = shadowOf((WebView) guide.findViewById(R.id.Browser_WV));
        // start() is called here for its base URL, which the guide URL is built from.
        assertEquals(CloudServer.start() + "/h5/guide?type=A5", page.getLastLoadedUrl());

        // The page reaches the app through this interface name.
        JsBridge js = (JsBridge) page.getJavascriptInterface("JSInterface");
        js.toWifiPager("A5");
        waitForScreen(DeviceWifiSetActivity.class);
        assertEquals(DeviceType.A5, CurrentDeviceHolder.getInstance().getCurrentDevice());
        js.toScanPager("GW");
        DeviceScanCodeActivity scan = waitForScreen(DeviceScanCodeActivity.class);
        assertEquals("GW", scan.getIntent().getStringExtra("device_type_str"));
    }

    /** The camera sees {@code code} once the screen has loaded the models it knows: the scanner hands the text to the screen. */
    private static void scan(DeviceScanCodeActivity screen, String code) {
        waitFor("the models the scanner knows", () -> loaded(screen, "isData"));
        // Only the text matters to the screen; the raw bytes and result points are left null.
        screen.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        idle();
    }

    @Test
    public void C07_scansADeviceCodeToAddIt() {
        String phone = String.valueOf(phones++);
        logIn(phone, "secret1");
        // The server knows this id as an A5, so the scan leads to the A5 guide.
        CloudServer.reportDeviceState("A5CAM00000000007", map("device_type", "A5"));
        // as the empty device grid's "+" (DeviceListFragment, which no screen hosts) opens it
        DeviceScanCodeActivity scanner = open(DeviceScanCodeActivity.class, new Intent().putExtra("from_home", true));
        scan(scanner, "A5CAM00000000007");
        BrowserActivity guide = waitForScreen(BrowserActivity.class);
        assertEquals(CloudServer.start() + "/h5/guide?type=A5",
                shadowOf((WebView) guide.findViewById(R.id.Browser_WV)).getLastLoadedUrl());

        CloudServer.addUser("13799999907", "secret1");
        // Another user already owns this gateway, so scanning it reports a binding by someone
        // else.
        CloudServer.addDevice("13799999907", map("device_id", "GWGW000000000007", "device_type", "GW"));
        DeviceScanCodeActivity gateways = open(DeviceScanCodeActivity.class, new Intent().putExtra("device_type_str", "GW"));
        scan(gateways, "GWGW000000000007");
        waitFor("the device's owner told", () -> gateways.getString(R.string.connect_bind_fail_by_other).equals(toast()));
        // Finished so that the next scanner opened is the current screen.
        gateways.finish();
        // This gateway id belongs to no one, so it goes straight to naming.
        scan(open(DeviceScanCodeActivity.class, new Intent().putExtra("device_type_str", "GW")), "GWGW000000000008");
        SelectedSceneActivity named = waitForScreen(SelectedSceneActivity.class);
        assertEquals("GWGW000000000008", named.getIntent().getStringExtra("intent_string"));

        // the share code of another user (name_account) on a device's share screen
        DeviceScanCodeActivity share = open(DeviceScanCodeActivity.class, new Intent().putExtra("intent_string", "SHARE")
                .putExtra("intent_device_Id", "A5CAM00000000007"));
        scan(share, "user_13799999907");
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the share sent", () -> share.isFinishing());
        // The only share this user made is the first record.
        assertEquals("13799999907", CloudServer.records(phone, "device-share").get(0).get("share_username"));
    }

    @Test
    public void C08_typesTheDeviceIdByHand() {
        logIn(String.valueOf(phones++), "secret1");
        CloudServer.reportDeviceState("C1CAM00000000008", map("device_type", "C1"));
        // online "0": an offline gateway ends on BindFailActivity instead of the guide.
        CloudServer.reportDeviceState("GWGW000000000018", map("device_type", "GW", "online", "0"));
        DeviceScanCodeActivity scanner = open(DeviceScanCodeActivity.class, null);
        // The catalogue has loaded once the loading dialog is gone.
        waitFor("the catalogue", () -> dialog() == null);
        click(scanner, R.id.tv_manual_enter);
        DeviceScanCodeManualActivity manual = waitForScreen(DeviceScanCodeManualActivity.class);
        // Nine characters is not a whole id, so the screen asks for a correct one.
        type(manual, R.id.et_serial_number, "C1CAM0008");
        click(manual, R.id.tv_manual_next);
        assertEquals(manual.getString(R.string.connect_device_hint_enter_correct_id), toast());
        type(manual, R.id.et_serial_number, "C1CAM00000000008");
        // The 16-character id is shown in four groups of four.
        assertEquals("C1CA M000 0000 0008", ((TextView) manual.findViewById(R.id.et_serial_number)).getText().toString());
        click(manual, R.id.tv_manual_next);
        BrowserActivity guide = waitForScreen(BrowserActivity.class);
        assertEquals(CloudServer.start() + "/h5/guide?type=C1",
                shadowOf((WebView) guide.findViewById(R.id.Browser_WV)).getLastLoadedUrl());

        guide.finish();
        // The guide is finished and the looper idled so the scanner is the current screen again.
        idle();
        click(scanner, R.id.tv_manual_enter);
        DeviceScanCodeManualActivity offline = waitForScreen(DeviceScanCodeManualActivity.class);
        type(offline, R.id.et_serial_number, "GWGW000000000018");
        click(offline, R.id.tv_manual_next);
        BindFailActivity failed = waitForScreen(BindFailActivity.class);
        assertEquals("GW", failed.getIntent().getStringExtra("device_type_str"));
    }

    @Test
    public void C09_findsTheLockOnTheDevicesNetwork() {
        logIn(String.valueOf(phones++), "secret1");
        String hub = "I9PL000000000009";
        // The hub starts with an empty device list, so the search keeps running until a lock is
        // reported.
        CloudServer.reportDeviceState(hub, map("device_type", "I9P", "device_list", new ArrayList<>()));
        DeviceScanCodeActivity scanner = open(DeviceScanCodeActivity.class, new Intent().putExtra("device_type_str", "I9P"));
        scan(scanner, hub);
        DeviceNetCfgActivity search = waitForScreen(DeviceNetCfgActivity.class);
        waitFor("the search started", () -> "SET_GATEWAY_DEVICE_MATCH_START".equals(CloudServer.deviceState(hub).get("last_action")));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search).getVisibility());
        // Five seconds in, the countdown has moved off its starting "120s".
        idleFor(5000);
        assertFalse(texts(search).contains("120s"));

        // A lock in the hub's device list ends the search and opens naming.
        CloudServer.reportDeviceState(hub, map("device_list", Arrays.asList(map("device_type", "LOCK", "device_id", "LOCK000000000009"))));
        SelectedSceneActivity named = waitForScreen(SelectedSceneActivity.class);
        assertEquals(hub, named.getIntent().getStringExtra("intent_string"));
        assertEquals("I9P", named.getIntent().getStringExtra("device_type_str"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_find_lock).getVisibility());
    }

    @Test
    public void C10_namesTheNewDeviceAndPutsItInARoom() {
        String phone = String.valueOf(phones++);
        logIn(phone, "secret1");
        String homeId = AccountManager.getInstance().getSetting("default_home_id");
        CloudServer.addRecord(phone, "group-name", map("group_name", "Kitchen", "home_id", homeId));
        CloudServer.addRecord(phone, "group-name", map("group_name", "Study", "home_id", homeId));
        CloudServer.reportDeviceState("C1CAM00000000010", map("device_type", "C1"));
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.C1);
        SelectedSceneActivity screen = open(SelectedSceneActivity.class, new Intent()
                .putExtra("intent_string", "C1CAM00000000010").putExtra("IS_BIND", true));
        // Before anything is typed, the device type is offered as the name.
        waitFor("the rooms and the type as name", () -> texts(screen).containsAll(Arrays.asList("Kitchen", "Study", "C1")));

        // A name of only symbols is rejected.
        type(screen, R.id.et_device_name, "#!*");
        click(screen, R.id.WDevice_GLW);
        assertEquals(screen.getString(R.string.connect_device_enter_name_tip), toast());
        // A scene is chosen but no room, so saving asks for a room.
        clickText(screen, screen.getString(R.string.device_scene_family));
        click(screen, R.id.WDevice_GLW);
        assertEquals(screen.getString(R.string.connect_choose_scene), toast());

        clickText(screen, screen.getString(R.string.device_scene_child));
        clickText(screen, "Study");
        type(screen, R.id.et_device_name, "Door cam 2");
        click(screen, R.id.WDevice_GLW);
        waitForScreen(HomeActivity.class);
        Map<String, Object> added = CloudServer.records(phone, "device").get(0);
        // The name is saved without its spaces: "Door cam 2" becomes "Doorcam2".
        assertEquals("Doorcam2", added.get("device_name"));
        assertEquals("Study", added.get("group_name"));
        assertEquals("C1CAM00000000010", added.get("device_id"));
        // String.valueOf, so the check holds whether the server stores a number or a string.
        assertEquals("3", String.valueOf(added.get("cate_type")));
    }

    @Test
    public void C11_retriesOrLeavesAFailedBinding() {
        logIn(String.valueOf(phones++), "secret1");
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.A5);
        // The sender is opened first so that retrying from the fail screen returns to it.
        DeviceSonicWaveSendActivity sender = open(DeviceSonicWaveSendActivity.class, new Intent()
                .putExtra(DeviceSonicWaveSendActivity.SSID_EXTRA, "Home").putExtra(DeviceSonicWaveSendActivity.SSID_PWD_EXTRA, "pw"));
        BindFailActivity sound = open(BindFailActivity.class, new Intent().putExtra("device_type_str", "A5"));
        assertEquals(View.GONE, sound.findViewById(R.id.in_gateway).getVisibility());
        click(sound, R.id.tv_connect_retry);
        // Retry returns to the same sender instance; no new screen is created.
        assertSame(sender, current());

        BindFailActivity gateway = open(BindFailActivity.class, new Intent().putExtra("device_type_str", "GW"));
        assertEquals(View.GONE, gateway.findViewById(R.id.in_sound_wave).getVisibility());
        click(gateway, R.id.tv_gateway_retry);
        DeviceScanCodeActivity again = waitForScreen(DeviceScanCodeActivity.class);
        assertEquals("GW", again.getIntent().getStringExtra("device_type_str"));

        // M30 is a BLE lock type and shows the BLE lock section.
        BindFailActivity lock = open(BindFailActivity.class, new Intent().putExtra("device_type_str", "M30"));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.in_ble_lock).getVisibility());
        click(lock, R.id.tv_ble_lock_cancel);
        waitForScreen(HomeActivity.class);
    }

    @Test
    public void C13_addsAGatewayAndNamesIt() {
        String phone = String.valueOf(phones++);
        logIn(phone, "secret1");
        DeviceScanCodeActivity scanner = open(DeviceScanCodeActivity.class, new Intent().putExtra("gateway", 1));
        scan(scanner, "GWMAC00000000013");
        SettingGatewayNameActivity naming = waitForScreen(SettingGatewayNameActivity.class);
        // The name is trimmed, so spaces only count as no name. The toast below is matched as the
        // screen shows it.
        type(naming, R.id.et_name, "  ");
        click(naming, R.id.NavBar_RightText);
        assertEquals("请设置网关名称", toast());
        type(naming, R.id.et_name, " Hall gateway ");
        click(naming, R.id.NavBar_RightText);
        ConnectedGatewayActivity connected = waitForScreen(ConnectedGatewayActivity.class);
        assertEquals("GWMAC00000000013", connected.getIntent().getStringExtra("mac_id"));
        // Leading and trailing spaces are dropped.
        assertEquals("Hall gateway", connected.getIntent().getStringExtra("username"));
        waitFor("the gateway connected", () -> texts(connected).contains(connected.getString(R.string.device_connected)));
        Map<String, Object> added = CloudServer.records(phone, "device").get(0);
        assertEquals("GWMAC00000000013", added.get("device_id"));
        assertEquals("Hall gateway", added.get("device_name"));
        assertEquals(AccountManager.getInstance().getSetting("default_home_id"), String.valueOf(added.get("home_id")));
        HomeActivity home = waitForScreen(HomeActivity.class);
        waitFor("the gateway on Home", () -> texts(home).contains("Hall gateway"));

        // Scanning the same gateway again reports it as already bound by this user and adds no
        // second record.
        scan(open(DeviceScanCodeActivity.class, new Intent().putExtra("gateway", 1)), "GWMAC00000000013");
        SettingGatewayNameActivity again = waitForScreen(SettingGatewayNameActivity.class);
        type(again, R.id.et_name, "Hall gateway 2");
        click(again, R.id.NavBar_RightText);
        ConnectedGatewayActivity bound = waitForScreen(ConnectedGatewayActivity.class);
        waitFor("the gateway found bound", () -> texts(bound).contains(bound.getString(R.string.connect_bind_fail_by_self)));
        assertEquals(1, CloudServer.records(phone, "device").size());
    }

    @Test
    public void C15_choosesTheGatewayForASubDevice() {
        String phone = String.valueOf(phones++);
        logIn(phone, "secret1");
        CloudServer.addDevice(phone, map("device_id", "GWGW000000000151", "device_type", "GW", "device_name", "Hall gateway"));
        CloudServer.addDevice(phone, map("device_id", "GWGW000000000152", "device_type", "GW", "device_name", "Attic gateway"));
        CloudServer.addDevice(phone, map("device_id", "A5CAM00000000153", "device_type", "A5", "device_name", "Door cam"));
        SearchActivity search = open(SearchActivity.class, null);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("switch", true);
        waitFor("the models found", () -> texts(search).contains("Switch K1"));
        // The gateway list is loaded before the tap, so GatewayListActivity has gateways to show.
        waitFor("the account's gateways loaded", () -> loaded(search, "gatewayInfo"));
        clickText(search, "Switch K1");
        GatewayListActivity gateways = waitForScreen(GatewayListActivity.class);
        waitFor("the account's gateways", () -> texts(gateways).containsAll(Arrays.asList("Hall gateway", "Attic gateway")));
        // Only gateways are listed, not the account's other devices.
        assertFalse(texts(gateways).contains("Door cam"));

        clickText(gateways, "Attic gateway");
        BrowserActivity guide = waitForScreen(BrowserActivity.class);
        assertEquals("GWGW000000000152", guide.getIntent().getStringExtra("intent_device_Id"));
        // The sub-device page carries the model as type and the chosen gateway as pid.
        assertEquals(CloudServer.start() + "/h5/device-web?type=G-K1&pid=GWGW000000000152", guide.getIntent().getStringExtra("intent_string"));
        guide.finish();
        idle();
        click(gateways, R.id.NavBar_RightText);
        assertEquals("G-K1", waitForScreen(DeviceScanCodeActivity.class).getIntent().getStringExtra("device_type_str"));

        BindCommunicationGatewayActivity lockGateway = open(BindCommunicationGatewayActivity.class, null); // nothing in the app starts it
        AppHarness.tap(lockGateway, R.id.tv_add);
        DeviceSelectTypeActivity types = waitForScreen(DeviceSelectTypeActivity.class);
        assertTrue(texts(types).contains(types.getString(R.string.title_chooese_camera_type)));
    }

    private static CameraInfo device(String id, String type) {
        CameraInfo device = new CameraInfo();
        device.setCameraId(id);
        device.setTypeId(type);
        return device;
    }

    @Test
    public void C16_addsASubDeviceFromItsHub() {
        logIn(String.valueOf(phones++), "secret1");
        // The hub is passed as a CameraInfo; its type decides which sub-devices are listed.
        SelectSensorActivity sensors = open(SelectSensorActivity.class, new Intent().putExtra("intent_bean", device("GWGW000000000161", "GW")));
        waitFor("the gateway's sub-devices", () -> texts(sensors).contains("Switch K1"));
        assertFalse(texts(sensors).contains("Camera A5") || texts(sensors).contains("Air conditioner"));
        clickText(sensors, "Switch K1");
        BrowserActivity guide = waitForScreen(BrowserActivity.class);
        // Here the page path is relative, unlike the full URL C15 gets from the gateway list.
        assertEquals("/h5/guide?type=G-K1&pid=GWGW000000000161", guide.getIntent().getStringExtra("intent_string"));

        SelectSensorActivity remotes = open(SelectSensorActivity.class, new Intent().putExtra("intent_bean", device("IR01000000000162", "IR01")));
        waitFor("the remote hub's devices", () -> texts(remotes).containsAll(Arrays.asList("Air conditioner", "Custom remote")));
        clickText(remotes, "Air conditioner");
        SelAddStyleActivity style = waitForScreen(SelAddStyleActivity.class);
        assertEquals("I-AC", ((Map<?, ?>) style.getIntent().getSerializableExtra("DEVICE_ITEM")).get("device_type"));
        style.finish();
        idle();
        clickText(remotes, "Custom remote");
        CustomControlActivity custom = waitForScreen(CustomControlActivity.class);
        assertEquals("IR01000000000162", custom.getIntent().getStringExtra("intent_device_Id"));
    }

    /** A BLE lock (the device): its GATT service, and the answers it gives to the app's frames by the bluetoothlib protocol. */
    static final class BleLock {
        /**
         * One primary service with four characteristics, each with the config descriptor the app
         * writes to enable notifications.
         */
        final BluetoothGattService service = new BluetoothGattService(GattUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final byte[] authKey;
        /**
         * 16 random bytes, which the lock hands to the app encrypted during pairing.
         */
        final byte[] adminKey = new byte[16];
        BluetoothGatt gatt;

        BleLock(String mac) {
            // Both sides derive this key from the same seed and the lock's address, so it is never
            // sent.
            authKey = CryptoUtil.hashStrings("KEY_SEED_PLACEHOLDER", mac);
            CryptoUtil.fillRandom(adminKey);
            for (UUID uuid : Arrays.asList(GattUuids.notifyUuid, GattUuids.notifyEncryptedUuid, GattUuids.writeUuid, GattUuids.writeEncryptedUuid)) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.addDescriptor(new BluetoothGattDescriptor(GattUuids.configUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(characteristic);
            }
        }

        /**
         * Calls the app's GATT callback directly, as if the lock had notified, then idles so the
         * app's work on the main thread runs.
         */
        void notify(UUID uuid, byte... value) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            characteristic.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
            idle();
        }

        byte[] written() {
            return shadowOf(gatt).getLatestWrittenBytes();
        }

        /** The app's handshake (0x11) carries a sign of the key both sides derive from the lock's address. */
        boolean handshakeSigned() {
            byte[] frame = written();
            // Frame layout: byte 0 is the opcode and bytes 1 to 16 are one AES block. Decrypted,
            // its bytes 8 to 15 are a nonce and bytes 0 to 7 its sign.
            byte[] iv = CryptoUtil.decryptAes(authKey, Arrays.copyOfRange(frame, 1, 17));
            // The sign is the last 8 bytes of a hash of the pairing key and the nonce.
            byte[] sign = CryptoUtil.hashConcat(authKey, Arrays.copyOfRange(iv, 8, 16));
            return frame[0] == 0x11 && Arrays.equals(Arrays.copyOfRange(sign, 8, 16), Arrays.copyOfRange(iv, 0, 8));
        }

        /** The app's acknowledgement (0x13) is signed with the admin key the lock handed over. */
        boolean ackSigned() {
            // The whole frame is one AES block. Byte 0 is the opcode, bytes 1 to 8 the sign and
            // bytes 9 to 15 the seven bytes that are signed.
            byte[] raw = CryptoUtil.decryptAes(authKey, written());
            byte[] sign = CryptoUtil.hashConcat(adminKey, Arrays.copyOfRange(raw, 9, 16));
            return raw[0] == 0x13 && Arrays.equals(Arrays.copyOfRange(sign, 8, 16), Arrays.copyOfRange(raw, 1, 9));
        }

        /** Authorizes the app (0x13): a user key and its sign made with the admin key, encrypted with the pairing key. */
        void authorize() {
            byte[] userKey = new byte[6];
            CryptoUtil.fillRandom(userKey);
            byte[] plain = new byte[16];
            // 19 is 0x13. Byte 1 stays 0.
            plain[0] = 19;
            // Bytes 2 to 9 are the last 8 bytes of the user key encrypted with the admin key.
            // Bytes 10 to 15 are the 6-byte user key.
            System.arraycopy(CryptoUtil.encrypt(adminKey, userKey), 8, plain, 2, 8);
            System.arraycopy(userKey, 0, plain, 10, 6);
            notify(GattUuids.notifyEncryptedUuid, CryptoUtil.encryptAes(authKey, plain));
        }
    }

    private static ScanResult advert(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // RSSI -60 and timestamp 0, with no scan record; only the address and name matter here.
        return new ScanResult(device, null, -60, 0);
    }

    @Test
    public void C12_pairsABleLockAndAuthorizesTheApp() {
        logIn(String.valueOf(phones++), "secret1");
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is enabled before the screen opens, so it starts scanning instead of asking to
        // enable it.
        shadowOf(adapter).setEnabled(true);
        // as the lock's guide page opens it (JsBridge.toWifiPager for BLE lock types)
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.M30);
        BleConnectedActivity screen = open(BleConnectedActivity.class, null);
        click(screen, R.id.ll_next);
        // Next is tapped before any lock is found, so the screen says none is around.
        assertEquals(screen.getString(R.string.connect_not_find_around_device), toast());
        // Each advert goes to every scan callback the app has registered.
        for (ScanCallback found : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            found.onScanResult(1, advert("D0:4A:00:00:00:01", "Lock-Hall"));
            found.onScanResult(1, advert("D0:4A:00:00:00:02", "Lock-Garage"));
        }
        waitFor("the locks found", () -> texts(screen).containsAll(Arrays.asList("Lock-Hall", "Lock-Garage")));
        clickText(screen, "Lock-Garage");
        click(screen, R.id.ll_next);

        BleLock lock = new BleLock("D0:4A:00:00:00:02");
        // The first GATT connection the app opened to this address after Next was tapped.
        lock.gatt = shadowOf(adapter.getRemoteDevice("D0:4A:00:00:00:02")).getBluetoothGatts().get(0);
        // The service must be discoverable before the connection is reported, or the app's
        // discovery finds nothing.
        shadowOf(lock.gatt).addDiscoverableService(lock.service);
        shadowOf(lock.gatt).notifyConnection("D0:4A:00:00:00:02");
        idle();
        // A one-byte notify of 1 starts the handshake that the app answers with 0x11.
        lock.notify(GattUuids.notifyUuid, (byte) 1);
        assertTrue(lock.handshakeSigned());
        lock.notify(GattUuids.notifyUuid, (byte) 17, (byte) 1); // the user is to confirm on the lock
        assertNotNull(dialog());
        // Layout: byte 0 is 17 (0x11), byte 1 is 0, bytes 2 to 17 are the admin key encrypted with
        // the pairing key.
        byte[] keyFrame = new byte[18];
        keyFrame[0] = 17;
        System.arraycopy(CryptoUtil.encryptAes(lock.authKey, lock.adminKey), 0, keyFrame, 2, 16);
        lock.notify(GattUuids.notifyUuid, keyFrame);
        assertTrue(lock.ackSigned());
        lock.authorize();

        SelectedSceneActivity named = waitForScreen(SelectedSceneActivity.class);
        assertEquals("D0:4A:00:00:00:02", named.getIntent().getStringExtra("mac"));
        // The admin key reaches naming as hex inside the extras.
        assertTrue(named.getIntent().getStringExtra("extras").contains(HexUtil.toHexString(lock.adminKey)));
    }
}
