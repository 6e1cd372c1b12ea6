package com.welnetra.common.ui.activity;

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
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.stub.server.CloudServer;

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

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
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
}
