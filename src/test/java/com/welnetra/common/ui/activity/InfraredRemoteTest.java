/*
 * Robolectric tests for an infrared hub and its remotes. Accounts are built with helpers from the
 * lock and smart-device tests, and CloudServer records then add the hub's appliances, rooms,
 * brands, models and keys. The tests tap through the hub, brand, match and remote screens. Each
 * check reads what the app last sent as IR code from the hub's send_infrared state, or the records
 * saved on the server. Codes the hub learns arrive as DEVICECHANGE messages published by
 * MqttBroker on the account's topic, so those tests first wait for the app's subscription. The
 * static flag makes addRemoteTypes add its catalogue entry once for all tests of the class.
 */
package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.tapTile;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static com.welnetra.common.ui.activity.LockHomeTest.loggedInWithDevice;
import static com.welnetra.common.AppHarness.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** IR hub and its remotes (I01-I06). */
@RunWith(RobolectricTestRunner.class)
public class InfraredRemoteTest {

    /** Whether the DIY remote types are in the stand-in's catalogue. */
    private static boolean diyTypes;

    @Before
    public void setUp() {
        // Only the app is started here; tests that need push messages connect to the broker
        // themselves.
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        // Disconnects the app from the broker even for tests that never connected it.
        MqttBroker.disconnectApp();
    }

    /** The n-th item view of the first RecyclerView of a screen. */
    static View item(View root, int n) {
        // Depth-first, so the first RecyclerView found is the outermost one met first;
        // findViewByPosition returns null for a position not laid out.
        RecyclerView list = find(root, RecyclerView.class);
        return list.getLayoutManager().findViewByPosition(n);
    }

    /** A user's tap, a while after the last one (the app ignores taps within 500 ms). */
    static void tap(View view) {
        // Delegates to the harness tap, then idles 100 ms more, so back-to-back calls are spaced
        // by at least that much clock time.
        AppHarness.tap(view);
        AppHarness.idleFor(100);
    }

    /**
     * Pre-order depth-first search: the view itself is returned if it matches, then each child
     * subtree in order; a view that is not a ViewGroup skips the loop, and null means no match
     * anywhere below.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in with an IR hub on Home that has a TV (model "tv-1") and an AC (model "ac-1"); returns the hub. */
    private static CameraInfo hubWithAppliances(String phone) {
        // The hub is the account's first device record, so index 0 of the device records is the
        // hub.
        SmartDeviceControlTest.homeWith(phone, new Object[]{"device_id", "IR01-" + phone, "device_type", "IR01", "device_name", "Living IR"});
        CameraInfo hub = MapUtils.toBean(CloudServer.records(phone, "device").get(0), CameraInfo.class);
        String home = AccountManager.getInstance().getSetting("default_home_id");
        // Appliances are tied to this hub by ir_device_id and to their key sets by kfid: "tv-1"
        // for the TV and "ac-1" for the AC.
        CloudServer.addRecord(phone, "ir-device", map("ir_device_id", hub.getCameraId(), "home_id", home, "gateway_id", hub.getCameraId(),
                "device_id", "ITV-" + phone, "device_type", "I-TV", "device_name", "Bedroom TV", "group_name", "Bedroom", "kfid", "tv-1", "online", "1"));
        CloudServer.addRecord(phone, "ir-device", map("ir_device_id", hub.getCameraId(), "home_id", home, "gateway_id", hub.getCameraId(),
                "device_id", "IAC-" + phone, "device_type", "I-AC", "device_name", "Hall AC", "group_name", "Hall", "kfid", "ac-1", "online", "1"));
        // An AC on another hub in the same home, so I01 can check the list keeps only this hub's
        // appliances.
        CloudServer.addRecord(phone, "ir-device", map("ir_device_id", "IR01-other", "home_id", home,
                "device_id", "IAC-other", "device_type", "I-AC", "device_name", "Other hub AC", "online", "1"));
        // Each key's irdata is its model prefix plus its name, e.g. the TV key "5" sends "TV:5",
        // so sentCode shows which key was pressed.
        for (String key : new String[]{"电源", "1", "5"}) {
            CloudServer.addRecord(phone, "ir-key", map("kfid", "tv-1", "name", key, "irdata", "TV:" + key));
        }
        // The AC's power key carries a mode and temperature; after pressing it the screen shows
        // 25, read from "25℃" without the unit.
        CloudServer.addRecord(phone, "ir-key", map("kfid", "ac-1", "name", "电源", "irdata", "AC:on", "cmode", "cool", "ctemp", "25℃"));
        CloudServer.addRecord(phone, "ir-key", map("kfid", "ac-1", "name", "温度+", "irdata", "AC:26", "ctemp", "26℃"));
        CloudServer.reportDeviceState("ITV-" + phone, map("shake", "0"));
        // The AC's starting state is 24℃ on auto, the first value the AC screen shows.
        CloudServer.reportDeviceState("IAC-" + phone, map("shake", "0", "cmode", "auto", "cwind", "low", "cwinddir", "fixed", "ctemp", "24℃"));
        return hub;
    }

