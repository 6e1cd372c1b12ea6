/*
 * Robolectric tests that drive a lock's user screens, unlock records and go-home plans against the
 * stub CloudServer. Each test logs in with a device through loggedInWithDevice, seeds that phone's
 * server records, opens a screen with the lock in its Intent, and polls with waitFor until the
 * expected texts or server records appear. item and all find list rows by walking the view tree,
 * and lockUser reads back what the app wrote to the server. setUp starts the app before each test,
 * and tearDown settles it and disconnects it from MqttBroker afterwards.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.click;
import static com.welnetra.common.AppHarness.dialog;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.toast;
import static com.welnetra.common.AppHarness.type;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static com.welnetra.common.ui.activity.LockHomeTest.loggedInWithDevice;
import static com.welnetra.common.AppHarness.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.widget.MonthDateView;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.List;
import java.util.Map;

/** A lock's users, their unlock records and go-home plans (L08-L10). */
@RunWith(RobolectricTestRunner.class)
public class LockUsersTest {

    /**
     * Runs before every test so each one starts from a freshly started app.
     */
    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        // Lets queued work finish before the app's MQTT connection is dropped.
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    /** The shown list item (of the screen's lists) whose texts contain {@code text}. */
    static View item(Activity screen, String text) {
        // A row is any direct child of a RecyclerView. Views are checked in pre-order, so the
        // first matching row on the whole screen wins, including rows in dialogs' or nested lists.
        for (View view : all(screen.getWindow().getDecorView())) {
            if (view.getParent() instanceof RecyclerView && texts(view).contains(text)) {
                return view;
            }
        }
        // Reaching here means no row matched. The message lists every text on the screen so the
        // failure shows what was there instead.
        throw new AssertionError(text + " not listed on " + texts(screen));
    }

