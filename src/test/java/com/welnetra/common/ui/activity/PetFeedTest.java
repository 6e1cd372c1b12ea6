package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.map;

import static com.welnetra.common.AppHarness.dialog;
import static com.welnetra.common.AppHarness.tap;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.toast;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Chronometer;
import android.widget.EditText;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.service.PM3RecordingService;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.NavView;
import com.welnetra.common.widget.wheelview.LoopView;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The pet feeder's screens (its device screen's feeding, plans, records, voices and food left). */
@RunWith(RobolectricTestRunner.class)
public class PetFeedTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }


    /** Logs {@code phone} in with a pet feeder bound; returns the feeder as the home list hands it on. */
    private static CameraInfo feeder(String phone, String id) {
        AppHarness.logIn(phone, "secret");
        // The device is added after login. MapUtils.toBean turns the server's device map into the
        // CameraInfo that the screens take as "intent_bean".
        return MapUtils.toBean(CloudServer.addDevice(phone, map("device_id", id, "device_type", "OD", "device_name", "Cat feeder")),
                CameraInfo.class);
    }

    @Test
    public void P03_showsEatingRecordsByDay() {
        CameraInfo feeder = feeder("13900006301", "OD-6301");
        CloudServer.addRecord("13900006301", "eat-record", map("device_id", "OD-6301", "type", "1", "weight", 3,
                "create_time", "2026-03-02 08:00:00"));
        CloudServer.addRecord("13900006301", "eat-record", map("device_id", "OD-6301", "type", "2", "weight", 1,
                "create_time", "2026-03-02 12:30:00"));
        CloudServer.addRecord("13900006301", "eat-record", map("device_id", "OD-6301", "type", "1", "weight", 4,
                "create_time", "2026-03-01 18:00:00"));
        // This record belongs to the same user but another device, so it must not show for this
        // feeder.
        CloudServer.addRecord("13900006301", "eat-record", map("device_id", "OD-9999", "type", "1", "weight", 9,
                "create_time", "2026-03-01 19:00:00"));
        EatRecordActivity records = AppHarness.open(EatRecordActivity.class, new Intent().putExtra("intent_bean", feeder));
        String unit = records.getString(R.string.num_unit);
        waitFor("records", () -> texts(records).contains("18:00:00"));
        List<String> texts = texts(records);
        int day2 = texts.indexOf("2026-03-02");
        int day1 = texts.indexOf("2026-03-01");
        // Days run newest first, each heading above its own times: the 03-02 heading, then
        // 08:00:00, and 12:30:00 above the 03-01 heading.
        assertTrue(day2 >= 0 && day2 < texts.indexOf("08:00:00") && texts.indexOf("12:30:00") < day1);
        // Weights show with the unit string appended, so 3 appears as "3" followed by num_unit.
        assertTrue(texts.containsAll(Arrays.asList("3" + unit, "1" + unit, "4" + unit,
                records.getString(R.string.stand_food), records.getString(R.string.snacks))));
        assertTrue(!texts.contains("9" + unit) && !texts.contains("19:00:00"));
    }
    /** Turns a wheel of the dialog showing to {@code position}. */
    private static void wheel(int id, int position) {
        ((LoopView) dialog().findViewById(id)).setCurrentPosition(position);
    }

    @Test
    public void P02_addsFeedingPlans() {
        String phone = "13900006201";
        CloudServer.addUser(phone, "secret");
        CloudServer.addDevice(phone, map("device_id", "OD-6201", "device_type", "OD", "device_name", "Cat feeder"));
        String server = ControlApi.getInstance().serverHost;
        for (String voice : new String[]{"Meow", "Bell"}) { // the cloud's calls a plan can play
            CloudServer.addRecord(phone, "pet-music", map("name", voice, "play_url", server + "/voices/" + voice + ".mp3", "selected", 0));
        }
        CloudServer.reportDeviceState("OD-6201", map("all", "60", "now", "20", "last", "08:00", "snack", "5", "next", "18:00"));
        HomeActivity home = AppHarness.logIn(phone, "secret");
        AppHarness.tapTile(home, "Cat feeder");
        DeviceInfoActivity screen = waitForScreen(DeviceInfoActivity.class);
        // Item 4 of the bottom bar opens the feeding plans.
        DeviceInfoActivityTest.tap((NavView) screen.findViewById(R.id.ll_bottom_bar), 4);
        PetFeedPlanActivity plans = waitForScreen(PetFeedPlanActivity.class);
        tap(plans, R.id.NavBar_RightFirst);
        AddPetFeedPlanActivity add = waitForScreen(AddPetFeedPlanActivity.class);
        tap(add, R.id.tv_save);
        // Saving with no time picked only shows a toast and stays on the screen.
        assertEquals(add.getString(R.string.time_tips), toast());
        tap(add, R.id.pet_feed_time);
        wheel(R.id.loopView_hour, 7);
        // Hour 7 and minute 30 read as "07:30", because the time wheels' positions are the values
        // themselves.
        wheel(R.id.loopView_second, 30);
        tap(dialog().findViewById(R.id.btn_done));
        tap(add, R.id.pet_feed_sum);
        // The amount wheel is one-based: position 2 is saved as 3, and position 4 below is saved
        // as 5.
        wheel(R.id.loopView_sum, 2);
        tap(dialog().findViewById(R.id.btn_done));
        tap(add, R.id.tv_save);
        assertEquals(plans, waitForScreen(PetFeedPlanActivity.class));

        tap(plans, R.id.NavBar_RightFirst);
        add = waitForScreen(AddPetFeedPlanActivity.class);
        tap(add, R.id.pet_feed_time);
        wheel(R.id.loopView_hour, 18);
        wheel(R.id.loopView_second, 5);
        tap(dialog().findViewById(R.id.btn_done));
        tap(add, R.id.pet_feed_sum);
        wheel(R.id.loopView_sum, 4);
        tap(dialog().findViewById(R.id.btn_done));
        tap(add, R.id.tv_save);
        waitForScreen(PetFeedPlanActivity.class);
        String unit = plans.getString(R.string.num_unit);
        waitFor("two plans", () -> texts(plans).containsAll(Arrays.asList("07:30", "3" + unit, "18:05", "5" + unit)));
        // The server keeps plans in the order they were added, so the second plan is at index 1.
        List<Map<String, Object>> stored = CloudServer.records("13900006201", "feed-plan");
        assertEquals(2, stored.size());
        assertEquals("OD-6201", stored.get(1).get("device_id"));
        assertEquals("18:05", stored.get(1).get("trigger_time"));
        assertEquals("5", String.valueOf(stored.get(1).get("weight")));

        // the first plan edited: the call it plays picked in the voice dialog (cancel closes it, done keeps the pick)
        tap(AppHarness.item(plans.getWindow().getDecorView(), "07:30").findViewById(R.id.feedPlanLayout));
        AddPetFeedPlanActivity edit = waitForScreen(AddPetFeedPlanActivity.class);
        tap(edit, R.id.pet_feed_voice);
        // Cancel closes the voice dialog without a pick.
        tap(dialog().findViewById(R.id.btn_canlce));
        assertEquals(null, dialog());
        tap(edit, R.id.pet_feed_voice);
        // the generated layout leaves the dialog's list no room: it is laid out on a screen's room, as on a phone
        View calls = ((com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh) dialog().findViewById(R.id.recycle_view)).getRecyclerView();
        waitFor("the calls", () -> {
            calls.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            calls.layout(0, 0, 1080, 1920);
            return texts(calls).containsAll(Arrays.asList(edit.getString(R.string.pet_feed_no_tips_voice), "Meow", "Bell"));
        });
        tap(AppHarness.item(calls, "Bell").findViewById(R.id.rl_item));
        tap(dialog().findViewById(R.id.btn_done));
        assertEquals(null, dialog());
        assertEquals("Bell", ((EntryView) edit.findViewById(R.id.pet_feed_voice)).getRightText());
        tap(edit, R.id.tv_save);
        waitForScreen(PetFeedPlanActivity.class);
        Map<String, Object> task = CloudServer.records(phone, "voice-task").get(0);
        // Saving the edited plan stores a voice task keyed by that plan's id, with the plan's time
        // and the picked call's URL.
        assertEquals(Arrays.asList(stored.get(0).get("id"), "07:30", server + "/voices/Bell.mp3"),
                Arrays.asList(task.get("id"), task.get("trigger_time"), task.get("play_url")));
    }
    @Test
    public void P05_showsAndSetsTheFoodLeft() {
        CameraInfo feeder = feeder("13900006501", "OD-6501");
        CloudServer.reportDeviceState("OD-6501", map("food_weight", "120", "callback_weight", "30"));
        PetSurplusFoodActivity food = AppHarness.open(PetSurplusFoodActivity.class, new Intent().putExtra("intent_bean", feeder));
        EntryView left = food.findViewById(R.id.ev_food_weight);
        EntryView bucket = food.findViewById(R.id.ev_empty_bucket);
        waitFor("weights", () -> "120g".equals(left.getRightText()));
        assertEquals("30g", bucket.getRightText());

        tap(bucket);
        LoopView weights = dialog().findViewById(R.id.loopView_sum);
        weights.setCurrentPosition(3);
        // The picked value is read from the wheel itself, so the test does not depend on the
        // wheel's list of weights.
        String picked = weights.items.get(3).getText();
        tap(dialog().findViewById(R.id.btn_done));
        waitFor("empty bucket weight", () -> (picked + "g").equals(bucket.getRightText()));
        // Done sends the picked weight to the device state as callback_weight.
        assertEquals(picked, String.valueOf(CloudServer.deviceState("OD-6501").get("callback_weight")));

        tap(food, R.id.tv_btn_weight);
        waitFor("food left reset", () -> "0g".equals(left.getRightText()));
        // Resetting shows 0 g and sends the reset action to the device.
        assertEquals("SET_FEED_RESET_WEIGHT", CloudServer.deviceState("OD-6501").get("last_action"));
    }
    @Test
    public void P04_recordsAndUploadsAFeedingCallVoice() throws Exception {
        CameraInfo feeder = feeder("13900006401", "OD-6401");
        // Home is closed: the recording's result event makes its tab refresh a device list it has not set up
        // (HomeFragment.refreshCurrentTab, listConfig null) - Home's own fault, left to its jobs
        AppHarness.current().finish();
        AppHarness.idle();
        String server = ControlApi.getInstance().serverHost;
        CloudServer.addRecord("13900006401", "music", map("device_id", "OD-6401", "name", "Come eat", "time", "00:04",
                "url", server + "/voices/dog.mp3", "type", 2));
        CloudServer.reportDeviceState("OD-6401", map("voice_url", server + "/voices/dog.mp3")); // the call it plays now
        Application app = RuntimeEnvironment.getApplication();
        // The audio permission is granted before the record button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHarness.idleFor(10000); // the app sets up the upload service 10 s after start
        PetFeedVoiceActivity voices = AppHarness.open(PetFeedVoiceActivity.class, new Intent().putExtra("intent_bean", feeder));
        waitFor("voices", () -> texts(voices).containsAll(Arrays.asList("Come eat", voices.getString(R.string.pet_feed_no_tips_voice))));

        tap(voices, R.id.NavBar_RightFirst);
        AddPetFeedVoiceActivity add = waitForScreen(AddPetFeedVoiceActivity.class);
        tap(add, R.id.NavBar_RightText);
        // Saving is guarded by two toasts: first for a missing title, then for a missing
        // recording.
        assertEquals(add.getString(R.string.input_title_name), toast());
        ((EditText) add.findViewById(R.id.pet_feed_time).findViewById(R.id.et_input)).setText("Dinner");
        tap(add, R.id.NavBar_RightText);
        assertEquals(add.getString(R.string.before_recoding), toast());

        // the feeder's calls are recorded for at most 10 s; the recording's Chronometer ticks while its window is
        // shown, which Robolectric does not report for a screen started from another
        add.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        tap(add, R.id.gif_view);
        // The loop reads started services until it reaches the recording one. If that one never
        // started, getNextStartedService returns null and the loop fails there.
        Intent recording;
        do { // the app's other services were started before
            recording = shadowOf(app).getNextStartedService();
        } while (!PM3RecordingService.class.getName().equals(recording.getComponent().getClassName()));
        // Robolectric only records that a service was started; the recording service is built and
        // started here so it actually records.
        Robolectric.buildService(PM3RecordingService.class, recording).create().startCommand(0, 1);
        // Ten seconds is the recording limit, so the recording stops on its own and shows
        // record_finish.
        AppHarness.idleFor(10000);
        waitFor("recorded", () -> add.getString(R.string.record_finish).equals(toast()));
        tap(add, R.id.NavBar_RightText);
        waitFor("voice added", () -> texts(voices).contains("Dinner"));

        // The added voice comes after the preset "Come eat", which is at index 0.
        Map<String, Object> added = CloudServer.records("13900006401", "music").get(1);
        assertEquals("OD-6401", added.get("device_id"));
        String shown = ((Chronometer) add.findViewById(R.id.record_audio_time)).getText().toString();
        // The chronometer may read 9 or 10 s, depending on when its last tick fell.
        assertTrue(shown, shown.matches("00:(09|10)"));
        assertEquals(shown, added.get("time"));
        String url = (String) added.get("url");
        // Uploaded files are served over plain http, so the expected prefix swaps the scheme.
        assertTrue(url, url.startsWith(server.replace("https", "http") + "/files/Device/voices/record_voice_"));
        try (InputStream in = new URL(url).openStream()) {
            byte[] mp3 = in.readAllBytes();
            // The voice must be non-empty and begin with 0xFF, the first byte of an MPEG audio
            // frame header, so a file opening with an ID3 tag would fail here.
            assertTrue(mp3.length > 0 && (mp3[0] & 0xFF) == 0xFF);
        }
    }

    /** Nothing starts the feeder's settings screen; its device-info entry starts CameraInfoActivity without a device. */
    @Test
    public void P06_feederSettingsOpenTheVoiceChoice() {
        AppHarness.logIn("13900006601", "secret");
        PetFeedSettingActivity settings = AppHarness.open(PetFeedSettingActivity.class, null);
        assertTrue(texts(settings).contains(settings.getString(R.string.camera_setting)));
        tap(settings, R.id.ev_voice_selected);
        // Backing out of the voice choice returns to the same settings screen.
        waitForScreen(SelectedVoiceActivity.class).onBackPressed();
        assertEquals(settings, waitForScreen(PetFeedSettingActivity.class));
        tap(settings, R.id.NavBar_LeftFirst);
        // The left nav button finishes the settings screen.
        assertTrue(settings.isFinishing());
    }
    @Test
    public void P01_feedsAPortionFromTheFeedersScreen() {
        CloudServer.reportDeviceState("OD-6101", map("all", "60", "now", "20", "last", "08:00", "snack", "5", "next", "18:00"));
        DeviceInfoActivity screen = DeviceInfoActivityTest.watch("13900006101", "OD-6101", "OD");
        // Item 2 of the control bar opens the feed-portion dialog.
        DeviceInfoActivityTest.tap((NavView) screen.findViewById(R.id.device_info_nv_ctrl_bar), 2);
        ((LoopView) dialog().findViewById(R.id.loopView_sum)).setCurrentPosition(2);
        tap(dialog().findViewById(R.id.btn_done));
        waitFor("fed", () -> !CloudServer.records("13900006101", "pet-feed").isEmpty());
        Map<String, Object> fed = CloudServer.records("13900006101", "pet-feed").get(0);
        assertEquals("OD-6101", fed.get("device_id"));
        assertEquals("3", String.valueOf(fed.get("weight")));
    }
    @Test
    public void P02_longPressOnAPlanAsksToDeleteItAndOpensNoEditor() {
        String phone = "13900006202";
        CloudServer.addUser(phone, "secret");
        CloudServer.addDevice(phone, map("device_id", "OD-6202", "device_type", "OD", "device_name", "Cat feeder"));
        CloudServer.addRecord(phone, "feed-plan", map("device_id", "OD-6202", "trigger_time", "07:30", "weight", 3, "switch", 1));
        CloudServer.reportDeviceState("OD-6202", map("all", "60", "now", "20", "last", "08:00", "snack", "5", "next", "18:00"));
        AppHarness.tapTile(AppHarness.logIn(phone, "secret"), "Cat feeder");
        DeviceInfoActivity screen = waitForScreen(DeviceInfoActivity.class);
        DeviceInfoActivityTest.tap((NavView) screen.findViewById(R.id.ll_bottom_bar), 4);
        PetFeedPlanActivity plans = waitForScreen(PetFeedPlanActivity.class);
        waitFor("the plan", () -> texts(plans).contains("07:30"));
        View plan = AppHarness.item(plans.getWindow().getDecorView(), "07:30").findViewById(R.id.feedPlanLayout);
        plan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holding past the system long-press timeout makes this a long press; the extra 200 ms is
        // a margin.
        AppHarness.idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        plan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHarness.idleFor(200);
        // The long press brings up the delete question instead of the plan editor that a tap
        // opens.
        assertEquals(plans, AppHarness.current());
        assertTrue(texts(dialog()).contains(plans.getString(R.string.feed_plan_delete)));
    }
}
