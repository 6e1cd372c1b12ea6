package com.welnetra.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InfraredKeyAdapterTest {

    // J02: picking a key of an IR remote adds "press that key" to the one-key scene being edited
    @Test
    public void pickingAKeyAddsItAsTheTasksAction() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        HashMap<String, Object> remote = new HashMap<>();
        remote.put("device_id", "ir-tv-1");
        remote.put("device_type", "I-TV");
        remote.put("device_name", "Living room TV");
        // SmartTaskCache is a shared singleton. It is reset before and after so that actions left
        // by other tests do not break the size check of 1.
        SmartTaskCache cache = SmartTaskCache.getInstance();
        cache.reset();
        cache.setHome(TaskType.TASK_ONEKEY);

        InfraredKeyAdapter adapter = new InfraredKeyAdapter(activity, remote);
        adapter.setData(Arrays.asList("power", "vol+"));
        // Position 1 is used so the check proves the row binds its own key ("vol+") and not the
        // first one.
        ViewFinder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("vol+", ((TextView) holder.getView(R.id.tv_device_name)).getText().toString());
        // Under Robolectric this advances the device clock by one second before the click, without
        // waiting in real time.
        SystemClock.sleep(1000);
        holder.getView(R.id.add_item).performClick();

        // One click gives exactly one action. Its row keeps the remote's display name, its JSON
        // carries device_id and key_name, and the screen then opens OneClickExecutionActivity and
        // finishes.
        assertEquals(1, cache.getActions().size());
        assertEquals("Living room TV", cache.getActions().get(0).get("device_name"));
        JSONObject action = new JSONObject(cache.actionJsons.get(0));
        assertEquals("ir-tv-1", action.getString("device_id"));
        assertEquals("vol+", action.getString("key_name"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneClickExecutionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        cache.reset();
    }
}
