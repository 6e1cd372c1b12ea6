package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galsania.avlib.basemedia.MediaNative;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    /** Logs in an account that owns the camera and opens it as the home screen's tile does (intent_bean). */
    static DeviceInfoActivity openCamera(String phone, String deviceId, String type) {
        CloudServer.addUser(phone, "secret1");
        Map<String, Object> camera = new HashMap<>();
        camera.put("device_id", deviceId);
        camera.put("device_name", "Cam " + deviceId);
        camera.put("device_type", type);
        Map<String, Object> record = MapUtils.getMap(CloudServer.post(phone, "device", camera), "data");
        logIn(phone, "secret1");
        Intent intent = new Intent().putExtra("intent_bean", MapUtils.toBean(record, CameraInfo.class));
        return open(DeviceInfoActivity.class, intent);
    }

    @Test
    public void D01_watchesLiveVideo() {
        MediaNative.device("CAMD01").password = "654321";
        DeviceInfoActivity screen = openCamera("13900001301", "CAMD01", "Q2");
        // the camera refuses the default password: the app asks for the device's own
        waitFor("the password question", () -> dialog() != null);
        Dialog question = dialog();
        question.findViewById(R.id.add_camera_next_tv).performClick();
        assertEquals(screen.getString(R.string.pwd_null), toast());
        ((EditText) question.findViewById(R.id.add_camera_id_edt)).setText("654321");
        question.findViewById(R.id.add_camera_next_tv).performClick();
        waitFor("the live picture", () -> screen.videoPlayer.getIsPlaying());

        List<Map<String, String>> streams = MediaNative.requests("jclink_mobile_add_stream");
        assertEquals("654321", streams.get(streams.size() - 1).get("password"));
        assertEquals("CAMD01", streams.get(streams.size() - 1).get("device_id"));
        assertFalse(texts(screen).contains(screen.getString(R.string.play_tips_2)));
        assertEquals(View.GONE, screen.findViewById(R.id.VideoPlayer_DefaultImage).getVisibility());
        // the password that worked is kept for the next time
        DevicePwdDao passwords = new DevicePwdDao(screen);
        waitFor("the kept password", () -> "654321".equals(MapUtils.getString(passwords.getByDeviceId("CAMD01"), "devicePwd")));
    }
}
