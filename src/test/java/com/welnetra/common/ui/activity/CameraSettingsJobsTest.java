package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.service.MqttBroker;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.warkiz.widget.IndicatorSeekBar;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.common.widget.wheelview.LoopView;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobsTest {

    private static long phones = 13600000500L;
    private String phone;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        MqttBroker.start();
        AppHarness.startApp();
        phone = String.valueOf(phones++);
        home = logIn(phone, "secret1");
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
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

    /** The camera's settings as a user reaches them: Home's list pulled down (the camera came after login), its tile, the live screen's settings button. */
    private CameraSettingsActivity settingsFromHome(CameraInfo camera) {
        ((UniversalRVWithPullToRefresh) ReflectionHelpers.getField(ReflectionHelpers.getField(home, "homeFragment"), "recycleView")).setRefresh();
        tapTile(home, camera.getCameraName());
        tap(waitForScreen(DeviceInfoActivity.class), R.id.NavBar_RightFirst);
        return waitForScreen(CameraSettingsActivity.class);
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
        CloudServer.reportDeviceState(camera.getCameraId(), record("alarm_mode", "2", "alarm_push", "0"));
        CameraSettingsActivity settings = settingsFromHome(camera);
        tap(settings, R.id.camera_settings_notifi_lay);
        AlarmActivity alarm = waitForScreen(AlarmActivity.class);
        waitFor("the saved mode", () -> alarm.findViewById(R.id.open_iv).isSelected());
        click(alarm, R.id.alarm_close_lay);
        assertTrue(alarm.findViewById(R.id.close_iv).isSelected());
        assertEquals(View.GONE, alarm.findViewById(R.id.notifi_lay).getVisibility());
        waitFor("alarms off saved", () -> "1".equals(CloudServer.deviceState(camera.getCameraId()).get("alarm_mode")));
        click(alarm, R.id.plan_iv);
        assertTrue(alarm.findViewById(R.id.plan_iv).isSelected());
        assertFalse(alarm.findViewById(R.id.close_iv).isSelected());
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.notifi_lay).getVisibility());
        waitFor("the plan mode saved", () -> "3".equals(CloudServer.deviceState(camera.getCameraId()).get("alarm_mode")));
        tap(alarm, R.id.notifi_switch);
        waitFor("notifications on saved", () -> "1".equals(CloudServer.deviceState(camera.getCameraId()).get("alarm_push")));

        click(alarm, R.id.alarm_plan_lay);
        AlarmPlanActivity plans = waitForScreen(AlarmPlanActivity.class);
        waitFor("the plans", () -> texts(plans).contains("22:00-23:59"));
        assertTrue(texts(plans).toString(), texts(plans).containsAll(java.util.Arrays.asList("08:00-12:30", "MonWed", "SunSat")));
        assertFalse(texts(plans).contains("00:00-01:00"));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.plan_list_lin).getVisibility());
        item(plans.getWindow().getDecorView(), "08:00-12:30").findViewById(R.id.plan_item).performLongClick();
        ((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the plan deleted", () -> !texts(plans).contains("08:00-12:30"));
        assertEquals(2, CloudServer.records(phone, "camera-plan").size());
        assertEquals("1320", String.valueOf(CloudServer.records(phone, "camera-plan").get(0).get("start_time")));

        tap(plans, R.id.NavBar_LeftFirst);
        tap(waitForScreen(AlarmActivity.class), R.id.NavBar_LeftFirst);
        tap(waitForScreen(CameraSettingsActivity.class), R.id.camera_settings_notifi_lay); // opened again: the saved choices read back
        AlarmActivity again = waitForScreen(AlarmActivity.class);
        waitFor("the saved plan mode", () -> again.findViewById(R.id.plan_iv).isSelected() && ((android.widget.Switch) again.findViewById(R.id.notifi_switch)).isChecked());
        assertFalse(again.findViewById(R.id.open_iv).isSelected());
    }

    private static EntryView entry(android.app.Activity screen, int id) {
        return (EntryView) screen.findViewById(id);
    }

    /** Flips an entry's switch as the user does (a second apart, past the app's fast-click guard on the wall clock). */
    private static void flip(android.app.Activity screen, int id) {
        idleFor(1000);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AppHarness.tap(entry(screen, id).findViewById(R.id.switch_view));
    }

    /** The row of a list whose text view {@code textId} shows {@code text}. */
    private static View row(android.app.Activity screen, int textId, String text) {
        List<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == textId) {
                return (View) view.getParent();
            }
        }
        throw new AssertionError(text + " not shown on " + describe(screen));
    }

    @Test
    public void E04_setsMotionDetectionMusicAndNotAtHome() {
        CameraInfo camera = device("Q3");
        CloudServer.reportDeviceState(camera.getCameraId(), record("move_check_switch", "1", "voice_check_switch", "0", "cry_check_switch", "0",
                "move_push", "1", "voice_push", "0", "cry_push", "0", "cry_play", "0", "leave_push", "0", "alarm_auto", "0", "cry_play_name", "Lullaby"));
        CloudServer.addRecord(phone, "music", record("device_id", camera.getCameraId(), "name", "Lullaby", "url", "/voices/1.mp3", "play", 1));
        CloudServer.addRecord(phone, "music", record("device_id", camera.getCameraId(), "name", "Rain", "url", "/voices/2.mp3", "play", 0));
        CameraSettingsActivity settings = settingsFromHome(camera);
        waitFor("the settings", () -> CloudServer.deviceState(camera.getCameraId()).size() > 0 && settings.findViewById(R.id.tv_detection_notify).isShown());
        idleFor(1000);
        click(settings, R.id.tv_detection_notify);
        DetectionNotifyActivity detection = waitForScreen(DetectionNotifyActivity.class);
        waitFor("the switches", () -> entry(detection, R.id.ev_move_notify).isChecked() && entry(detection, R.id.ev_move_detection).isChecked());
        assertEquals("Lullaby", entry(detection, R.id.ev_music).getRightText());
        assertEquals(detection.getString(R.string.close), entry(detection, R.id.ev_not_at_home).getRightText());

        flip(detection, R.id.ev_move_detection);
        waitFor("detection off", () -> !entry(detection, R.id.ev_move_detection).isChecked() && !entry(detection, R.id.ev_move_notify).isChecked());
        assertEquals("0", String.valueOf(CloudServer.deviceState(camera.getCameraId()).get("move_check_switch")));
        assertEquals("0", CloudServer.deviceState(camera.getCameraId()).get("move_push"));

        idleFor(1000);
        click(detection, R.id.ev_music);
        MusicActivity music = waitForScreen(MusicActivity.class);
        waitFor("the music list", () -> texts(music).contains("Rain"));
        AppHarness.tap(row(music, R.id.musicName, "Rain").findViewById(R.id.musicLayout));
        waitFor("the music chosen", () -> "Rain".equals(CloudServer.deviceState(camera.getCameraId()).get("cry_play_name")));
        waitFor("Rain ticked", () -> row(music, R.id.musicName, "Rain").findViewById(R.id.chooseMusicIv).isShown());
        assertFalse(row(music, R.id.musicName, "Lullaby").findViewById(R.id.chooseMusicIv).isShown());
        music.onBackPressed();
        waitFor("the chosen music shown", () -> "Rain".equals(entry(detection, R.id.ev_music).getRightText()));

        idleFor(1000);
        click(detection, R.id.ev_not_at_home);
        DeviceSwitchActivity notAtHome = waitForScreen(DeviceSwitchActivity.class);
        flip(notAtHome, R.id.ev_lock_switch);
        waitFor("not-at-home on", () -> entry(notAtHome, R.id.ev_lock_switch).isChecked());
        notAtHome.onBackPressed();
        waitFor("not-at-home shown on", () -> detection.getString(R.string.is_open).equals(entry(detection, R.id.ev_not_at_home).getRightText()));

        tap(detection, R.id.ev_move_detection_hours);
        UsePermissionActivity hours = waitForScreen(UsePermissionActivity.class);
        assertTrue(texts(hours).contains(hours.getString(R.string.detection_hours)));
        tap(hours, R.id.manage_devices);
        tap(hours, R.id.NavBar_LeftFirst);
        waitFor("custom hours shown", () -> detection.getString(R.string.custom_detection).equals(entry(detection, R.id.ev_move_detection_hours).getRightText()));
        tap(detection, R.id.ev_voice_sensibility_detection);
        waitForScreen(SensibilityActivity.class);
    }

    /** The items a screen's pull-to-refresh list holds. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(android.app.Activity screen, int listId) {
        RecyclerAdapter<Map<String, Object>> adapter = (RecyclerAdapter<Map<String, Object>>)
                ((UniversalRVWithPullToRefresh) screen.findViewById(listId)).getRecyclerView().getAdapter();
        return adapter == null ? new ArrayList<>() : adapter.getData();
    }

    @Test
    public void E05_listsAlarmClocksAndSetsANewOnesTimeAndRepeat() {
        CameraInfo camera = device("Q2");
        CloudServer.addRecord(phone, "alarm", record("device_id", camera.getCameraId(), "type", 0, "time", "07:00"));
        CloudServer.addRecord(phone, "alarm", record("device_id", camera.getCameraId(), "type", 0, "time", "21:15"));
        CloudServer.addRecord(phone, "alarm", record("device_id", camera.getCameraId(), "type", 1, "time", "12:00"));
        CameraSettingsActivity settings = openSettings(camera);
        idleFor(1000);
        click(settings, R.id.rl_alarm_clock);
        AlarmClockActivity clocks = waitForScreen(AlarmClockActivity.class);
        waitFor("the alarm clocks", () -> items(clocks, R.id.recycle_list).size() == 2);
        assertEquals("21:15", items(clocks, R.id.recycle_list).get(1).get("time"));

        tap(clocks, R.id.NavBar_RightFirst);
        AddAlarmClockActivity add = waitForScreen(AddAlarmClockActivity.class);
        click(add, R.id.ev_add_time);
        Dialog picker = dialog();
        ((LoopView) picker.findViewById(R.id.loopView_hour)).setCurrentPosition(7);
        ((LoopView) picker.findViewById(R.id.loopView_second)).setCurrentPosition(5);
        AppHarness.tap(picker.findViewById(R.id.btn_done));
        assertFalse(picker.isShowing());
        assertEquals("07:05", entry(add, R.id.ev_add_time).getRightText());
        flip(add, R.id.ev_add_repeat);
        for (int day : new int[]{R.id.cb_sunday, R.id.cb_wednesday, R.id.cb_saturday}) {
            assertTrue(((CheckBox) add.findViewById(day)).isChecked());
        }
    }

    @Test
    public void E06_flipsThePictureAndSetsIndicatorAndCodec() {
        CameraInfo camera = device("Q3");
        CloudServer.reportDeviceState(camera.getCameraId(), record("video_direction", "0", "light_switch", "1", "video_encoding", "0"));
        CameraSettingsActivity settings = openSettings(camera);
        idleFor(1000);
        click(settings, R.id.camera_settings_rotate_lay);
        FrameIndicateActivity frame = waitForScreen(FrameIndicateActivity.class);
        waitFor("the device's settings", () -> entry(frame, R.id.ev_indicate).isChecked()
                && frame.getString(R.string.h264).equals(entry(frame, R.id.ev_video_encoder).getRightText()));
        assertEquals(frame.getString(R.string.face_front), entry(frame, R.id.ev_frame_turn).getRightText());

        flip(frame, R.id.ev_indicate);
        waitFor("the indicator off", () -> "0".equals(String.valueOf(CloudServer.deviceState(camera.getCameraId()).get("light_switch"))));
        assertFalse(entry(frame, R.id.ev_indicate).isChecked());

        click(frame, R.id.ev_frame_turn);
        UsePermissionActivity turn = waitForScreen(UsePermissionActivity.class);
        click(turn, R.id.manage_devices);
        waitFor("the picture flipped", () -> "3".equals(CloudServer.deviceState(camera.getCameraId()).get("video_direction")));
        click(turn, R.id.NavBar_LeftFirst);
        waitFor("the flip shown", () -> frame.getString(R.string.face_down).equals(entry(frame, R.id.ev_frame_turn).getRightText()));

        click(frame, R.id.ev_video_encoder);
        UsePermissionActivity codec = waitForScreen(UsePermissionActivity.class);
        click(codec, R.id.manage_devices);
        waitFor("H.265 set", () -> "1".equals(String.valueOf(CloudServer.deviceState(camera.getCameraId()).get("video_encoding"))));
        click(codec, R.id.NavBar_LeftFirst);
        waitFor("H.265 shown", () -> frame.getString(R.string.h265).equals(entry(frame, R.id.ev_video_encoder).getRightText()));
    }

    @Test
    public void E07_testsTheNetworkSpeedAgainstTheServer() {
        CameraSettingsActivity settings = openSettings(device("Q2"));
        idleFor(1000);
        click(settings, R.id.network_speed_lay);
        NetworkSpeedActivity speed = waitForScreen(NetworkSpeedActivity.class);
        CloudServer.UPLOADS.clear();
        click(speed, R.id.speed_btn);
        assertFalse(speed.findViewById(R.id.speed_btn).isEnabled());
        waitFor("the test to end", () -> speed.findViewById(R.id.speed_btn).isEnabled());
        assertTrue(speed.findViewById(R.id.text_lay).isShown());
        assertTrue(((TextView) speed.findViewById(R.id.speed_tv)).getText().toString().matches("-?\\d+"));
        File downloaded = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) {
                downloaded = new File(sent.getData().getPath());
            }
        }
        assertNotNull(downloaded);
        assertEquals(256 * 1024, downloaded.length());
        assertEquals(Collections.singletonList((int) new File(speed.getPackageResourcePath()).length()), CloudServer.UPLOADS);
    }

    @Test
    public void E08_turnsCruiseOnOnlyWithTrackingOff() {
        CameraInfo camera = device("Q2");
        CloudServer.reportDeviceState(camera.getCameraId(), record("cruise", "0", "move_track_switch", "1", "sound_track_switch", "0"));
        CameraSettingsActivity settings = openSettings(camera);
        idleFor(1000);
        click(settings, R.id.camera_cloud_setting_lay);
        SwitchActivity switches = waitForScreen(SwitchActivity.class);
        waitFor("the device's switches", () -> entry(switches, R.id.ev_track).isChecked());
        assertFalse(entry(switches, R.id.ev_cruise).isChecked());

        flip(switches, R.id.ev_cruise);
        assertEquals(switches.getString(R.string.track_cruise_tips), toast());
        assertFalse(entry(switches, R.id.ev_cruise).isChecked());
        assertEquals("0", CloudServer.deviceState(camera.getCameraId()).get("cruise"));

        flip(switches, R.id.ev_track);
        waitFor("tracking off", () -> !entry(switches, R.id.ev_track).isChecked());
        assertEquals("0", String.valueOf(CloudServer.deviceState(camera.getCameraId()).get("move_track_switch")));
        flip(switches, R.id.ev_cruise);
        waitFor("cruise on", () -> entry(switches, R.id.ev_cruise).isChecked());
        assertEquals("1", String.valueOf(CloudServer.deviceState(camera.getCameraId()).get("cruise")));
    }

    @Test
    public void E09_dragsTheVolumeAndSavesIt() {
        CameraInfo camera = device("Q2");
        CloudServer.reportDeviceState(camera.getCameraId(), record("volume_number", "30"));
        CameraSettingsActivity settings = openSettings(camera);
        idleFor(1000);
        click(settings, R.id.camera_settings_volume_lay);
        SettingVolumeActivity volume = waitForScreen(SettingVolumeActivity.class);
        IndicatorSeekBar bar = (IndicatorSeekBar) volume.findViewById(R.id.thumb_seekBar);
        waitFor("the device's volume", () -> bar.getProgress() == 30);
        float x = bar.getPaddingLeft() + 0.75f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
        }
        assertEquals(75, bar.getProgress());
        waitFor("the volume saved", () -> "75".equals(CloudServer.deviceState(camera.getCameraId()).get("volume_number")));
    }

    @Test
    public void E10_setsTheDeviceTimeZone() {
        CameraInfo camera = device("Q2");
        CloudServer.addRecord(phone, "time-zone", record("city", "London", "time_zone", "UTC+0"));
        CloudServer.addRecord(phone, "time-zone", record("city", "Tokyo", "time_zone", "UTC+9"));
        CameraSettingsActivity settings = openSettings(camera);
        idleFor(1000);
        click(settings, R.id.camera_settings_timezone_lay);
        TimeZoneActivity zones = waitForScreen(TimeZoneActivity.class);
        waitFor("the time zones", () -> texts(zones).contains("Tokyo  UTC+9"));
        assertTrue(texts(zones).contains("London  UTC+0"));
        AppHarness.tap(row(zones, R.id.zoneName, "Tokyo  UTC+9").findViewById(R.id.zoneLayout));
        waitForScreen(CameraSettingsActivity.class);
        assertEquals("Tokyo", CloudServer.deviceState(camera.getCameraId()).get("city"));
        waitFor("the zone shown", () -> "Tokyo".equals(entry(settings, R.id.camera_settings_timezone_lay).getRightText()));
    }

    @Test
    public void E11_bindsTheDeviceToAnotherScene() {
        CameraInfo camera = device("Q2");
        CloudServer.addRecord(phone, "scene", record("name", "Living room"));
        Object bedroom = CloudServer.addRecord(phone, "scene", record("name", "Bedroom")).get("id");
        CloudServer.reportDeviceState(camera.getCameraId(), record("scene_name", "Living room"));
        CameraSettingsActivity settings = openSettings(camera);
        waitFor("the scene shown", () -> "Living room".equals(entry(settings, R.id.camera_scenes_lay).getRightText()));
        idleFor(1000);
        click(settings, R.id.camera_scenes_lay);
        ScenesActivity scenes = waitForScreen(ScenesActivity.class);
        waitFor("the scenes", () -> texts(scenes).contains("Bedroom"));
        AppHarness.tap(row(scenes, R.id.tv_scenes, "Bedroom").findViewById(R.id.rl_scenes));
        waitFor("Bedroom ticked", () -> row(scenes, R.id.tv_scenes, "Bedroom").findViewById(R.id.cb_iv).isShown()
                && !row(scenes, R.id.tv_scenes, "Living room").findViewById(R.id.cb_iv).isShown());
        click(scenes, R.id.NavBar_RightText);
        waitForScreen(CameraSettingsActivity.class);
        assertEquals(String.valueOf(bedroom), String.valueOf(CloudServer.records(phone, "device").get(0).get("scene_id")));
    }

    @Test
    public void E12_syncsASocketsStateWithAnotherDeviceOnItsGateway() {
        String gateway = "gw" + phone;
        String desk = device("G-C1", "gateway_id", gateway).getCameraId();
        CloudServer.addDevice(phone, record("device_id", "fan" + phone, "device_name", "Fan socket", "device_type", "G-C1", "gateway_id", gateway));
        CloudServer.addDevice(phone, record("device_id", "sw" + phone, "device_name", "Hall switch", "device_type", "G-K2", "gateway_id", gateway));
        CloudServer.addDevice(phone, record("device_id", "far" + phone, "device_name", "Far socket", "device_type", "G-C1", "gateway_id", "gw2" + phone));
        CloudServer.addRecord(phone, "sub-device", record("device_id", "sw" + phone, "sub_id", "1", "sub_name", " Left"));
        CloudServer.addRecord(phone, "sub-device", record("device_id", "sw" + phone, "sub_id", "2", "sub_name", " Right"));
        CloudServer.addRecord(phone, "status-sync", record("ends", java.util.Arrays.asList("fan" + phone + "/", "sw" + phone + "/2")));
        CameraInfo socket = new CameraInfo(); // as Home opens a gateway's socket, and its settings screen passes it on
        socket.setCameraId(gateway);
        socket.setTypeId(DeviceType.GW5.getDeviceTAG());
        socket.setChildDeviceId(desk);
        socket.setChildDeviceType(DeviceType.GC1);
        DeviceSettingsActivity settings = open(DeviceSettingsActivity.class, new Intent().putExtra("intent_bean", socket));
        click(settings, R.id.device_status_sync);
        DeviceStatusActivity sync = waitForScreen(DeviceStatusActivity.class);
        waitFor("the devices on the gateway", () -> texts(sync).contains("Hall switch Right"));
        assertTrue(texts(sync).containsAll(java.util.Arrays.asList("Fan socket", "Hall switch Left")));
        assertFalse(texts(sync).contains("Far socket") || texts(sync).contains("Cam G-C1"));
        waitFor("not synced ticked", () -> ((TextView) sync.findViewById(R.id.tv_not_sync)).getCompoundDrawables()[2] != null);
        tap(item(sync.getWindow().getDecorView(), "Fan socket").findViewById(R.id.voiceLayout)); // kept in step with another: asks first
        assertEquals(sync.getString(R.string.sync_device), texts(dialog()).get(0));
        tap(((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(item(sync.getWindow().getDecorView(), "Fan socket").findViewById(R.id.iv_selected).isShown());
        assertFalse(item(sync.getWindow().getDecorView(), "Hall switch Left").findViewById(R.id.iv_selected).isShown());
        assertNull(((TextView) sync.findViewById(R.id.tv_not_sync)).getCompoundDrawables()[2]);
        click(sync, R.id.NavBar_RightText);
        waitFor("the screen closed", () -> sync.isFinishing());
        assertEquals(java.util.Arrays.asList(desk + "/", "fan" + phone + "/"), CloudServer.records(phone, "status-sync").get(0).get("ends"));
        assertEquals(1, CloudServer.records(phone, "status-sync").size());
    }

    @Test
    public void E13_setsBodyTemperatureNotifyAndItsVoicePromptsAndDeletesOne() {
        CameraInfo camera = device("TMC1");
        CloudServer.reportDeviceState(camera.getCameraId(), record("temp", "37.3", "temp_push", "1", "body_t_check_switch", "1",
                "at_v", "37.5", "bc_type", "1", "n_url", "/voices/n.mp3", "e_url", ""));
        CloudServer.addRecord(phone, "music", record("device_id", camera.getCameraId(), "name", "Beep", "url", "/voices/n.mp3"));
        CloudServer.addRecord(phone, "music", record("device_id", camera.getCameraId(), "name", "Siren", "url", "/voices/e.mp3"));
        CloudServer.addRecord(phone, "music", record("device_id", camera.getCameraId(), "name", "Bell", "url", "/voices/b.mp3"));
        tap(settingsFromHome(camera), R.id.device_tempera_dc);
        TemperaDetectionNotifyActivity tempera = waitForScreen(TemperaDetectionNotifyActivity.class);
        // (the voice's name is not checked here: the switch's answer, read by the same handler, clears it when it comes last)
        waitFor("the device's settings", () -> "37.3".equals(entry(tempera, R.id.ev_therm_setting).getRightText())
                && "37.5".equals(entry(tempera, R.id.ev_therm_setting_tts).getRightText())
                && entry(tempera, R.id.ev_tempera_notify).isChecked() && entry(tempera, R.id.ev_tempera_dt).isChecked() && entry(tempera, R.id.ev_therm).isChecked());
        assertEquals(tempera.getString(R.string.player_n_num), entry(tempera, R.id.ev_therm_type).getRightText());
        assertEquals(tempera.getString(R.string.no_temp_tips_voice), entry(tempera, R.id.ev_e_voice).getRightText());

        flip(tempera, R.id.ev_tempera_notify);
        waitFor("the notify off", () -> !entry(tempera, R.id.ev_tempera_notify).isChecked());
        assertEquals("0", String.valueOf(CloudServer.deviceState(camera.getCameraId()).get("temp_push")));

        click(tempera, R.id.ev_e_voice);
        PetFeedVoiceActivity voices = waitForScreen(PetFeedVoiceActivity.class);
        waitFor("the device's voices", () -> texts(voices).contains("Siren"));
        assertTrue(texts(voices).containsAll(java.util.Arrays.asList(tempera.getString(R.string.no_temp_tips_voice), "Beep")));
        item(voices.getWindow().getDecorView(), "Bell").findViewById(R.id.rl_item).performLongClick();
        tap(((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        waitFor("the voice deleted", () -> !texts(voices).contains("Bell"));
        assertEquals(2, CloudServer.records(phone, "music").size());
        tap(item(voices.getWindow().getDecorView(), "Siren").findViewById(R.id.iv_is_selected));
        waitFor("the abnormal voice set", () -> "/voices/e.mp3".equals(CloudServer.deviceState(camera.getCameraId()).get("e_url")));
        tap(voices, R.id.NavBar_LeftFirst);
        waitFor("the abnormal voice shown", () -> "Siren".equals(entry(tempera, R.id.ev_e_voice).getRightText()));

        click(tempera, R.id.ev_therm_type);
        SelectTemperaTTSActivity type = waitForScreen(SelectTemperaTTSActivity.class);
        click(type, R.id.tv_player_e);
        tap(type, R.id.NavBar_LeftFirst);
        waitFor("abnormal-only play saved", () -> "2".equals(CloudServer.deviceState(camera.getCameraId()).get("bc_type")));
        assertEquals(tempera.getString(R.string.player_e), entry(tempera, R.id.ev_therm_type).getRightText());
    }

    @Test
    public void E14_showsTheDesksPostureRegistrationAndSwitchesTheReminder() {
        CameraInfo desk = device("SD1");
        CloudServer.reportDeviceState(desk.getCameraId(), record("posture_ns", "0", "posture_switch", "0"));
        CameraSettingsActivity settings = openSettings(desk);
        idleFor(1000);
        click(settings, R.id.camera_settings_Sitting_lay);
        SmartDeskSittingActivity sitting = waitForScreen(SmartDeskSittingActivity.class);
        waitFor("not registered", () -> sitting.getString(R.string.desk_register_no_register).equals(entry(sitting, R.id.smart_sitting_register).getRightText()));
        assertEquals(sitting.getString(R.string.desk_register_no_register_tips), toast());
        assertFalse(entry(sitting, R.id.smart_sitting).isChecked());
        tap(sitting, R.id.NavBar_LeftFirst);

        CloudServer.reportDeviceState(desk.getCameraId(), record("posture_ns", "1")); // the user sat at the desk to register
        click(waitForScreen(CameraSettingsActivity.class), R.id.camera_settings_Sitting_lay);
        SmartDeskSittingActivity registered = waitForScreen(SmartDeskSittingActivity.class);
        waitFor("registered", () -> registered.getString(R.string.desk_register_register).equals(entry(registered, R.id.smart_sitting_register).getRightText()));
        flip(registered, R.id.smart_sitting);
        waitFor("the reminder on", () -> "1".equals(String.valueOf(CloudServer.deviceState(desk.getCameraId()).get("posture_switch")))
                && entry(registered, R.id.smart_sitting).isChecked());
    }

    private static String pageOf(BrowserActivity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.Browser_WV)).getLastLoadedUrl();
    }

    @Test
    public void E15_opensTheCloudStoragePageWithTheDevicesPlanState() {
        CameraInfo camera = device("Q2");
        CloudServer.reportDeviceState(camera.getCameraId(), record("alarm_expire", "1", "video_expire", "3", "video", "1"));
        CameraSettingsActivity settings = openSettings(camera);
        String expected = settings.getString(R.string.camera_setting_cloud_tips, settings.getString(R.string.camera_setting_cloud_1),
                settings.getString(R.string.camera_setting_cloud_3));
        waitFor("the cloud plan state", () -> expected.equals(entry(settings, R.id.camera_settings_cloud_lay).getRightText()));
        idleFor(1000);
        click(settings, R.id.camera_settings_cloud_lay);
        BrowserActivity cloud = waitForScreen(BrowserActivity.class);
        assertEquals(CloudServer.start() + "/h5/cloud-service", pageOf(cloud));
        assertTrue(cloud.getIntent().getBooleanExtra("intent_boolean", false));
        assertEquals(camera.getCameraId(), cloud.getIntent().getStringExtra("intent_device_Id"));
    }

    @Test
    public void E16_opensTheWifiResetHelpForTheDeviceType() {
        CameraSettingsActivity settings = openSettings(device("Q2"));
        idleFor(1000);
        click(settings, R.id.camera_settings_reset_wifi_lay);
        BrowserActivity help = waitForScreen(BrowserActivity.class);
        assertEquals(CloudServer.start() + "/h5/wifi-reset?type=Q2", pageOf(help));
        assertTrue(help.getIntent().getBooleanExtra("reset_wifi", false));
    }
}
