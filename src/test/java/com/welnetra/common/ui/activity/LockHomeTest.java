package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.map;

import static com.welnetra.common.AppHarness.click;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** The home screens of Wi-Fi, gateway and video locks (L01-L03). */
@RunWith(RobolectricTestRunner.class)
public class LockHomeTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }


    /** Logs {@code phone} in and binds a device to it; returns the device as the home list hands it on. */
    static CameraInfo loggedInWithDevice(String phone, String type, String id, String name) {
        AppHarness.logIn(phone, "secret");
        return MapUtils.toBean(CloudServer.addDevice(phone, map("device_id", id, "device_type", type, "device_name", name)),
                CameraInfo.class);
    }

    @Test
    public void L01_wifiLockShowsGuardDaysAndOpensTempPasswords() {
        CameraInfo lock = loggedInWithDevice("13900001701", "F3", "F3-0001", "Front door");
        CloudServer.reportDeviceState("F3-0001", map("days", "42"));
        LockActivity screen = AppHarness.open(LockActivity.class, new Intent().putExtra("intent_string", lock));
        waitFor("guard days", () -> texts(screen).contains("Guarded for 42 days"));
        assertTrue(texts(screen).contains("Front door"));

        click(screen, R.id.ll_temp_password);
        TempPasswordActivity2 passwords = waitForScreen(TempPasswordActivity2.class);
        assertEquals("F3-0001", passwords.getIntent().getStringExtra("intent_bean"));
        assertEquals("F3", passwords.getIntent().getStringExtra("device_type"));
    }

    @Test
    public void L02_gatewayLockShowsItsLockStatusAndOpensFeatures() {
        CameraInfo lock = loggedInWithDevice("13900001702", "I9P", "I9P-0001", "Gate");
        CloudServer.reportDeviceState("I9P-0001", map("device_list", Arrays.asList(map("device_type", "SENSOR", "device_id", "s-1"),
                map("device_type", "LOCK", "device_id", "lock-7")), "lock_elec_value", "60", "device_status", "1", "days", "9"));
        LockDetailActivity screen = AppHarness.open(LockDetailActivity.class, new Intent().putExtra("intent_bean", lock));
        waitFor("lock status and guard days", () -> texts(screen).containsAll(Arrays.asList("75%", "Gate", "Online", "Guarded for 9 days")));

        click(screen, R.id.tv_family_mem);
        FamilyMemberActivity members = waitForScreen(FamilyMemberActivity.class);
        assertEquals("lock-7", members.getIntent().getStringExtra("intent_sensor_id"));
    }

    @Test
    public void L03_videoLockUnlocksRemotelyAndSwitchesItsLight() {
        CameraInfo lock = loggedInWithDevice("13900001703", "V1P", "V1P-0001", "Video lock");
        DeviceInfoActivity screen = AppHarness.open(DeviceInfoActivity.class, new Intent().putExtra("intent_bean", lock));
        assertTrue(texts(screen).toString(), texts(screen).contains("Remote Unlock"));
        AppHarness.tap(screen.findViewById(R.id.ll_bottom_bar).findViewById(R.id.radio_button_2));
        waitFor("unlock command", () -> CloudServer.deviceState("V1P-0001").containsKey("ok_unlock"));
        String unlock = String.valueOf(CloudServer.deviceState("V1P-0001").get("ok_unlock"));
        assertTrue(unlock, unlock.length() > 100 && !unlock.contains("V1P-0001"));

        AppHarness.tap(screen.findViewById(R.id.ll_bottom_bar).findViewById(R.id.radio_button_3));
        waitFor("light on", () -> "1".equals(String.valueOf(CloudServer.deviceState("V1P-0001").get("lock_led_switch"))));
    }
}
