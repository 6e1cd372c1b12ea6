package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.map;

import static com.welnetra.common.AppHarness.click;
import static com.welnetra.common.AppHarness.tapTile;
import static com.welnetra.common.AppHarness.laidOutTexts;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.warkiz.widget.IndicatorSeekBar;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.widget.BtnTimingView;
import com.welnetra.common.widget.Vertical_SeekBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.welnetra.common.widget.wheelview.LoopView;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Device control screens reached from a Home tile: a control is sent to the device, its state read back. */
@RunWith(RobolectricTestRunner.class)
public class SmartDeviceControlTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    /** Logs in an account holding the devices (record fields as key, value pairs); returns Home. */
    static HomeActivity homeWith(String phone, Object[]... devices) {
        CloudServer.addUser(phone, "secret1");
        for (Object[] device : devices) {
            CloudServer.addDevice(phone, map(device));
        }
        return AppHarness.logIn(phone, "secret1");
    }


    @Test
    public void G01_switchesGatewaySocket() {
        CloudServer.reportDeviceState("sock-a", map("power_switch", 0));
        HomeActivity home = homeWith("13800000101",
                new Object[]{"device_id", "sock-a", "device_name", "Desk socket", "device_type", "G-C1", "gateway_id", "gw-a"},
                new Object[]{"device_id", "sock-b", "device_name", "Fan socket", "device_type", "G-C1", "gateway_id", "gw-a"});
        tapTile(home, "Desk socket");
        SmartSocketActivity socket = waitForScreen(SmartSocketActivity.class);
        waitFor("the socket's state", () -> texts(socket).contains("Socket off"));
        click(socket, R.id.radio_button_0);
        waitFor("the socket on", () -> texts(socket).contains("Socket on"));
        assertEquals(1, CloudServer.deviceState("sock-a").get("power_switch"));
        assertEquals(null, CloudServer.deviceState("sock-b").get("power_switch"));
    }
    @Test
    public void K02_startsSocketCountdown() {
        CloudServer.reportDeviceState("sock-c", map("power_switch", 1));
        HomeActivity home = homeWith("13800000102",
                new Object[]{"device_id", "sock-c", "device_name", "Heater socket", "device_type", "G-C1", "gateway_id", "gw-c"});
        tapTile(home, "Heater socket");
        SmartSocketActivity socket = waitForScreen(SmartSocketActivity.class);
        waitFor("the socket's state", () -> texts(socket).contains("Socket on"));
        click(socket, R.id.radio_button_2);
        Dialog picker = AppHarness.dialog();
        AppHarness.tap(picker.findViewById(R.id.btn_done));
        assertEquals("延时时间不能为00:00！", AppHarness.toast());
        ((LoopView) picker.findViewById(R.id.loopView_hour)).setCurrentPosition(1);
        ((LoopView) picker.findViewById(R.id.loopView_second)).setCurrentPosition(30);
        AppHarness.tap(picker.findViewById(R.id.btn_done));
        waitFor("the countdown task", () -> "SET_GATEWAY_ADD_COUNTDOWN_TASK".equals(CloudServer.deviceState("gw-c").get("last_action")));
        Map<?, ?> task = (Map<?, ?>) CloudServer.deviceState("gw-c").get("last_action_value");
        assertEquals("sock-c", task.get("device_id"));
        assertEquals("5400", task.get("countdown"));
        AppHarness.idleFor(2000);
        assertTrue(texts(socket).toString(), texts(socket).contains("01:29:59"));
    }

    @Test
    public void G02_switchesAndRenamesWallSwitchGangs() throws InterruptedException {
        CloudServer.reportDeviceState("sw-a", map("switch_1", 0, "switch_2", 1, "switch_3", 0));
        HomeActivity home = homeWith("13800000103",
                new Object[]{"device_id", "sw-a", "device_name", "Hall switch", "device_type", "G-K3", "gateway_id", "gw-d"},
                new Object[]{"device_id", "sw-b", "device_name", "Porch switch", "device_type", "G-K1", "gateway_id", "gw-d"});
        tapTile(home, "Hall switch");
        SmartSwitchActivity wall = waitForScreen(SmartSwitchActivity.class);
        waitFor("the gangs' state", () -> ((CheckBox) wall.findViewById(R.id.radio_button_1)).isChecked());
        assertFalse(((CheckBox) wall.findViewById(R.id.radio_button_0)).isChecked());
        Thread.sleep(1100); // the screen takes one switch command a second
        click(wall, R.id.radio_button_0);
        waitFor("gang 1 on", () -> Integer.valueOf(1).equals(CloudServer.deviceState("sw-a").get("switch_1")));
        assertEquals(1, CloudServer.deviceState("sw-a").get("switch_2"));
        click(wall, R.id.tv_name_2);
        Dialog rename = AppHarness.dialog();
        ((EditText) rename.findViewById(R.id.add_camera_id_edt)).setText("Ceiling");
        AppHarness.tap(rename.findViewById(R.id.MessageDialog_RightBtn));
        waitFor("the new key name", () -> texts(wall).contains("Ceiling"));
        wall.finish();
        Thread.sleep(1100); // Home takes one tile tap a second
        tapTile(waitForScreen(HomeActivity.class), "Hall switch");
        SmartSwitchActivity again = waitForScreen(SmartSwitchActivity.class);
        waitFor("the stored key name", () -> "Ceiling".equals(((TextView) again.findViewById(R.id.tv_name_2)).getText().toString()));
    }

    @Test
    public void G04_opensAndPositionsCurtain() {
        CloudServer.reportDeviceState("cur-a", map("open_pct", 40));
        HomeActivity home = homeWith("13800000104",
                new Object[]{"device_id", "cur-a", "device_name", "Bedroom curtain", "device_type", "G-CM", "gateway_id", "gw-e", "open_times", "3"},
                new Object[]{"device_id", "cur-b", "device_name", "Study curtain", "device_type", "G-CM", "gateway_id", "gw-e"});
        tapTile(home, "Bedroom curtain");
        DoorCurtainActivity curtain = waitForScreen(DoorCurtainActivity.class);
        waitFor("the curtain's position", () -> texts(curtain).contains("Progress: 40%"));
        click(curtain, R.id.radio_button_0);
        waitFor("the curtain opened", () -> texts(curtain).contains("Progress: 100%"));
        assertEquals("up", CloudServer.deviceState("cur-a").get("motor_direction"));
        IndicatorSeekBar seekBar = curtain.findViewById(R.id.thumb_seekBar_1);
        seekBar.setProgress(70);
        curtain.onStopTrackingTouch(seekBar);
        waitFor("the position sent", () -> Integer.valueOf(30).equals(CloudServer.deviceState("cur-a").get("open_pct")));
        assertEquals(null, CloudServer.deviceState("cur-b").get("motor_direction"));
    }

    @Test
    public void G15_listsGatewaySubDevices() {
        CloudServer.reportDeviceState("sw-g", map("switch_1", 1));
        CloudServer.reportDeviceState("sock-g", map("power_switch", 0));
        HomeActivity home = homeWith("13800000115",
                new Object[]{"device_id", "gw-g", "device_name", "Hall gateway", "device_type", "GW"},
                new Object[]{"device_id", "sw-g", "device_name", "Lobby switch", "device_type", "G-K1", "gateway_id", "gw-g"},
                new Object[]{"device_id", "sock-g", "device_name", "Lamp socket", "device_type", "G-C1", "gateway_id", "gw-g"},
                new Object[]{"device_id", "sw-h", "device_name", "Garage switch", "device_type", "G-K1", "gateway_id", "gw-h"});
        tapTile(home, "Hall gateway");
        SmartGatewayActivity gateway = waitForScreen(SmartGatewayActivity.class);
        waitFor("the sub-devices and the gateway's state", () -> laidOutTexts(gateway).containsAll(Arrays.asList("Lamp socket", "Online", "Lobby switch", "On")));
        assertFalse(texts(gateway).contains("Garage switch"));
        tapTile(gateway, "Lamp socket");
        SmartSocketActivity socket = waitForScreen(SmartSocketActivity.class);
        waitFor("the socket's state", () -> texts(socket).containsAll(Arrays.asList("Online", "Socket off")));
    }

    /** A gateway's details screen (nothing in the app opens it): its settings rename the gateway, show its info and ask before deleting it. */
    @Test
    public void G15_renamesAGatewayInItsSettingsAndAsksBeforeDeleting() {
        AppHarness.logIn("13800000138", "secret1");
        GatewayDetailsActivity details = AppHarness.open(GatewayDetailsActivity.class, null);
        AppHarness.tap(details, R.id.NavBar_RightFirst);
        GatewaySettingActivity settings = waitForScreen(GatewaySettingActivity.class);
        AppHarness.tap(settings, R.id.rl_device_name);
        AddMemberInformationActivity name = waitForScreen(AddMemberInformationActivity.class);
        AppHarness.type(name, R.id.et_name, "Hall gateway");
        AppHarness.tap(name, R.id.NavBar_RightText);
        waitFor("the new name", () -> "Hall gateway".equals(((TextView) settings.findViewById(R.id.tv_device_name)).getText().toString()));
        AppHarness.tap(waitForScreen(GatewaySettingActivity.class), R.id.rl_device_info);
        AppHarness.tap(waitForScreen(DeviceInformationActivity.class), R.id.NavBar_LeftFirst);
        AppHarness.tap(waitForScreen(GatewaySettingActivity.class), R.id.rl_delete_device);
        assertTrue(texts(AppHarness.dialog()).contains(settings.getString(R.string.delete_group)));
    }

    @Test
    public void G05_movesRollerShutterFromGateway() {
        CloudServer.reportDeviceState("rs-a", map("open_pct", 30));
        HomeActivity home = homeWith("13800000105",
                new Object[]{"device_id", "gw-r", "device_name", "Shutter gateway", "device_type", "GW"},
                new Object[]{"device_id", "rs-a", "device_name", "Kitchen shutter", "device_type", "G-RM", "gateway_id", "gw-r"},
                new Object[]{"device_id", "rs-b", "device_name", "Attic shutter", "device_type", "G-RM", "gateway_id", "gw-r"});
        tapTile(home, "Kitchen shutter");
        RollerShutterActivity shutter = waitForScreen(RollerShutterActivity.class);
        waitFor("the shutter's position", () -> texts(shutter).contains("30%")); // the seek bar's own readout
        click(shutter, R.id.radio_button_2);
        waitFor("the shutter going down", () -> "down".equals(CloudServer.deviceState("rs-a").get("motor_direction")));
        Vertical_SeekBar bar = shutter.findViewById(R.id.Vertical_SeekBar);
        shutter.onSlideProgress(bar, 60);
        shutter.onSlideStop(bar, 60);
        waitFor("the position sent", () -> Integer.valueOf(60).equals(CloudServer.deviceState("rs-a").get("open_pct")));
        assertEquals(null, CloudServer.deviceState("rs-b").get("motor_direction"));
    }

    /** Control screens opened from Home and left: none of them still takes the device reports. */
    @Test
    public void G05_leftControlScreensStopTakingDeviceReports() throws InterruptedException {
        CloudServer.reportDeviceState("sw-v", map("switch_1", 0, "switch_2", 1, "switch_3", 0));
        CloudServer.reportDeviceState("sock-v", map("power_switch", 0));
        CloudServer.reportDeviceState("cur-v", map("open_pct", 40));
        CloudServer.reportDeviceState("rs-v", map("open_pct", 30));
        CloudServer.reportDeviceState("air-v", map("sensor_pm25", "80", "sensor_hcho", "50", "sensor_t", "24", "sensor_h", "70"));
        HomeActivity home = homeWith("13800000139", new Object[]{"device_id", "sw-v", "device_name", "Hall switch", "device_type", "G-K3", "gateway_id", "gw-v"},
                new Object[]{"device_id", "sock-v", "device_name", "Desk socket", "device_type", "G-C1", "gateway_id", "gw-v"},
                new Object[]{"device_id", "cur-v", "device_name", "Bedroom curtain", "device_type", "G-CM", "gateway_id", "gw-v"},
                new Object[]{"device_id", "rs-v", "device_name", "Kitchen shutter", "device_type", "G-RM", "gateway_id", "gw-v"},
                new Object[]{"device_id", "air-v", "device_name", "Air", "device_type", "HUA6"},
                new Object[]{"device_id", "ch-v", "device_name", "Balcony hanger", "device_type", "CH2"});
        waitFor("the tiles", () -> AppHarness.item(home.getWindow().getDecorView(), "Hall switch") != null);
        UniversalRecycleView devices = (UniversalRecycleView) AppHarness.item(home.getWindow().getDecorView(), "Hall switch").getParent();
        for (String tile : new String[]{"Hall switch", "Desk socket", "Bedroom curtain", "Kitchen shutter", "Air", "Balcony hanger"}) {
            Thread.sleep(1100); // Home takes one tile tap a second
            if (tile.startsWith("Air") || tile.startsWith("Balcony")) { // below the list's room, which Home reloads as it shows
                waitFor(tile, () -> { devices.scrollBy(0, 5000); return devices.getCanLoad() && AppHarness.item(devices, tile) != null; });
            }
            tapTile(home, tile);
            waitFor(tile, () -> AppHarness.current() != home);
            AppHarness.tap(AppHarness.current(), R.id.NavBar_LeftFirst);
            waitForScreen(HomeActivity.class);
        }
        assertEquals(java.util.Collections.singleton(home), AppHarness.messageListeners()); // Home's own, taken again as it shows
    }

    @Test
    public void G07_movesHangerAndStartsDrying() throws InterruptedException {
        HomeActivity home = homeWith("13800000107",
                new Object[]{"device_id", "ch-a", "device_name", "Balcony hanger", "device_type", "CH2"},
                new Object[]{"device_id", "ch-b", "device_name", "Roof hanger", "device_type", "CH2", "online", "0"});
        tapTile(home, "Balcony hanger");
        ClothesHangerActivity hanger = waitForScreen(ClothesHangerActivity.class);
        waitFor("the hanger's online state", () -> "1".equals(ReflectionHelpers.getField(hanger, "onlineStatus")));
        click(hanger, R.id.radio_button_0);
        waitFor("the hanger going up", () -> "up".equals(CloudServer.deviceState("ch-a").get("motor_direction")));
        click(hanger, R.id.tv_drying);
        Dialog picker = AppHarness.dialog();
        ((LoopView) picker.findViewById(R.id.loopView_sum)).setCurrentPosition(5);
        AppHarness.tap(picker.findViewById(R.id.btn_done));
        waitFor("the drying countdown", () -> "SET_ADD_COUNTDOWN_TASK".equals(CloudServer.deviceState("ch-a").get("last_action")));
        Map<?, ?> task = (Map<?, ?>) CloudServer.deviceState("ch-a").get("last_action_value");
        assertEquals("1800", task.get("countdown"));
        assertEquals("0", ((Map<?, ?>) task.get("todo")).get("hot_dry"));
        waitFor("the drying time shown", () -> ((BtnTimingView) hanger.findViewById(R.id.tv_drying)).getTotalMillis() == 1800000);
        click(hanger, R.id.tv_air_drying);
        assertEquals("The hanger is moving, please wait", AppHarness.toast());
        hanger.finish();
        Thread.sleep(1100); // Home takes one tile tap a second
        tapTile(waitForScreen(HomeActivity.class), "Roof hanger");
        ClothesHangerActivity offline = waitForScreen(ClothesHangerActivity.class);
        waitFor("the hanger's online state", () -> "0".equals(ReflectionHelpers.getField(offline, "onlineStatus")));
        click(offline, R.id.radio_button_0);
        assertEquals("Device is offline, please check", AppHarness.toast());
        assertEquals(null, CloudServer.deviceState("ch-b").get("motor_direction"));
    }

    @Test
    public void G07_switchesHangerLight() {
        tapTile(homeWith("13800031107", new Object[]{"device_id", "ch-l", "device_name", "Hall hanger", "device_type", "CH2"}), "Hall hanger");
        ClothesHangerActivity hanger = waitForScreen(ClothesHangerActivity.class);
        waitFor("the hanger's online state", () -> "1".equals(ReflectionHelpers.getField(hanger, "onlineStatus")));
        click(hanger, R.id.tv_light);
        waitFor("the light on", () -> "1".equals(CloudServer.deviceState("ch-l").get("light_switch"))
                && ((BtnTimingView) hanger.findViewById(R.id.tv_light)).isCheck());
    }

    @Test
    public void G03_runsAndRenamesSceneSwitchKeys() {
        HomeActivity home = homeWith("13800000133",
                new Object[]{"device_id", "gw-s", "device_name", "Scene gateway", "device_type", "GW"},
                new Object[]{"device_id", "msw-a", "device_name", "Scene panel", "device_type", "G-S-K6", "gateway_id", "gw-s"});
        CloudServer.addRecord("13800000133", "sub-device", map("device_id", "msw-a", "sub_id", 1, "sub_name", "Home", "mission_id", 7, "mission_name", "Back home"));
        CloudServer.addRecord("13800000133", "sub-device", map("device_id", "msw-a", "sub_id", 2, "sub_name", "Away", "mission_id", 0));
        tapTile(home, "Scene panel");
        SmartMultiSwitchActivity panel = waitForScreen(SmartMultiSwitchActivity.class);
        tapTile(panel, "Back home");
        waitFor("the scene run", () -> AppHarness.toast() != null && AppHarness.toast().equals("Done"));
        assertEquals("7", String.valueOf(CloudServer.records("13800000133", "mission-run").get(0).get("areaid")));
        tapTile(panel, "Away");
        assertEquals("请先定义按键功能", AppHarness.toast());
        RecyclerView keys = panel.findViewById(R.id.recycler_view);
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (AppHarness.texts(keys.getChildAt(i)).contains("Away")) {
                AppHarness.tap(keys.getChildAt(i).findViewById(R.id.iv_edit_btn));
            }
        }
        Dialog rename = AppHarness.dialog();
        AppHarness.tap(rename.findViewById(R.id.MessageDialog_RightBtn));
        assertEquals("请输入名称", AppHarness.toast());
        ((EditText) rename.findViewById(R.id.add_camera_id_edt)).setText("Leave");
        AppHarness.tap(rename.findViewById(R.id.MessageDialog_RightBtn));
        waitFor("the new key name", () -> texts(panel).contains("Leave"));
        assertEquals("Leave", CloudServer.records("13800000133", "sub-device").get(1).get("sub_name"));
    }

    @Test
    public void G06_controlsCentralAcUnits() throws InterruptedException {
        CloudServer.reportDeviceState("cac-a", map("air_ole_s", "101",
                "air1", map("name", "Living AC", "temp_v", 24, "mode", 0, "ws_m", 1, "switch", true, "room_temp_v", 26),
                "air3", map("name", "Bedroom AC", "temp_v", 22, "mode", 3, "ws_m", 2, "switch", false, "room_temp_v", 25)));
        HomeActivity home = homeWith("13800000106",
                new Object[]{"device_id", "gw-ac", "device_name", "AC gateway", "device_type", "GW"},
                new Object[]{"device_id", "cac-a", "device_name", "Central AC", "device_type", "G-CAC", "gateway_id", "gw-ac"});
        tapTile(home, "Central AC");
        CenterACActivity center = waitForScreen(CenterACActivity.class);
        waitFor("the AC units", () -> texts(center).containsAll(Arrays.asList("Living AC", "24℃", "Bedroom AC", "22℃")));
        AppHarness.tap(center, R.id.power_button); // waits out the app's real-time double-tap guard
        waitFor("all units on", () -> Integer.valueOf(1).equals(CloudServer.deviceState("cac-a").get("power_m_s")));
        Thread.sleep(1100); // the list takes one tap a second
        tapTile(center, "Bedroom AC");
        AirConditionerActivity unit = waitForScreen(AirConditionerActivity.class);
        waitFor("the unit's state", () -> texts(unit).containsAll(Arrays.asList("Bedroom AC", "Room temp 25", "22")));
        click(unit, R.id.iv_end_opera);
        waitFor("the new temperature", () -> texts(unit).contains("23"));
        click(unit, R.id.tv_power);
        waitFor("the unit on", () -> Boolean.TRUE.equals(((Map<?, ?>) CloudServer.deviceState("cac-a").get("air3")).get("switch")));
        Map<?, ?> bedroom = (Map<?, ?>) CloudServer.deviceState("cac-a").get("air3");
        assertEquals(23, bedroom.get("temp_v"));
        assertEquals("Bedroom AC", bedroom.get("name"));
        assertEquals(24, ((Map<?, ?>) CloudServer.deviceState("cac-a").get("air1")).get("temp_v"));
    }

    @Test
    public void G06_switchesOneCentralAcOfTwo() {
        HomeActivity home = homeWith("13800000126", new Object[]{"device_id", "gw-ah", "device_name", "AC hub", "device_type", "GW"},
                new Object[]{"device_id", "cac-h", "device_name", "Hall AC", "device_type", "G-CAC", "gateway_id", "gw-ah"},
                new Object[]{"device_id", "cac-l", "device_name", "Loft AC", "device_type", "G-CAC", "gateway_id", "gw-ah"});
        tapTile(home, "Hall AC");
        CenterACActivity hall = waitForScreen(CenterACActivity.class);
        AppHarness.tap(hall, R.id.power_button);
        waitFor("the hall AC on", () -> Integer.valueOf(1).equals(CloudServer.deviceState("cac-h").get("power_m_s")));
        hall.finish();
        AppHarness.run(1100); // Home takes one tile tap a second
        tapTile(waitForScreen(HomeActivity.class), "Loft AC");
        View power = waitForScreen(CenterACActivity.class).findViewById(R.id.power_button);
        assertEquals(R.drawable.accontrol_icon_close_n, org.robolectric.Shadows.shadowOf(power.getBackground()).getCreatedFromResId());
    }

    @Test
    public void G10_showsSensorLogAndReadings() throws InterruptedException {
        CloudServer.reportDeviceState("th-a", map("sensor_t", "23.5", "sensor_h", "61"));
        HomeActivity home = homeWith("13800000110",
                new Object[]{"device_id", "ds-a", "device_name", "Front door", "device_type", "G-MC", "gateway_id", "gw-l"},
                new Object[]{"device_id", "th-a", "device_name", "Bath sensor", "device_type", "G-TE", "gateway_id", "gw-l"});
        CloudServer.addRecord("13800000110", "gateway-log", map("device_id", "ds-a", "created_at", "2026-12-10 08:15:00",
                "create_time", "2026-12-10 08:15:00", "msg", "Door opened"));
        CloudServer.addRecord("13800000110", "gateway-log", map("device_id", "ds-a", "created_at", "2026-12-09 22:40:00",
                "create_time", "2026-12-09 22:40:00", "msg", "Door closed"));
        CloudServer.addRecord("13800000110", "gateway-log", map("device_id", "th-a", "created_at", "2026-12-10 09:00:00",
                "create_time", "2026-12-10 09:00:00", "msg", "Too humid"));
        tapTile(home, "Front door");
        SensorActivity door = waitForScreen(SensorActivity.class);
        waitFor("the door's log", () -> texts(AppHarness.laidOut(door)).containsAll(Arrays.asList("Front door", "Door opened", "08:15", "12月10日", "Door closed", "22:40", "12月09日")));
        assertFalse(texts(door).contains("Too humid"));
        door.finish();
        Thread.sleep(1100); // Home takes one tile tap a second
        tapTile(waitForScreen(HomeActivity.class), "Bath sensor");
        SensorActivity bath = waitForScreen(SensorActivity.class);
        waitFor("the readings", () -> texts(bath).containsAll(Arrays.asList("23.5", "61")));
    }


    @Test
    public void K03_setsScheduledUnlockWindow() throws InterruptedException {
        homeWith("13800000203", new Object[]{"device_id", "lock-k", "device_name", "Gate lock", "device_type", "F3"});
        CameraInfo lock = new CameraInfo();
        lock.setCameraId("lock-k");
        Intent intent = new Intent().putExtra("intent_bean", lock);
        OpenLockActivity window = AppHarness.open(OpenLockActivity.class, intent);
        waitFor("the lock's window", () -> texts(window).contains("Please select start time"));
        click(window, R.id.NavBar_RightText);
        assertEquals("Please select a start time", AppHarness.toast());
        pickTime(window, R.id.ev_start_time, 7, 30);
        pickTime(window, R.id.ev_end_time, 6, 0);
        assertEquals("End time must be after start time", AppHarness.toast());
        pickTime(window, R.id.ev_end_time, 22, 15);
        AppHarness.tap(window.findViewById(R.id.ev_open_lock).findViewById(R.id.switch_view));
        Thread.sleep(1100); // a switch takes one tap a second
        AppHarness.tap(window.findViewById(R.id.ev_add_repeat).findViewById(R.id.switch_view));
        click(window, R.id.cb_sunday);
        click(window, R.id.NavBar_RightText);
        waitFor("the window saved", window::isFinishing);
        Map<String, Object> state = CloudServer.deviceState("lock-k");
        assertEquals("SET_LOCK_OTL", state.get("last_action"));
        assertEquals("1", state.get("switch"));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), state.get("repeat"));
        OpenLockActivity again = AppHarness.open(OpenLockActivity.class, intent);
        waitFor("the saved window", () -> texts(again).containsAll(Arrays.asList("07:30:00", "22:15:00")));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_monday)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_sunday)).isChecked());
    }

    @Test
    public void G09_readsAndSetsDeskHeightAndMode() {
        CloudServer.reportDeviceState("desk-a", map("table_ud", "35", "table_flip", "1"));
        tapTile(homeWith("13800000109", new Object[]{"device_id", "desk-a", "device_name", "Desk", "device_type", "SD1"}), "Desk");
        SmartDeskActivity screen = waitForScreen(SmartDeskActivity.class);
        waitFor("the desk's height", () -> texts(screen).contains("Height: 35%"));
        assertTrue(screen.findViewById(R.id.model_reed).isSelected());
        click(screen, R.id.model_write);
        waitFor("the writing mode", () -> Integer.valueOf(2).equals(CloudServer.deviceState("desk-a").get("table_flip")));
        assertTrue(screen.findViewById(R.id.model_write).isSelected());
        assertFalse(screen.findViewById(R.id.model_reed).isSelected());
        assertEquals("35", CloudServer.deviceState("desk-a").get("table_ud"));
    }

    @Test
    public void G11_showsAirQualityAndOpensChart() {
        CloudServer.reportDeviceState("air-a", map("sensor_pm25", "80", "sensor_hcho", "50", "sensor_t", "24", "sensor_h", "70"));
        CloudServer.reportDeviceState("air-b", map("sensor_pm25", "10"));
        tapTile(homeWith("13800000111", new Object[]{"device_id", "air-a", "device_name", "Air", "device_type", "HUA6"},
                new Object[]{"device_id", "air-b", "device_name", "Air 2", "device_type", "HUA6"}), "Air");
        AirDetectionActivity screen = waitForScreen(AirDetectionActivity.class);
        waitFor("the readings", () -> texts(screen).containsAll(Arrays.asList("80", "Moderate", "0.05", "Excellent", "24", "Comfortable", "70", "Humid")));
        assertFalse(texts(screen).contains("10"));
        click(screen, R.id.rl_hcho);
        AirStatisticalChartActivity chart = waitForScreen(AirStatisticalChartActivity.class);
        assertEquals(3, chart.getIntent().getIntExtra("DATA_TYPE", 0));
    }

    @Test
    public void G13_showsWaterPurifierStateAndUsage() {
        HomeActivity home = homeWith("13800000113", new Object[]{"device_id", "wp-a", "device_name", "Purifier", "device_type", "WP1"},
                new Object[]{"device_id", "wp-b", "device_name", "Purifier 2", "device_type", "WP1"});
        CloudServer.addRecord("13800000113", "device-run-log", map("device_id", "wp-b", "data", map("water_in", "300", "water_out", "80", "wp_error", "4")));
        CloudServer.addRecord("13800000113", "device-run-log", map("device_id", "wp-a", "data", map("water_in", "215", "water_out", "12", "wp_error", "1", "wp_cwf_1", "40")));
        CloudServer.addRecord("13800000113", "device-key", map("device_id", "wp-a", "water_count", "18", "month_water_count", "420"));
        tapTile(home, "Purifier");
        WaterPurifierActivity screen = waitForScreen(WaterPurifierActivity.class);
        waitFor("the purifier's state", () -> texts(screen).containsAll(Arrays.asList("Tap water TDS: 215", "Water quality is good", "Making water", "18", "420")));
        assertFalse(texts(screen).contains("Tap water TDS: 300"));
    }

    @Test
    public void G13_showsWaterPurifierWhoseLogHasNoErrorCode() {
        HomeActivity home = homeWith("13800000153", new Object[]{"device_id", "wp-c", "device_name", "Purifier", "device_type", "WP1"});
        CloudServer.addRecord("13800000153", "device-run-log", map("device_id", "wp-c", "data", map("water_in", "215", "water_out", "12")));
        tapTile(home, "Purifier");
        WaterPurifierActivity screen = waitForScreen(WaterPurifierActivity.class);
        waitFor("the purifier's readings", () -> texts(screen).containsAll(Arrays.asList("Tap water TDS: 215", "Water quality is good")));
    }

    @Test
    public void G12_switchesFreshAirMachineAndShowsFilters() {
        CloudServer.reportDeviceState("fa-a", map("power_switch", 0, "af_mode", 1, "afl_l", 15, "afl_m", 60, "afl_h", 90));
        tapTile(homeWith("13800000112", new Object[]{"device_id", "fa-a", "device_name", "Fresh air", "device_type", "HUA-160"}), "Fresh air");
        WindMachineActivity screen = waitForScreen(WindMachineActivity.class);
        waitFor("the filters", () -> texts(screen).containsAll(Arrays.asList("15%", "60%", "On")));
        click(screen, R.id.tv_power);
        waitFor("the machine on", () -> Integer.valueOf(1).equals(CloudServer.deviceState("fa-a").get("power_switch")));
        waitFor("the read-back state", () -> texts(screen).contains("Off"));
    }

    @Test
    public void K01_listsDeviceTimersAndDeletesOne() {
        CloudServer.reportDeviceState("sock-t", map("power_switch", 0));
        HomeActivity home = homeWith("13800000201",
                new Object[]{"device_id", "sock-t", "device_name", "Lamp socket", "device_type", "G-C1", "gateway_id", "gw-t"});
        CloudServer.addRecord("13800000201", "timer", map("device_id", "sock-t", "timer_key", "timer_1", "time", "0730", "week", "1,2,3", "enable", "1"));
        CloudServer.addRecord("13800000201", "timer", map("device_id", "sock-t", "timer_key", "timer_2", "time", "2215", "week", "6", "enable", "0"));
        CloudServer.addRecord("13800000201", "timer", map("device_id", "sock-u", "timer_key", "timer_1", "time", "1200", "enable", "1"));
        tapTile(home, "Lamp socket");
        SmartSocketActivity socket = waitForScreen(SmartSocketActivity.class);
        socket.onItemCheckChanged(1, true); // the nav bar's "timing" item
        TimingActivity timers = waitForScreen(TimingActivity.class);
        waitFor("the socket's timers", () -> texts(AppHarness.laidOut(timers)).containsAll(Arrays.asList("07:30", "22:15")));
        assertFalse(texts(timers).contains("12:00"));
        AppHarness.item(timers.getWindow().getDecorView(), "22:15").findViewById(R.id.voiceLayout).performLongClick();
        AppHarness.tap(((android.app.AlertDialog) AppHarness.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor("the timer deleted", () -> !texts(timers).contains("22:15"));
        assertEquals(2, CloudServer.records("13800000201", "timer").size());
    }

    @Test
    public void G08_controlsDryerLightAndModes() {
        CloudServer.reportDeviceState("dry-a", map("light_switch", "1",
                "countdown_list", new java.util.ArrayList<>(Arrays.asList(map("id", "41", "todo", map("disinfection", "0"), "t_time", "600", "countdown", "300")))));
        HomeActivity home = homeWith("13800000108",
                new Object[]{"device_id", "dry-a", "device_name", "Laundry dryer", "device_type", "CH2M"},
                new Object[]{"device_id", "dry-b", "device_name", "Bath dryer", "device_type", "CH2M"});
        tapTile(home, "Laundry dryer");
        DeviceInfoActivity dryer = waitForScreen(DeviceInfoActivity.class);
        CheckBox light = dryer.findViewById(R.id.ch_status_ctrl_bar).findViewById(R.id.radio_button_3);
        waitFor("the dryer's light", light::isChecked);
        AppHarness.tap(light);
        waitFor("the light off", () -> !light.isChecked());
        assertEquals("0", CloudServer.deviceState("dry-a").get("light_switch"));
        AppHarness.tap(dryer.findViewById(R.id.count_down_view).findViewById(R.id.cb_2));
        Dialog minutes = AppHarness.dialog();
        ((LoopView) minutes.findViewById(R.id.loopView_sum)).setCurrentPosition(23); // 120 minutes
        AppHarness.tap(minutes.findViewById(R.id.btn_done));
        java.util.List<?> tasks = (java.util.List<?>) CloudServer.deviceState("dry-a").get("countdown_list");
        waitFor("the drying task", () -> tasks.size() == 2);
        Map<?, ?> task = (Map<?, ?>) tasks.get(1);
        assertEquals("7200", task.get("countdown"));
        assertEquals("0", ((Map<?, ?>) task.get("todo")).get("hot_dry"));
        assertEquals("1", ((Map<?, ?>) task.get("before")).get("hot_dry"));
        // the task's id is kept to stop it later (the progress animation itself ends at once under Robolectric's clock)
        waitFor("the task id kept", () -> task.get("id").equals(PreferenceStore.getInstance(dryer).getString("hot_dry")));
        assertEquals(null, CloudServer.deviceState("dry-b").get("light_switch"));
    }

    /** The HUA007A machine's settings open the linkage. */
    @Test
    public void G18_linksAirMonitorsWithFreshAirMachine() {
        HomeActivity home = homeWith("13800000118", new Object[]{"device_id", "hua-a", "device_name", "Fresh air 7A", "device_type", "HUA-007A"},
                new Object[]{"device_id", "air-c", "device_name", "Bedroom air", "device_type", "HUA6"},
                new Object[]{"device_id", "air-d", "device_name", "Study air", "device_type", "HUA6"},
                new Object[]{"device_id", "sock-l", "device_name", "Hall socket", "device_type", "G-C1", "gateway_id", "gw-l2"});
        CloudServer.reportDeviceState("hua-a", map("hua_device_ids", "air-d"));
        tapTile(home, "Fresh air 7A");
        WindControlMachineActivity machine = waitForScreen(WindControlMachineActivity.class);
        AppHarness.tap(machine, R.id.NavBar_RightFirst);
        AppHarness.tap(waitForScreen(DeviceSettingsActivity.class), R.id.ev_intelligent_linkage);
        SettingsIntelligentLinkageActivity linkage = waitForScreen(SettingsIntelligentLinkageActivity.class);
        waitFor("the air monitors", () -> texts(AppHarness.laidOut(linkage)).containsAll(Arrays.asList("My Home", "Bedroom air", "Study air")));
        assertFalse(texts(linkage).contains("Hall socket"));
        AppHarness.clickText(linkage, "Study air");
        AppHarness.tap(linkage, R.id.NavBar_RightText);
        assertEquals("请选择空气检测仪", AppHarness.toast());
        AppHarness.clickText(linkage, "Bedroom air");
        AppHarness.tap(linkage, R.id.NavBar_RightText);
        waitFor("the linkage saved", linkage::isFinishing);
        assertEquals("air-c", CloudServer.deviceState("hua-a").get("hua_device_ids"));
    }

    @Test
    public void G14_showsSleepRadarStateLogAndScenes() throws Exception {
        CloudServer.reportDeviceState("rad-a", map("radar_scenes", 3));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        HomeActivity home = homeWith("13800000114", new Object[]{"device_id", "rad-a", "device_name", "Bed radar", "device_type", "R-B01"});
        CloudServer.addRecord("13800000114", "radar-record", map("device_id", "rad-a", "create_time", today + " 06:40:00", "msg", "Left the bed"));
        CloudServer.addRecord("13800000114", "radar-record", map("device_id", "rad-b", "create_time", today + " 07:00:00", "msg", "Fall detected"));
        CloudServer.addRecord("13800000114", "radar", map("device_id", "rad-a", "create_date", "2026-12-09", "title", "Slept 7 h"));
        tapTile(home, "Bed radar");
        RadarSensorActivity radar = waitForScreen(RadarSensorActivity.class);
        waitFor("the scene and today's log", () -> texts(AppHarness.laidOut(radar)).containsAll(Arrays.asList("Bed radar", "Bedroom", "Left the bed", "06:40")));
        assertFalse(texts(radar).contains("Fall detected"));
        MqttBroker.connectApp();
        String topic = AccountManager.getInstance().getSetting("topic");
        waitFor("the app's push subscription", () -> MqttBroker.SUBSCRIPTIONS.contains(topic));
        MqttBroker.publish(topic, "{\"device_id\":\"rad-a\",\"data\":{\"radar_breath\":16,\"radar_body_value\":30,\"radar_sleep_check\":2}}");
        waitFor("the live state", () -> texts(radar).containsAll(Arrays.asList("16 breaths/min", "Walking", "Deep sleep")));
        AppHarness.tap(radar, R.id.rl_scene);
        Dialog scenes = AppHarness.dialog();
        View list = scenes.findViewById(R.id.rv_dialog_functions);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        AppHarness.tap(AppHarness.item(list, "Living room").findViewById(R.id.ll_item_ios));
        waitFor("the new scene", () -> texts(radar).contains("Living room"));
        assertEquals(4, CloudServer.deviceState("rad-a").get("radar_scenes"));
        AppHarness.tap(radar, R.id.rl_health);
        RadarSensorStatisticActivity days = waitForScreen(RadarSensorStatisticActivity.class);
        waitFor("the recorded days", () -> texts(AppHarness.laidOut(days)).contains("2026-12-09健康统计表"));
        AppHarness.clickText(days, "2026-12-09健康统计表");
        assertEquals("2026-12-09", waitForScreen(RadarSensorChartActivity.class).getIntent().getStringExtra("create_date"));
        MqttBroker.disconnectApp();
    }

    @Test
    public void G14_opensARadarDayAfterTheNextPageOfDaysLoaded() {
        CloudServer.reportDeviceState("rad-d", map("radar_scenes", 3));
        HomeActivity home = homeWith("13800000124", new Object[]{"device_id", "rad-d", "device_name", "Bed radar", "device_type", "R-B01"});
        CloudServer.addRecord("13800000124", "radar", map("device_id", "rad-d", "create_date", "2026-12-09", "title", "Slept 7 h"));
        tapTile(home, "Bed radar");
        AppHarness.tap(waitForScreen(RadarSensorActivity.class), R.id.rl_health);
        RadarSensorStatisticActivity days = waitForScreen(RadarSensorStatisticActivity.class);
        waitFor("the recorded days", () -> texts(AppHarness.laidOut(days)).contains("2026-12-09健康统计表"));
        com.welnetra.common.widget.universallist.view.UniversalRecycleView list =
                ((com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh) days.findViewById(R.id.rv_health_log)).recyclerView;
        list.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE); // scrolled to the end: the next page (no more days) loads
        waitFor("the next page", () -> list.getPage() == 2 && list.getCanLoad());
        AppHarness.clickText(days, "2026-12-09健康统计表");
        assertEquals("2026-12-09", waitForScreen(RadarSensorChartActivity.class).getIntent().getStringExtra("create_date"));
    }

    /** A radar's settings (its nav bar's right button): the last push switch turned off turns the radar's pushes off. */
    @Test
    public void G17_turnsRadarPushesOffWithTheLastSwitch() {
        CloudServer.reportDeviceState("rad-c", map("radar_scenes", 0, "radar_push", "1", "nobody_push", "1", "still_push", "0", "active_push", "0"));
        tapTile(homeWith("13800000117", new Object[]{"device_id", "rad-c", "device_name", "Hall radar", "device_type", "R-HE"}), "Hall radar");
        RadarSensorActivity radar = waitForScreen(RadarSensorActivity.class);
        AppHarness.tap(radar, R.id.NavBar_RightFirst);
        DeviceSettingsActivity settings = waitForScreen(DeviceSettingsActivity.class);
        android.widget.Switch nobody = settings.findViewById(R.id.ev_settings_nobody).findViewById(R.id.switch_view);
        waitFor("the push settings", nobody::isChecked);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_radar_message_send_settings).getVisibility());
        AppHarness.tap(nobody);
        waitFor("the pushes off", () -> "0".equals(CloudServer.deviceState("rad-c").get("radar_push")));
        assertEquals("0", CloudServer.deviceState("rad-c").get("nobody_push"));
        waitFor("the push switches hidden", () -> settings.findViewById(R.id.ll_radar_message_send_settings).getVisibility() == View.GONE);
    }

    /** A one-key doorbell's intercom (its screen's speak button), left: it no longer takes the device reports. */
    @Test
    public void G16_leftDoorbellIntercomStopsTakingDeviceReports() {
        tapTile(homeWith("13800000140", new Object[]{"device_id", "ok-v", "device_name", "Front bell", "device_type", "One-Key"}), "Front bell");
        SmartGateway2Activity gateway = waitForScreen(SmartGateway2Activity.class);
        java.util.Set<Object> before = AppHarness.messageListeners();
        AppHarness.tap(gateway, R.id.tv_speak);
        waitForScreen(IntercomActivity.class).finish();
        waitForScreen(SmartGateway2Activity.class);
        assertEquals(before, AppHarness.messageListeners());
    }

    @Test
    public void G16_showsDoorbellGatewayLogAndSubDevices() {
        String phone = "13800000116";
        HomeActivity home = homeWith(phone, new Object[]{"device_id", "ok-a", "device_name", "Door bell", "device_type", "One-Key"},
                new Object[]{"device_id", "ds-o", "device_name", "Door sensor", "device_type", "G-MC", "gateway_id", "ok-a"},
                new Object[]{"device_id", "pir-o", "device_name", "Hall motion", "device_type", "G-PIR", "gateway_id", "ok-a"},
                new Object[]{"device_id", "ds-p", "device_name", "Shed sensor", "device_type", "G-MC", "gateway_id", "gw-p"});
        CloudServer.addRecord(phone, "sub-device", map("device_id", "ok-a", "sub_id", 1, "sub_name", "Ring"));
        CloudServer.addRecord(phone, "gateway-log", map("device_id", "ok-a", "create_time", "2026-12-10 08:15:00", "msg", "Someone rang"));
        CloudServer.addRecord(phone, "gateway-log", map("device_id", "ok-a", "create_time", "2026-12-09 19:05:00", "msg", "Door sensor opened"));
        CloudServer.addRecord(phone, "gateway-log", map("device_id", "ds-p", "create_time", "2026-12-10 09:00:00", "msg", "Shed opened"));
        tapTile(home, "Door bell");
        SmartGateway2Activity gateway = waitForScreen(SmartGateway2Activity.class);
        waitFor("the log and the counts", () -> texts(AppHarness.laidOut(gateway)).containsAll(Arrays.asList(
                "12月10日", "Someone rang", "08:15", "12月09日", "Door sensor opened", "19:05", "2个", "1个")));
        assertFalse(texts(gateway).contains("Shed opened"));
        AppHarness.tap(gateway, R.id.tv_device_manage_lay);
        SmartGatewayListActivity manage = waitForScreen(SmartGatewayListActivity.class);
        assertEquals("ok-a", ((CameraInfo) manage.getIntent().getSerializableExtra("intent_bean")).getCameraId());
        waitFor("the sub-devices", () -> texts(AppHarness.laidOut(manage)).containsAll(Arrays.asList("Door sensor", "Hall motion")));
        assertFalse(texts(manage).contains("Shed sensor"));
        manage.finish();
        AppHarness.tap(waitForScreen(SmartGateway2Activity.class), R.id.more_tv);
        DeviceLogsActivity logs = waitForScreen(DeviceLogsActivity.class);
        waitFor("the whole log", () -> texts(AppHarness.laidOut(logs)).containsAll(Arrays.asList("Someone rang", "Door sensor opened")));
        assertFalse(texts(logs).contains("Shed opened"));
        AppHarness.tap(logs, R.id.NavBar_RightText);
        AppHarness.tap(((android.app.AlertDialog) AppHarness.dialog()).getButton(Dialog.BUTTON_POSITIVE));
        waitFor("the log cleared", logs::isFinishing);
        assertEquals("Shed opened", CloudServer.records(phone, "gateway-log").get(0).get("msg"));
        assertEquals(1, CloudServer.records(phone, "gateway-log").size());
    }

    /** A wall switch's settings pick one of its buttons to keep in step; a gateway's sub-device management (its caller's intent) shows them on Home. */
    @Test
    public void G17_picksSwitchButtonAndSetsSubDevicesOnHome() {
        String phone = "13800000127";
        CloudServer.reportDeviceState("sw-m", map("switch_1", 0, "switch_2", 1, "switch_3", 0, "home", 1));
        HomeActivity home = homeWith(phone, new Object[]{"device_id", "gw-m", "device_name", "Main gateway", "device_type", "GW"},
                new Object[]{"device_id", "sw-m", "device_name", "Stair switch", "device_type", "G-K3", "gateway_id", "gw-m"},
                new Object[]{"device_id", "sock-m", "device_name", "Iron socket", "device_type", "G-C1", "gateway_id", "gw-m"},
                new Object[]{"device_id", "sock-n", "device_name", "Yard socket", "device_type", "G-C1", "gateway_id", "gw-n"});
        CloudServer.addRecord(phone, "preset", map("device_id", "sw-m", "sub_id", "1", "sub_name", "Upstairs"));
        CloudServer.addRecord(phone, "preset", map("device_id", "sw-m", "sub_id", "2", "sub_name", "Downstairs"));
        CloudServer.addRecord(phone, "preset", map("device_id", "sock-m", "sub_id", "1", "sub_name", "Plug"));
        tapTile(home, "Stair switch");
        SmartSwitchActivity wall = waitForScreen(SmartSwitchActivity.class);
        AppHarness.tap(wall, R.id.NavBar_RightFirst);
        AppHarness.tap(waitForScreen(DeviceSettingsActivity.class), R.id.device_status_sync);
        SelectorBottonActivity buttons = waitForScreen(SelectorBottonActivity.class);
        waitFor("the switch's buttons", () -> texts(AppHarness.laidOut(buttons)).containsAll(Arrays.asList("Upstairs", "Downstairs")));
        assertFalse(texts(buttons).contains("Plug"));
        AppHarness.tap(AppHarness.item(buttons.getWindow().getDecorView(), "Downstairs").findViewById(R.id.rl_scenes));
        DeviceStatusActivity status = waitForScreen(DeviceStatusActivity.class);
        assertEquals("2", status.getIntent().getStringExtra("sub_id"));
        assertEquals("sw-m", ((CameraInfo) status.getIntent().getSerializableExtra("intent_bean")).getChildDeviceId());

        status.finish();
        buttons.finish();
        waitForScreen(DeviceSettingsActivity.class).finish();
        wall.finish();
        tapTile(waitForScreen(HomeActivity.class), "Main gateway");
        AppHarness.tap(waitForScreen(SmartGatewayActivity.class), R.id.NavBar_RightFirst);
        AppHarness.tap(waitForScreen(DeviceSettingsActivity.class), R.id.device_child_admin);
        ChildDeviceSettingActivity admin = waitForScreen(ChildDeviceSettingActivity.class);
        assertEquals("gw-m", ((CameraInfo) admin.getIntent().getSerializableExtra("intent_bean")).getCameraId());
        waitFor("the sub-devices", () -> texts(AppHarness.laidOut(admin)).containsAll(Arrays.asList("Stair switch", "Iron socket")));
        assertFalse(texts(admin).contains("Yard socket"));
        android.widget.Switch stair = AppHarness.item(admin.getWindow().getDecorView(), "Stair switch").findViewById(R.id.switch_open);
        android.widget.Switch iron = AppHarness.item(admin.getWindow().getDecorView(), "Iron socket").findViewById(R.id.switch_open);
        assertTrue(stair.isChecked());
        assertFalse(iron.isChecked());
        AppHarness.tap(iron);
        waitFor("the socket shown on Home", () -> "1".equals(CloudServer.deviceState("sock-m").get("home")));
        AppHarness.tap(stair);
        waitFor("the switch off Home", () -> "0".equals(CloudServer.deviceState("sw-m").get("home")));
    }

    /** A gateway sensor's settings (its nav bar's right button): its push switch and its name, kept under its own id. */
    @Test
    public void G17_setsSensorPushAndName() {
        String phone = "13800000137";
        CloudServer.reportDeviceState("ds-s", map("state_push", "1"));
        HomeActivity home = homeWith(phone, new Object[]{"device_id", "ds-s", "device_name", "Back door", "device_type", "G-MC", "gateway_id", "gw-s2"},
                new Object[]{"device_id", "ds-t", "device_name", "Side door", "device_type", "G-MC", "gateway_id", "gw-s2"});
        tapTile(home, "Back door");
        AppHarness.tap(waitForScreen(SensorActivity.class), R.id.NavBar_RightFirst);
        DeviceSettingsActivity settings = waitForScreen(DeviceSettingsActivity.class);
        android.widget.Switch push = settings.findViewById(R.id.camera_open_setting_lay).findViewById(R.id.switch_view);
        waitFor("the push setting", push::isChecked);
        AppHarness.tap(push);
        waitFor("the pushes off", () -> "0".equals(CloudServer.deviceState("ds-s").get("state_push")));
        assertEquals(null, CloudServer.deviceState("ds-t").get("state_push"));
        AppHarness.tap(settings, R.id.camera_settings_info_lay);
        AppHarness.tap(waitForScreen(CameraInfoActivity.class), R.id.ev_camera_edit);
        DeviceUpdateNameActivity name = waitForScreen(DeviceUpdateNameActivity.class);
        AppHarness.type(name, R.id.DeviceUpdateName_Name, "");
        AppHarness.tap(name, R.id.DeviceUpdateName_Sure);
        assertEquals(name.getString(R.string.device_toast), AppHarness.toast()); // an empty name is refused
        assertFalse(name.isFinishing());
        AppHarness.type(name, R.id.DeviceUpdateName_Name, "Backdoor");
        AppHarness.tap(name, R.id.DeviceUpdateName_Sure);
        waitFor("the new name", () -> texts(waitForScreen(CameraInfoActivity.class)).contains("Backdoor"));
        assertEquals("Backdoor", CloudServer.records(phone, "device").get(0).get("device_name"));
        assertEquals("Side door", CloudServer.records(phone, "device").get(1).get("device_name"));
    }

    private static void pickTime(Activity screen, int entry, int hour, int minute) {
        click(screen, entry);
        Dialog picker = AppHarness.dialog();
        ((LoopView) picker.findViewById(R.id.loopView_hour)).setCurrentPosition(hour);
        ((LoopView) picker.findViewById(R.id.loopView_second)).setCurrentPosition(minute);
        AppHarness.tap(picker.findViewById(R.id.btn_done));
    }

}
