package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.dialog.DeviceUpdateDialog;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.widget.EntryView;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** Device info reached from the camera's settings: what the device reports, firmware upgrade, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class CameraInfoActivityTest {

    private static long phones = 13600000700L;
    private String phone;
    private CameraInfo camera;

    @Before
    public void setUp() throws Exception {
        MqttBroker.start();
        AppHarness.startApp();
        phone = String.valueOf(phones++);
        logIn(phone, "secret1");
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("device_id", "Q2-" + phone);
        device.put("device_name", "Nursery");
        device.put("device_type", "Q2");
        camera = MapUtils.toBean(CloudServer.addDevice(phone, device), CameraInfo.class);
        Map<String, Object> reported = new LinkedHashMap<>();
        reported.put("wifi_name", "HomeNet");
        reported.put("mac_address", "AA:BB:CC:00:11:22");
        reported.put("device_model", "Q2-V3");
        CloudServer.reportDeviceState(camera.getCameraId(), reported);
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
        CloudServer.setFirmware("current_version", "1.0.0");
        CloudServer.setFirmware("latest_version", "1.0.0");
        CloudServer.setFirmware("update_status", "0");
        CloudServer.setFirmware("update_description", "");
    }

    private static String right(android.app.Activity screen, int id) {
        return ((EntryView) screen.findViewById(id)).getRightText();
    }

    /** Opens the device info the way the camera's settings screen does. */
    private CameraInfoActivity openInfo() {
        CameraSettingsActivity settings = open(CameraSettingsActivity.class, new Intent().putExtra("intent_bean", camera));
        idleFor(1000);
        click(settings, R.id.camera_settings_info_lay);
        CameraInfoActivity info = waitForScreen(CameraInfoActivity.class);
        waitFor("the device's answer", () -> "HomeNet".equals(right(info, R.id.DeviceInfo_CurrentWIFI)));
        return info;
    }

    /** Firmware 1.0.4 installed and 1.2.0 offered, the push topic subscribed; the device info opened. */
    private CameraInfoActivity openInfoWithUpgrade() {
        CloudServer.setFirmware("current_version", "Q2_1.0.4");
        CloudServer.setFirmware("latest_version", "Q2_1.2.0");
        CloudServer.setFirmware("update_status", "1");
        CloudServer.setFirmware("update_description", "Sharper night vision");
        waitFor("the push subscription", () -> MqttBroker.SUBSCRIPTIONS.contains(AccountManager.getInstance().getSetting("topic")));
        return openInfo();
    }

    @Test
    public void E01_showsInfoUpgradesFirmwareAndDeletesTheDevice() throws Exception {
        CameraInfoActivity info = openInfoWithUpgrade();
        assertEquals("Q2-V3", right(info, R.id.DeviceInfo_DeviceType));
        assertEquals(camera.getCameraId(), right(info, R.id.DeviceInfo_DeviceIMEI));
        waitFor("the firmware version", () -> "1.0.4".equals(right(info, R.id.ev_device_version)));

        idleFor(1000);
        click(info, R.id.ev_device_version);
        DeviceUpdateDialog update = (DeviceUpdateDialog) dialog();
        assertTrue(texts(update.getWindow().getDecorView()).toString(), texts(update.getWindow().getDecorView()).toString().contains("1.2.0"));
        assertTrue(texts(update).contains("Sharper night vision"));
        AppHarness.tap(update.findViewById(R.id.tv_update_ok));
        waitFor("the upgrade to start", () -> info.getString(R.string.DeviceDetailActivity_toast_19).equals(toast()));

        CloudServer.setFirmware("current_version", "Q2_1.2.0");
        CloudServer.setFirmware("update_status", "2");
        MqttBroker.publish(AccountManager.getInstance().getSetting("topic"), "{\"type\":\"SYSTEM_NOTIFY\",\"update_firmware_status\":{\"device_id\":\""
                + camera.getCameraId() + "\",\"status\":\"6\"}}");
        waitFor("the upgrade to end", () -> info.getString(R.string.DeviceDetailActivity_toast_21).equals(toast()));
        assertEquals("1.2.0", right(info, R.id.ev_device_version));
        assertFalse(update.isShowing());

        idleFor(1000);
        click(info, R.id.tv_delete_devices);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(HomeActivity.class);
        assertTrue(CloudServer.records(phone, "device").isEmpty());
    }

    @Test
    public void E01_showsTheProgressWhenAFailedUpgradeIsRetried() throws Exception {
        CameraInfoActivity info = openInfoWithUpgrade();
        waitFor("the firmware version", () -> "1.0.4".equals(right(info, R.id.ev_device_version)));
        idleFor(1000);
        click(info, R.id.ev_device_version);
        DeviceUpdateDialog update = (DeviceUpdateDialog) dialog();
        AppHarness.tap(update.findViewById(R.id.tv_update_ok));
        waitFor("the upgrade to start", () -> info.getString(R.string.DeviceDetailActivity_toast_19).equals(toast()));
        MqttBroker.publish(AccountManager.getInstance().getSetting("topic"), "{\"type\":\"SYSTEM_NOTIFY\",\"update_firmware_status\":{\"device_id\":\""
                + camera.getCameraId() + "\",\"status\":\"3\"}}");
        waitFor("the upgrade failed", () -> !update.isShowing());
        AppHarness.tap(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // retry
        assertTrue(update.isShowing());
        assertTrue(update.findViewById(R.id.ll_progress).isShown());
        assertFalse(update.findViewById(R.id.ll_operation).isShown());
    }

    @Test
    public void E01_deletesABaseStationFromItsInfo() {
        Map<String, Object> station = new LinkedHashMap<>();
        station.put("device_id", "S1-" + phone);
        station.put("device_name", "Porch station");
        station.put("device_type", "S1");
        CloudServer.addDevice(phone, station);
        HomeActivity home = (HomeActivity) current();
        // Home's list pulled down: the station came after login
        ((com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh) org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.getField(home, "homeFragment"), "recycleView")).setRefresh();
        tapTile(home, "Porch station");
        AppHarness.tap(waitForScreen(StationCameraListActivity.class), R.id.NavBar_RightFirst);
        CameraInfoActivity info = waitForScreen(CameraInfoActivity.class);
        waitFor("the station's answer", () -> dialog() == null);
        AppHarness.tap(info, R.id.tv_delete_devices);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(HomeActivity.class);
        assertEquals(1, CloudServer.records(phone, "device").size());
        assertEquals(camera.getCameraId(), CloudServer.records(phone, "device").get(0).get("device_id"));
    }

    @Test
    public void E02_renamesTheDevice() {
        CameraInfoActivity info = openInfo();
        assertEquals("Nursery", right(info, R.id.ev_camera_edit));
        click(info, R.id.ev_camera_edit);
        DeviceUpdateNameActivity rename = waitForScreen(DeviceUpdateNameActivity.class);
        type(rename, R.id.DeviceUpdateName_Name, "  ");
        click(rename, R.id.DeviceUpdateName_Sure);
        assertEquals(rename.getString(R.string.device_toast), toast());

        type(rename, R.id.DeviceUpdateName_Name, "Baby room 2!");
        assertEquals("Babyroom2", ((TextView) rename.findViewById(R.id.DeviceUpdateName_Name)).getText().toString());
        click(rename, R.id.DeviceUpdateName_Sure);
        waitForScreen(CameraInfoActivity.class);
        assertEquals("Babyroom2", right(info, R.id.ev_camera_edit));
        assertEquals("Babyroom2", CloudServer.records(phone, "device").get(0).get("device_name"));
    }
}
