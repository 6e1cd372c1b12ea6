package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.tabs.TabLayout;
import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.stub.server.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Every test and every extra account takes the next number from this shared counter, so no two
     * accounts in a run share a phone. The base changes with the clock between runs. Example:
     * 12345678 ms past a 10^8 boundary gives 13000000000 + 123456780 = 13123456780. The base stays
     * between 13000000000 and 13999999990, so it is always an 11-digit number starting with 13.
     */
    private static long phones = 13000000000L + System.currentTimeMillis() % 100000000L * 10;
    private String phone;
    private String token;

    @Before
    public void setUp() {
        AppHarness.startApp();
        // A new account per test keeps devices, rooms and homes made by other tests out of this
        // test's lists and counts.
        phone = String.valueOf(phones++);
        token = AppHarness.token(phone, "secret1");
    }

    @After
    public void tearDown() {
        // Pending app work is let run out before the broker connection is dropped, so nothing left
        // over from one test reaches the next.
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    /** Logs the user in through the app; the app's login ends the user's other sessions, so its token is used from then on. */
    private HomeActivity logIn() {
        HomeActivity home = AppHarness.logIn(phone, "secret1");
        token = com.welnetra.common.control.AccountManager.getInstance().getToken();
        return home;
    }

    private void device(String id, String name, String type, String online) {
        // The body is built by string concatenation, so ids and names must not contain quotes or
        // backslashes. "online" is sent as the string "1" or "0", not as a number.
        api(token, "POST", "/api/device", "{\"device_id\":\"" + id + "\",\"device_name\":\"" + name + "\",\"device_type\":\""
                + type + "\",\"online\":\"" + online + "\"}");
    }

    /**
     * The group is created first and then filled by a second call. With no device ids, the list is
     * sent as [] and the room stays empty.
     */
    private int room(String name, String... deviceIds) {
        JSONObject group = api(token, "POST", "/api/group-name", "{\"group_name\":\"" + name + "\"}");
        int id = group.optInt("id");
        StringBuilder ids = new StringBuilder();
        for (String deviceId : deviceIds) {
            // Joins the ids as a JSON string list, e.g. "C1-0009","Q2-0009".
            ids.append(ids.length() == 0 ? "" : ",").append('"').append(deviceId).append('"');
        }
        api(token, "POST", "/api/group/update", "{\"group_id\":" + id + ",\"new_device_ids\":[" + ids + "]}");
        return id;
    }

    @Test
    public void B01_seesDevicesByGroup() {
        device("C1-0001", "Desk socket", "C1", "1");
        device("Q2-0001", "Porch cam", "Q2", "0");
        room("Living room", "C1-0001");
        HomeActivity home = logIn();
        AppHarness.waitFor("device tiles", () -> AppHarness.texts(home).contains("Porch cam"));
        List<String> texts = AppHarness.texts(home);
        assertTrue(texts.toString(), texts.contains("Desk socket") && texts.contains("Living room") && texts.contains("Ungrouped"));
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals("All Devices", tabs.getTabAt(0).getText().toString());
        assertEquals("Living room", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        AppHarness.waitFor("the room's devices", () -> !AppHarness.texts(home).contains("Porch cam"));
        assertTrue(AppHarness.texts(home).contains("Desk socket"));
    }

    @Test
    public void B02_togglesPowerAndOpensLockPasswords() {
        device("C1-0002", "Lamp socket", "C1", "1");
        device("L5-0001", "Front door", "L5", "1");
        device("I10M-0001", "Gate", "I10M", "1");
        // "data" is a JSON string holding JSON, hence the double escaping. The socket starts
        // switched on, so the first tap below must turn it off.
        api(token, "POST", "/api/device-set-status", "{\"device_id\":\"C1-0002\",\"data\":\"{\\\"ACTION\\\":\\\"SET_SIMPLE_FIELD\\\",\\\"VALUE\\\":{\\\"power_switch\\\":1}}\"}");
        HomeActivity home = logIn();
        AppHarness.waitFor("the tiles", () -> AppHarness.item(home.getWindow().getDecorView(), "Gate") != null);
        AppHarness.run(1100); // the tile's power state read back from the device before the tap
        AppHarness.tap(AppHarness.item(home.getWindow().getDecorView(), "Lamp socket").findViewById(R.id.iv_switch));
        // Success is judged on the server's device state, not on the tile's icon.
        AppHarness.waitFor("the socket off", () -> "0".equals(String.valueOf(CloudServer.deviceState("C1-0002").get("power_switch"))));
        AppHarness.run(1100); // a second tap at once (by the wall clock) is taken for a double tap
        AppHarness.tap(AppHarness.item(home.getWindow().getDecorView(), "Lamp socket").findViewById(R.id.iv_switch));
        AppHarness.waitFor("the socket on", () -> "1".equals(String.valueOf(CloudServer.deviceState("C1-0002").get("power_switch"))));

        // Lock types do not toggle. An L5 opens the temporary password screen with its device id,
        // and an I10M opens the other password screen with its type.
        AppHarness.tap(AppHarness.item(home.getWindow().getDecorView(), "Front door").findViewById(R.id.iv_switch));
        TemporaryAuthorizationPwdActivity pwd = AppHarness.waitForScreen(TemporaryAuthorizationPwdActivity.class);
        assertEquals("L5-0001", pwd.getIntent().getStringExtra("intent_bean"));
        pwd.finish();
        AppHarness.waitForScreen(HomeActivity.class);
        // Home rebuilds its tiles on return, so views found before the password screens may be
        // gone.
        AppHarness.waitFor("Home's tiles again", () -> AppHarness.item(home.getWindow().getDecorView(), "Gate") != null);
        AppHarness.tap(AppHarness.item(home.getWindow().getDecorView(), "Gate").findViewById(R.id.iv_switch));
        TempPasswordActivity2 pwd2 = AppHarness.waitForScreen(TempPasswordActivity2.class);
        assertEquals("I10M", pwd2.getIntent().getStringExtra("device_type"));
    }

    @Test
    public void B03_runsAShortcutScene() {
        // Only scenes with quick set to 1 show as shortcuts on Home, so Vacation must stay hidden.
        int goHome = api(token, "POST", "/api/mission/root", "{\"name\":\"Go home\",\"quick\":1,\"icon\":\"0\"}").optInt("id");
        api(token, "POST", "/api/mission/root", "{\"name\":\"Sleep\",\"quick\":1,\"icon\":\"3\"}");
        api(token, "POST", "/api/mission/root", "{\"name\":\"Vacation\",\"quick\":0,\"icon\":\"6\"}");
        HomeActivity home = logIn();
        AppHarness.waitFor("the shortcuts", () -> AppHarness.texts(home).contains("Sleep"));
        assertTrue(AppHarness.texts(home).contains("Go home"));
        assertFalse(AppHarness.texts(home).contains("Vacation"));

        AppHarness.tap(AppHarness.item(home.findViewById(R.id.rv_items), "Sleep").findViewById(R.id.link_item));
        AppHarness.waitFor("the scene run", () -> "executed".equals(AppHarness.toast()));
        // [^}]* keeps the match inside Sleep's own object, so a run_time on another scene does not
        // count.
        assertTrue(api(token, "GET", "/api/mission/root", null).toString().matches(".*\"name\":\"Sleep\"[^}]*\"run_time\".*"));
        // a scene deleted on another phone meanwhile
        api(token, "POST", "/api/mission/delete", "{\"id\":" + goHome + "}");
        // Home still shows the deleted scene's shortcut, and tapping it must surface the server's
        // error as a toast.
        AppHarness.tap(AppHarness.item(home.findViewById(R.id.rv_items), "Go home").findViewById(R.id.link_item));
        AppHarness.waitFor("the error", () -> "no such scene".equals(AppHarness.toast()));
    }

    /** The popup's item showing {@code text}, once the popup's list has laid it out. */
    private static View popupItem(String text) {
        // The latest popup is the one opened by the last tap, here the grouping menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppHarness.waitFor("the popup's " + text, () -> AppHarness.item(popup.getContentView(), text) != null);
        return AppHarness.item(popup.getContentView(), text);
    }

    @Test
    public void B04_addsEditsAndDeletesAGroup() {
        device("C1-0003", "Fan socket", "C1", "1");
        device("Q2-0003", "Hall cam", "Q2", "1");
        HomeActivity home = logIn();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        AppHarness.waitFor("the tiles", () -> AppHarness.texts(home).contains("Hall cam"));
        AppHarness.click(home, R.id.iv_grouping);
        AppHarness.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_add_scene));
        AddSceneActivity add = AppHarness.waitForScreen(AddSceneActivity.class);
        AppHarness.waitFor("the devices", () -> AppHarness.item(add.getWindow().getDecorView(), "Fan socket") != null);
        AppHarness.tap(AppHarness.item(add.getWindow().getDecorView(), "Fan socket"));
        AppHarness.click(add, R.id.NavBar_RightText);
        // Checked at once without waiting, because the empty name is refused before any request is
        // made.
        assertEquals("Please enter a group name", AppHarness.toast());
        AppHarness.type(add, R.id.et_device_name, "Bedroom");
        AppHarness.click(add, R.id.NavBar_RightText);
        AppHarness.waitForScreen(HomeActivity.class);
        // Saving a new group selects its tab, which filters out devices outside it, such as Hall
        // cam.
        AppHarness.waitFor("the new tab selected", () -> tabs.getTabCount() == 2 && tabs.getSelectedTabPosition() == 1
                && !AppHarness.texts(home).contains("Hall cam"));
        assertEquals("Bedroom", tabs.getTabAt(1).getText().toString());
        assertTrue(AppHarness.texts(home).contains("Fan socket"));

        AppHarness.click(home, R.id.iv_grouping);
        AppHarness.tap(popupItem("Bedroom").findViewById(R.id.iv_more));
        EditSceneActivity edit = AppHarness.waitForScreen(EditSceneActivity.class);
        AppHarness.waitFor("the devices", () -> AppHarness.item(edit.findViewById(R.id.not_recycle_view), "Hall cam") != null);
        AppHarness.tap(AppHarness.item(edit.findViewById(R.id.not_recycle_view), "Hall cam"));
        AppHarness.type(edit, R.id.et_device_name, "Kids room");
        AppHarness.click(edit, R.id.NavBar_RightText);
        AppHarness.waitForScreen(HomeActivity.class);
        AppHarness.waitFor("the renamed tab", () -> "Kids room".equals(String.valueOf(tabs.getTabAt(1).getText()))
                && AppHarness.texts(home).contains("Hall cam"));

        AppHarness.tap(home, R.id.iv_grouping); // a while after the last tap (the app's real-time guard)
        AppHarness.tap(popupItem("Kids room").findViewById(R.id.iv_more));
        AppHarness.click(AppHarness.waitForScreen(EditSceneActivity.class), R.id.tv_del_scene);
        AppHarness.waitForScreen(HomeActivity.class);
        // With its only group deleted, the tab at index 1 reads "Default Group", and the server
        // puts the devices back under group 0.
        AppHarness.waitFor("the group gone", () -> "Default Group".equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertTrue(api(token, "GET", "/api/home-devices", null).toString().contains("\"group_id\":0"));
    }

    /** Another account's home shared with this one (invited and accepted); returns that home's id. */
    private int sharedHome(String ownerPhone) {
        String owner = AppHarness.token(ownerPhone, "secret2");
        // The owner's first listed home is the one shared; renaming it gives the shared entry a
        // known name.
        int home = api(owner, "GET", "/api/home/list", null).optJSONArray("data").optJSONObject(0).optInt("id");
        api(owner, "POST", "/api/home", "{\"id\":" + home + ",\"home_name\":\"Parents\"}");
        // The owner invites this test's phone, and this account accepts with its own token (status
        // 1).
        int member = api(owner, "POST", "/api/home-member", "{\"home_id\":" + home + ",\"share_username\":\"" + phone + "\"}")
                .optInt("home_member_id");
        api(token, "POST", "/api/home-member-status", "{\"home_member_id\":" + member + ",\"status\":1}");
        return home;
    }

    @Test
    public void B05_listsAndSwitchesHomes() {
        // Three homes in all: the default My Home, Cottage, and the shared one. The room and
        // device below go to My Home, which stays selected.
        int cottage = api(token, "POST", "/api/home", "{\"home_name\":\"Cottage\"}").optInt("id");
        room("Attic");
        sharedHome(String.valueOf(phones++));
        device("C1-0005", "Hall socket", "C1", "1");
        logIn();
        HomeListActivity list = AppHarness.open(HomeListActivity.class, null);
        AppHarness.waitFor("the homes", () -> AppHarness.texts(list).contains("Cottage"));
        List<String> texts = AppHarness.texts(list);
        // "1 rooms, 1 devices" is My Home with Attic and Hall socket; "0 rooms, 0 devices" is
        // Cottage.
        assertTrue(texts.toString(), texts.contains(phone + ", 3 homes") && texts.contains("1 rooms, 1 devices")
                && texts.contains("0 rooms, 0 devices") && texts.contains("Shared home") && texts.contains("Home Management"));
        assertEquals(View.VISIBLE, AppHarness.item(list.findViewById(R.id.recycle_view), "My Home").findViewById(R.id.room_selected).getVisibility());
        assertEquals(View.GONE, AppHarness.item(list.findViewById(R.id.recycle_view), "Cottage").findViewById(R.id.room_selected).getVisibility());

        AppHarness.tap(AppHarness.item(list.findViewById(R.id.recycle_view), "Cottage").findViewById(R.id.item_home_lay));
        AppHarness.waitFor("the list closed", list::isFinishing);
        assertEquals(String.valueOf(cottage), com.welnetra.common.control.AccountManager.getInstance().getDefaultHomeId());
        // A fresh login with no token reads the home id stored on the server, so the switch must
        // have been saved there and not only locally.
        assertEquals(cottage, api("", "POST", "/api/login", "{\"username\":\"" + phone + "\",\"password\":\"secret1\"}").optInt("home_id"));
    }

    private static String homeNames(String token) {
        StringBuilder names = new StringBuilder();
        org.json.JSONArray homes = api(token, "GET", "/api/home/list", null).optJSONArray("data");
        for (int i = 0; i < homes.length(); i++) {
            names.append(i == 0 ? "" : ",").append(homes.optJSONObject(i).optString("home_name"));
        }
        return names.toString();
    }

    @Test
    public void B06_addsReordersRenamesAndDeletesHomes() throws Exception {
        device("C1-0006", "Desk lamp", "C1", "1");
        api(token, "POST", "/api/home", "{\"home_name\":\"Cottage\"}");
        logIn();
        HomeListActivity list = AppHarness.open(HomeListActivity.class, null);
        AppHarness.waitFor("the homes", () -> AppHarness.item(list.findViewById(R.id.recycle_view), "Home Management") != null);
        AppHarness.tap(AppHarness.item(list.findViewById(R.id.recycle_view), "Home Management").findViewById(R.id.ll_manager));
        RoomManagerActivity manager = AppHarness.waitForScreen(RoomManagerActivity.class);
        View homes = manager.findViewById(R.id.recycle_view);
        AppHarness.waitFor("the homes", () -> AppHarness.item(homes, "Cottage") != null);

        AppHarness.click(manager, R.id.NavBar_RightFirst);
        AddHomeActivity add = AppHarness.waitForScreen(AddHomeActivity.class);
        AppHarness.click(add, R.id.NavBar_RightText);
        assertEquals("Please enter a home name", AppHarness.toast());
        AppHarness.type(add, R.id.et_home_name, "Studio");
        AppHarness.click(add, R.id.NavBar_RightText);
        AppHarness.waitForScreen(RoomManagerActivity.class);
        AppHarness.waitFor("the new home", () -> AppHarness.item(homes, "Studio") != null);
        // Homes are listed in creation order until reordered.
        assertEquals("My Home,Cottage,Studio", homeNames(token));

        // the user drags Studio above Cottage
        androidx.recyclerview.widget.RecyclerView rv = ((com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh) homes).getRecyclerView();
        // The drag helper is read from a private field by name, so renaming that field breaks this
        // test. A real touch drag is not driven here.
        java.lang.reflect.Field field = RoomManagerActivity.class.getDeclaredField("dragHelper");
        field.setAccessible(true);
        com.welnetra.common.widget.DragCallback drag = (com.welnetra.common.widget.DragCallback) field.get(manager);
        // Adapter positions are 0 My Home, 1 Cottage, 2 Studio. Moving 2 onto 1 and then ending
        // the drag with clearView is what sends the new order.
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(2), rv.findViewHolderForAdapterPosition(1));
        drag.clearView(rv, rv.findViewHolderForAdapterPosition(1));
        AppHarness.waitFor("the order saved", () -> "My Home,Studio,Cottage".equals(homeNames(token)));

        AppHarness.tap(AppHarness.item(homes, "My Home"));
        HomeEditActivity edit = AppHarness.waitForScreen(HomeEditActivity.class);
        // My Home still holds Desk lamp, so deleting it must be refused.
        AppHarness.click(edit, R.id.NavBar_RightText);
        assertEquals("Remove all devices before deleting the home", AppHarness.toast());
        edit.finish();
        AppHarness.waitForScreen(RoomManagerActivity.class);

        AppHarness.tap(AppHarness.item(homes, "Cottage"));
        HomeEditActivity cottage = AppHarness.waitForScreen(HomeEditActivity.class);
        // The home's member list shows the owner's own phone once it has loaded.
        AppHarness.waitFor("the members", () -> AppHarness.item(cottage.findViewById(R.id.recycle_view), phone) != null);
        AppHarness.click(cottage, R.id.ev_home_name);
        android.app.Dialog name = AppHarness.dialog();
        ((android.widget.TextView) name.findViewById(R.id.et_input)).setText("Beach house");
        AppHarness.tap(name.findViewById(R.id.MessageDialog_RightBtn));
        // The stored setting changing is taken as the sign the rename came back before the server
        // list is checked.
        AppHarness.waitFor("the new name saved", () -> "Beach house".equals(com.welnetra.common.control.AccountManager.getInstance().getSetting("default_home_name")));
        assertTrue(homeNames(token).contains("Beach house"));
        // Cottage has no devices, so deleting it goes on to a confirmation dialog.
        AppHarness.click(cottage, R.id.NavBar_RightText);
        ((android.app.AlertDialog) AppHarness.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitForScreen(RoomManagerActivity.class);
        AppHarness.waitFor("the home gone", () -> AppHarness.item(homes, "Beach house") == null && AppHarness.item(homes, "Studio") != null);
        assertEquals("My Home,Studio", homeNames(token));
    }

    @Test
    public void B07_invitesAndRemovesAHomeMember() {
        String memberPhone = String.valueOf(phones++);
        String member = AppHarness.token(memberPhone, "secret2");
        logIn();
        RoomManagerActivity manager = AppHarness.open(RoomManagerActivity.class, new android.content.Intent().putExtra("opera_type", 1));
        AppHarness.waitFor("the homes", () -> AppHarness.item(manager.findViewById(R.id.recycle_view), "My Home") != null);
        AppHarness.tap(AppHarness.item(manager.findViewById(R.id.recycle_view), "My Home"));
        HomeEditActivity edit = AppHarness.waitForScreen(HomeEditActivity.class);
        AppHarness.click(edit, R.id.tv_add_member);
        FamilyListActivity family = AppHarness.waitForScreen(FamilyListActivity.class);
        AppHarness.click(family, R.id.ev_qrcode);
        // the camera reads a code that is not a user's, then the member's code
        AppHarness.waitForScreen(ShareScanCodeActivity.class).handleResult(new com.google.zxing.Result("hello", null, null, null));
        assertEquals("Invalid QR code", AppHarness.toast());
        AppHarness.waitForScreen(FamilyListActivity.class);
        AppHarness.click(family, R.id.ev_qrcode);
        // A user's code is "user_" followed by the phone; the "hello" code above matched no user.
        AppHarness.waitForScreen(ShareScanCodeActivity.class).handleResult(new com.google.zxing.Result("user_" + memberPhone, null, null, null));
        ((android.app.AlertDialog) AppHarness.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitForScreen(FamilyListActivity.class);
        // Exactly one invitation: the invalid code must not have created a record.
        List<java.util.Map<String, Object>> invited = CloudServer.records(phone, "home-member");
        assertEquals(1, invited.size());
        // The member accepts with their own token, outside the app.
        api(member, "POST", "/api/home-member-status", "{\"home_member_id\":" + invited.get(0).get("home_member_id") + ",\"status\":1}");

        family.finish();
        AppHarness.waitForScreen(HomeEditActivity.class);
        View members = edit.findViewById(R.id.recycle_view);
        AppHarness.waitFor("the member", () -> AppHarness.item(members, memberPhone) != null);
        assertTrue(AppHarness.texts(members).containsAll(java.util.Arrays.asList(phone, "Owner", "Member")));
        AppHarness.tap(AppHarness.item(members, memberPhone).findViewById(R.id.member_item));
        HomeMemberInfoActivity info = AppHarness.waitForScreen(HomeMemberInfoActivity.class);
        AppHarness.click(info, R.id.member_delete);
        AppHarness.waitForScreen(HomeEditActivity.class);
        AppHarness.waitFor("the member gone", () -> AppHarness.item(members, memberPhone) == null);
        // Once removed, the member lists only their own home.
        assertEquals(1, api(member, "GET", "/api/home/list", null).optJSONArray("data").length());
    }

    @Test
    public void B09_browsesRoomsAndOpensOne() {
        device("C1-0009", "Bed lamp", "C1", "1");
        device("Q2-0009", "Crib cam", "Q2", "1");
        device("C1-0010", "Porch light", "C1", "1");
        room("Bedroom", "C1-0009", "Q2-0009");
        room("Garage");
        HomeActivity home = logIn();
        // RoomFragment has no host in the app: it is shown over Home as a sub-tab would be
        com.welnetra.common.fragment.RoomFragment rooms = new com.welnetra.common.fragment.RoomFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rooms).commitNow();
        AppHarness.waitFor("the rooms", () -> AppHarness.item(rooms.getView(), "Garage") != null);
        // Room tiles show the device count of each room, including 0 for an empty one.
        assertTrue(AppHarness.texts(AppHarness.item(rooms.getView(), "Bedroom")).contains("2 devices"));
        assertTrue(AppHarness.texts(AppHarness.item(rooms.getView(), "Garage")).contains("0 devices"));

        AppHarness.tap(AppHarness.item(rooms.getView(), "Bedroom"));
        RoomActivity room = AppHarness.waitForScreen(RoomActivity.class);
        AppHarness.waitFor("the room's devices", () -> AppHarness.texts(room).contains("Crib cam"));
        assertTrue(AppHarness.texts(room).contains("Bed lamp"));
        assertFalse(AppHarness.texts(room).contains("Porch light"));
        AppHarness.tap(AppHarness.item(room.findViewById(R.id.recycle_view), "Crib cam").findViewById(R.id.rl_item_layout));
        DeviceInfoActivity info = AppHarness.waitForScreen(DeviceInfoActivity.class);
        assertEquals("Q2-0009", ((com.welnetra.common.bean.CameraInfo) info.getIntent().getSerializableExtra("intent_bean")).getCameraId());
    }

    @Test
    public void B10_addsEditsAndDeletesARoom() {
        device("C1-0011", "Reading lamp", "C1", "1");
        device("Q2-0011", "Nursery cam", "Q2", "1");
        logIn();
        RoomManagerActivity manager = AppHarness.open(RoomManagerActivity.class, null);
        View rooms = manager.findViewById(R.id.recycle_view);
        AppHarness.tap(manager, R.id.NavBar_RightFirst);
        RoomEditActivity add = AppHarness.waitForScreen(RoomEditActivity.class);
        ((com.welnetra.common.widget.EntryView) add.findViewById(R.id.ev_room_name)).setEditText("Study");
        AppHarness.click(add, R.id.NavBar_RightText);
        // A name alone is not enough; an icon must be chosen too.
        assertEquals("Please select a room icon", AppHarness.toast());
        AppHarness.click(add, R.id.rl_icon);
        RoomIconActivity icons = AppHarness.waitForScreen(RoomIconActivity.class);
        // Four icons are shown. Tapping index 2, counted from 0, saves the picture file 3.png, as
        // checked below.
        AppHarness.waitFor("the icons", () -> ((androidx.recyclerview.widget.RecyclerView) icons.findViewById(R.id.recycle_view)).getChildCount() == 4);
        AppHarness.tap(((androidx.recyclerview.widget.RecyclerView) icons.findViewById(R.id.recycle_view)).getChildAt(2));
        AppHarness.waitForScreen(RoomEditActivity.class);
        AppHarness.click(add, R.id.NavBar_RightText);
        AppHarness.waitForScreen(RoomManagerActivity.class);
        AppHarness.waitFor("the new room", () -> AppHarness.item(rooms, "Study") != null);
        List<java.util.Map<String, Object>> saved = CloudServer.records(phone, "group-name");
        assertEquals(1, saved.size());
        assertTrue(String.valueOf(saved.get(0).get("pic")).endsWith("/files/room/3.png"));

        AppHarness.tap(AppHarness.item(rooms, "Study"));
        RoomEditActivity edit = AppHarness.waitForScreen(RoomEditActivity.class);
        View devices = edit.findViewById(R.id.recycle_view);
        AppHarness.waitFor("the devices", () -> AppHarness.item(devices, "Nursery cam") != null);
        // Both devices are tapped to select them into the room, giving "2 devices" after the save.
        AppHarness.tap(AppHarness.item(devices, "Nursery cam"));
        AppHarness.tap(AppHarness.item(devices, "Reading lamp"));
        ((com.welnetra.common.widget.EntryView) edit.findViewById(R.id.ev_room_name)).setEditText("Kids den");
        AppHarness.click(edit, R.id.NavBar_RightText);
        AppHarness.waitForScreen(RoomManagerActivity.class);
        AppHarness.waitFor("the renamed room", () -> AppHarness.item(rooms, "Kids den") != null);
        assertTrue(AppHarness.texts(AppHarness.item(rooms, "Kids den")).contains("2 devices"));

        AppHarness.tap(AppHarness.item(rooms, "Kids den"));
        // Deleting the room asks for confirmation and sends its devices back to group 0.
        AppHarness.click(AppHarness.waitForScreen(RoomEditActivity.class), R.id.tv_delete_devices);
        ((android.app.AlertDialog) AppHarness.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitForScreen(RoomManagerActivity.class);
        AppHarness.waitFor("the room gone", () -> AppHarness.item(rooms, "Kids den") == null);
        assertTrue(CloudServer.records(phone, "group-name").isEmpty());
        assertTrue(api(token, "GET", "/api/home-devices", null).toString().contains("\"group_id\":0"));
    }

    @Test
    public void B11_movesADeviceToAnotherRoom() {
        device("C1-0012", "Sofa lamp", "C1", "1");
        int lounge = room("Lounge", "C1-0012");
        int porch = room("Porch");
        logIn();
        // the device's settings open the room list with the device they show
        com.welnetra.common.bean.CameraInfo lamp = new com.welnetra.common.bean.CameraInfo();
        lamp.setCameraId("C1-0012");
        // The group id is passed as a string. It marks Lounge as the current room.
        lamp.setGroupId(String.valueOf(lounge));
        SelectRoomActivity select = AppHarness.open(SelectRoomActivity.class, new android.content.Intent().putExtra("intent_bean", lamp));
        View rooms = select.findViewById(R.id.recycler_view);
        AppHarness.waitFor("the rooms", () -> AppHarness.item(rooms, "Porch") != null);
        assertEquals(View.VISIBLE, AppHarness.item(rooms, "Lounge").findViewById(R.id.iv_isCheck).getVisibility());
        assertEquals(View.GONE, AppHarness.item(rooms, "Porch").findViewById(R.id.iv_isCheck).getVisibility());
        // Only one room can be checked: choosing Porch clears Lounge.
        AppHarness.tap(AppHarness.item(rooms, "Porch"));
        assertEquals(View.GONE, AppHarness.item(rooms, "Lounge").findViewById(R.id.iv_isCheck).getVisibility());
        AppHarness.click(select, R.id.NavBar_RightText);
        AppHarness.waitFor("the room saved", select::isFinishing);
        assertEquals("Done", AppHarness.toast());
        // The chosen room goes back to the caller as a string extra.
        assertEquals(String.valueOf(porch), shadowOf(select).getResultIntent().getStringExtra("selected_room_id"));
        assertTrue(api(token, "GET", "/api/home-devices", null).toString().contains("\"group_id\":" + porch));
    }

    @Test
    public void B12_setsTheCityOfAHomeAndOfALock() {
        device("L5-0012", "Back door", "L5", "1");
        logIn();
        RoomManagerActivity manager = AppHarness.open(RoomManagerActivity.class, new android.content.Intent().putExtra("opera_type", 1));
        AppHarness.waitFor("the homes", () -> AppHarness.item(manager.findViewById(R.id.recycle_view), "My Home") != null);
        AppHarness.tap(AppHarness.item(manager.findViewById(R.id.recycle_view), "My Home"));
        HomeEditActivity edit = AppHarness.waitForScreen(HomeEditActivity.class);
        AppHarness.tap(edit, R.id.ev_home_location);
        SelectCityActivity cities = AppHarness.waitForScreen(SelectCityActivity.class);
        // Picking a city for a home saves its name and area code on the home's record.
        AppHarness.tapTile(cities, "杭州");
        AppHarness.waitForScreen(HomeEditActivity.class);
        AppHarness.waitFor("the home's city saved", () -> api(token, "GET", "/api/home/list", null).toString().contains("\"countyname\":\"杭州\""));
        assertTrue(api(token, "GET", "/api/home/list", null).toString().contains("\"areaid\":101210101"));

        // the lock's settings open the city list with the lock; the user searches it
        com.welnetra.common.bean.CameraInfo lock = new com.welnetra.common.bean.CameraInfo();
        lock.setCameraId("L5-0012");
        lock.setTypeId("L5");
        // Opened with a device, the city list saves to that device's state instead of a home.
        SelectCityActivity select = AppHarness.open(SelectCityActivity.class, new android.content.Intent().putExtra("intent_bean", lock));
        AppHarness.tap(select, R.id.nav_search);
        SearchCityActivity search = AppHarness.waitForScreen(SearchCityActivity.class);
        ((androidx.appcompat.widget.SearchView) search.findViewById(R.id.search_view)).setQuery("州", true);
        View found = search.findViewById(R.id.recycler_view);
        AppHarness.waitFor("the matches", () -> AppHarness.item(found, "广州") != null);
        assertTrue(AppHarness.item(found, "杭州") != null && AppHarness.item(found, "成都") == null);
        AppHarness.tap(AppHarness.item(found, "广州"));
        // Choosing a search result closes the search screen and the city list behind it.
        AppHarness.waitFor("both lists closed", () -> search.isFinishing() && select.isFinishing());
        assertEquals("101280101", String.valueOf(CloudServer.deviceState("L5-0012").get("city_code")));
    }

    @Test
    public void F01_sharesADeviceByUserIdAndByQrCode() {
        String byId = String.valueOf(phones++);
        String byCode = String.valueOf(phones++);
        AppHarness.token(byId, "secret2");
        AppHarness.token(byCode, "secret2");
        device("Q2-0013", "Garden cam", "Q2", "1");
        logIn();
        // the device's settings open the share list with the device they show
        com.welnetra.common.bean.CameraInfo cam = new com.welnetra.common.bean.CameraInfo();
        cam.setCameraId("Q2-0013");
        cam.setTypeId("Q2");
        // The device goes in under "intent_string" even though it is a CameraInfo, not a string.
        FamilyListActivity family = AppHarness.open(FamilyListActivity.class, new android.content.Intent().putExtra("intent_string", cam));
        AppHarness.tap(family, R.id.ev_user_id);
        AddFamilyActivity add = AppHarness.waitForScreen(AddFamilyActivity.class);
        AppHarness.click(add, R.id.NavBar_RightText);
        assertEquals("Enter the member's user ID", AppHarness.toast());
        // 19999999990 lies above the highest number the counter can give (13999999990), so no
        // account has it.
        AppHarness.type(add, R.id.et_input, "19999999990");
        AppHarness.click(add, R.id.NavBar_RightText);
        AppHarness.waitFor("the refusal", () -> "no such user".equals(AppHarness.toast()));
        AppHarness.type(add, R.id.et_input, byId);
        AppHarness.click(add, R.id.NavBar_RightText);
        AppHarness.waitForScreen(FamilyListActivity.class);
        View members = family.findViewById(R.id.recycle_view);
        AppHarness.waitFor("the member", () -> AppHarness.item(members, byId) != null);

        AppHarness.tap(family, R.id.ev_qrcode);
        AppHarness.waitForScreen(ShareScanCodeActivity.class).handleResult(new com.google.zxing.Result("user_" + byCode, null, null, null));
        ((android.app.AlertDialog) AppHarness.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitForScreen(FamilyListActivity.class);
        AppHarness.waitFor("the second member", () -> AppHarness.item(members, byCode) != null);
        assertTrue(AppHarness.item(members, byId) != null);
        // Sharing by id and sharing by code each leave one share record.
        assertEquals(2, CloudServer.records(phone, "device-share").size());
    }

    @Test
    public void F02_letsAMemberManageASharedDevice() {
        String memberPhone = String.valueOf(phones++);
        AppHarness.token(memberPhone, "secret2");
        device("Q2-0014", "Shed cam", "Q2", "1");
        // Permission 0 is shown as "View only".
        api(token, "POST", "/api/device-share", "{\"device_id\":\"Q2-0014\",\"share_username\":\"" + memberPhone + "\",\"permission\":0}");
        logIn();
        com.welnetra.common.bean.CameraInfo cam = new com.welnetra.common.bean.CameraInfo();
        cam.setCameraId("Q2-0014");
        cam.setTypeId("Q2");
        FamilyListActivity family = AppHarness.open(FamilyListActivity.class, new android.content.Intent().putExtra("intent_string", cam));
        View members = family.findViewById(R.id.recycle_view);
        AppHarness.waitFor("the member", () -> AppHarness.item(members, memberPhone) != null);
        assertTrue(AppHarness.texts(AppHarness.item(members, memberPhone)).contains("View only"));
        AppHarness.tapTile(family, memberPhone);
        UsePermissionActivity permission = AppHarness.waitForScreen(UsePermissionActivity.class);
        AppHarness.tap(permission, R.id.manage_devices);
        AppHarness.waitForScreen(FamilyListActivity.class);
        AppHarness.waitFor("the new permission", () -> AppHarness.item(members, memberPhone) != null
                && AppHarness.texts(AppHarness.item(members, memberPhone)).contains("Manage devices"));
        // Choosing manage devices stores permission 1 on the share.
        assertEquals("1", String.valueOf(CloudServer.records(phone, "device-share").get(0).get("permission")));
    }

    @Test
    public void F03_seesSharedOutAndSharedInDevices() {
        String friendPhone = String.valueOf(phones++);
        String friend = AppHarness.token(friendPhone, "secret2");
        String otherPhone = String.valueOf(phones++);
        AppHarness.token(otherPhone, "secret2");
        device("Q2-0015", "Yard cam", "Q2", "1");
        device("C1-0015", "Tv socket", "C1", "1");
        // Yard cam is shared with two people, while Tv socket is shared with no one.
        for (String to : new String[]{friendPhone, otherPhone}) {
            api(token, "POST", "/api/device-share", "{\"device_id\":\"Q2-0015\",\"share_username\":\"" + to + "\",\"permission\":0}");
        }
        api(friend, "POST", "/api/device", "{\"device_id\":\"Q2-0016\",\"device_name\":\"Friend cam\",\"device_type\":\"Q2\"}");
        api(friend, "POST", "/api/device-share", "{\"device_id\":\"Q2-0016\",\"share_username\":\"" + phone + "\",\"permission\":0}");
        logIn();
        ShareActivity share = AppHarness.open(ShareActivity.class, null);
        AppHarness.waitFor("my devices", () -> AppHarness.item(share.getWindow().getDecorView(), "Tv socket") != null);
        assertTrue(AppHarness.texts(AppHarness.item(share.getWindow().getDecorView(), "Yard cam")).contains("Shared with 2 people"));
        assertTrue(AppHarness.texts(AppHarness.item(share.getWindow().getDecorView(), "Tv socket")).contains("Shared with 0 people"));
        assertTrue(AppHarness.texts(share).contains("My Home"));
        AppHarness.tap(AppHarness.item(share.getWindow().getDecorView(), "Yard cam").findViewById(R.id.item_view));
        FamilyListActivity family = AppHarness.waitForScreen(FamilyListActivity.class);
        AppHarness.waitFor("its members", () -> AppHarness.item(family.findViewById(R.id.recycle_view), otherPhone) != null);
        family.finish();
        AppHarness.waitForScreen(ShareActivity.class);
        // The right tab lists devices shared with this account, each labelled with the sharer's
        // phone.
        AppHarness.tap(share, R.id.fragment_rb_right);
        AppHarness.waitFor("the invitation", () -> AppHarness.item(share.getWindow().getDecorView(), "Friend cam") != null);
        assertTrue(AppHarness.texts(AppHarness.item(share.getWindow().getDecorView(), "Friend cam")).contains("Shared by " + friendPhone));
    }

    @Test
    public void F04_removesADeviceSharedWithMe() {
        String ownerPhone = String.valueOf(phones++);
        String owner = AppHarness.token(ownerPhone, "secret2");
        api(owner, "POST", "/api/device", "{\"device_id\":\"Q2-0017\",\"device_name\":\"Lent cam\",\"device_type\":\"Q2\"}");
        api(owner, "POST", "/api/device-share", "{\"device_id\":\"Q2-0017\",\"share_username\":\"" + phone + "\",\"permission\":0}");
        // This account accepts the owner's invitation before logging in, so the device is already
        // on Home at first load.
        api(token, "POST", "/api/status", "{\"id\":" + CloudServer.records(phone, "invite").get(0).get("id") + ",\"status\":1}");
        HomeActivity home = logIn();
        AppHarness.waitFor("the shared device", () -> AppHarness.texts(home).contains("Lent cam"));
        AppHarness.tapTile(home, "Lent cam");
        DeviceInfoActivity info = AppHarness.waitForScreen(DeviceInfoActivity.class);
        // Removing a shared device asks for confirmation, drops only the share, and leaves the
        // device with its owner.
        AppHarness.tap(info, R.id.NavBar_RightFirst);
        ((android.app.AlertDialog) AppHarness.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitForScreen(HomeActivity.class);
        AppHarness.waitFor("the device gone", () -> !api(token, "GET", "/api/home-devices", null).toString().contains("Q2-0017"));
        assertTrue(CloudServer.records(ownerPhone, "device-share").isEmpty());
        assertTrue(api(owner, "GET", "/api/home-devices", null).toString().contains("Q2-0017"));
    }
}
