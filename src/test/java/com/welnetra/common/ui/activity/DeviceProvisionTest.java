package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.cache.WifiPwdDao;
import com.espressif.provisioning.ESPProvisionManager;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.dialog.IosChoicesDialog;
import com.welnetra.common.listener.JsBridge;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.stub.server.CloudServer;
import com.realtek.simpleconfiglib.SCLibrary;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import voice.encoder.VoicePlayer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/** Wi-Fi provisioning of a new device: the network it joins, then smart-connect, sound wave or the device's hotspot. */
@RunWith(RobolectricTestRunner.class)
public class DeviceProvisionTest {

    private static long phones = 13700000200L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHarness.startApp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
        DeviceType.CH1.setResultWifi(false);
    }

    /** The phone's Wi-Fi: joined to {@code ssid} on {@code mhz}, and the networks a scan finds. */
    private void wifi(String ssid, int mhz, ScanResult... found) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.7"));
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(mhz);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Arrays.asList(found));
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static ScanResult network(String ssid, int mhz) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.frequency = mhz;
        result.level = -50;
        return result;
    }

    @Test
    public void C03_entersTheWifiTheDeviceJoins() throws Exception {
        logIn(String.valueOf(phones++), "secret1");
        wifi("Office_5G", 5180, network("Office_5G", 5180), network("Home", 2437));
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.A5);
        DeviceWifiSetActivity screen = open(DeviceWifiSetActivity.class, null);
        type(screen, R.id.et_wifi_name, "");
        type(screen, R.id.et_wifi_pwd, "pw-2468");
        click(screen, R.id.tv_next_step);
        assertEquals(screen.getString(R.string.wifi_hint_name_not_null), toast());

        type(screen, R.id.et_wifi_name, "Office_5G");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_5g_warning).getVisibility());
        click(screen, R.id.iv_wifi_list);
        ListView networks = dialog().findViewById(R.id.lv_camera);
        shadowOf(networks).performItemClick(1);
        assertNotNull("a 5 GHz network is not taken", dialog());
        shadowOf(networks).performItemClick(0);
        idle();
        type(screen, R.id.et_wifi_pwd, "pw-2468");
        click(screen, R.id.tv_next_step);

        DeviceSonicWaveSendActivity next = waitForScreen(DeviceSonicWaveSendActivity.class);
        assertEquals("Home", next.getIntent().getStringExtra(DeviceSonicWaveSendActivity.SSID_EXTRA));
        assertEquals("pw-2468", next.getIntent().getStringExtra(DeviceSonicWaveSendActivity.SSID_PWD_EXTRA));
        assertEquals("pw-2468", new WifiPwdDao(app).getPassword("Home"));
    }

    @Test
    public void C03_aRescanThatFindsNothingLeavesNoNetworkToPick() throws Exception {
        logIn(String.valueOf(phones++), "secret1");
        wifi("Home", 2437);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(network("Home", 2437), network("Garden", 2412))));
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.A5);
        DeviceWifiSetActivity screen = open(DeviceWifiSetActivity.class, null);
        click(screen, R.id.iv_wifi_list);
        android.app.Dialog list = dialog();
        ListView networks = list.findViewById(R.id.lv_camera);
        assertEquals(2, networks.getAdapter().getCount());
        shadowOf(wifi).setScanResults(new ArrayList<>());
        tap(list.findViewById(R.id.iv_wifi_refresh));
        assertEquals(0, networks.getAdapter().getCount());
    }

    @Test
    public void C04_smartConnectsADevice() throws Exception {
        String phone = String.valueOf(phones++);
        logIn(phone, "secret1");
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.C1);
        wifi("Office_5G", 5180);
        DeviceWifiSetActivity onFiveGhz = open(DeviceWifiSetActivity.class, null);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(onFiveGhz.getString(R.string.wifi_hint_5G_no_connect)));
        dialog().dismiss();
        type(onFiveGhz, R.id.et_wifi_name, "Office_5G");
        type(onFiveGhz, R.id.et_wifi_pwd, "pw-1357");
        click(onFiveGhz, R.id.tv_next_step);
        assertEquals(onFiveGhz.getString(R.string.connect_device_hint_wifi_no_5g), toast());
        onFiveGhz.finish();

        wifi("Home", 2437);
        SCLibrary.SimulatedDevice camera = SCLibrary.setSimulatedDevice("00:e0:4c:01:02:03", "C1CAM00000000001", "192.168.1.50");
        CloudServer.reportDeviceState("C1CAM00000000001", map("device_type", "C1"));
        DeviceWifiSetActivity screen = open(DeviceWifiSetActivity.class, null);
        assertEquals("Home", ((TextView) screen.findViewById(R.id.et_wifi_name)).getText().toString());
        type(screen, R.id.et_wifi_pwd, "pw-1357");
        click(screen, R.id.tv_next_step);
        SelectedSceneActivity named = waitForScreen(SelectedSceneActivity.class);
        assertEquals("Home", camera.ssid);
        assertEquals("pw-1357", camera.password);
        assertEquals("C1CAM00000000001", named.getIntent().getStringExtra("intent_string"));
        waitFor("the device's type as its name", () -> texts(named).contains("C1"));
        SCLibrary.setSimulatedDevice(null, null, null);
    }

    @Test
    public void C04_resetsTheWifiAndStaysOnTheConnectedDevice() throws Exception {
        String phone = String.valueOf(phones++);
        CloudServer.addUser(phone, "secret1");
        CloudServer.addDevice(phone, map("device_id", "CH1CAM0000000002", "device_name", "Airer", "device_type", "CH1"));
        HomeActivity home = logIn(phone, "secret1");
        wifi("Home", 2437);
        SCLibrary.setSimulatedDevice("00:e0:4c:01:02:04", "CH1CAM0000000002", "192.168.1.51");
        tapTile(home, "Airer");
        tap(waitForScreen(ClothesHangerActivity.class), R.id.NavBar_RightFirst);
        tap(waitForScreen(CameraSettingsActivity.class), R.id.camera_settings_reset_wifi_lay);
        BrowserActivity page = waitForScreen(BrowserActivity.class);
        ((JsBridge) shadowOf((WebView) page.findViewById(R.id.Browser_WV)).getJavascriptInterface("JSInterface")).toWifiPager("CH1");
        DeviceWifiSetActivity screen = waitForScreen(DeviceWifiSetActivity.class);
        type(screen, R.id.et_wifi_pwd, "pw-1357");
        click(screen, R.id.tv_next_step);
        waitFor("the device connected", () -> dialog() != null && texts(dialog()).contains(screen.getString(R.string.wifi_connected)));
        idleFor(121000);
        assertTrue(describe(current()), current() instanceof DeviceSmartConnectActivity);
        SCLibrary.setSimulatedDevice(null, null, null);
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void C05_sendsTheWifiBySoundAndWaitsForTheBinding() throws Exception {
        MqttBroker.start();
        logIn(String.valueOf(phones++), "secret1");
        String topic = AccountManager.getInstance().getSetting("topic");
        MqttBroker.connectApp();
        waitFor("the app's push subscription", () -> MqttBroker.SUBSCRIPTIONS.contains(topic));
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.A5);
        Intent intent = new Intent().putExtra(DeviceSonicWaveSendActivity.SSID_EXTRA, "Home")
                .putExtra(DeviceSonicWaveSendActivity.SSID_PWD_EXTRA, "pw-2468");
        DeviceSonicWaveSendActivity sender = open(DeviceSonicWaveSendActivity.class, intent);
        click(sender, R.id.SonicWare_Send);
        String tones = VoicePlayer.lastPayload();
        assertTrue(tones, tones.contains(hex(AccountManager.getInstance().getUserId() + "-") ) && tones.contains(hex("Home") + hex("pw-2468")));
        assertTrue(texts(sender).contains(sender.getString(R.string.connect_wave_send_wait)));
        click(sender, R.id.ll_sound_wave_check);
        click(sender, R.id.SonicWare_Next);
        waitForScreen(DeviceCheckBindActivity.class);

        MqttBroker.publish(topic, "{\"type\":\"SYSTEM_NOTIFY\",\"wait_bind_device\":{\"bind_status\":\"1\",\"device_id\":\"A5CAM00000000001\"}}");
        SelectedSceneActivity named = waitForScreen(SelectedSceneActivity.class);
        assertEquals("A5CAM00000000001", named.getIntent().getStringExtra("intent_string"));
        MqttBroker.disconnectApp();
    }

    /** Provisioning through the device's hotspot (the device answers with its id), up to the screen that waits for the device. */
    private DeviceSmartConnectActivity provisionThroughHotspot(List<String> received) throws Exception {
        logIn(String.valueOf(phones++), "secret1");
        wifi("Home", 2437);
        ESPProvisionManager.setSimulatedDevice((path, data) -> {
            received.add(path + " " + new String(data));
            return "{\"status\":1,\"info\":{\"uuid\":\"V2CAM00000000001\"}}".getBytes();
        });
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.V2);
        DeviceWifiAPSetActivity screen = open(DeviceWifiAPSetActivity.class, null);
        assertEquals("Home", ((TextView) screen.findViewById(R.id.et_wifi_name)).getText().toString());
        type(screen, R.id.et_wifi_pwd, "pw-1357");
        click(screen, R.id.tv_next_step1);
        click(screen, R.id.ll_confirm_operation);
        click(screen, R.id.tv_next_step2);
        // the phone is not on the device's hotspot yet: the user is sent to the Wi-Fi settings to join it
        assertTrue(dialog() instanceof IosChoicesDialog);
        AppHarness.tap(dialog().findViewById(R.id.tv_dialog_ios_choices_right));
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        wifi("WJA_1234", 2437);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        click(screen, R.id.tv_next_step2);
        return waitForScreen(DeviceSmartConnectActivity.class);
    }

    @Test
    public void C06_provisionsThroughTheDeviceHotspot() throws Exception {
        List<String> received = new ArrayList<>();
        provisionThroughHotspot(received);
        SelectedSceneActivity named = waitForScreen(SelectedSceneActivity.class);
        assertEquals("V2CAM00000000001", named.getIntent().getStringExtra("intent_string"));
        assertEquals(1, received.size());
        JSONObject wifiCfg = new JSONObject(received.get(0).substring("custom-data ".length())).getJSONObject("wifi_cfg");
        assertEquals("Home", wifiCfg.getString("ssid"));
        assertEquals("pw-1357", wifiCfg.getString("password"));
        ESPProvisionManager.setSimulatedDevice(null);
    }

    @Test
    public void C06_leavingWhileTheDeviceJoinsOpensNoNaming() throws Exception {
        List<String> received = new ArrayList<>();
        DeviceSmartConnectActivity connect = provisionThroughHotspot(received);
        waitFor("the device's answer", () -> received.size() == 1);
        tap(connect, R.id.NavBar_LeftFirst);
        idleFor(11000);
        assertFalse(describe(current()), current() instanceof SelectedSceneActivity);
        ESPProvisionManager.setSimulatedDevice(null);
    }

    @Test
    public void C14_pairsASubDeviceThroughTheGateway() throws Exception {
        MqttBroker.start();
        logIn(String.valueOf(phones++), "secret1");
        String topic = AccountManager.getInstance().getSetting("topic");
        MqttBroker.connectApp();
        waitFor("the app's push subscription", () -> MqttBroker.SUBSCRIPTIONS.contains(topic));
        String gateway = "GWGW000000000014";
        CloudServer.reportDeviceState("GK2SW00000000014", map("bind", "1"));
        // as the gateway's page opens it (JsBridge.toNativePage GATEWAY_CONFIG)
        CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.GK1);
        SmartGatewayCfgActivity search = open(SmartGatewayCfgActivity.class, new Intent()
                .putExtra("device_id", gateway).putExtra("device_type", "G-K1"));
        waitFor("join permitted", () -> String.valueOf(CloudServer.deviceState(gateway).get("pair_module")).contains("action=1"));

        MqttBroker.publish(topic, "{\"type\":\"DEVICE_REPORT\",\"data\":{\"find_subdev_list\":["
                + "{\"subdev_id\":\"GK1SW00000000014\",\"subdev_type\":\"G-K1\"},{\"subdev_id\":\"GK2SW00000000014\",\"subdev_type\":\"G-K2\"}]}}");
        waitFor("the sub-devices found", () -> texts(search).containsAll(Arrays.asList("G-K1", "G-K2")));
        waitFor("join closed", () -> String.valueOf(CloudServer.deviceState(gateway).get("pair_module")).contains("action=0"));
        clickText(search, "G-K2");
        click(search, R.id.tv_send_wifi);
        waitFor("bound elsewhere", () -> dialog() != null && texts(dialog()).contains(search.getString(R.string.gateway_is_bind_tips)));
        dialog().dismiss();

        clickText(search, "G-K1");
        click(search, R.id.tv_send_wifi);
        SelectedSceneActivity named = waitForScreen(SelectedSceneActivity.class);
        assertEquals("GK1SW00000000014", named.getIntent().getStringExtra("intent_string"));
        assertEquals(gateway, named.getIntent().getStringExtra("device_id"));
        assertTrue(String.valueOf(CloudServer.deviceState(gateway).get("bind_subdev")).contains("GK1SW00000000014"));

        // a lock joins the gateway (the gateway's page opens the search for a lock): the bind's result, then Home
        SmartGatewayCfgActivity lockSearch = open(SmartGatewayCfgActivity.class, new Intent()
                .putExtra("device_id", gateway).putExtra("device_type", "LOCK"));
        waitFor("a lock's join permitted", () -> String.valueOf(CloudServer.deviceState(gateway).get("pair_module")).contains("key_type=1"));
        MqttBroker.publish(topic, "{\"type\":\"DEVICE_REPORT\",\"data\":{\"find_subdev_list\":["
                + "{\"subdev_id\":\"LOCKS00000000014\",\"subdev_type\":\"LOCK\"}]}}");
        waitFor("the lock found", () -> texts(lockSearch).contains("LOCK"));
        clickText(lockSearch, "LOCK");
        click(lockSearch, R.id.tv_send_wifi);
        BindSamrtGatewayResultActivity bound = waitForScreen(BindSamrtGatewayResultActivity.class);
        assertTrue(String.valueOf(CloudServer.deviceState(gateway).get("bind_subdev")).contains("LOCKS00000000014"));
        AppHarness.tap(bound, R.id.gateway_bind_suss);
        waitForScreen(HomeActivity.class);
        MqttBroker.disconnectApp();
    }
}