    /** Opens the hub's appliance list from its tile on Home and taps appliance n. */
    private static void openAppliance(CameraInfo hub, int n) {
        tapTile(waitForScreen(HomeActivity.class), hub.getCameraName());
        InfraredActivity screen = waitForScreen(InfraredActivity.class);
        // "Hall AC" showing means the list has loaded; position 0 is the TV and position 1 the AC,
        // as I01 and I05 rely on.
        waitFor("appliances", () -> texts(screen).contains("Hall AC"));
        tap(item(screen.getWindow().getDecorView(), n));
    }

    /** The codes the smart match screen has learned so far (a report may reach it more than once). */
    private static java.util.List<?> learned(SmartMateActivity mate) {
        // Reads the screen's private "infrared" list by reflection; a missing field becomes an
        // AssertionError so the test fails with the cause.
        try {
            java.lang.reflect.Field codes = SmartMateActivity.class.getDeclaredField("infrared");
            codes.setAccessible(true);
            return (java.util.List<?>) codes.get(mate);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the app last sent to the hub as IR code. */
    private static Object sentCode(CameraInfo hub) {
        // Null when nothing was sent yet or the state holds no map, so the waitFor checks keep
        // polling until the code arrives.
        Object sent = CloudServer.deviceState(hub.getCameraId()).get("send_infrared");
        return sent instanceof Map ? ((Map<?, ?>) sent).get("code") : null;
    }

    /** The remote types a hub's appliances are added as (the server's catalogue, level 3). */
    private static void addRemoteTypes() {
        // Adds a level-3 catalogue entry holding DIY TV and DIY AC as the types an appliance can
        // be added as.
        if (!diyTypes) {
            diyTypes = true;
            CloudServer.addCatalogue(map("cate_name", "DIY remotes", "level", "3", "type", Arrays.asList(
                    map("device_type", "I-TV", "cate_type", "DIY TV"), map("device_type", "I-AC", "cate_type", "DIY AC"))));
        }
    }

    @Test
    public void I01_irHubListsItsAppliances() {
        CameraInfo hub = hubWithAppliances("13900001601");
        tapTile(waitForScreen(HomeActivity.class), "Living IR");
        InfraredActivity screen = waitForScreen(InfraredActivity.class);
        // The hub's own name and its Online state show next to the appliances and their rooms.
        waitFor("appliances, rooms and the hub's state", () -> texts(screen).containsAll(Arrays.asList("Hall AC", "Living IR", "Bedroom TV", "Bedroom", "Hall", "Online")));
        assertFalse(texts(screen).contains("Other hub AC"));

        tap(item(screen.getWindow().getDecorView(), 0));
        assertEquals("ITV-13900001601", ((CameraInfo) waitForScreen(InfraredDeviceActivity.class).getIntent()
                .getSerializableExtra("intent_bean")).getCameraId());
    }

    @Test
    public void I02_addsATvByBrandAndModel() {
        String phone = "13900001612";
        CameraInfo hub = loggedInWithDevice(phone, "IR01", "IR01-" + phone, "Living IR");
        String home = AccountManager.getInstance().getSetting("default_home_id");
        CloudServer.addRecord(phone, "group-name", map("group_name", "Hall", "home_id", home));
        CloudServer.addRecord(phone, "group-name", map("group_name", "Den", "home_id", home));
        // Three hot brands with a Chinese name in bn and an English name in ebn; the list below is
        // checked for both.
        for (String[] brand : new String[][]{{"b-sony", "索尼", "Sony"}, {"b-skyw", "创维", "Skyworth"}, {"b-hx", "海信", "Hisense"}}) {
            CloudServer.addRecord(phone, "ir-hot-brands", map("id", brand[0], "bn", brand[1], "ebn", brand[2], "device_type", "I-TV"));
        }
        for (String model : new String[]{"m-1", "m-2"}) {
            // Two Sony models, each with a power key whose code names the model, so the hub's last
            // code tells which model was tried.
            CloudServer.addRecord(phone, "ir-models", map("id", "sony-" + model, "bn", "Sony " + model, "brand_id", "b-sony", "device_type", "I-TV"));
            CloudServer.addRecord(phone, "ir-key", map("kfid", "sony-" + model, "name", "电源", "irdata", "SONY:" + model));
        }
        // The device item is passed as a HashMap, which is Serializable, as the intent extra
        // needs.
        SelAddStyleActivity style = AppHarness.open(SelAddStyleActivity.class, new Intent().putExtra("intent_bean", hub)
                .putExtra("DEVICE_ITEM", new java.util.HashMap<>(map("device_type", "I-TV", "cate_type", "TV"))));
        AppHarness.tap(style, R.id.tv_bind);
        BrandListActivity brands = waitForScreen(BrandListActivity.class);
        waitFor("the brands", () -> texts(brands).contains("索尼"));
        // sorted by the pinyin of their names, a letter before each group
        assertEquals(Arrays.asList("C", "创维", "Skyworth", "H", "海信", "Hisense", "S", "索尼", "Sony"),
                texts(find(brands.getWindow().getDecorView(), RecyclerView.class)));

        AppHarness.clickText(brands, "索尼");
        InfraredDeviceActivity remote = waitForScreen(InfraredDeviceActivity.class);
        // The title carries the model's place in the brand's list: 1 of 2.
        waitFor("the first model", () -> texts(remote).contains("Sony m-1(1/2)"));
        waitFor("its keys", () -> AppHarness.loaded(remote, "keyList"));
        tap(remote.findViewById(R.id.iv_power));
        waitFor("model 1's power code at the hub", () -> "SONY:m-1".equals(sentCode(hub)));
        tap(remote.findViewById(R.id.iv_next));
        waitFor("the second model", () -> texts(remote).contains("Sony m-2(2/2)"));
        tap(remote.findViewById(R.id.iv_power));
        waitFor("model 2's power code at the hub", () -> "SONY:m-2".equals(sentCode(hub)));

        tap(remote.findViewById(R.id.tv_selected));
        SelectedSceneActivity name = waitForScreen(SelectedSceneActivity.class);
        waitFor("the rooms", () -> texts(name).contains("Den"));
        // the screen asks for the new device's id, then its type, which it puts in the name field: the user types after that
        waitFor("the new device's id", () -> AppHarness.loaded(name, "deviceId"));
        // Lets the type reach the name field before the user's text, which would otherwise be
        // overwritten.
        AppHarness.run(1000);
        AppHarness.clickText(name, "Den");
        AppHarness.type(name, R.id.et_device_name, "Den TV");
        AppHarness.tap(name, R.id.WDevice_GLW);
        waitFor("back home", () -> AppHarness.current() instanceof HomeActivity);
        // Index 1 is the new TV, after the hub at index 0; the saved name is "DenTV", without the
        // space that was typed.
        Map<String, Object> added = CloudServer.records(phone, "device").get(1);
        assertEquals(Arrays.asList("DenTV", "Den", "I-TV", "sony-m-2", hub.getCameraId()), Arrays.asList(added.get("device_name"),
                added.get("group_name"), added.get("device_type"), added.get("kfid"), added.get("gateway_id")));
    }

    @Test
    public void I03_learnsCodesAndFindsTheMatchingModel() throws Exception {
        String phone = "13900001613";
        CameraInfo hub = loggedInWithDevice(phone, "IR01", "IR01-" + phone, "Living IR");
        // Two TCL models whose power codes are "NEC:tcl-1" and "NEC:tcl-2"; the second report
        // below matches only tcl-2.
        for (String model : new String[]{"tcl-1", "tcl-2"}) {
            CloudServer.addRecord(phone, "ir-models", map("id", model, "bn", "TCL " + model, "brand_id", "b-tcl", "device_type", "I-TV"));
            CloudServer.addRecord(phone, "ir-key", map("kfid", model, "name", "电源", "irdata", "NEC:" + model));
        }
        String topic = AccountManager.getInstance().getSetting("topic");
        MqttBroker.connectApp();
        waitFor("the app's push subscription", () -> MqttBroker.SUBSCRIPTIONS.contains(topic));
        SelAddStyleActivity style = AppHarness.open(SelAddStyleActivity.class, new Intent().putExtra("intent_bean", hub)
                .putExtra("DEVICE_ITEM", new java.util.HashMap<>(map("device_type", "I-TV"))));
        AppHarness.tap(style, R.id.tv_ai);
        SmartMateActivity mate = waitForScreen(SmartMateActivity.class);

        // the hub reports a code it learned from the user's remote: no model holds it
        String report = "{\"type\":\"DEVICECHANGE\",\"device_id\":\"" + hub.getCameraId() + "\",\"data\":{\"code\":\"%s\"}}";
        MqttBroker.publish(topic, String.format(report, "NEC:other"));
        // A learned code deselects the key's button and joins the screen's learned list.
        waitFor("key 1 learned", () -> !mate.findViewById(R.id.tv_btn_0).isSelected() && learned(mate).contains("NEC:other"));
        // With only "NEC:other" learned no model matches, so Next offers a custom remote, which is
        // cancelled to go on learning.
        AppHarness.tap(mate, R.id.tv_next);
        waitFor("the custom remote offered", () -> AppHarness.dialog() != null && AppHarness.dialog().findViewById(R.id.tv_custom_remote) != null);
        tap(AppHarness.dialog().findViewById(R.id.tv_cancel));

        MqttBroker.publish(topic, String.format(report, "NEC:tcl-2"));
        waitFor("key 2 learned", () -> !mate.findViewById(R.id.tv_btn_1).isSelected() && learned(mate).contains("NEC:tcl-2"));
        AppHarness.tap(mate, R.id.tv_next);
        InfraredDeviceActivity remote = waitForScreen(InfraredDeviceActivity.class);
        // Only tcl-2 matches, so the remote shows it as 1 of 1, bound to this hub.
        waitFor("the matching model", () -> texts(remote).contains("TCL tcl-2(1/1)"));
        assertEquals(hub.getCameraId(), remote.getIntent().getStringExtra("device_id"));
    }

    @Test
    public void I03_aSmartMatchLeftStopsTakingTheHubsReports() {
        addRemoteTypes();
        tapTile(SmartDeviceControlTest.homeWith("13900001614", new Object[]{"device_id", "IR01-13900001614", "device_type", "IR01", "device_name", "Living IR"}), "Living IR");
        // The nav bar's second right button leads to the list of remote types from the catalogue.
        AppHarness.click(waitForScreen(InfraredActivity.class), R.id.NavBar_RightSecond);
        SelectSensorActivity kinds = waitForScreen(SelectSensorActivity.class);
        waitFor("the remote types", () -> texts(kinds).contains("DIY TV"));
        AppHarness.clickText(kinds, "DIY TV");
        SelAddStyleActivity style = waitForScreen(SelAddStyleActivity.class);
        // Snapshot of the harness's message listeners before the smart match opens.
        java.util.Set<Object> before = AppHarness.messageListeners();
        AppHarness.tap(style, R.id.tv_ai);
        AppHarness.tap(waitForScreen(SmartMateActivity.class), R.id.NavBar_LeftFirst);
        waitForScreen(SelAddStyleActivity.class);
        // After backing out of the smart match, the listener set equals the snapshot, so no
        // listener added by that screen is left to take later hub reports.
        assertEquals(before, AppHarness.messageListeners());
    }

    @Test
    public void I04_tvRemoteSendsKeysAndNumbers() {
        CameraInfo hub = hubWithAppliances("13900001604");
        openAppliance(hub, 0);
        InfraredDeviceActivity tv = waitForScreen(InfraredDeviceActivity.class);
        tap(tv.findViewById(R.id.iv_power));
        // The power button sends the TV key named "电源", whose code is "TV:电源".
        waitFor("power code at the hub", () -> "TV:电源".equals(sentCode(hub)));

        tap(tv.findViewById(R.id.cb_3)); // the number keyboard
        Dialog keyboard = AppHarness.dialog();
        // Digit 5 on the number keyboard sends key "5"'s code.
        tap(keyboard.findViewById(R.id.btn_num_5));
        waitFor("digit 5 at the hub", () -> "TV:5".equals(sentCode(hub)));
    }

    @Test
    public void I05_boundAcRemoteTakesTheNextButton() {
        openAppliance(hubWithAppliances("13900001617"), 1);
        InfraredEleActivity ac = waitForScreen(InfraredEleActivity.class);
        // On a bound AC, Next must leave the remote open.
        tap(ac.findViewById(R.id.iv_next));
        assertFalse(ac.isFinishing());
    }

    @Test
    public void I05_acRemoteShowsAndChangesItsState() {
        CameraInfo hub = hubWithAppliances("13900001605");
        openAppliance(hub, 1);
        InfraredEleActivity ac = waitForScreen(InfraredEleActivity.class);
        // The first 24 comes from the device state, before any key is pressed.
        waitFor("AC state", () -> "24".equals(((TextView) ac.findViewById(R.id.tv_num)).getText().toString()));
        waitFor("AC keys", () -> AppHarness.loaded(ac, "keyList"));

        tap(ac.findViewById(R.id.iv_power));
        waitFor("power code at the hub", () -> "AC:on".equals(sentCode(hub)));
        // The temperature now shows the power key's ctemp, 25, in place of the state's 24.
        assertEquals("25", ((TextView) ac.findViewById(R.id.tv_num)).getText().toString());
        tap(ac.findViewById(R.id.iv_add));
        waitFor("26 degrees code at the hub", () -> "AC:26".equals(sentCode(hub)));
        assertEquals("26", ((TextView) ac.findViewById(R.id.tv_num)).getText().toString());
        // The mode text comes from the power key's cmode.
        assertTrue(texts(ac).toString(), texts(ac).stream().anyMatch(t -> t.contains("cool")));
    }

    /** The AC model-matching remote (nothing in the app starts it), opened as the brand list opens a remote: power tries the model at the hub. */
    @Test
    public void I05_acModelMatchingSendsPowerToTheHub() {
        CameraInfo hub = loggedInWithDevice("13900001618", "IR01", "IR01-13900001618", "Living IR");
        CloudServer.addRecord("13900001618", "ir-models", map("id", "gree-1", "bn", "Gree 1", "brand_id", "b-gree", "device_type", "I-AC"));
        CloudServer.addRecord("13900001618", "ir-key", map("kfid", "gree-1", "name", "电源", "irdata", "GREE:on", "ctemp", "26℃"));
        // Opened with the extras the brand list uses, with action_opera 2.
        IAirConditionerActivity ac = AppHarness.open(IAirConditionerActivity.class, new Intent().putExtra("device_id", hub.getCameraId())
                .putExtra("device_type", "I-AC").putExtra("brand_id", "b-gree").putExtra("brand_name", "Gree").putExtra("action_opera", 2));
        waitFor("the model's keys", () -> AppHarness.loaded(ac, "keyCodes"));
        tap(ac.findViewById(R.id.iv_power));
        waitFor("power code at the hub", () -> "GREE:on".equals(sentCode(hub)));
        // 26 comes from the power key's ctemp "26℃".
        assertEquals("26", ((TextView) ac.findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void I06_makesADiyRemoteFromLearnedKeys() throws Exception {
        String phone = "13900001616";
        CameraInfo hub = loggedInWithDevice(phone, "IR01", "IR01-" + phone, "Living IR");
        CloudServer.addRecord(phone, "group-name", map("group_name", "Den", "home_id", AccountManager.getInstance().getSetting("default_home_id")));
        addRemoteTypes();
        String topic = AccountManager.getInstance().getSetting("topic");
        MqttBroker.connectApp();
        waitFor("the app's push subscription", () -> MqttBroker.SUBSCRIPTIONS.contains(topic));
        // The DIY type screen is opened for this hub by its id.
        CustomControlActivity types = AppHarness.open(CustomControlActivity.class, new Intent().putExtra("intent_device_Id", hub.getCameraId()));
        waitFor("the remote types", () -> texts(types).containsAll(Arrays.asList("DIY TV", "DIY AC")));
        AppHarness.clickText(types, "DIY TV");
        AppHarness.tap(types, R.id.tv_next);
        CustomRemoteActivity remote = waitForScreen(CustomRemoteActivity.class);

        // each key: named by the user, then learned by the hub (its report over MQTT)
        String report = "{\"type\":\"DEVICECHANGE\",\"device_id\":\"" + hub.getCameraId() + "\",\"data\":{\"code\":\"%s\"}}";
        for (String key : new String[]{"On", "Vol+"}) {
            AppHarness.tap(remote, R.id.btn_add);
            waitFor("the key name asked", () -> AppHarness.dialog() != null && AppHarness.dialog().findViewById(R.id.add_camera_id_edt) != null);
            Dialog input = AppHarness.dialog();
            // Confirming with no name only shows the input_btn_name toast and leaves the dialog
            // open.
            tap(input.findViewById(R.id.MessageDialog_RightBtn));
            assertEquals(remote.getString(R.string.input_btn_name), AppHarness.toast());
            ((android.widget.EditText) input.findViewById(R.id.add_camera_id_edt)).setText(key);
            // A named key opens the smart match screen; the published report then gives it its
            // code and returns to the remote.
            tap(input.findViewById(R.id.MessageDialog_RightBtn));
            waitForScreen(SmartMateActivity.class);
            MqttBroker.publish(topic, String.format(report, "DIY:" + key));
            waitForScreen(CustomRemoteActivity.class);
        }
        waitFor("the learned keys", () -> texts(remote).containsAll(Arrays.asList("On", "Vol+")));
        AppHarness.clickText(remote, "Vol+");
        waitFor("the key's code at the hub", () -> "DIY:Vol+".equals(sentCode(hub)));

        // Saving the DIY remote goes to the naming screen like a matched one.
        AppHarness.tap(remote, R.id.tv_result);
        SelectedSceneActivity name = waitForScreen(SelectedSceneActivity.class);
        waitFor("the rooms", () -> texts(name).contains("Den"));
        // the screen asks for the new device's id, then its type, which it puts in the name field: the user types after that
        waitFor("the new device's id", () -> AppHarness.loaded(name, "deviceId"));
        AppHarness.run(1000);
        AppHarness.type(name, R.id.et_device_name, "My TV");
        AppHarness.tap(name, R.id.WDevice_GLW);
        waitFor("back home", () -> AppHarness.current() instanceof HomeActivity);
        Map<String, Object> added = CloudServer.records(phone, "device").get(1);
        // The saved record marks diy_remote "1" and again drops the space from the typed name.
        assertEquals(Arrays.asList("MyTV", "I-TV", "1", hub.getCameraId()), Arrays.asList(added.get("device_name"),
                added.get("device_type"), added.get("diy_remote"), added.get("gateway_id")));
        String keys = String.valueOf(added.get("keylists"));
        // Both learned codes are saved, with On before Vol+ as the keys were added.
        assertTrue(keys, keys.contains("DIY:On") && keys.contains("DIY:Vol+") && keys.indexOf("On") < keys.indexOf("Vol+"));

        // the saved remote's own tile on Home: its key grid, edited (a key deleted)
        CloudServer.reportDeviceState(String.valueOf(added.get("device_id")), map("shake", "0"));
        tapTile(waitForScreen(HomeActivity.class), "MyTV");
        CustomRemoteActivity saved = waitForScreen(CustomRemoteActivity.class);
        waitFor("its keys", () -> texts(saved).containsAll(Arrays.asList("On", "Vol+")));
        AppHarness.tap(saved, R.id.NavBar_RightFirst);
        // Editing from the device's settings returns to the same remote screen, now in edit mode.
        AppHarness.tap(waitForScreen(DeviceSettingsActivity.class), R.id.device_edit_sin);
        waitForScreen(CustomRemoteActivity.class);
        AppHarness.tap(saved, R.id.NavBar_RightText);
        // The popup's delete option, then a key, then delete.
        tap(org.robolectric.Shadows.shadowOf(saved.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_key_del));
        AppHarness.clickText(saved, "On");
        AppHarness.tap(saved, R.id.tv_del);
        waitFor("the key deleted", () -> !texts(saved).contains("On"));
        // The server's DIY key records now hold only Vol+.
        assertEquals(Arrays.asList("Vol+"), Arrays.asList(CloudServer.records(phone, "ir-diy-key").stream().map(k -> k.get("keyname")).toArray()));
    }
}
