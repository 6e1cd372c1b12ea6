package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobsTest {

    private static long phones = 13600000500L;
    private String phone;

    @Before
    public void setUp() {
        AppHarness.startApp();
        phone = String.valueOf(phones++);
        logIn(phone, "secret1");
    }

    private CameraInfo device(String type, Object... fields) {
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("device_id", type + phone);
        device.put("device_name", "Cam " + type);
        device.put("device_type", type);
        for (int i = 0; i < fields.length; i += 2) {
            device.put((String) fields[i], fields[i + 1]);
        }
        return MapUtils.toBean(CloudServer.addDevice(phone, device), CameraInfo.class);
    }

    private CameraSettingsActivity openSettings(CameraInfo camera) {
        return open(CameraSettingsActivity.class, new Intent().putExtra("intent_bean", camera));
    }

    @Test
    public void explore() {
        CameraSettingsActivity settings = openSettings(device("Q2"));
        idleFor(1000);
        System.out.println(describe(settings));
    }
}