    /**
     * Returns root followed by all its descendants in pre-order. A view that is not a ViewGroup
     * skips the loop and yields a one-element list.
     */
    private static List<View> all(View root) {
        List<View> views = new java.util.ArrayList<>();
        views.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    /**
     * Scans the phone's lock-user records on the server for one with this device and inside-user
     * id. Both ids are compared as strings because the seeds store the id as an int while the app
     * may write it in another form. When nothing matches it returns map() instead of throwing, so
     * the waitFor conditions below can keep polling.
     */
    private static Map<String, Object> lockUser(String phone, String deviceId, int id) {
        for (Map<String, Object> user : CloudServer.records(phone, "lock-user")) {
            if (deviceId.equals(user.get("device_id")) && String.valueOf(id).equals(String.valueOf(user.get("lock_inside_user_id")))) {
                return user;
            }
        }
        return map();
    }

    /** The add-unlock-type screen (nothing in the app starts it), left: it no longer takes the lock's reports (which would open screens). */
    @Test
    public void L08_anAddUnlockTypeScreenLeftStopsTakingTheLocksReports() {
        // Snapshots the registered message listeners, so after the screen closes the set must
        // equal it again: whatever the screen added has been removed.
        CameraInfo lock = loggedInWithDevice("13900001730", "I9P", "I9P-0030", "Gate");
        java.util.Set<Object> before = AppHarness.messageListeners();
        AddOpenLockStyleActivity style = AppHarness.open(AddOpenLockStyleActivity.class, new Intent().putExtra("intent_bean", lock)
                .putExtra("ACTION_TYPE", 2).putExtra("LOCK_USER_ID", "3"));
        click(style, R.id.NavBar_LeftFirst);
        // Closing is asynchronous, so the test polls until another screen is current before
        // comparing listener sets.
        waitFor("the screen closed", () -> !(AppHarness.current() instanceof AddOpenLockStyleActivity));
        assertEquals(before, AppHarness.messageListeners());
    }

    @Test
    public void L08_lockUsersAreListedRenamedAddedAndGivenAvatarsAndNamedUnlockTypes() throws IOException {
        String phone = "13900001708";
        CameraInfo lock = loggedInWithDevice(phone, "F3", "F3-0008", "Door");
        // Seeds two users. The expected list texts show each type_list entry as a type label,
        // joined with "、", followed by the user number. For example, Dad's types "2" and "1"
        // become "Fingerprint、Password  No.: 1".
        CloudServer.addRecord(phone, "lock-user", map("device_id", "F3-0008", "lock_inside_user_id", 1, "user_num", "1",
                "nickname", "Dad", "open_push", "1", "type_list", Arrays.asList(map("type", "2", "type_id", "11", "name", "Thumb"),
                        map("type", "1", "type_id", "12", "name", "PIN"))));
        CloudServer.addRecord(phone, "lock-user", map("device_id", "F3-0008", "lock_inside_user_id", 2, "user_num", "2",
                "nickname", "Mum", "open_push", "0", "type_list", Arrays.asList(map("type", "3", "type_id", "21", "name", "Card"))));
        CloudServer.addRecord(phone, "lock-update-user", map("device_id", "F3-0008", "msg", "Mum added a door card",
                "create_time", "2024-05-06 07:08:09", "created_at", "2024-05-06 07:08:09"));
        AppHarness.idleFor(11000); // the uploader starts 10 s after the app
        LockMemActivity members = AppHarness.open(LockMemActivity.class, new Intent().putExtra("intent_bean", lock));
        waitFor("the lock's users", () -> texts(members).containsAll(Arrays.asList("Dad", "Fingerprint、Password  No.: 1", "Mum", "Door Card  No.: 2")));

        AppHarness.tap(item(members, "Mum").findViewById(R.id.item_view));
        ((EditText) dialog().findViewById(R.id.et_input)).setText(" ");
        AppHarness.tap(dialog().findViewById(R.id.MessageDialog_RightBtn));
        assertEquals("Please enter a nickname", toast());
        ((EditText) dialog().findViewById(R.id.et_input)).setText("Grandma");
        AppHarness.tap(dialog().findViewById(R.id.MessageDialog_RightBtn));
        // The rename must reach both the list and the server record for inside-user 2.
        waitFor("the new name", () -> texts(members).contains("Grandma") && "Grandma".equals(lockUser(phone, "F3-0008", 2).get("nickname")));

        CloudServer.reportDeviceState("F3-0008", map("user_num", "3")); // the number the lock gives the next user
        click(members, R.id.tv_add_member);
        // Picking the second item of the add dialog opens AddMemberActivity. That screen shows the
        // number from the reported device state and writes user_category "1" back to it.
        AppHarness.tap(dialog().findViewById(R.id.tv_item_2));
        AddMemberActivity add = waitForScreen(AddMemberActivity.class);
        waitFor("the new user's number", () -> texts(add).contains("3"));
        assertEquals("1", CloudServer.deviceState("F3-0008").get("user_category"));
        // Stands in for the enrolment on the lock: user 3 gets three fingerprint entries, which
        // the screen then picks up.
        CloudServer.addRecord(phone, "lock-user", map("device_id", "F3-0008", "lock_inside_user_id", 3, "user_num", "3",
                "open_push", "0", "type_list", Arrays.asList(map("type", "2", "type_id", "31", "name", ""), map("type", "2", "type_id", "32", "name", "Thumb"),
                map("type", "2", "type_id", "33", "name", "Ring")))); // enrolled on the lock
        click(add, R.id.ev_nick_name);
        AddNameActivity name = waitForScreen(AddNameActivity.class);
        type(name, R.id.et_name, "Grandpa");
        click(name, R.id.NavBar_RightText);
        waitForScreen(AddMemberActivity.class);
        waitFor("the enrolled fingerprint", () -> texts(add).contains("Fingerprint") && texts(add).contains("Grandpa"));
        // The nickname typed on AddNameActivity is written to the server record of user 3.
        assertEquals("Grandpa", lockUser(phone, "F3-0008", 3).get("nickname"));
        // Taps the second child of the list that holds the Fingerprint row, then names that entry
        // "Index finger".
        AppHarness.tap(((RecyclerView) item(add, "Fingerprint").getParent()).getChildAt(1));
        name = waitForScreen(AddNameActivity.class);
        type(name, R.id.et_name, "Index finger");
        click(name, R.id.NavBar_RightText);
        waitForScreen(AddMemberActivity.class);
        waitFor("the named fingerprint", () -> texts(add).contains("Index finger"));
        RecyclerView types = (RecyclerView) item(add, "Index finger").getParent();
        types.scrollBy(0, 5000); // down to the door card, then back up as a finger does
        // The update clause checks first and then scrolls 10 px. That gives 40 checks at offsets 0
        // down to -390 px from the bottom. AppHarness.item gives null for a row not currently
        // bound, and any bound fingerprint row must keep its v_line divider hidden as rows are
        // rebound.
        for (int up = 0; up < 40; up++, types.scrollBy(0, -10)) {
            for (String finger : new String[]{"Index finger", "Thumb", "Ring"}) {
                View row = AppHarness.item(types, finger);
                assertTrue(finger, row == null || row.findViewById(R.id.v_line).getVisibility() == View.GONE);
            }
        }

        click(add, R.id.camera_setting);
        AppHarness.tap(dialog().findViewById(R.id.choosePhoto));
        File cropped = AppHarness.pickAndCropPhoto(add);
        // The crop result is uploaded, and the server record's profile becomes a URL under
        // /files/User/headers/ ending in the crop file's numbered name.
        waitFor("the avatar", () -> String.valueOf(lockUser(phone, "F3-0008", 3).get("profile")).matches("http://.*/files/User/headers/pic_after_crop_\\d+\\.jpg"));

        click(add, R.id.NavBar_LeftFirst);
        waitForScreen(LockMemActivity.class);
        // Although user 3 has three fingerprint entries, the list expects a single "Fingerprint"
        // label, so repeated types collapse into one.
        waitFor("the new member listed", () -> texts(members).containsAll(Arrays.asList("Grandpa", "Fingerprint  No.: 3")));
        click(members, R.id.NavBar_RightText);
        LockLogActivity log = waitForScreen(LockLogActivity.class);
        // The log screen lists the lock-update-user message seeded at the start.
        waitFor("the lock's user log", () -> texts(log).contains("Mum added a door card"));

        MembeManagementActivity management = AppHarness.open(MembeManagementActivity.class, null); // nothing in the app starts it
        AppHarness.tap(management, R.id.NavBar_RightFirst);
        AddNewMemberActivity newMember = waitForScreen(AddNewMemberActivity.class);
        // Each field is entered on AddMemberInformationActivity, which returns to the same
        // AddNewMemberActivity instance. That is why newMember can be checked at the end.
        AppHarness.tap(newMember, R.id.rl_add_nickname);
        AddMemberInformationActivity input = waitForScreen(AddMemberInformationActivity.class);
        type(input, R.id.et_name, "Aunt");
        click(input, R.id.NavBar_RightText);
        AppHarness.tap(waitForScreen(AddNewMemberActivity.class), R.id.rl_add_phone);
        input = waitForScreen(AddMemberInformationActivity.class);
        type(input, R.id.et_name, "1380013");
        click(input, R.id.NavBar_RightText);
        // A 7-digit phone is refused with the format toast while the input screen stays open. The
        // 11-digit one below is accepted.
        assertEquals(input.getString(R.string.phone_fomat_error), toast());
        type(input, R.id.et_name, "13800138000");
        click(input, R.id.NavBar_RightText);
        AppHarness.tap(waitForScreen(AddNewMemberActivity.class), R.id.rl_password);
        input = waitForScreen(AddMemberInformationActivity.class);
        type(input, R.id.et_name, "246810");
        click(input, R.id.NavBar_RightText);
        waitForScreen(AddNewMemberActivity.class);
        assertTrue(texts(newMember).toString(), texts(newMember).containsAll(Arrays.asList("Aunt", "13800138000", "246810")));
        AppHarness.tap(newMember, R.id.rl_fingerprint);
        InformationCollectionActivity fingerprint = waitForScreen(InformationCollectionActivity.class);
        // The fingerprint and door card rows both open InformationCollectionActivity, told apart
        // by their title strings.
        assertTrue(texts(fingerprint).contains(fingerprint.getString(R.string.fingerprint_entry)));
        click(fingerprint, R.id.NavBar_LeftFirst);
        AppHarness.tap(waitForScreen(AddNewMemberActivity.class), R.id.rl_door_card);
        InformationCollectionActivity card = waitForScreen(InformationCollectionActivity.class);
        assertTrue(texts(card).contains(card.getString(R.string.door_card_collection)));
    }

    @Test
    public void L08_temporaryUsersAreEnabledAndOpenedForEditingWithTheirRepeat() {
        String phone = "13900001711";
        CameraInfo lock = loggedInWithDevice(phone, "I9P", "I9P-0011", "Gate");
        // A temporary user that the server already marks enabled, with a use limit and a daily
        // window that saving must keep.
        CloudServer.addRecord(phone, "short-term-user", map("device_id", "I9P-0011", "user_num", "7", "nickname", "Nanny", "user_enable", "1",
                "tmp_user", map("tmp_user_key", "k7", "validity_time", "20301231", "use_limit", "2", "available_time", "08-18", "week", "1111111")));
        // This screen reads the lock from the intent_string extra, not intent_bean as the other
        // screens do.
        ShortTermActivity users = AppHarness.open(ShortTermActivity.class, new Intent().putExtra("intent_string", lock)); // nothing in the app starts it
        waitFor("the temporary user", () -> AppHarness.laidOutTexts(users).contains("Nanny"));
        AppHarness.tap(item(users, "Nanny").findViewById(R.id.user_status));
        // Tapping the status control must make the "on" label appear.
        waitFor("the user enabled", () -> AppHarness.laidOutTexts(users).contains(users.getString(R.string.short_term_on)));

        AppHarness.tap(item(users, "Nanny").findViewById(R.id.short_user));
        AddShortTermActivity edit = waitForScreen(AddShortTermActivity.class);
        // The edit screen opens with the repeat switch on for this seeded week.
        assertTrue(((Switch) edit.findViewById(R.id.repeat_switch)).isChecked());
        click(edit, R.id.save_short);
        waitForScreen(ShortTermActivity.class);
        // Saving unchanged writes a lock-tmp-user record that keeps the seeded use_limit and
        // available_time.
        assertEquals("2", CloudServer.records(phone, "lock-tmp-user").get(0).get("use_limit"));
        assertEquals("08-18", CloudServer.records(phone, "lock-tmp-user").get(0).get("available_time"));
    }

    @Test
    public void L09_unlockRecordsAreListedByDayAndPickedByDate() {
        String phone = "13900001709";
        CameraInfo lock = loggedInWithDevice(phone, "F3", "F3-0009", "Side door");
        Calendar day = Calendar.getInstance();
        // Formatted with Locale.US so the digits and dashes are fixed whatever the default locale
        // is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        CloudServer.addRecord(phone, "lock-record", map("device_id", "F3-0009", "nickname", "Dad", "open_type", "2",
                "create_time", today + " 00:15:00"));
        CloudServer.addRecord(phone, "lock-record", map("device_id", "F3-0009", "nickname", "Mum", "open_type", "3",
                "create_time", "2024-05-06 22:40:00"));
        // A record of another device on the same account must not appear on this lock's list.
        CloudServer.addRecord(phone, "lock-record", map("device_id", "F3-0077", "nickname", "Guest", "create_time", today + " 00:20:00"));
        LockRecordActivity records = AppHarness.open(LockRecordActivity.class, new Intent().putExtra("intent_bean", lock));
        // Day headers are built as month digits, "月", day digits, "日", taken from today's string
        // at offsets 5–6 and 8–9.
        waitFor("the lock's records", () -> texts(AppHarness.laidOut(records)).containsAll(Arrays.asList("Dad", "Fingerprint", "00:15",
                "Mum", "Door Card", "22:40", "05月06日", today.substring(5, 7) + "月" + today.substring(8) + "日")));
        assertFalse(texts(records).contains("Guest"));

