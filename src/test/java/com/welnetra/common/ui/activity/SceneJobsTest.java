/*
 * Robolectric tests build smart tasks and check the "mission" record each one saves to
 * CloudServer. A test logs in, seeds devices plus the catalogues of commands, conditions or
 * recommendations their types offer, and sets the home type on the shared SmartTaskCache. It then
 * opens an editor screen directly and walks add task, device and command through addTask before
 * saving. Toasts check the order of save-time validation. The stored name, type, repeat, cycle,
 * conditions and directions check what the screens sent. tearDown resets SmartTaskCache and
 * disconnects MqttBroker so the next test starts without this one's tasks or session.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.map;
import static com.welnetra.common.AppHarness.tap;
import static com.welnetra.common.AppHarness.toast;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.widget.wheelview.LoopView;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Scenes and automation (J01-J05, J07, J08): one-key scenes, linkages, timed tasks, keys bound to tasks. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        // Most tests call setHome on this shared instance, so it is reset after each test.
        SmartTaskCache.getInstance().reset();
        MqttBroker.disconnectApp();
    }

    /** A user's devices and the commands their types offer (the cloud's catalogue of task commands). */
    private static void devices(String phone) {
        // Device ids end with the phone's last four digits (phone.substring(7) on an 11-digit
        // number). For 13900001902 the curtain becomes CH1CU00000001902, which J02 asserts.
        CloudServer.addDevice(phone, map("device_id", "CH1CU0000000" + phone.substring(7), "device_name", "Curtain", "device_type", "CH1"));
        CloudServer.addDevice(phone, map("device_id", "GSOSK0000000" + phone.substring(7), "device_name", "Socket", "device_type", "G-SO"));
        // These catalogue commands have max "0". The ranged command in the decimal test (max
        // "100.0") opens a value dialog before returning to the scene.
        CloudServer.addRecord(phone, "task", map("device_type", "CH1", "direction_id", 11, "brief", "Open curtain", "command", "curtain_open", "max", "0"));
        CloudServer.addRecord(phone, "task", map("device_type", "CH1", "direction_id", 12, "brief", "Close curtain", "command", "curtain_close", "max", "0"));
        CloudServer.addRecord(phone, "task", map("device_type", "G-SO", "direction_id", 21, "brief", "Socket on", "command", "socket_on", "max", "0"));
    }

    /** From a task list screen: add task → a device → one of its commands; returns the screen the choice goes back to. */
    private static <T extends Activity> T addTask(Activity list, String device, String command, Class<T> back) {
        // tv_add_task is the add button on the one-key, linkage and scene-switch screens.
        return addTask(list, R.id.tv_add_task, device, command, back);
    }

    /** As above, the add screen opened by {@code add} (null: it is open already). */
    private static <T extends Activity> T addTask(Activity list, Integer add, String device, String command, Class<T> back) {
        // null is used where an earlier tap has already opened AddTaskActivity, as saving
        // AddTimeActivity does in the timed-task tests.
        if (add != null) {
            tap(list, add);
        }
        // Devices and commands are picked by their shown text, so the names must match what
        // devices and the catalogue seeded.
        AppHarness.tapTile(waitForScreen(AddTaskActivity.class), device);
        AddSubtaskActivity commands = waitForScreen(AddSubtaskActivity.class);
        // 850 ms clears the 800 ms guard with 50 ms to spare. Without it the command tap could be
        // dropped.
        AppHarness.run(850); // the commands' own guard against double taps (800 ms of the wall clock)
        AppHarness.tapTile(commands, command);
        // The returned screen may be a new instance, as in J02 where the result is reassigned, or
        // the same one, as J07 asserts with assertSame.
        return waitForScreen(back);
    }

    @Test
    public void J02_createsOneKeySceneFromDeviceCommands() {
        String phone = "13900001902";
        AppHarness.logIn(phone, "secret");
        devices(phone);
        SmartTaskCache.getInstance().setHome(TaskType.TASK_ONEKEY);
        OneClickExecutionActivity scene = AppHarness.open(OneClickExecutionActivity.class, null);
        // Saving with no name fails first on the name, then (after a name is typed) on the empty
        // task list. This confirms name is validated before tasks.
        tap(scene, R.id.NavBar_RightText);
        assertEquals("请先添加智能名称！", toast());
        AppHarness.type(scene, R.id.et_name, "Good night");
        tap(scene, R.id.NavBar_RightText);
        assertEquals("请先添加智能任务！", toast());

        // The result is reassigned because later steps act on whichever screen addTask returned.
        scene = addTask(scene, "Curtain", "Close curtain", OneClickExecutionActivity.class);
        scene = addTask(scene, "Socket", "Socket on", OneClickExecutionActivity.class);
        assertTrue(AppHarness.laidOutTexts(scene).containsAll(List.of("Close curtain", "Socket on")));
        // The name is typed on the screen addTask returned before saving.
        AppHarness.type(scene, R.id.et_name, "Good night");
        tap(scene, R.id.NavBar_RightText);
        OneClickExecutionActivity saved = scene;
        waitFor("the scene saved", saved::isFinishing);
        List<Map<String, Object>> missions = CloudServer.records(phone, "mission");
        assertEquals(1, missions.size());
        assertEquals("Good night", missions.get(0).get("name"));
        // One-key scenes are stored with type 0, while timed tasks use 1 and linkages the string
        // "2".
        assertEquals(0, ((Number) missions.get(0).get("type")).intValue());
        String directions = String.valueOf(missions.get(0).get("directions"));
        // Both chosen commands must be there, tied to the curtain id derived from this phone.
        assertTrue(directions, directions.contains("curtain_close") && directions.contains("socket_on")
                && directions.contains("CH1CU00000001902"));
    }
    @Test
    public void J02_picksTheValueOfACommandWhoseMaximumIsADecimal() {
        String phone = "13900001912";
        AppHarness.logIn(phone, "secret");
        devices(phone);
        // This command has a range of 0 to "100.0" in steps of 10, with a % unit. A decimal
        // maximum must still open a working value dialog.
        CloudServer.addRecord(phone, "task", map("device_type", "CH1", "direction_id", 13, "brief", "Open to", "command", "curtain_percent",
                "min", "0", "max", "100.0", "sep", "10", "unit", "%"));
        SmartTaskCache.getInstance().setHome(TaskType.TASK_ONEKEY);
        OneClickExecutionActivity scene = AppHarness.open(OneClickExecutionActivity.class, null);
        tap(scene, R.id.tv_add_task);
        AppHarness.tapTile(waitForScreen(AddTaskActivity.class), "Curtain");
        AddSubtaskActivity commands = waitForScreen(AddSubtaskActivity.class);
        AppHarness.run(850); // the commands' own guard against double taps
        AppHarness.tapTile(commands, "Open to");
        // Tapping this command opens a dialog titled with its brief instead of going straight back
        // to the scene.
        assertTrue(AppHarness.texts(AppHarness.dialog()).contains("Open to"));
        // Done accepts the dialog's current value, and the command is then listed on the scene.
        tap(AppHarness.dialog().findViewById(R.id.btn_done));
        scene = waitForScreen(OneClickExecutionActivity.class);
        assertTrue(AppHarness.laidOutTexts(scene).toString(), String.valueOf(AppHarness.laidOutTexts(scene)).contains("Open to"));
    }
    @Test
    public void J04_createsAutomationFromConditionAndTask() {
        String phone = "13900001904";
        AppHarness.logIn(phone, "secret");
        devices(phone);
        CloudServer.addDevice(phone, map("device_id", "GMCDS00000001904", "device_name", "Door sensor", "device_type", "G-MC"));
        // Conditions are keyed by cnd_id, and only Door opens is chosen below.
        CloudServer.addRecord(phone, "condition", map("device_type", "G-MC", "cnd_id", 31, "brief", "Door opens", "condition", "door_open", "max", "0"));
        CloudServer.addRecord(phone, "condition", map("device_type", "G-MC", "cnd_id", 32, "brief", "Door closes", "condition", "door_close", "max", "0"));
        SmartTaskCache.getInstance().setHome(TaskType.TASK_LINK);
        IntelligentLinkageActivity rule = AppHarness.open(IntelligentLinkageActivity.class, null);
        AppHarness.type(rule, R.id.et_name, "Door light");
        tap(rule, R.id.NavBar_RightText);
        // A linkage with a name but no condition is rejected with its own toast, before the task
        // check.
        assertEquals("请先添加智能条件！", toast());

        tap(rule, R.id.tv_condition);
        AppHarness.tapTile(waitForScreen(AddConditionActivity.class), "Door sensor");
        AppHarness.tapTile(waitForScreen(AddSubconditionActivity.class), "Door opens");
        rule = waitForScreen(IntelligentLinkageActivity.class); // a new one (the app starts it anew)
        // The name is typed again because the screen is a new instance.
        AppHarness.type(rule, R.id.et_name, "Door light");
        tap(rule, R.id.NavBar_RightText);
        assertEquals("请先添加智能任务！", toast());
        rule = addTask(rule, "Socket", "Socket on", IntelligentLinkageActivity.class);
        assertTrue(AppHarness.laidOutTexts(rule).containsAll(List.of("Door opens", "Socket on")));
        // iv_select opens a dialog where the all-conditions option is chosen. The saved record's
        // fulfill and whole are checked below.
        tap(rule, R.id.iv_select);
        tap(AppHarness.dialog().findViewById(R.id.btn_all_condition));
        AppHarness.type(rule, R.id.et_name, "Door light");
        tap(rule, R.id.NavBar_RightText);
        IntelligentLinkageActivity saved = rule;
        waitFor("the automation saved", saved::isFinishing);
        Map<String, Object> mission = CloudServer.records(phone, "mission").get(0);
        assertEquals("Door light", mission.get("name"));
        // For linkages, type, fulfill and whole come back as strings, unlike the numeric type of
        // one-key scenes.
        assertEquals("2", mission.get("type"));
        assertEquals("1", mission.get("fulfill"));
        assertEquals("1", mission.get("whole"));
        assertTrue(String.valueOf(mission.get("conditions")).contains("door_open"));
        assertTrue(String.valueOf(mission.get("directions")).contains("GSOSK00000001904"));
    }
    @Test
    public void J05_createsTimedTaskOnChosenDays() {
        String phone = "13900001905";
        AppHarness.logIn(phone, "secret");
        devices(phone);
        SmartTaskCache.getInstance().setHome(TaskType.TASK_TIME);
        AddTimeActivity time = AppHarness.open(AddTimeActivity.class, null);
        // The picker's hour and minute wheels are set by position: positions 7 and 5 show as
        // 07:05, the time asserted below.
        tap(time, R.id.ev_time);
        ((LoopView) AppHarness.dialog().findViewById(R.id.loopView_hour)).setCurrentPosition(7);
        ((LoopView) AppHarness.dialog().findViewById(R.id.loopView_second)).setCurrentPosition(5);
        tap(AppHarness.dialog().findViewById(R.id.btn_done));
        tap(time, R.id.ev_repeat); // repeat: every day ...
        tap(time, R.id.cb_sunday); // ... but Sunday
        // Saving the time screen leads straight to AddTaskActivity, so addTask is given null and
        // taps no add button.
        tap(time, R.id.NavBar_RightText);

        AddTimeTaskActivity task = addTask(time, null, "Curtain", "Open curtain", AddTimeTaskActivity.class);
        assertTrue(AppHarness.laidOutTexts(task).containsAll(List.of("07:05", "Open curtain")));
        AppHarness.type(task, R.id.et_name, "Morning");
        tap(task, R.id.NavBar_RightText);
        waitFor("the timed task saved", task::isFinishing);
        Map<String, Object> mission = CloudServer.records(phone, "mission").get(0);
        assertEquals("Morning", mission.get("name"));
        assertEquals(1, ((Number) mission.get("type")).intValue());
        assertEquals("07:05", mission.get("trigger_time"));
        // repeat is 1 here and 0 in the one-time test below.
        assertEquals(1, ((Number) mission.get("repeat")).intValue());
        // With Sunday unticked, six days remain, stored as a JSON array of strings.
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", mission.get("cycle"));
        assertTrue(String.valueOf(mission.get("directions")).contains("curtain_open"));
    }
    @Test
    public void J05_createsOneTimeTimedTask() {
        // Device ids take this phone's last four digits, 1915.
        String phone = "13900031915";
        AppHarness.logIn(phone, "secret");
        devices(phone);
        SmartTaskCache.getInstance().setHome(TaskType.TASK_TIME);
        AddTimeActivity time = AppHarness.open(AddTimeActivity.class, null);
        tap(time, R.id.NavBar_RightText); // repeat off: once
        AddTimeTaskActivity task = addTask(time, null, "Curtain", "Open curtain", AddTimeTaskActivity.class);
        AppHarness.type(task, R.id.et_name, "Once");
        tap(task, R.id.NavBar_RightText);
        waitFor("the timed task saved", task::isFinishing);
        Map<String, Object> mission = CloudServer.records(phone, "mission").get(0);
        assertEquals("Once", mission.get("name"));
        // Only the name and repeat 0 are checked. The time is whatever the picker held by default.
        assertEquals(0, ((Number) mission.get("repeat")).intValue());
    }
    @Test
    public void J01_savesRecommendedGoHomeSceneWithOwnDevices() {
        String phone = "13900001901";
        AppHarness.logIn(phone, "secret");
        CloudServer.addDevice(phone, map("device_id", "CH1CU00000001901", "device_name", "Curtain", "device_type", "CH1"));
        // One recommendation fits the user's own curtain (CH1). The other needs a G-SO socket this
        // user does not have.
        CloudServer.addRecord(phone, "recommend", map("kind", "one", "part", "directions", "device_type", "CH1", "brief", "Open curtain", "command", "curtain_open"));
        CloudServer.addRecord(phone, "recommend", map("kind", "one", "part", "directions", "device_type", "G-SO", "brief", "Socket on", "command", "socket_on"));
        SmartTaskCache.getInstance().setHome(TaskType.TASK_ONEKEY); // as the recommendations' "go home" entry does
        // poision 0 picks the go-home recommendation, whose title is Arrive Home.
        Intent goHome = new Intent().putExtra("poision", 0);
        SmartRecommendOneKeyActivity recommend = AppHarness.open(SmartRecommendOneKeyActivity.class, goHome);
        waitFor("the recommended tasks", () -> AppHarness.laidOutTexts(recommend).contains("Open curtain"));
        List<String> shown = AppHarness.laidOutTexts(recommend);
        // The screen lists the title, the owned curtain, the socket command and the
        // smart_get_device text.
        assertTrue(shown.toString(), shown.containsAll(List.of("Arrive Home", "Curtain", "Socket on", recommend.getString(R.string.smart_get_device))));

        tap(recommend, R.id.tv_add_task);
        OneClickExecutionActivity scene = waitForScreen(OneClickExecutionActivity.class);
        // The recommendation's title carries over as the scene's name, so saving needs no typing.
        assertEquals("Arrive Home", ((EditText) scene.findViewById(R.id.et_name)).getText().toString());
        tap(scene, R.id.NavBar_RightText);
        waitFor("the scene saved", scene::isFinishing);
        Map<String, Object> mission = CloudServer.records(phone, "mission").get(0);
        assertEquals("Arrive Home", mission.get("name"));
        // The array holds exactly one entry: the curtain command on this user's curtain. The
        // socket recommendation, with no matching device, is not saved.
        assertEquals("[{\"device_id\":\"CH1CU00000001901\",\"command\":\"curtain_open\"}]", String.valueOf(mission.get("directions")));
    }

    @Test
    public void J03_savesRecommendedLinkageWithOwnDevices() {
        String phone = "13900001903";
        AppHarness.logIn(phone, "secret");
        CloudServer.addDevice(phone, map("device_id", "GMCDS00000001903", "device_name", "Door sensor", "device_type", "G-MC"));
        CloudServer.addDevice(phone, map("device_id", "GSOSK00000001903", "device_name", "Socket", "device_type", "G-SO"));
        // One condition and two commands are recommended. The user owns the door sensor and socket
        // but no CH1 curtain.
        CloudServer.addRecord(phone, "recommend", map("kind", "link", "part", "conditions", "device_type", "G-MC", "brief", "Door opens", "condition", "door_open"));
        CloudServer.addRecord(phone, "recommend", map("kind", "link", "part", "directions", "device_type", "G-SO", "brief", "Socket on", "command", "socket_on"));
        CloudServer.addRecord(phone, "recommend", map("kind", "link", "part", "directions", "device_type", "CH1", "brief", "Open curtain", "command", "curtain_open"));
        SmartTaskCache.getInstance().setHome(TaskType.TASK_LINK);
        SmartRecommendLinkActivity recommend = AppHarness.open(SmartRecommendLinkActivity.class, null);
        waitFor("the recommended linkage", () -> AppHarness.laidOutTexts(recommend).containsAll(List.of("Door opens", "Socket on", "Open curtain")));

        tap(recommend, R.id.tv_add_task);
        IntelligentLinkageActivity rule = waitForScreen(IntelligentLinkageActivity.class);
        AppHarness.type(rule, R.id.et_name, "Door socket");
        tap(rule, R.id.NavBar_RightText);
        waitFor("the linkage saved", rule::isFinishing);
        Map<String, Object> mission = CloudServer.records(phone, "mission").get(0);
        assertEquals("2", mission.get("type"));
        // The recommended condition is bound to the user's own door sensor id.
        assertEquals("[{\"device_id\":\"GMCDS00000001903\",\"condition\":\"door_open\"}]", String.valueOf(mission.get("conditions")));
        // Only the socket command is saved, because the user has no curtain to carry Open curtain.
        assertEquals("[{\"device_id\":\"GSOSK00000001903\",\"command\":\"socket_on\"}]", String.valueOf(mission.get("directions")));
    }
    @Test
    public void J07_bindsSceneSwitchKeyToTasks() {
        String phone = "13900001907";
        AppHarness.logIn(phone, "secret");
        devices(phone);
        // gateway_id is what the saved key rule reports as its gateway.
        CloudServer.addDevice(phone, map("device_id", "GK3SW00000001907", "device_name", "Hall switch", "device_type", "G-K3", "gateway_id", "GW-1907"));
        // Each device-type record is one key of the switch, shown by its brief and tied to a
        // condition such as key_2.
        CloudServer.addRecord(phone, "device-type", map("device_id", "GK3SW00000001907", "sub_id", 1, "device_type", "G-K3", "brief", "Key 1", "condition", "key_1"));
        CloudServer.addRecord(phone, "device-type", map("device_id", "GK3SW00000001907", "sub_id", 2, "device_type", "G-K3", "brief", "Key 2", "condition", "key_2"));
        CameraInfo sceneSwitch = new CameraInfo(); // as the switch's settings hand it on
        // The camera id holds the gateway and the child fields hold the switch, which the saved
        // rule reports as gateway_id and device_id.
        sceneSwitch.setCameraId("GW-1907");
        sceneSwitch.setChildDeviceId("GK3SW00000001907");
        sceneSwitch.setChildDeviceType(DeviceType.GK3);
        SceneSwitchEditActivity keys = AppHarness.open(SceneSwitchEditActivity.class, new Intent().putExtra("intent_bean", sceneSwitch));
        waitFor("the switch's keys", () -> AppHarness.laidOutTexts(keys).containsAll(List.of("Key 1", "Key 2")));

        AppHarness.tapTile(keys, "Key 2");
        SceneSwitchTaskActivity tasks = waitForScreen(SceneSwitchTaskActivity.class);
        tap(tasks, R.id.NavBar_RightText);
        assertEquals("请先添加智能任务！", toast());
        // Unlike the one-key editor, the key's task screen stays the same instance across both
        // additions.
        assertSame(tasks, addTask(tasks, "Curtain", "Open curtain", SceneSwitchTaskActivity.class));
        assertSame(tasks, addTask(tasks, "Socket", "Socket on", SceneSwitchTaskActivity.class));
        assertTrue(AppHarness.laidOutTexts(tasks).containsAll(List.of("Open curtain", "Socket on")));
        tap(tasks, R.id.NavBar_RightText);
        waitFor("the key's tasks saved", tasks::isFinishing);
        Map<String, Object> rule = CloudServer.records(phone, "mission").get(0);
        assertEquals("GK3SW00000001907", rule.get("device_id"));
        assertEquals("GW-1907", rule.get("gateway_id"));
        // Key 2 (sub_id 2) is saved with value 1, and Key 1 in the next test uses value 0.
        assertEquals(1, ((Number) rule.get("value")).intValue());
        // The key's condition is the one from its device-type record, bound to the switch.
        assertEquals("[{\"device_id\":\"GK3SW00000001907\",\"condition\":\"key_2\"}]", String.valueOf(rule.get("conditions")));
        String directions = String.valueOf(rule.get("directions"));
        assertTrue(directions, directions.contains("curtain_open") && directions.contains("socket_on"));
    }
    @Test
    public void J07_unbindsSceneSwitchKeyWhoseTasksAreAllRemoved() {
        String phone = "13900001917";
        AppHarness.logIn(phone, "secret");
        String key = "GK3SW00000001917";
        CloudServer.addDevice(phone, map("device_id", key, "device_name", "Hall switch", "device_type", "G-K3", "gateway_id", "GW-1917"));
        CloudServer.addRecord(phone, "device-type", map("device_id", key, "sub_id", 1, "device_type", "G-K3", "brief", "Key 1", "condition", "key_1"));
        // The id of this mission is linked from the quick record below, which lists one curtain
        // task for key value 0.
        Object link = CloudServer.addRecord(phone, "mission", map("device_id", key, "value", 0)).get("id");
        CloudServer.addRecord(phone, "quick", map("device_id", key, "value", 0, "link", List.of(map("id", link,
                "directions", List.of(map("device_id", "CH1CU00000001917", "device_name", "Curtain", "brief", "Open curtain"))))));
        CameraInfo sceneSwitch = new CameraInfo();
        sceneSwitch.setCameraId("GW-1917");
        sceneSwitch.setChildDeviceId(key);
        sceneSwitch.setChildDeviceType(DeviceType.GK3);
        SceneSwitchEditActivity keys = AppHarness.open(SceneSwitchEditActivity.class, new Intent().putExtra("intent_bean", sceneSwitch));
        AppHarness.tapTile(keys, "Key 1");
        SceneSwitchTaskActivity tasks = waitForScreen(SceneSwitchTaskActivity.class);
        waitFor("the key's task", () -> AppHarness.laidOutTexts(tasks).contains("Open curtain"));
        // The row is found by its text, and its own delete icon removes the key's only task.
        tap(AppHarness.item(tasks.getWindow().getDecorView(), "Open curtain").findViewById(R.id.iv_delete));
        tap(tasks, R.id.NavBar_RightText);
        waitFor("the key unbound", tasks::isFinishing);
        // Saving a key with no tasks left deletes its mission at the server.
        assertTrue(CloudServer.records(phone, "mission").isEmpty());
    }
    @Test
    public void J08_setsGatewayButtonNameAndScene() {
        String phone = "13900001908";
        AppHarness.logIn(phone, "secret");
        String gateway = "GW5GW00000001908";
        // Both buttons start with no scene, so the screen shows only their names.
        CloudServer.addRecord(phone, "device-key-mission", map("device_id", gateway, "sub_id", 1, "sub_name", "Button 1", "mission_name", ""));
        CloudServer.addRecord(phone, "device-key-mission", map("device_id", gateway, "sub_id", 2, "sub_name", "Button 2", "mission_name", ""));
        CloudServer.addRecord(phone, "mission", map("name", "Go home", "type", 0));
        // The id of Sleep is kept to check that the button points to it after saving.
        int sleep = (Integer) CloudServer.addRecord(phone, "mission", map("name", "Sleep", "type", 0)).get("id");
        // A timed mission (type 1) is seeded so the scene list can be checked to leave it out.
        CloudServer.addRecord(phone, "mission", map("name", "Wake up", "type", 1, "trigger_time", "07:00"));
        CameraInfo device = new CameraInfo(); // as the gateway's screen hands it on
        device.setCameraId(gateway);
        SmartGatewayKeysActivity keys = AppHarness.open(SmartGatewayKeysActivity.class, new Intent().putExtra("intent_bean", device));
        waitFor("the gateway's buttons", () -> AppHarness.laidOutTexts(keys).containsAll(List.of("Button 1", "Button 2")));

        AppHarness.clickText(keys, "Button 2");
        KeyMissionEditActivity edit = waitForScreen(KeyMissionEditActivity.class);
        waitFor("the one-key scenes", () -> AppHarness.laidOutTexts(edit).containsAll(List.of("Go home", "Sleep")));
        // Only one-key missions (type 0) are offered for a button, so Wake up is absent.
        assertFalse(AppHarness.laidOutTexts(edit).contains("Wake up"));
        AppHarness.run(850); // the list's own guard against double taps (800 ms of the wall clock)
        AppHarness.tapTile(edit, "Sleep");
        AppHarness.type(edit, R.id.et_input, "Bed button");
        tap(edit, R.id.NavBar_RightText);
        waitFor("the button saved", edit::isFinishing);
        waitFor("the button's new name and scene", () -> AppHarness.laidOutTexts(keys).containsAll(List.of("Bed button", "Sleep")));
        // Index 1 is the second seeded record, Button 2, the one that was edited.
        Map<String, Object> button = CloudServer.records(phone, "device-key-mission").get(1);
        assertEquals("Bed button", button.get("sub_name"));
        // Both sides are compared as strings, so a number or string id on either side compares
        // equal.
        assertEquals(String.valueOf(sleep), String.valueOf(button.get("mission_id")));
    }
}
