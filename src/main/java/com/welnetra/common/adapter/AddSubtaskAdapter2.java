/*
 * Lists the commands one device offers as rows and, when a row's add button is tapped, collects a
 * value for that command and stores it as a task action. Each tap goes through onAddItemClick,
 * which picks one of four routes: a seek bar dialog for lamp, light or light-group types with a
 * numeric max, a wheel picker for other types with a numeric max, a server-fetched option list for
 * the hue command or lights without a range, or an immediate save with no value. Every route ends
 * in saveSubtask, which merges the device fields from deviceInfo with the chosen command into the
 * SmartTaskCache, closes the picker screens and opens the screen matching the cache's current task
 * type.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.dialog.CommonDialogBuilder;
import com.welnetra.common.dialog.IosFunctionsDialog;
import com.welnetra.common.dialog.WheelSelectDialog;
import com.welnetra.common.util.ClickUtil;
import com.welnetra.common.ui.activity.AddConditionActivity;
import com.welnetra.common.ui.activity.AddSubconditionActivity;
import com.welnetra.common.ui.activity.AddTaskActivity;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;
import com.welnetra.common.ui.activity.SceneSwitchTaskActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSubtaskAdapter2 extends RecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    /**
     * Device being configured; saveSubtask copies device_id, device_type, device_name, icon and,
     * when present, id, sub_id and position from it into every saved action.
     */
    private Map<String, Object> deviceInfo;
    /**
     * Read once from deviceInfo and used on each click to decide between the light dialogs and the
     * generic picker.
     */
    private String deviceType;
    /**
     * Optional custom labels indexed from zero; while null, row titles show brief unchanged.
     */
    private List<String> buttonNames;
    /**
     * Last value chosen in any dialog, kept as text and passed straight to saveSubtask.
     */
    private String selectedValue;
    private String subId;

    /**
     * deviceInfo must be non-null because device_id and device_type are read from it here, and
     * device_type must be a String or absent because it is cast.
     */
    public AddSubtaskAdapter2(Activity activity, Map<String, Object> deviceInfo) {
        super(activity, R.layout.add_subtask_item);
        this.activity = activity;
        this.deviceInfo = deviceInfo;
        String deviceId = (String) deviceInfo.get("device_id");
        deviceType = (String) this.deviceInfo.get("device_type");
        Bundle bundle = new Bundle();

    }

    public void setButtonNames(List<String> buttonNames) {
        this.buttonNames = buttonNames;
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> entity) {
        // Every row field is read as text, so the range fields min, max and sep stay strings until
        // a click parses them.
        String directionId = MapUtils.getString(entity, "direction_id");
        String brief = MapUtils.getString(entity, "brief");
        String command = MapUtils.getString(entity, "command");
        String unit = MapUtils.getString(entity, "unit");
        String min = MapUtils.getString(entity, "min");
        String max = MapUtils.getString(entity, "max");
        String sep = MapUtils.getString(entity, "sep");

        finder.setText(R.id.tv_device_name, brief);

        // With custom labels set, a title ending in 按键1 to 按键6 has that three-character suffix
        // replaced by the label at index 0 to 5, e.g. brief 客厅按键2 with labels [A, B] shows 客厅B; a
        // missing label or any other suffix keeps brief as set above. brief needs at least three
        // characters for these substring calls.
        if (buttonNames != null) {
            int length = brief.length();
            String prefix = brief.substring(0, length - 3);  // 提取前面的文本
            String suffix = brief.substring(length - 3, length);  // 提取后三个字符
            switch (suffix) {
                case "按键1":
                    if (buttonNames.size() > 0) {
                        finder.setText(R.id.tv_device_name, prefix + buttonNames.get(0));
                    }
                    break;
                case "按键2":
                    if (buttonNames.size() > 1) {
                        finder.setText(R.id.tv_device_name, prefix + buttonNames.get(1));
                    }
                    break;
                case "按键3":
                    if (buttonNames.size() > 2) {
                        finder.setText(R.id.tv_device_name, prefix + buttonNames.get(2));
                    }
                    break;
                case "按键4":
                    if (buttonNames.size() > 3) {
                        finder.setText(R.id.tv_device_name, prefix + buttonNames.get(3));
                    }
                    break;
                case "按键5":
                    if (buttonNames.size() > 4) {
                        finder.setText(R.id.tv_device_name, prefix + buttonNames.get(4));
                    }
                    break;
                case "按键6":
                    if (buttonNames.size() > 5) {
                        finder.setText(R.id.tv_device_name, prefix + buttonNames.get(5));
                    }
                    break;
            }
        }

        // The lambda captures this row's values, so the click handler needs no lookup by position.
        finder.setOnClickListener(R.id.add_item, (v) -> onAddItemClick(command, directionId, brief, unit, max, min, sep, v));
    }

    private void onAddItemClick(String command, String directionId, String brief, String unit, String max, String min, String sep, View view) {
        // A tap that ClickUtil.isWithinInterval(800) reports as repeated is dropped before any
        // dialog opens or anything is saved.
        if (ClickUtil.isWithinInterval(800)) {
            return;
        }

        // lights pick their value with a seek bar or from the option list
        if (DeviceType.isLamp(DeviceType.getDeviceType(deviceType))
                || DeviceType.isLight(DeviceType.getDeviceType(deviceType))
                || DeviceType.isLightGroup(DeviceType.getDeviceType(deviceType))) {

            // The hue command always goes to the server option list, even when the row carries a
            // numeric range.
            if (command.equals("gateway_light_color_hue_new")) {
                loadColorOptions(deviceType, directionId, brief, command, unit);
                return;
            }

            // A non-empty, non-zero max marks a numeric range; min and sep are parsed as well, so
            // they must then be numeric text too. Example: min 0, max 100, sep 1 opens a seek bar
            // from 0 to 100.
            if (!TextUtils.isEmpty(max) && 0.0f != Float.parseFloat(max)) {
                showLightSeekBarDialog(deviceType, directionId, brief, command, Float.parseFloat(min), Float.parseFloat(max), Float.parseFloat(sep), unit);
                return;
            }

            // Lights without a range also fall back to the option list.
            loadColorOptions(deviceType, directionId, brief, command, unit);
            return;
        }
        if (!TextUtils.isEmpty(max) && 0.0f != Float.parseFloat(max)) {
            showValuePickerDialog(deviceType, directionId, brief, command, Float.parseFloat(min), Float.parseFloat(max), Float.parseFloat(sep), unit);
            return;
        }
        // Other commands without a range are saved at once with an empty value and a null unit,
        // and saveSubtask leaves both keys out of the stored map.
        saveSubtask(deviceType, directionId, brief, command, "", null);
    }

    /**
     * The subtitle starts at min truncated to an int plus unit, e.g. min 10.5 with unit % shows
     * 10%, then follows the thumb through onSeeking; Done saves the seek bar's progress and Cancel
     * only closes the dialog.
     */
    private void showLightSeekBarDialog(String deviceType, String directionId, String brief, String command, float min, float max, float sep, String unit) {
        final CommonDialogBuilder builder = new CommonDialogBuilder(activity, R.layout.dialog_light_seekbar);
        builder.showDialog();
        builder.setViewText(R.id.tv_title, brief);
        builder.setViewText(R.id.tv_sec_title, (int) min + unit);
        final IndicatorSeekBar seekbar = (IndicatorSeekBar) builder.findView(R.id.seek_bar);
        seekbar.setMax(max);
        seekbar.setMin(min);
        builder.setViewClickListener(R.id.btn_canlce, (v) -> builder.dismissDialog());
        builder.setViewClickListener(R.id.btn_done, (v) -> dismissAndSave(builder, seekbar, deviceType, directionId, brief, command, unit, v));
        builder.show();
        seekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar arg1) {
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                builder.setViewText(R.id.tv_sec_title, seekParams.progress + unit);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar arg1) {
            }
        });
    }

    /**
     * Closes the dialog first, then stores the seek bar progress as text and saves it together
     * with the unit.
     */
    private void dismissAndSave(final CommonDialogBuilder builder, final IndicatorSeekBar seekbar, String deviceType, String directionId, String brief, String command, String unit, View view) {
        builder.dismissDialog();
        selectedValue = seekbar.getProgress() + "";
        saveSubtask(deviceType, directionId, brief, command, selectedValue, unit);
    }

    /**
     * The wheel is configured from min, max and sep; its listener ignores the position and saves
     * only the selected string with the unit.
     */
    private void showValuePickerDialog(final String deviceType, final String directionId, final String brief, final String command, float min, float max, float sep, final String unit) {
        WheelSelectDialog selectDialog = new WheelSelectDialog(activity);
        selectDialog.setTitle(brief);
        selectDialog.setUnit(unit);
        selectDialog.setNumberWheelStyle(min, max, sep);
        selectDialog.setListener((position, selectString) -> saveSelectedValue(deviceType, directionId, brief, command, unit, position, selectString));
        selectDialog.show();
    }

    private void saveSelectedValue(final String deviceType, final String directionId, final String brief, final String command, final String unit, int position, String selectString) {
        selectedValue = selectString + "";
        saveSubtask(deviceType, directionId, brief, command, selectedValue, unit);
    }

    /**
     * Asks the server for this command's options; the response goes through dispatchResult, which
     * yields a ResultCode before handleQueryResult builds the list.
     */
    private void loadColorOptions(final String deviceType, final String directionId, final String brief, final String command, final String unit) {
        ControlApi.getInstance().sendDeviceCommand("AddSubtaskAdapter", deviceType, command, (d) -> resolveDeviceSelection(deviceType, directionId, brief, command, unit, d));
    }

    private void resolveDeviceSelection(final String deviceType, final String directionId, final String brief, final String command, final String unit, final ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (resultCode) -> {
            handleQueryResult(response, deviceType, directionId, brief, command, unit, resultCode);
        });
    }

    /**
     * On success each entry of data becomes a dialog item titled by its brief and tagged with the
     * pair [brief, dir_value]; an empty list returns with no dialog and no message. Any other
     * result code shows its message as a toast.
     */
    private void handleQueryResult(final ApiResponse response, final String deviceType, final String directionId, final String brief, final String command, final String unit, final ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            List<Map<String, Object>> segmentOptionData = MapUtils.getList(response.getResultMap(), "data");

            if (segmentOptionData.size() == 0) {
                return;
            }

            final List<IosFunctionsDialog.FunctionItem> options = new ArrayList<>();

            for (Map<String, Object> data : segmentOptionData) {
                final Object[] tags = new Object[2];
                tags[0] = data.get("brief");
                tags[1] = data.get("dir_value");
                options.add(new IosFunctionsDialog.FunctionItem(((String) tags[0]), tags, false));
            }

            new IosFunctionsDialog(activity, options, new IosFunctionsDialog.FunctionSelectListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onItemSelected(int index) {
                    // The saved value is dir_value as text and the saved brief joins the row brief
                    // with the option brief, e.g. Color and Red give ColorRed.
                    Object[] tags = (Object[]) options.get(index).getTag();
                    selectedValue = tags[1] + "";
                    saveSubtask(deviceType, directionId, brief + tags[0], command, selectedValue, unit);
                }
            }).show();

            return;
        }

        ToastUtils.show(activity, resultCode.getMessage());
    }

    /**
     * Builds the action map: the four device fields always (null when deviceInfo lacks them), then
     * id, sub_id and position only when present so an edited action keeps its identity and list
     * slot, then value and unit only when non-empty.
     */
    private void saveSubtask(String deviceType, String directionId, String brief, String command, String value, String unit) {
        Map<String, Object> commandMap = new HashMap<>();

        commandMap.put("device_id", deviceInfo.get("device_id"));
        commandMap.put("device_type", deviceInfo.get("device_type"));
        commandMap.put("device_name", deviceInfo.get("device_name"));
        commandMap.put("icon", deviceInfo.get("icon"));
        commandMap.put("direction_id", directionId);
        commandMap.put("brief", brief);
        commandMap.put("command", command);

        if (deviceInfo.containsKey("id")) {
            commandMap.put("id", deviceInfo.get("id"));
        }

        if (deviceInfo.containsKey("sub_id")) {
            commandMap.put("sub_id", deviceInfo.get("sub_id"));
        }

        if (deviceInfo.containsKey("position")) {
            commandMap.put("position", deviceInfo.get("position"));
        }

        if (!TextUtils.isEmpty(value)) {
            commandMap.put("value", value);
        }

        if (!TextUtils.isEmpty(unit)) {
            commandMap.put("unit", unit);
        }

        // The action goes into the shared cache before any screen changes.
        SmartTaskCache.getInstance().saveCommandAction(commandMap);

        // The target screen follows the cache's current task type: one-key execution, timed task,
        // intelligent linkage or scene switch.
        Intent intent = new Intent();
        if (TaskType.TASK_ONEKEY == SmartTaskCache.getInstance().getHome()) { //一键联动
            intent.setClass(mContext, OneClickExecutionActivity.class);
        } else if (TaskType.TASK_TIME == SmartTaskCache.getInstance().getHome()) { // 定时任务
            intent.setClass(mContext, AddTimeTaskActivity.class);
        } else if (TaskType.TASK_LINK == SmartTaskCache.getInstance().getHome()) { //智能联动
            intent.setClass(mContext, IntelligentLinkageActivity.class);
        } else if (TaskType.TASK_SCENESWITCH == SmartTaskCache.getInstance().getHome()) { //场景开关
            intent.setClass(mContext, SceneSwitchTaskActivity.class);
        }
        // The three picker screens and this activity are finished so going back from the target
        // screen does not pass through them again.
        ActivityStack.getInstance().finishActivity(AddSubconditionActivity.class);
        ActivityStack.getInstance().finishActivity(AddConditionActivity.class);
        ActivityStack.getInstance().finishActivity(AddTaskActivity.class);
        activity.startActivity(intent);
        activity.finish();

    }

}