        click(records, R.id.tv_select_date);
        MonthDateView month = dialog().findViewById(R.id.calendar_month_view);
        // The dialog view is never laid out in the test, so it is measured to 700 px wide here.
        // Each of the 7 columns is then 100 px.
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        month.layout(0, 0, 700, month.getMeasuredHeight()); // six rows of days
        // Moving the calendar to the 1st happens only after today was formatted, so the string is
        // unaffected.
        day.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so the 1st falls in cell DAY_OF_WEEK - 1. For example, a
        // month starting on Wednesday (4) puts day 10 in cell 3 + 9 = 12, which is row 1, column
        // 5.
        int cell = day.get(Calendar.DAY_OF_WEEK) - 1 + Integer.parseInt(today.substring(8)) - 1; // weeks start on Sunday
        // For cell 12, x = 550 (the middle of column 5) and y = one row height + 5, just inside
        // the top of row 1.
        float x = 100 * (cell % 7) + 50, y = month.getHeight() / 6f * (cell / 7) + 5;
        // A down and an up at the same point make a tap on that day.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            month.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // Once Mum's older record disappears, the list holds only the picked day's records.
        waitFor("today's records", () -> !texts(AppHarness.laidOut(records)).contains("Mum"));
        assertTrue(texts(records).toString(), texts(records).containsAll(Arrays.asList(today, "Dad", "00:15")));
    }

    @Test
    public void L10_goHomePlansAreListedAndAddedForAChosenMember() {
        String phone = "13900001710";
        CameraInfo lock = loggedInWithDevice(phone, "F5P", "F5P-0010", "Hall door");
        CloudServer.addRecord(phone, "lock-user", map("device_id", "F5P-0010", "lock_inside_user_id", 1, "user_num", "1", "nickname", "Dad"));
        CloudServer.addRecord(phone, "lock-user", map("device_id", "F5P-0010", "lock_inside_user_id", 2, "user_num", "2", "nickname", "Mum"));
        CloudServer.addRecord(phone, "lock-plan", map("device_id", "F5P-0010", "lock_user_id", 1, "nickname", "Dad", "begin", "18:00",
                "end", "19:00", "cycle", Arrays.asList("1", "2", "3", "4", "5"), "switch", 1));
        GoHomePlanActivity plans = AppHarness.open(GoHomePlanActivity.class, new Intent().putExtra("intent_bean", lock));
        // The seeded cycle "1" to "5" is shown as "Weekdays".
        waitFor("the lock's plans", () -> texts(AppHarness.laidOut(plans)).containsAll(Arrays.asList("Dad", "18:00-19:00", "Weekdays")));

        AppHarness.tap(plans, R.id.NavBar_RightFirst);
        AddGoHomePlanActivity add = waitForScreen(AddGoHomePlanActivity.class);
        click(add, R.id.NavBar_RightText);
        // Saving is refused with a toast until members are chosen, and then again until a time is
        // chosen.
        assertEquals("Please select members to notify", toast());
        click(add, R.id.ev_members);
        FamilyMemberActivity members = waitForScreen(FamilyMemberActivity.class);
        waitFor("the lock's users", () -> texts(AppHarness.laidOut(members)).containsAll(Arrays.asList("Dad", "Mum")));
        AppHarness.tap(item(members, "Mum").findViewById(R.id.rl_item_layout));
        waitForScreen(AddGoHomePlanActivity.class);
        click(add, R.id.NavBar_RightText);
        assertEquals("Please select a start time", toast());

        click(add, R.id.ev_add_time);
        EffectiveTimeActivity time = waitForScreen(EffectiveTimeActivity.class);
        AppHarness.tap(time, R.id.switch_view); // the whole day
        AppHarness.tap(time, R.id.ev_repeat);
        // The assertions below expect the cycle [0, 6] and the label "Weekends" afterwards, so
        // these five taps switch Monday to Friday off.
        for (int day : new int[]{R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday}) {
            AppHarness.tap(time, day);
        }
        click(time, R.id.NavBar_RightText);
        waitForScreen(AddGoHomePlanActivity.class);
        assertTrue(texts(add).toString(), texts(add).containsAll(Arrays.asList("Mum", "00:00-23:59")));
        click(add, R.id.NavBar_RightText);
        waitForScreen(GoHomePlanActivity.class);
        waitFor("the new plan", () -> texts(AppHarness.laidOut(plans)).containsAll(Arrays.asList("Mum", "00:00-23:59", "Weekends")));
        // The new plan is the second lock-plan record, after the seeded one. Its lock_user_id 2 is
        // Mum's inside-user id.
        Map<String, Object> plan = CloudServer.records(phone, "lock-plan").get(1);
        assertEquals(Arrays.asList("2", "F5P-0010", "[0, 6]"), Arrays.asList(String.valueOf(plan.get("lock_user_id")),
                plan.get("device_id"), String.valueOf(plan.get("cycle"))));
    }
}
