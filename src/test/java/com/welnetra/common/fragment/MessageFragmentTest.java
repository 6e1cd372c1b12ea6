package com.welnetra.common.fragment;

import static com.welnetra.common.AppHarness.map;

import static com.welnetra.common.AppHarness.tap;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.HelpActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.LogRecordActivity;
import com.welnetra.common.ui.activity.MessageActivity;
import com.welnetra.common.ui.activity.MsgSettingActivity;
import com.welnetra.common.widget.EntryView;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Messages: the message tab's list, its settings, a device's log records and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    /**
     * Pending work settles first; then the app's MQTT client disconnects, so the next test's
     * client meets none of this one's connection.
     */
    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    /** A device's event as the cloud keeps it for the user. */
    private static void message(String phone, String deviceId, String type, String name, String event, String msg) {
        // The "type" key carries the event (MOVE, MSG, VOICE); "device_type" is the device's kind.
        CloudServer.addRecord(phone, "message", map("device_id", deviceId, "device_type", type, "device_name", name,
                "type", event, "msg", msg));
    }

    /** The message tab's view (Home's tab 1). */
    private static View messageTab(HomeActivity home) {
        // The tab is tapped before the lookup so the fragment tagged "MessageFragment" is the one
        // on screen.
        tap(home, R.id.radio_button_1);
        return home.getSupportFragmentManager().findFragmentByTag("MessageFragment").getView();
    }

    /** The views with {@code id} under {@code root}, in order. */
    private static List<View> views(View root, int id) {
        // Depth-first with the root before its children, so the list follows layout order and
        // index 0 is the first row.
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Counts exact matches only: each row shows one status label.
     */
    private static int count(List<String> texts, String text) {
        return Collections.frequency(texts, text);
    }

    @Test
    public void M01_listsMessagesAndMarksThemRead() {
        HomeActivity home = AppHarness.logIn("13900007101", "secret");
        message("13900007101", "S1-7101", "S1", "Garden cam", "MOVE", "");
        message("13900007101", "WP1-7101", "WP1", "Kitchen purifier", "MSG", "Filter low");
        View tab = messageTab(home);
        String fresh = home.getString(R.string.status_new_msg);
        String seen = home.getString(R.string.status_msg_look);
        // Every unread message shows the "new" label, so two messages give a count of 2.
        waitFor("two new messages", () -> count(texts(tab), fresh) == 2);
        assertTrue(texts(tab).containsAll(java.util.Arrays.asList("Garden cam", "Kitchen purifier", "Filter low",
                home.getString(R.string.move_detection))));

        // clearing marks all of them read
        tap(tab.findViewById(R.id.NavBar_LeftText));
        // After clearing, both rows show the "seen" label, every server record has status 1, and
        // the bottom bar's badge is hidden.
        waitFor("all read", () -> count(texts(tab), seen) == 2);
        for (Map<String, Object> record : CloudServer.records("13900007101", "message")) {
            assertEquals(1, record.get("status"));
        }
        assertEquals(View.GONE, home.bottomNav.findViewById(R.id.dot_tips).getVisibility());
    }

    @Test
    public void M02_setsDeviceMessagesAndDoNotDisturb() {
        HomeActivity home = AppHarness.logIn("13900007201", "secret");
        message("13900007201", "S1-7201", "S1", "Garden cam", "MOVE", "");
        tap(messageTab(home).findViewById(R.id.NavBar_RightFirst));
        MsgSettingActivity settings = waitForScreen(MsgSettingActivity.class);
        EntryView quiet = settings.findViewById(R.id.no_msg_title);
        EntryView time = settings.findViewById(R.id.no_msg_time);
        // The quiet-time row stays hidden while quiet hours are off; seeing it GONE means the
        // settings have been read.
        waitFor("the settings read (quiet hours off)", () -> time.getVisibility() == View.GONE);

        tap(settings.findViewById(R.id.msg_device).findViewById(R.id.switch_view));
        // The server stores the switch as the string "1", not a number.
        waitFor("device messages on", () -> "1".equals(user("13900007201").get("device_msg")));
        tap(quiet.findViewById(R.id.switch_view));
        waitFor("do not disturb shown", () -> time.getVisibility() == View.VISIBLE);
        assertEquals("1", user("13900007201").get("bother"));
        // Before any choice the quiet time reads 00:00-00:00.
        assertEquals("00:00-00:00", time.getRightText());

        // the quiet time: 22:00 until 07:00 is refused (the end before the start unless it is 0), 07:00-22:00 kept
        tap(time);
        // On each wheel, position n is hour n: the first wheel sets the start and the second the
        // end.
        android.app.Dialog dialog = AppHarness.dialog();
        ((com.welnetra.common.widget.wheelview.LoopView) dialog.findViewById(R.id.loopView_hour)).setCurrentPosition(22);
        ((com.welnetra.common.widget.wheelview.LoopView) dialog.findViewById(R.id.loopView_second)).setCurrentPosition(7);
        tap(dialog.findViewById(R.id.btn_done));
        // A refused choice is answered with a toast, and the same dialog is used again below.
        assertEquals(home.getString(R.string.no_msg_time_tip), AppHarness.toast());
        ((com.welnetra.common.widget.wheelview.LoopView) dialog.findViewById(R.id.loopView_hour)).setCurrentPosition(7);
        ((com.welnetra.common.widget.wheelview.LoopView) dialog.findViewById(R.id.loopView_second)).setCurrentPosition(22);
        tap(dialog.findViewById(R.id.btn_done));
        waitFor("quiet time shown", () -> "07:00-22:00".equals(time.getRightText()));

        // clearing all messages asks first
        tap(settings, R.id.clear_msg);
        ((AlertDialog) AppHarness.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes every message record on the server.
        waitFor("messages cleared", () -> CloudServer.records("13900007201", "message").isEmpty());
    }

    /** The user's settings as the server keeps them. */
    private static Map<String, Object> user(String phone) {
        Map<String, Object> settings = new LinkedHashMap<>();
        for (Map<String, Object> written : CloudServer.records(phone, "user")) {
            settings.putAll(written);
        }
        return settings;
    }

    @Test
    public void M03_showsADevicesLogRecords() {
        HomeActivity home = AppHarness.logIn("13900007301", "secret");
        message("13900007301", "WP1-7301", "WP1", "Kitchen purifier", "MSG", "Filter low");
        CloudServer.addRecord("13900007301", "log-record", map("device_id", "WP1-7301", "msg", "Filter changed",
                "create_time", "2026-03-02 08:15:00"));
        CloudServer.addRecord("13900007301", "log-record", map("device_id", "WP1-7301", "msg", "Water leak",
                "create_time", "2026-03-01 21:40:00"));
        View tab = messageTab(home);
        waitFor("message", () -> texts(tab).contains("Kitchen purifier"));
        // The only message's row is the first item-layout view in layout order.
        tap(views(tab, R.id.rl_item_layout).get(0));
        LogRecordActivity log = waitForScreen(LogRecordActivity.class);
        waitFor("log records", () -> texts(log).containsAll(java.util.Arrays.asList("Filter changed", "Water leak")));
        List<String> texts = texts(log);
        // Log records are listed newest day first, with each date header placed before its times.
        assertTrue(texts.indexOf("03月02日") < texts.indexOf("08:15"));
        assertTrue(texts.indexOf("08:15") < texts.indexOf("03月01日"));
        assertTrue(texts.indexOf("03月01日") < texts.indexOf("21:40"));

        tap(log, R.id.NavBar_RightText);
        HelpActivity help = waitForScreen(HelpActivity.class);
        // The help screen receives the device through a CameraInfo extra named "intent_bean".
        assertEquals("WP1-7301", ((com.welnetra.common.bean.CameraInfo) help.getIntent().getSerializableExtra("intent_bean")).getCameraId());
    }

    @Test
    public void M04_showsTheUnreadBadge() {
        HomeActivity home = AppHarness.logIn("13900007401", "secret");
        // The home tab's fragment is tagged "HomeFragment2".
        View homeTab = home.getSupportFragmentManager().findFragmentByTag("HomeFragment2").getView();
        waitFor("no badge", () -> homeTab.findViewById(R.id.dot_tips).getVisibility() != View.VISIBLE);
        message("13900007401", "S1-7401", "S1", "Garden cam", "MOVE", "");
        message("13900007401", "S1-7402", "S1", "Door cam", "VOICE", "");

        // the home tab asks again when it comes back to the front
        tap(homeTab.findViewById(R.id.iv_msg));
        waitForScreen(MessageActivity.class).onBackPressed();
        // Two unread messages show the badge once the home tab is back in front.
        waitFor("badge", () -> homeTab.findViewById(R.id.dot_tips).getVisibility() == View.VISIBLE);

        View tab = messageTab(home);
        waitFor("messages", () -> texts(tab).contains("Door cam"));
        tap(tab.findViewById(R.id.NavBar_LeftText));
        waitFor("read", () -> count(texts(tab), home.getString(R.string.status_msg_look)) == 2);
        // Back on the home tab, leaving and returning again makes it ask once more; with
        // everything read, the badge must go.
        tap(home, R.id.radio_button_0);
        tap(homeTab.findViewById(R.id.iv_msg));
        waitForScreen(MessageActivity.class).onBackPressed();
        waitFor("badge gone", () -> homeTab.findViewById(R.id.dot_tips).getVisibility() != View.VISIBLE);
    }
}
