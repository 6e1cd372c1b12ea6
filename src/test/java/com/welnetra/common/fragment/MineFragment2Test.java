package com.welnetra.common.fragment;

import static com.welnetra.common.AppHarness.map;

import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;

import com.welnetra.common.AppHarness;
import com.welnetra.common.service.MqttBroker;
import com.welnetra.common.R;
import com.welnetra.stub.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/** The smart-task lists (J06); the fragment has no host in the app, so a plain screen holds it. */
@RunWith(RobolectricTestRunner.class)
public class MineFragment2Test {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    @After
    public void tearDown() {
        AppHarness.settle();
        MqttBroker.disconnectApp();
    }

    @Test
    public void J06_listsMyTasksByKindSwitchesALinkageAndDeletesOne() throws InterruptedException {
        String phone = "13900001906";
        AppHarness.logIn(phone, "secret");
        Object lamp = Arrays.asList(map("device_id", "GSW-1", "icon", ""));
        CloudServer.addRecord(phone, "mission", map("name", "Go home", "type", 0, "directions", lamp, "switch", 1));
        CloudServer.addRecord(phone, "mission", map("name", "Leave home", "type", 0, "directions", lamp, "switch", 1));
        CloudServer.addRecord(phone, "mission", map("name", "Wake up", "type", 1, "directions", lamp, "trigger_time", "07:00", "switch", 1));
        CloudServer.addRecord(phone, "mission", map("name", "Door opens", "type", 2, "directions", lamp, "conditions", lamp, "switch", 0));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment2 fragment = new MineFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor("three lists", () -> names(fragment).contains("Door opens"));
        assertEquals(Arrays.asList("Go home", "Leave home", "Wake up", "Door opens"), names(fragment));
        assertTrue(texts(fragment.getView()).contains("Leave home"));

        for (int i = 0; i < 10; i++) { // the lists' loading ends
            AppHarness.idleFor(100);
            Thread.sleep(100);
        }
        RecyclerView linkages = fragment.getView().findViewById(R.id.linkage_list);
        AppHarness.tap(linkages.getChildAt(0).findViewById(R.id.notifi_switch)); // "Door opens" turned on
        waitFor("the linkage on", () -> "1".equals(String.valueOf(CloudServer.records(phone, "mission").get(3).get("switch"))));
        linkages.getAdapter().notifyDataSetChanged(); // its row bound again, as on scrolling
        AppHarness.idle();
        assertTrue(((android.widget.Switch) linkages.getChildAt(0).findViewById(R.id.notifi_switch)).isChecked());
        ((RecyclerView) fragment.getView().findViewById(R.id.execute_list))
                .getChildAt(1).findViewById(R.id.onkey_item).performLongClick();
        AppHarness.idle();
        assertTrue(texts(AppHarness.dialog()).contains(host.getString(R.string.is_del)));
        ((AlertDialog) AppHarness.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("list without the deleted task", () -> !names(fragment).contains("Leave home"));
        assertEquals(Arrays.asList("Go home", "Wake up", "Door opens"), names(fragment));
        assertEquals(3, CloudServer.records(phone, "mission").size());
    }

    @Test
    public void J06_showsTimedTasksWhenThereIsNoLinkage() {
        String phone = "13900031916";
        AppHarness.logIn(phone, "secret");
        CloudServer.addRecord(phone, "mission", map("name", "Wake up", "type", 1,
                "directions", Arrays.asList(map("device_id", "GSW-1", "icon", "")), "trigger_time", "07:00", "switch", 1));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment2 fragment = new MineFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor("the timed task", () -> names(fragment).contains("Wake up"));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ll_auto).getVisibility());
    }

    /** The names of the tasks the three lists hold: one-key, timed, linkages. */
    private static List<Object> names(MineFragment2 fragment) {
        List<Object> names = new ArrayList<>();
        for (int id : new int[]{R.id.execute_list, R.id.time_list, R.id.linkage_list}) {
            RecyclerView list = fragment.getView().findViewById(id);
            for (Object task : ((RecyclerAdapter<?>) list.getAdapter()).getData()) {
                names.add(((Map<?, ?>) task).get("name"));
            }
        }
        return names;
    }
}
