/*
 * Robolectric tests for a lock's settings screens, each seeding the stub cloud server with a user,
 * a device, records and reported device state, then opening a screen either directly with an
 * intent or through Home with lockSettings. A test acts as a user would, through harness taps,
 * typed text and the drag helper, and checks both what the screens show and what the app wrote
 * back, read through state or CloudServer records. State the screen reads when it opens is
 * reported before the screen is opened; state meant to appear only on a reload is reported while
 * another screen is on top. tearDown also resets StrictMode, which the face whitelist test
 * tightens.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.click;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.toast;
import static com.welnetra.common.AppHarness.type;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static com.welnetra.common.ui.activity.LockHomeTest.loggedInWithDevice;
import static com.welnetra.common.AppHarness.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Switch;

import com.warkiz.widget.IndicatorSeekBar;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.service.PM3RecordingService;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.NavView;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

/** A lock's settings screens (L11-L19), reached from the lock's tile on Home where a test goes through a row of the settings. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
        // Restoring the lax VM policy keeps the death-on-file-URI-exposure policy turned on in the
        // face whitelist test from reaching later tests.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /** Drags a seek bar's thumb to {@code fraction} of its width and lets go, as a finger does. */
    private static void drag(View bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        // The thumb's x sits inside the padding: a 1000 px bar with 20 px padding on each side and
        // a fraction of 0.8 gives 20 + 0.8 * 960 = 788.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // Down, move and up all fall on the same point and time, which is enough for the bar to
        // take the value and report it on release.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            // Each obtained event is recycled right after dispatch, since obtain hands out pooled
            // instances.
            event.recycle();
        }
        // Idling lets the work the release posted run before the caller starts waiting on the
        // server.
        AppHarness.idle();
    }

    private static String state(String deviceId, String key) {
        // String.valueOf makes an absent key read "null", so comparisons with "0" or "1" fail
        // rather than throw.
        return String.valueOf(CloudServer.deviceState(deviceId).get(key));
    }

    /** Logs {@code phone} in with its lock and opens the lock's settings as a user does: the tile on Home, the lock's screen, its settings. */
    static LockSettingsActivity lockSettings(String phone, String type, String id, String name) {
        // The user and device must exist on the server before login, or Home would show no tile
        // with this name.
        CloudServer.addUser(phone, "secret");
        CloudServer.addDevice(phone, map("device_id", id, "device_type", type, "device_name", name));
        AppHarness.tapTile(AppHarness.logIn(phone, "secret"), name);
        AppHarness.tap(waitForScreen(DeviceInfoActivity.class), R.id.NavBar_RightFirst);
        return waitForScreen(LockSettingsActivity.class);
    }

    @Test
    public void L12_backlightVolumeKeyboardAndDoorAlertAreReadAndSaved() {
        // Reported before the screens open, so each screen's first read shows these values.
        CloudServer.reportDeviceState("I10M-0012", map("display_light_value", "30", "lock_volume_value", "40",
                "lock_doorbell_volume", "50", "c_pwd_switch", "0", "c_kb_switch", "1", "gateway_bell_switch", "0", "volume_number", "20"));
        LockSettingsActivity hub = lockSettings("13900001712", "I10M", "I10M-0012", "Porch");
        AppHarness.tap(hub, R.id.ev_lock_setting);
        LockSettingActivity settings = waitForScreen(LockSettingActivity.class);

        click(settings, R.id.ev_lock_back_light);
        LockBackLightActivity light = waitForScreen(LockBackLightActivity.class);
        IndicatorSeekBar lightBar = light.findViewById(R.id.thumb_seekBar);
        waitFor("the lock's backlight", () -> lightBar.getProgress() == 30);
        drag(lightBar, 0.8f);
        // A drag to 0.8 of the bar is expected to save 80 to the lock's state.
        waitFor("the new backlight", () -> "80".equals(state("I10M-0012", "display_light_value")));
        click(light, R.id.NavBar_LeftFirst);

        click(waitForScreen(LockSettingActivity.class), R.id.ev_lock_volume);
        LockVolumeActivity volume = waitForScreen(LockVolumeActivity.class);
        waitFor("the lock's volumes", () -> texts(volume).toString().contains("40") && texts(volume).toString().contains("50"));
        drag(volume.findViewById(R.id.doorbell_seek_bar), 0.2f);
        waitFor("the new doorbell volume", () -> "20".equals(state("I10M-0012", "lock_doorbell_volume")));
        // Dragging the doorbell bar must leave the lock's own volume at its seeded 40.
        assertEquals("40", state("I10M-0012", "lock_volume_value"));
        click(volume, R.id.NavBar_LeftFirst);

        click(waitForScreen(LockSettingActivity.class), R.id.ev_lock_virtual_password);
        LockSwitchActivity virtual = waitForScreen(LockSwitchActivity.class);
        assertTrue(texts(virtual).toString(), texts(virtual).contains("Virtual Password"));
        Switch toggle = virtual.findViewById(R.id.ev_lock_switch).findViewById(R.id.switch_view);
        // The switch's state is asserted only once the loading dialog has gone, i.e. after the
        // lock's value is read.
        waitFor("the switch read", () -> AppHarness.dialog() == null);
        assertFalse(toggle.isChecked());
        AppHarness.tap(toggle);
        waitFor("virtual password on", () -> "1".equals(state("I10M-0012", "c_pwd_switch")));
        // Toggling sends the user back to the lock settings list without a back tap.
        waitForScreen(LockSettingActivity.class);

        // The first LockSettingActivity instance is on top again, so it is clicked directly.
        click(settings, R.id.ev_lock_chaos_keyboard);
        LockSwitchActivity chaos = waitForScreen(LockSwitchActivity.class);
        Switch chaosToggle = chaos.findViewById(R.id.ev_lock_switch).findViewById(R.id.switch_view);
        waitFor("the chaos keyboard read", () -> chaosToggle.isChecked());
        AppHarness.tap(chaosToggle); // the switch ignores a second click within half a second of the wall clock
        waitFor("chaos keyboard off", () -> "0".equals(state("I10M-0012", "c_kb_switch")));
        // Backing out of the lock settings lands on the settings hub.
        click(waitForScreen(LockSettingActivity.class), R.id.NavBar_LeftFirst);

        AppHarness.tap(waitForScreen(LockSettingsActivity.class), R.id.rl_door_notify);
        LockSwitchActivity door = waitForScreen(LockSwitchActivity.class);
        assertTrue(texts(door).toString(), texts(door).contains("Door Open Alert"));
        Switch alert = door.findViewById(R.id.ev_lock_switch).findViewById(R.id.switch_view);
        waitFor("the door alert read", () -> AppHarness.dialog() == null);
        assertFalse(alert.isChecked());
        // The door alert screen's second row leads to the alert volume.
        AppHarness.tap(door, R.id.ev_lock_second);
        SettingVolumeActivity alertVolume = waitForScreen(SettingVolumeActivity.class);
        IndicatorSeekBar alertBar = alertVolume.findViewById(R.id.thumb_seekBar);
        waitFor("the alert's volume", () -> alertBar.getProgress() == 20);
        drag(alertBar, 0.7f);
        // A drag to 0.7 is expected to save 70 as the alert's volume.
        waitFor("the new alert volume", () -> "70".equals(state("I10M-0012", "volume_number")));
        click(alertVolume, R.id.NavBar_LeftFirst);
        waitForScreen(LockSwitchActivity.class);
        AppHarness.tap(alert);
        // The switch is tapped only after returning from the volume screen, and switching on
        // closes the screen back to the hub.
        waitFor("door alert on", () -> "1".equals(state("I10M-0012", "gateway_bell_switch")));
        waitForScreen(LockSettingsActivity.class);
    }

    @Test
    public void L16_unlockAlarmPhoneIsCheckedAndSavedAndDuressFingerprintsSwitched() {
        String phone = "13900001716";
        CameraInfo lock = loggedInWithDevice(phone, "F3", "F3-0016", "Back door");
        // The duress counts reported here, 1 and 0, are what the screen shows as "1 items" and "0
        // items".
        CloudServer.reportDeviceState("F3-0016", map("emergency_tel", "13800000000", "force_finger_cnt", "1", "force_password_cnt", "0"));
        // The two users seed one duress fingerprint, Mum's, so only Dad's is changed by the tap
        // below.
        CloudServer.addRecord(phone, "lock-user", map("device_id", "F3-0016", "lock_inside_user_id", 1, "nickname", "Dad", "force_finger", 0, "force_password", 0));
        CloudServer.addRecord(phone, "lock-user", map("device_id", "F3-0016", "lock_inside_user_id", 2, "nickname", "Mum", "force_finger", 1, "force_password", 0));
        OpenLockCallActivity call = AppHarness.open(OpenLockCallActivity.class, new Intent().putExtra("intent_bean", lock));
        waitFor("the alarm phone", () -> texts(call).containsAll(Arrays.asList("13800000000", "1 items", "0 items")));

        click(call, R.id.ev_pressing_phone);
        InputActivity input = waitForScreen(InputActivity.class);
        type(input, R.id.et_input, "1380");
        click(input, R.id.NavBar_RightText);
        // A 4-digit number is rejected with a toast and the input screen stays open, so the next
        // number is typed into the same field.
        assertEquals("Please enter a valid phone number", toast());
        type(input, R.id.et_input, "13912345678");
        click(input, R.id.NavBar_RightText);
        waitForScreen(OpenLockCallActivity.class);
        waitFor("the new alarm phone", () -> texts(call).contains("13912345678"));
        assertEquals("13912345678", state("F3-0016", "emergency_tel"));

        AppHarness.tap(call, R.id.et_stress_finger); // the screen ignores a second click within half a second of the wall clock
        StressActivity stress = waitForScreen(StressActivity.class);
        waitFor("the lock's users", () -> texts(stress).containsAll(Arrays.asList("Dad", "Mum")));
        AppHarness.tap(LockUsersTest.item(stress, "Dad").findViewById(R.id.voiceLayout));
        // Dad's record is index 0; String.valueOf lets the check pass whether the app saved the
        // flag as a number or as text.
        waitFor("Dad's fingerprint as duress", () -> "1".equals(String.valueOf(CloudServer.records(phone, "lock-user").get(0).get("force_finger"))));
        // Mum's record still holds the seeded integer 1.
        assertEquals(1, CloudServer.records(phone, "lock-user").get(1).get("force_finger"));
    }

    @Test
    public void L11_settingsHubShowsTheLocksCountsCityAndGatewayAndReloadsThem() {
        String phone = "13900001711";
        CameraInfo lock = loggedInWithDevice(phone, "I10M", "I10M-0011", "Study door");
        // Only the city is reported and no gateway_id, so the hub shows "Not bound".
        CloudServer.reportDeviceState("I10M-0011", map("countyname", "Hangzhou"));
        for (int user = 1; user <= 2; user++) {
            // Two lock users make the hub read "2 people".
            CloudServer.addRecord(phone, "lock-user", map("device_id", "I10M-0011", "lock_inside_user_id", user, "user_num", "" + user));
        }
        LockSettingsActivity settings = AppHarness.open(LockSettingsActivity.class, new Intent().putExtra("intent_bean", lock));
        waitFor("the lock's settings", () -> texts(settings).containsAll(Arrays.asList("2 people", "Hangzhou", "Not bound")));

        AppHarness.tap(settings, R.id.lock_family_lay);
        FamilyMemberActivity members = waitForScreen(FamilyMemberActivity.class);
        // A third user and a gateway are added while the family screen is on top, so they can only
        // appear if the hub reloads on return.
        CloudServer.addRecord(phone, "lock-user", map("device_id", "I10M-0011", "lock_inside_user_id", 3, "user_num", "3"));
        CloudServer.reportDeviceState("I10M-0011", map("gateway_id", "GW-0011"));
        click(members, R.id.NavBar_LeftFirst);
        waitForScreen(LockSettingsActivity.class);
        waitFor("the counts again", () -> texts(settings).containsAll(Arrays.asList("3 people", "Bound")));
    }

    @Test
    public void L19_lockIsUnboundFromItsGatewayAndThenSentToTheGatewaysPage() {
        String phone = "13900001719";
        CameraInfo lock = loggedInWithDevice(phone, "I10M", "I10M-0019", "Side door");
        CloudServer.addDevice(phone, map("device_id", "GW-0019", "device_type", "GW", "device_name", "Hall gateway"));
        CloudServer.reportDeviceState("I10M-0019", map("gateway_id", "GW-0019"));
        LockSettingsActivity settings = AppHarness.open(LockSettingsActivity.class, new Intent().putExtra("intent_bean", lock));
        // The lock is reported bound to the gateway before the hub opens.
        waitFor("the lock's gateway", () -> texts(settings).contains("Bound"));

        AppHarness.tap(settings, R.id.rl_bind_gateway);
        BindSmartGatewayActivity bind = waitForScreen(BindSmartGatewayActivity.class);
        waitFor("the account's gateways read", () -> AppHarness.dialog() == null);
        assertTrue(texts(bind).toString(), texts(bind).containsAll(Arrays.asList("Bound", "Gateway ID: GW-0019", "Unbind")));
        AppHarness.tap(bind, R.id.gateway_bind);
        waitFor("the unbind question", () -> AppHarness.dialog() != null && texts(AppHarness.dialog()).contains("Unbind this gateway?"));
        // The dialog's positive button confirms the unbind.
        AppHarness.tap(((AlertDialog) AppHarness.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("unbound", () -> texts(bind).containsAll(Arrays.asList("Not bound", "Next")));
        String sent = String.valueOf(CloudServer.deviceState("GW-0019").get("bind_subdev"));
        // The unbind is checked on the gateway's own state: its bind_subdev value must carry
        // action=1 and the lock's ID.
        assertTrue(sent, sent.contains("action=1") && sent.contains("I10M-0019"));

        AppHarness.tap(bind, R.id.gateway_bind); // one gateway in the account: its page
        BrowserActivity page = waitForScreen(BrowserActivity.class);
        // The page address ends with the only gateway's ID as pid.
        assertTrue(page.getIntent().getStringExtra("intent_string").endsWith("/h5/web-base?type=F5Pro&pid=GW-0019"));
        page.finish();
        click(waitForScreen(BindSmartGatewayActivity.class), R.id.NavBar_LeftFirst);
        waitForScreen(LockSettingsActivity.class);
        // Returning to the hub reloads it, so the unbound state shows there too.
        waitFor("the hub reloaded", () -> texts(settings).contains("Not bound"));

        // A second gateway in the account changes where the bind button leads.
        CloudServer.addDevice(phone, map("device_id", "GW-0119", "device_type", "GW", "device_name", "Attic gateway"));
        AppHarness.tap(settings, R.id.rl_bind_gateway); // two gateways: the list to pick from
        BindSmartGatewayActivity again = waitForScreen(BindSmartGatewayActivity.class);
        waitFor("the account's gateways read again", () -> AppHarness.dialog() == null);
        AppHarness.tap(again, R.id.gateway_bind);
        GatewayListActivity gateways = waitForScreen(GatewayListActivity.class);
        waitFor("the account's gateways", () -> texts(gateways).containsAll(Arrays.asList("Hall gateway", "Attic gateway")));
    }

    @Test
    public void L13_messageNotificationsAreReadAndSwitched() {
        CameraInfo lock = loggedInWithDevice("13900001713", "F3", "F3-0013", "Garage door");
        // Reported before the screen opens, so the switches start from these values.
        CloudServer.reportDeviceState("F3-0013", map("open_push", "1", "battery_low_push", "0", "move_push", "0", "offline_push", "0",
                "fail_push", "1", "bell_push", "0", "break_push", "1", "key_push", "0", "indoor_push", "0"));
        LockMsgNotifyActivity notify = AppHarness.open(LockMsgNotifyActivity.class, new Intent().putExtra("intent_bean", lock));
        Switch unlocks = notify.findViewById(R.id.ev_open_record).findViewById(R.id.switch_view);
        Switch lowPower = notify.findViewById(R.id.ev_low_power).findViewById(R.id.switch_view);
        waitFor("the lock's notifications", () -> unlocks.isChecked() && ((Switch) notify.findViewById(R.id.ev_anti_prying)
                .findViewById(R.id.switch_view)).isChecked());
        // Low battery notices were seeded "0", so that switch starts off.
        assertFalse(lowPower.isChecked());

        AppHarness.tap(lowPower);
        // The wait holds for both the saved state and the switch, so a switch that moved without
        // saving would still fail.
        waitFor("low battery notices on", () -> "1".equals(state("F3-0013", "battery_low_push")) && lowPower.isChecked());
        AppHarness.tap(unlocks);
        waitFor("unlock notices off", () -> "0".equals(state("F3-0013", "open_push")) && !unlocks.isChecked());
        // Switching the two notices must leave the seeded failed-unlock notice at "1".
        assertEquals("1", state("F3-0013", "fail_push"));
    }

    @Test
    public void L14_motionDetectionNoticesSensitivityAndPowerSavingAreReadAndSet() {
        // Power saving is seeded "0" and sensitivity "1"; the PIR screen shows these as "Off" and
        // as the low response rate.
        CloudServer.reportDeviceState("I10M-0014", map("power_save", "0", "stay_voice", "http://127.0.0.1/alarm.mp3",
                "pri_switch", "1", "pri_push", "0", "move_sensitive", "1"));
        LockSettingsActivity hub = lockSettings("13900001714", "I10M", "I10M-0014", "Patio door");
        waitFor("the lock's detection", () -> "On".equals(((EntryView) hub.findViewById(R.id.tv_detection_notify)).getRightText()));
        AppHarness.tap(hub, R.id.tv_detection_notify);
        HumanBodyNotifyActivity pir = waitForScreen(HumanBodyNotifyActivity.class);
        EntryView power = pir.findViewById(R.id.ev_ele_notify);
        waitFor("the lock's PIR settings", () -> "Off".equals(power.getRightText())
                && "On".equals(((EntryView) pir.findViewById(R.id.ev_auto_alarm_notify)).getRightText()));

        EntryView detection = pir.findViewById(R.id.ev_move_detection);
        assertTrue(detection.isChecked());
        AppHarness.tap(detection.findViewById(R.id.switch_view));
        waitFor("motion detection off", () -> "0".equals(state("I10M-0014", "pri_switch")) && !detection.isChecked());
        EntryView push = pir.findViewById(R.id.ev_msg_notify);
        AppHarness.tap(push.findViewById(R.id.switch_view));
        // Switching motion notices on is expected to save "3" as pri_push.
        waitFor("motion notices on", () -> "3".equals(state("I10M-0014", "pri_push")) && push.isChecked());

        AppHarness.tap(pir, R.id.ev_ele_notify);
        PowerModeActivity mode = waitForScreen(PowerModeActivity.class);
        EntryView saving = mode.findViewById(R.id.tv_power_notify);
        AppHarness.tap(saving.findViewById(R.id.switch_view));
        waitFor("power saving on", () -> "1".equals(state("I10M-0014", "power_save")) && saving.isChecked());
        click(mode, R.id.NavBar_LeftFirst);
        waitForScreen(HumanBodyNotifyActivity.class);
        // The PIR screen's power entry shows "On" right after returning from the power mode
        // screen.
        assertEquals("On", power.getRightText());

        // The same entry as push, kept to read its right text after returning.
        EntryView notices = pir.findViewById(R.id.ev_msg_notify);
        AppHarness.tap(pir, R.id.ev_msg_notify);
        MoveDetectActivity kinds = waitForScreen(MoveDetectActivity.class);
        AppHarness.tap(kinds, R.id.tv_stay_notify);
        waitFor("the stay notice saved", () -> kinds.findViewById(R.id.tv_stay_notify).findViewById(R.id.iv_right_icon).getVisibility() == View.VISIBLE);
        // Picking the stay notice hides the mark on the no-notice row, so the choice is exclusive.
        assertEquals(View.GONE, kinds.findViewById(R.id.tv_no_notify).findViewById(R.id.iv_right_icon).getVisibility());
        click(kinds, R.id.NavBar_LeftFirst);
        waitForScreen(HumanBodyNotifyActivity.class);
        assertEquals(pir.getString(R.string.stay_notify), notices.getRightText());

        EntryView sensitivity = pir.findViewById(R.id.ev_set_sensitivity);
        waitFor("the lock's sensitivity", () -> pir.getString(R.string.low_response_rate).equals(sensitivity.getRightText()));
        AppHarness.tap(pir, R.id.ev_set_sensitivity);
        AppHarness.tap(waitForScreen(SelResponseRateActivity.class), R.id.ev_high_rate);
        waitForScreen(HumanBodyNotifyActivity.class);
        // Picking the high rate closes the rate screen and saves "3" as move_sensitive.
        waitFor("high sensitivity", () -> pir.getString(R.string.high_response_rate).equals(sensitivity.getRightText()));
        assertEquals("3", state("I10M-0014", "move_sensitive"));
    }

    @Test
    public void L15_doorbellReminderIsShownWithSharersAndChanged() {
        String phone = "13900001715";
        CloudServer.reportDeviceState("I10M-0015", map("bell_push", "1"));
        LockSettingsActivity hub = lockSettings(phone, "I10M", "I10M-0015", "Front gate");
        // Sharers are added after the hub opens; the doorbell screen reads them when it opens.
        CloudServer.addRecord(phone, "list", map("device_id", "I10M-0015", "share_nickname", "Grandma", "tel", "13700000001",
                "share_uid", 71, "bell_push", 1));
        CloudServer.addRecord(phone, "list", map("device_id", "I10M-0015", "share_nickname", "Uncle", "tel", "13700000002",
                "share_uid", 72, "bell_push", 0));
        AppHarness.tap(hub, R.id.tv_doorbell_notify);
        DoorbellActivity bell = waitForScreen(DoorbellActivity.class);
        // laidOut makes the list rows exist before their texts are read.
        waitFor("the reminder and sharers", () -> texts(AppHarness.laidOut(bell)).containsAll(Arrays.asList("Message reminder",
                "Grandma", "13700000001", "Uncle")));
        // Each sharer's checkbox follows their seeded bell_push: 1 checked, 0 unchecked.
        assertTrue(((android.widget.CheckBox) LockUsersTest.item(bell, "Grandma").findViewById(R.id.switch_view)).isChecked());
        assertFalse(((android.widget.CheckBox) LockUsersTest.item(bell, "Uncle").findViewById(R.id.switch_view)).isChecked());

        AppHarness.tap(bell, R.id.rl_remind);
        RemindActivity remind = waitForScreen(RemindActivity.class);
        // The doorbell screen passes the lock's current bell_push to the reminder screen.
        assertEquals("1", remind.getIntent().getStringExtra("bell_push"));
        AppHarness.laidOut(remind);
        // The remind screen is laid out before and after the tap so its rows exist and the
        // selection is drawn before saving.
        AppHarness.tap(LockUsersTest.item(remind, "接收电话呼叫").findViewById(R.id.rl_scenes));
        AppHarness.laidOut(remind);
        click(remind, R.id.NavBar_RightText);
        waitForScreen(DoorbellActivity.class);
        waitFor("the call reminder", () -> texts(bell).contains("Call reminder"));
        // Saving the call reminder is expected to change bell_push from "1" to "2".
        assertEquals("2", state("I10M-0015", "bell_push"));
    }

    @Test
    public void L17_faceWhitelistIsListedAndANewFaceIsUploaded() throws Exception {
        String phone = "13900001717";
        LockSettingsActivity hub = lockSettings(phone, "I10M", "I10M-0017", "Main door");
        CloudServer.addRecord(phone, "list", map("device_id", "I10M-0017", "type", 2, "title", "Dad's face", "play_type", "0", "status", "1"));
        CloudServer.addRecord(phone, "list", map("device_id", "I10M-0017", "type", 2, "title", "Mum's face", "play_type", "0", "status", "1"));
        // Only the two type 2 records are faces; the type 0 record must stay off the whitelist.
        CloudServer.addRecord(phone, "list", map("device_id", "I10M-0017", "type", 0, "title", "Not a face", "play_type", "0"));
        AppHarness.idleFor(11000); // the uploader starts 10 s after the app
        // The face is uploaded through this uploader, so the test waits until its cosService field
        // is set.
        waitFor("the uploader's set-up", () -> AppHarness.loaded(com.welnetra.common.control.QCloudUploader.getInstance(), "cosService"));
        AppHarness.tap(hub, R.id.lock_white_user);
        WhiteUserActivity faces = waitForScreen(WhiteUserActivity.class);
        waitFor("the whitelist", () -> texts(AppHarness.laidOut(faces)).containsAll(Arrays.asList("Dad's face", "Mum's face")));
        assertFalse(texts(faces).contains("Not a face"));

        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure"); // as Android 7+ does for the app
        AppHarness.tap(faces, R.id.NavBar_RightFirst);
        AddWhiteUserActivity add = waitForScreen(AddWhiteUserActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(add, R.id.camera_setting);
        AppHarness.tap(AppHarness.dialog().findViewById(R.id.takePhoto));
        // Taking a photo only starts the system camera, which is recorded as an external start and
        // not run.
        assertNotNull(AppHarness.nextExternalStart(MediaStore.ACTION_IMAGE_CAPTURE));
        click(add, R.id.camera_setting);
        AppHarness.tap(AppHarness.dialog().findViewById(R.id.choosePhoto));
        File cropped = AppHarness.pickAndCropPhoto(add);
        // The upload path keeps the cropped file's name from "pic_after_crop_" on, e.g.
        // "x_pic_after_crop_1.jpg" becomes "pic_after_crop_1.jpg".
        URL uploaded = new URL(CloudServer.start() + "/files/User/headers/"
                + cropped.getName().substring(cropped.getName().indexOf("pic_after_crop_")));
        waitFor("the face uploaded", () -> {
            try {
                // A 200 from the stub server means the file is stored; an IOException counts as
                // not yet and the wait goes on.
                return ((HttpURLConnection) uploaded.openConnection()).getResponseCode() == 200;
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void L18_voiceLeaveMessageIsRecordedUploadedAndScheduledForALockUser() throws Exception {
        String phone = "13900001718";
        CloudServer.addUser(phone, "secret");
        CloudServer.addDevice(phone, map("device_id", "I10M-0018", "device_type", "I10M", "device_name", "Hall door"));
        // The seeded schedule record is index 0, so the app's new message will be index 1.
        CloudServer.addRecord(phone, "schedule", map("device_id", "I10M-0018", "title", "Good morning", "user_num", "1",
                "nickname", "Dad", "play_type", 1, "status", 1, "replay", 1, "fixed_date", "20261201"));
        CloudServer.addRecord(phone, "lock-user", map("device_id", "I10M-0018", "lock_inside_user_id", 1, "user_num", "1", "nickname", "Dad"));
        AppHarness.tapTile(AppHarness.logIn(phone, "secret"), "Hall door");
        DeviceInfoActivity lock = waitForScreen(DeviceInfoActivity.class);
        // Tab 4 of the bottom bar opens the more bar, whose tab 2 leads to the voice messages.
        DeviceInfoActivityTest.tap((NavView) lock.findViewById(R.id.ll_bottom_bar), 4); // more
        DeviceInfoActivityTest.tap((NavView) lock.findViewById(R.id.ll_bottom_bar_more), 2);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHarness.idleFor(11000); // the uploader starts 10 s after the app
        waitFor("the uploader's set-up", () -> AppHarness.loaded(com.welnetra.common.control.QCloudUploader.getInstance(), "cosService"));
        VoiceMessageActivity messages = waitForScreen(VoiceMessageActivity.class);
        waitFor("the lock's messages", () -> texts(AppHarness.laidOut(messages)).contains("Good morning"));
        AppHarness.tap(messages, R.id.NavBar_RightFirst);
        AppHarness.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_voice));
        AddVoiceMessageActivity add = waitForScreen(AddVoiceMessageActivity.class);
        type(add, R.id.et_input_title, "Welcome home");
        AppHarness.tap(add, R.id.NavBar_RightText);
        // Saving without a recording is refused with a toast.
        assertEquals(add.getString(R.string.input_voice_tips), toast());

        add.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // the recording's Chronometer ticks
        AppHarness.tap(add, R.id.iv_voice);
        Intent recording;
        do { // the app's other services were started before
            recording = shadowOf(app).getNextStartedService();
        } while (!PM3RecordingService.class.getName().equals(recording.getComponent().getClassName()));
        // Robolectric does not run started services by itself, so the recording service is built
        // and started with the intent the app sent.
        Robolectric.buildService(PM3RecordingService.class, recording).create().startCommand(0, 1);
        AppHarness.idleFor(15000); // a lock's messages are recorded for at most 15 s
        waitFor("recorded", () -> add.getString(R.string.record_finish).equals(toast()));
        AppHarness.tap(add, R.id.NavBar_RightText);
        // With a recording but no lock user picked, saving asks for a member instead.
        waitFor("the lock user asked for", () -> add.getString(R.string.member_notify_tips).equals(toast()));

        AppHarness.tap(add, R.id.member_time_lay);
        FamilyMemberActivity members = waitForScreen(FamilyMemberActivity.class);
        waitFor("the lock's users", () -> texts(AppHarness.laidOut(members)).contains("Dad"));
        AppHarness.tap(LockUsersTest.item(members, "Dad").findViewById(R.id.rl_item_layout));
        waitForScreen(AddVoiceMessageActivity.class);
        assertTrue(texts(add).contains("Dad"));
        AppHarness.tap(add, R.id.NavBar_RightText);
        waitForScreen(VoiceMessageActivity.class);
        // Index 1 is the message the app saved after the seeded one.
        Map<String, Object> message = CloudServer.records(phone, "schedule").get(1);
        assertEquals("I10M-0018", message.get("device_id"));
        assertEquals("Welcome home", message.get("title"));
        assertEquals("1", message.get("user_num"));
        String url = String.valueOf(message.get("play_content"));
        assertTrue(url, url.contains("/files/Device/voices/record_voice_"));
        String shown = ((Chronometer) add.findViewById(R.id.record_voice_time_done)).getText().toString();
        // The chronometer shows minutes and seconds, so a play_time of 15 must read "00:15".
        assertEquals(shown, "00:" + String.format("%02d", ((Number) message.get("play_time")).intValue()));
        waitFor("both messages listed", () -> texts(AppHarness.laidOut(messages)).containsAll(Arrays.asList("Good morning", "Welcome home")));
    }
}
