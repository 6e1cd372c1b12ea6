/*
 * Lists the key names of one infrared device. Tapping a row builds a "send_infrared" command for
 * that key from the device map, stores it in SmartTaskCache, and opens the editor screen that
 * matches the current task type. Before starting that screen it finishes the condition and task
 * picker activities through ActivityStack, then finishes its own host activity.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.ui.activity.AddConditionActivity;
import com.welnetra.common.ui.activity.AddSubconditionActivity;
import com.welnetra.common.ui.activity.AddTaskActivity;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;
import com.welnetra.common.ui.activity.SceneSwitchTaskActivity;
import com.welnetra.common.util.ClickUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 红外遥控子设备的按键列表（按键名），点选一个按键即作为任务动作加入当前任务
 */
public class InfraredKeyAdapter extends RecyclerAdapter<String> {
    private Activity activity;
    /**
     * Device fields copied into each command; id and position are optional keys.
     */
    private HashMap<String, Object> deviceInfo;

    public InfraredKeyAdapter(Activity activity, HashMap<String, Object> deviceInfo) {
        super(activity, R.layout.add_subtask_item);
        this.activity = activity;
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected void convert(ViewFinder finder, String keyName) {
        finder.setText(R.id.tv_device_name, keyName);
        finder.setOnClickListener(R.id.add_item, v -> {
            // A tap is ignored, and nothing is saved, whenever ClickUtil.isWithinInterval(800)
            // returns true.
            if (ClickUtil.isWithinInterval(800)) {
                return;
            }
            saveKeyTask(keyName);
        });
    }

    // 红外子设备的任务以按键名（brief → key_name）区分，命令为发送红外码
    private void saveKeyTask(String keyName) {
        Map<String, Object> commandMap = new HashMap<>();
        // HashMap.get returns null for a missing key, so these four keys are always present in the
        // command, possibly with null values.
        commandMap.put("device_id", deviceInfo.get("device_id"));
        commandMap.put("device_type", deviceInfo.get("device_type"));
        commandMap.put("device_name", deviceInfo.get("device_name"));
        commandMap.put("icon", deviceInfo.get("icon"));
        commandMap.put("brief", keyName);
        commandMap.put("command", "send_infrared");
        // id and position are copied only when the device map has them, so otherwise the command
        // lacks these keys entirely.
        if (deviceInfo.containsKey("id")) {
            commandMap.put("id", deviceInfo.get("id"));
        }
        if (deviceInfo.containsKey("position")) {
            commandMap.put("position", deviceInfo.get("position"));
        }
        SmartTaskCache.getInstance().saveCommandAction(commandMap);

        Intent intent = new Intent();
        // The target screen follows SmartTaskCache's current task type; when none of the four
        // types matches, the intent gets no target class.
        if (TaskType.TASK_ONEKEY == SmartTaskCache.getInstance().getHome()) {
            intent.setClass(activity, OneClickExecutionActivity.class);
        } else if (TaskType.TASK_TIME == SmartTaskCache.getInstance().getHome()) {
            intent.setClass(activity, AddTimeTaskActivity.class);
        } else if (TaskType.TASK_LINK == SmartTaskCache.getInstance().getHome()) {
            intent.setClass(activity, IntelligentLinkageActivity.class);
        } else if (TaskType.TASK_SCENESWITCH == SmartTaskCache.getInstance().getHome()) {
            intent.setClass(activity, SceneSwitchTaskActivity.class);
        }
        // Each call finishes every open instance of that exact class and drops it from
        // ActivityStack right away.
        ActivityStack.getInstance().finishActivity(AddSubconditionActivity.class);
        ActivityStack.getInstance().finishActivity(AddConditionActivity.class);
        ActivityStack.getInstance().finishActivity(AddTaskActivity.class);
        activity.startActivity(intent);
        // Finishing the host as well means Back from the editor screen does not return to this key
        // list.
        activity.finish();
    }
}
