package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.map;
import static com.welnetra.common.AppHarness.tap;
import static com.welnetra.common.AppHarness.toast;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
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
        SmartTaskCache.getInstance().reset();
        MqttBroker.disconnectApp();
    }

    /** A user's devices and the commands their types offer (the cloud's catalogue of task commands). */
    private static void devices(String phone) {
        CloudServer.addDevice(phone, map("device_id", "CH1CU0000000" + phone.substring(7), "device_name", "Curtain", "device_type", "CH1"));
        CloudServer.addDevice(phone, map("device_id", "GSOSK0000000" + phone.substring(7), "device_name", "Socket", "device_type", "G-SO"));
        CloudServer.addRecord(phone, "task", map("device_type", "CH1", "direction_id", 11, "brief", "Open curtain", "command", "curtain_open", "max", "0"));
        CloudServer.addRecord(phone, "task", map("device_type", "CH1", "direction_id", 12, "brief", "Close curtain", "command", "curtain_close", "max", "0"));
        CloudServer.addRecord(phone, "task", map("device_type", "G-SO", "direction_id", 21, "brief", "Socket on", "command", "socket_on", "max", "0"));
    }

    /** From a task list screen: add task → a device → one of its commands; returns the screen the choice goes back to. */
    private static <T extends Activity> T addTask(Activity list, String device, String command, Class<T> back) {
        tap(list, R.id.tv_add_task);
        AppHarness.tapTile(waitForScreen(AddTaskActivity.class), device);
        AddSubtaskActivity commands = waitForScreen(AddSubtaskActivity.class);
        AppHarness.run(850); // the commands' own guard against double taps (800 ms of the wall clock)
        AppHarness.tapTile(commands, command);
        return waitForScreen(back);
    }

    @Test
    public void J02_createsOneKeySceneFromDeviceCommands() {
        String phone = "13900001902";
        AppHarness.logIn(phone, "secret");
        devices(phone);
        SmartTaskCache.getInstance().setHome(TaskType.TASK_ONEKEY);
        OneClickExecutionActivity scene = AppHarness.open(OneClickExecutionActivity.class, null);
        tap(scene, R.id.NavBar_RightText);
        assertEquals("请先添加智能名称！", toast());
        AppHarness.type(scene, R.id.et_name, "Good night");
        tap(scene, R.id.NavBar_RightText);
        assertEquals("请先添加智能任务！", toast());

        scene = addTask(scene, "Curtain", "Close curtain", OneClickExecutionActivity.class);
        scene = addTask(scene, "Socket", "Socket on", OneClickExecutionActivity.class);
        assertTrue(AppHarness.laidOutTexts(scene).containsAll(List.of("Close curtain", "Socket on")));
        AppHarness.type(scene, R.id.et_name, "Good night");
        tap(scene, R.id.NavBar_RightText);
        OneClickExecutionActivity saved = scene;
        waitFor("the scene saved", saved::isFinishing);
        List<Map<String, Object>> missions = CloudServer.records(phone, "mission");
        assertEquals(1, missions.size());
        assertEquals("Good night", missions.get(0).get("name"));
        assertEquals(0, ((Number) missions.get(0).get("type")).intValue());
        String directions = String.valueOf(missions.get(0).get("directions"));
        assertTrue(directions, directions.contains("curtain_close") && directions.contains("socket_on")
                && directions.contains("CH1CU00000001902"));
    }
    @Test
    public void J04_createsAutomationFromConditionAndTask() {
        String phone = "13900001904";
        AppHarness.logIn(phone, "secret");
        devices(phone);
        CloudServer.addDevice(phone, map("device_id", "GMCDS00000001904", "device_name", "Door sensor", "device_type", "G-MC"));
        CloudServer.addRecord(phone, "condition", map("device_type", "G-MC", "cnd_id", 31, "brief", "Door opens", "condition", "door_open", "max", "0"));
        CloudServer.addRecord(phone, "condition", map("device_type", "G-MC", "cnd_id", 32, "brief", "Door closes", "condition", "door_close", "max", "0"));
        SmartTaskCache.getInstance().setHome(TaskType.TASK_LINK);
        IntelligentLinkageActivity rule = AppHarness.open(IntelligentLinkageActivity.class, null);
        AppHarness.type(rule, R.id.et_name, "Door light");
        tap(rule, R.id.NavBar_RightText);
        assertEquals("请先添加智能条件！", toast());

        tap(rule, R.id.tv_condition);
        AppHarness.tapTile(waitForScreen(AddConditionActivity.class), "Door sensor");
        AppHarness.tapTile(waitForScreen(AddSubconditionActivity.class), "Door opens");
        rule = waitForScreen(IntelligentLinkageActivity.class); // a new one (the app starts it anew)
        AppHarness.type(rule, R.id.et_name, "Door light");
        tap(rule, R.id.NavBar_RightText);
        assertEquals("请先添加智能任务！", toast());
        rule = addTask(rule, "Socket", "Socket on", IntelligentLinkageActivity.class);
        assertTrue(AppHarness.laidOutTexts(rule).containsAll(List.of("Door opens", "Socket on")));
        tap(rule, R.id.iv_select);
        tap(AppHarness.dialog().findViewById(R.id.btn_all_condition));
        AppHarness.type(rule, R.id.et_name, "Door light");
        tap(rule, R.id.NavBar_RightText);
        IntelligentLinkageActivity saved = rule;
        waitFor("the automation saved", saved::isFinishing);
        Map<String, Object> mission = CloudServer.records(phone, "mission").get(0);
        assertEquals("Door light", mission.get("name"));
        assertEquals("2", mission.get("type"));
        assertEquals("1", mission.get("fulfill"));
        assertEquals("1", mission.get("whole"));
        assertTrue(String.valueOf(mission.get("conditions")).contains("door_open"));
        assertTrue(String.valueOf(mission.get("directions")).contains("GSOSK00000001904"));
    }
}
