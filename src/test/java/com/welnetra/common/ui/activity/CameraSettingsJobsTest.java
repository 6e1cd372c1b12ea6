package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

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

    private static Map<String, Object> record(Object... fields) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            record.put((String) fields[i], fields[i + 1]);
        }
        return record;
    }

    @Test
    public void E03_choosesAlarmModeAndListsThePlans() {
        CameraInfo camera = device("RA2");
        CloudServer.addRecord(phone, "camera-plan", record("mac_id", camera.getCameraId(), "start_time", "480", "end_time", "750", "weekdays", "1,3"));
        CloudServer.addRecord(phone, "camera-plan", record("mac_id", camera.getCameraId(), "start_time", "1320", "end_time", "1439", "weekdays", "0,6"));
        CloudServer.addRecord(phone, "camera-plan", record("mac_id", "other-camera", "start_time", "0", "end_time", "60", "weekdays", "2"));
        AlarmActivity alarm = open(AlarmActivity.class, new Intent().putExtra("intent_bean", camera));
        click(alarm, R.id.alarm_close_lay);
        assertTrue(alarm.findViewById(R.id.close_iv).isSelected());
        assertEquals(View.GONE, alarm.findViewById(R.id.notifi_lay).getVisibility());
        click(alarm, R.id.plan_iv);
        assertTrue(alarm.findViewById(R.id.plan_iv).isSelected());
        assertFalse(alarm.findViewById(R.id.close_iv).isSelected());
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.notifi_lay).getVisibility());

        click(alarm, R.id.alarm_plan_lay);
        AlarmPlanActivity plans = waitForScreen(AlarmPlanActivity.class);
        waitFor("the plans", () -> texts(plans).contains("22:00-23:59"));
        assertTrue(texts(plans).toString(), texts(plans).containsAll(java.util.Arrays.asList("08:00-12:30", "MonWed", "SunSat")));
        assertFalse(texts(plans).contains("00:00-01:00"));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.plan_list_lin).getVisibility());
    }
}
