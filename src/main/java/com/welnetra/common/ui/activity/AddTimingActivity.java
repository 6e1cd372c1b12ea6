/*
 * Lets the user create a new timer or edit an existing one for a child device. initParams reads
 * the intent extras, and initView and initData then build the screen from them: labels follow the
 * device kind and action, switch names may be fetched, and an existing timer's time and weekdays
 * are filled in. While days are toggled, the repeat switch, checkedDayCount and selectedDays are
 * kept in step. Saving builds a seven-character weekday mask and an HHmmss time. It then calls
 * updateTimer for an edit or updateTimerAction for a new timer, and finishes with RESULT_OK on
 * success.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.TimePickerDialog;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.List;
import java.util.Map;

/**
 * 定时添加
 */
public class AddTimingActivity extends BaseActivity implements VoiceAdapter.VoiceCallback, EntryView.OnSwitchToggleListener, TimePickerDialog.TimeSelectListener {

    private CommonNavBar navBar;
    /**
     * Device passed as "intent_bean"; its type decides the labels, whether the switch picker is
     * shown and how the action value is encoded.
     */
    private CameraInfo childDevice;
    /**
     * Existing timer passed as "ITEM"; a non-empty map means edit mode, and its "time", "week",
     * "timer_key", "enable" and "exc" entries are read.
     */
    private Map itemMap;
    /**
     * Count of checked weekdays, changed by clicks only while repeat is on; reaching 7 keeps the
     * repeat switch on and reaching 0 turns it off.
     */
    private int checkedDayCount = 0;
    /**
     * Last picked time as HH:mm; saveTiming reads the text shown in the time row rather than this
     * field.
     */
    private String timeText = "00:00";
    /**
     * Ordered Monday to Sunday, so index i matches character i of the weekday mask and the indexes
     * stored in selectedDays.
     */
    int[] dayCheckBoxIds = new int[]{R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday, R.id.cb_sunday};
    /**
     * Comma-separated indexes of the days that were checked when repeat was turned off, e.g.
     * "0,2,", so turning repeat back on can restore them.
     */
    private StringBuilder selectedDays;
    private String subName = "";
    /**
     * Zero-based switch index as text; "-1" means no switch chosen and blocks adding, "0" targets
     * the first switch.
     */
    private String subId = "0";
    /**
     * Optional key such as "switch_2"; when present, the matching switch name is loaded and subId
     * set from it.
     */
    private String buttonKey;
    /**
     * Value of "ACTION_TIMING" (default 0); 1 selects the open labels, other values the close
     * labels, and it is sent as the timer action.
     */
    private int actionType;
    /**
     * When false, curtain-series devices swap action 0 and 1 before sending; defaults to true.
     */
    private boolean usePermissionIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_timing;
    }

    @Override
    protected void initView() {
        ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setListener(this);
        viewHelper.setOnClickListener(R.id.ev_button, this);


        // 查找自定义导航栏视图组件
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // 设置导航栏样式为白色背景
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                getString(R.string.Save_name),
                // 场景开关类设备显示执行文字，否则按动作类型显示开启或关闭
                getString(DeviceType.isSceneSwitch(childDevice.getChildDeviceType()) ? R.string.time_exe :
                        (1 == actionType ? R.string.time_open : R.string.time_close)));
        // 设置导航栏按钮点击监听器
        navBar.setOnNavBarClick(this::onNavBarClick);
        // 设置时间选择控件（EntryView）的左侧文字标签
        ((EntryView) viewHelper.getView(R.id.ev_add_time)).setLeftText(getString(
                // 如果是场景开关类设备，显示"执行时间"
                DeviceType.isSceneSwitch(childDevice.getChildDeviceType()) ? R.string.exe_time :
                        // 否则按动作类型显示开启或关闭时间
                        1 == actionType ? R.string.open_time : R.string.close_time));
        viewHelper.setOnClickListener(R.id.ev_add_time, this);
        // 设置ev_add_repeat开关的初始状态为打开
        ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
        // 为每个星期复选框设置点击监听器
        for (int dayCheckBoxId : dayCheckBoxIds) {
            // Every checkbox goes through onDayCheckClick, so the counting and the repeat-switch
            // guard apply to each click.
            viewHelper.getView(dayCheckBoxId).setOnClickListener(v -> {
                onDayCheckClick(v);
            });
        }
        // Relies on initParams having set childDevice, actionType and buttonKey. With a button key
        // the switch names are fetched; without one, subId "-1" makes the user pick a switch
        // before a new timer can be added.
        if (buttonKey != null && !TextUtils.isEmpty(buttonKey)) {
            // 加载子设备的按钮名称
            loadButtonSubs(childDevice.getChildDeviceId());
        } else {
            subId = "-1";
        }
        // 只有GK2、GK3、GSK4、GSK6设备才需要选择具体开关
        if (!childDevice.getChildDeviceType().equals(DeviceType.GK2) &&
                !childDevice.getChildDeviceType().equals(DeviceType.GK3) &&
                !childDevice.getChildDeviceType().equals(DeviceType.GSK4) &&
                !childDevice.getChildDeviceType().equals(DeviceType.GSK6)) {
            // 隐藏开关选择控件，默认使用第一路开关
            viewHelper.setVisible(R.id.ev_button, false);
            // Device types other than GK2, GK3, GSK4 and GSK6 hide the picker and reset subId to
            // "0", overriding "-1", so their timers target switch_1.
            subId = "0";
        }
    }

    @Override
    protected void initData() {
        // itemMap不为空表示编辑已有定时
        if (itemMap != null && !itemMap.isEmpty()) {
            // 从现有定时项中提取执行时间
            String time = MapUtils.getString(itemMap, "time");
            // 添加分隔符，例如："123045" -> "12:30:45"
            StringBuilder timeBuilder = new StringBuilder(time);
            timeBuilder.insert(2, ":"); // 在位置2插入第一个冒号
            timeBuilder.insert(5, ":"); // 在位置5插入第二个冒号

            // 在时间选择控件中显示格式化后的时间
            ((EntryView) viewHelper.getView(R.id.ev_add_time))
                    .setRightText(timeBuilder.toString());

            // 重置所有复选框状态
            for (int dayCheckBoxId : dayCheckBoxIds) {
                ((CheckBox) viewHelper.getView(dayCheckBoxId)).setChecked(false);
            }

            // 星期模式，每位对应周一到周日
            String week = MapUtils.getString(itemMap, "week");
            // 检查星期模式是否有效（非空且不是全0）
            if (!week.isEmpty() && !week.equals("0000000")) {
                // 如果有重复周期，打开重复开关
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);

                // Character i of the mask checks dayCheckBoxIds[i]; the count starts from 0, so
                // "1010000" checks Monday and Wednesday and leaves checkedDayCount at 2.
                for (int i = 0; i < week.length(); i++) {
                    // 将字符转为数字：'1'-> 1, '0'-> 0
                    int select = Integer.parseInt(String.valueOf(week.charAt(i)));
                    if (dayCheckBoxIds.length != 0) {
                        // 如果对应位是'1'，选中该星期
                        if (1 == select) {
                            ((CheckBox) viewHelper.getView(dayCheckBoxIds[i])).setChecked(true);
                            checkedDayCount++; // 增加选中天计数
                        }
                    }
                }
            } else {
                // 如果是全0或空，关闭重复开关
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
            }
        }
    }

    /**
     * Asks for the device's switch list; the reply flows through onLoadButtonSubsResult to
     * applyButtonSubName, which maps buttonKey to subId and a label.
     */
    public void loadButtonSubs(String deviceId) {
        ControlApi.getInstance().querySubDevices("AddAlarmClockActivity", deviceId, apiResponse -> {
            onLoadButtonSubsResult(apiResponse);
        });
    }

    @Override
    public void onTimeSelected(String tag, int hour, int minute) {
        // Pads each part to two digits, e.g. hour 7 and minute 5 give "07:05", which saveTiming
        // later reads back from the row.
        timeText = (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute);
        ((EntryView) viewHelper.getView(R.id.ev_add_time)).setRightText(timeText);
    }

    /**
     * The left button closes without saving; the right text button saves.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            saveTiming();
        }

    }


    private void onDayCheckClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        onDayChecked(checkBox, checkBox.isChecked());
    }

    /**
     * With repeat on, the click moves checkedDayCount up or down and the switch follows at 7 or 0.
     * With repeat off, the click is undone and a tip is shown, so days cannot be checked without
     * repeat.
     */
    public void onDayChecked(CompoundButton buttonView, boolean isChecked) {
        if (((EntryView) viewHelper.getView(R.id.ev_add_repeat)).isChecked()) {
            if (isChecked) {
                checkedDayCount++;
            } else {
                checkedDayCount--;
            }

            if (7 == checkedDayCount) {
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            } else if (0 == checkedDayCount) {
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
            }
        } else {
            // Reverts the check that the click has just applied.
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    /**
     * Reads every intent extra that initView and initData use; childDevice must be present,
     * because both of those dereference it.
     */
    @Override
    protected void initParams() {
        super.initParams();
        selectedDays = new StringBuilder();
        childDevice = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        usePermissionIndex = getIntent().getBooleanExtra("USE_PERMISSION_INDEX", true);
        getIntent().getStringExtra("intent_sensor_id");
        // 获取传递过来的按钮键值
        buttonKey = getIntent().getStringExtra("BUTTON_KEY");
        // 获取传递过来的定时任务数据
        itemMap = (Map) getIntent().getSerializableExtra("ITEM");
        // 获取当前动作类型
        actionType = getIntent().getIntExtra("ACTION_TIMING", 0);
        getIntent().getIntExtra("timer_count", 0);
    }

    @Override
    public void onClick(View v) {
        // The time row opens the hour and minute picker. The button row opens the switch selector
        // with the device id and the current subId, and its result returns under request 200.
        int i = v.getId();
        if (i == R.id.ev_add_time) {
            TimePickerDialog dialog = new TimePickerDialog(this, "0");
            dialog.show();
            dialog.setUnits(getString(R.string.hour), getString(R.string.unit_minute));
            dialog.setListener(this);
        } else if (i == R.id.ev_button) {
            Intent intent = new Intent(AddTimingActivity.this, SelectorBottonActivity.class);
            intent.putExtra("intent_string", childDevice.getChildDeviceId());
            intent.putExtra("username", subId);
            startActivityForResult(intent, 200);


        }
    }

    /**
     * Turning repeat off records the checked indexes in selectedDays, then clears every box and
     * the count. Turning it on sets the count to 7 and checks either all days, when nothing was
     * recorded, or only the recorded ones. Example: with Monday and Wednesday checked, off gives
     * "0,2," and on rechecks those two.
     */
    @Override
    public void onSwitchToggled(View switchView, boolean isOpen) {
        ((EntryView) switchView).setSwitchIsOpen(isOpen);
        if (!isOpen) {
            checkedDayCount = 0;
            selectedDays.setLength(0);
            for (int i = 0; i < dayCheckBoxIds.length; i++) {
                if (((CheckBox) viewHelper.getView(dayCheckBoxIds[i])).isChecked()) {
                    selectedDays.append(i).append(",");
                }
            }

            for (int dayCheckBoxId : dayCheckBoxIds) {
                ((CheckBox) viewHelper.getView(dayCheckBoxId)).setChecked(false);
            }
        } else {
            checkedDayCount = 7;
            if (selectedDays.toString().length() == 0) {
                for (int dayCheckBoxId : dayCheckBoxIds) {
                    ((CheckBox) viewHelper.getView(dayCheckBoxId)).setChecked(true);
                }
            } else {
                // String.split drops the trailing empty piece, so "0,2," yields just "0" and "2".
                String[] split = selectedDays.toString().split(",");

                for (String s : split) {
                    ((CheckBox) viewHelper.getView(dayCheckBoxIds[Integer.valueOf(s)])).setChecked(true);
                }
            }
        }
    }

    /**
     * Checks the time and switch, builds the weekday mask, then branches on edit versus add mode.
     */
    private void saveTiming() {
        String time = ((EntryView) viewHelper.getView(R.id.ev_add_time)).getRightText();
        // A blank time, or text still holding the placeholder prompt, stops the save.
        if (StringUtils.isEmpty(time) || time.contains(getString(R.string.sel_tips))) {
            showToastRes(R.string.begin_time_tips);
            return;
        }

        // An empty subId, such as one returned empty by the selector, stops the save.
        if (TextUtils.isEmpty(subId)) {
            showToastRes(R.string.selector_button);
            return;
        }

        // Monday comes first, e.g. Monday and Friday checked give "1000100"; all unchecked gives
        // "0000000".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dayCheckBoxIds.length; i++) {
            if (((CheckBox) viewHelper.getView(dayCheckBoxIds[i])).isChecked()) {
                builder.append(1);
            } else {
                builder.append(0);
            }
        }
        // "12:30" becomes "1230", and an edit-mode time shown as "12:30:45" becomes "123045".
        String timeDigits = time.replace(":", "");
        // itemMap不为空时修改已有定时，否则添加新定时
        if (itemMap != null && !itemMap.isEmpty()) {
            ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).isChecked();

            // builder为星期选择字符串，时间不含秒时末尾补"00"作为秒
            updateTiming(builder.toString(), timeDigits.length() == 4 ? timeDigits + "00" : timeDigits);
        }
        // 新增模式
        else {
            // Only add mode needs a chosen switch; edit mode keeps the existing timer's target.
            if ("-1".equals(subId)) {
                showToastRes(R.string.selector_button);
                return;
            }
            // subId从0开始，+1得到开关通道号
            String button = "switch_" + (Integer.parseInt(subId) + 1);

            int action = actionType;
            if (DeviceType.isDoorCurtainSeries(childDevice.getChildDeviceType())) {
                // 不使用传入的动作类型时，0与1互换
                if (!usePermissionIndex) {
                    // Swaps 1 to 0 and 0 to 1, and leaves any other value as it is.
                    if (1 != action) {
                        if (0 == action) {
                            action = 1;
                        }
                    } else {
                        action = 0;
                    }
                }
            }

            // The picker gives HH:mm, so "00" seconds are appended, e.g. "1230" becomes "123000";
            // the name is empty and the timer is sent enabled as 1.
            addTiming("", 1, builder.toString(), timeDigits + "00",
                    // 窗帘类设备控制电机方向，其他设备控制对应开关通道
                    DeviceType.isDoorCurtainSeries(childDevice.getChildDeviceType()) ?
                            "motor_direction" : button,
                    String.valueOf(action));
        }
    }


    /**
     * For "motor_direction", action "1" is sent as "up" and any other value as "down"; for a
     * switch the action text is sent as it is. showLoading is paired with dismissLoading in
     * onAddTimingResponse.
     */
    private void addTiming(String timingName, int timingSwitch, String days, String time, String value, String action) {
        showLoading();
        ControlApi.getInstance().updateTimerAction("AddAlarmClockActivity", childDevice.getChildDeviceId(), timingName, timingSwitch, time, days, value, value.equals("motor_direction") ? "1".equals(action) ? "up" : "down" : action, apiResponse -> {
            onAddTimingResult(apiResponse);
        });
    }

    /**
     * Keeps the existing timer_key, enable flag and "exc" list, encoded by ListCodec, and replaces
     * only the time and days; "timer_key" must hold a String and "enable" an Integer for the
     * casts.
     */
    private void updateTiming(String days, String time) {
        showLoading();
        ControlApi.getInstance().updateTimer("AddAlarmClockActivity", childDevice.getChildDeviceId(), (String) itemMap.get("timer_key"), (Integer) itemMap.get("enable"), time, days, ListCodec.encode((List) itemMap.get("exc")), apiResponse -> {
            onUpdateTimingResult(apiResponse);
        });
    }

    private void onAddTimingResult(ApiResponse apiResponse) {
        // dispatchResult turns the response into a ResultCode and hands it to onAddTimingResponse.
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> this.onAddTimingResponse(resultCode));
    }

    private void onUpdateTimingResult(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> this.onUpdateTimingResponse(resultCode));
    }


    /**
     * 处理获取按钮子名称结果
     *
     * @param apiResponse 接口返回数据
     */
    private void onLoadButtonSubsResult(ApiResponse apiResponse) {
        // The raw response is passed along too, so applyButtonSubName can read its "data" list.
        ControlApi.getInstance().dispatchResult(apiResponse, ret -> this.applyButtonSubName(apiResponse, ret));
    }

    /**
     * 添加定时结果
     *
     * @param ret 结果码
     */
    private void onAddTimingResponse(FrameConfig.ResultCode ret) {
        // Success returns RESULT_OK to the caller and closes; a failure shows the message and
        // stays open.
        dismissLoading();
        if (ret == FrameConfig.ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(ret.getMessage());
        }
    }

    /**
     * 更新定时结果
     *
     * @param ret 结果码
     */
    private void onUpdateTimingResponse(FrameConfig.ResultCode ret) {
        // Same handling as onAddTimingResponse, for edits.
        dismissLoading();
        if (ret == FrameConfig.ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(ret.getMessage());
        }
    }

    /**
     * "switch_N" sets subId to N-1 and shows the sub_name of list entry N-1 when the list is long
     * enough. For example, "switch_3" gives "2" and uses index 2 only if the list has 3 or more
     * entries. Unknown keys leave subId unchanged.
     */
    private void applyButtonSubName(ApiResponse apiResponse, FrameConfig.ResultCode ret) {
        dismissLoading();
        if (ret == FrameConfig.ResultCode.SUCCESS) {
            Map map = apiResponse.getResultMap();
            List<Map> subMaps = MapUtils.getList(map,
                    "data");
            switch (buttonKey) {
                case "switch_1":
                    subId = "0";
                    if (subMaps.size() > 0) {
                        String name = (String) subMaps.get(0).get("sub_name");
                        ((EntryView) viewHelper.getView(R.id.ev_button)).setRightText(name);
                    }
                    break;

                case "switch_2":
                    subId = "1";
                    if (1 < subMaps.size()) {
                        String name = (String) subMaps.get(1).get("sub_name");
                        ((EntryView) viewHelper.getView(R.id.ev_button)).setRightText(name);
                    }
                    break;

                case "switch_3":
                    subId = "2";
                    if (2 < subMaps.size()) {
                        String name = (String) subMaps.get(2).get("sub_name");
                        ((EntryView) viewHelper.getView(R.id.ev_button)).setRightText(name);
                    }
                    break;

                case "switch_4":
                    subId = "3";
                    if (3 < subMaps.size()) {
                        String name = (String) subMaps.get(3).get("sub_name");
                        ((EntryView) viewHelper.getView(R.id.ev_button)).setRightText(name);
                    }
                    break;

                case "switch_5":
                    subId = "4";
                    if (4 < subMaps.size()) {
                        String name = (String) subMaps.get(4).get("sub_name");
                        ((EntryView) viewHelper.getView(R.id.ev_button)).setRightText(name);
                    }
                    break;

                case "switch_6":
                    subId = "5";
                    if (5 < subMaps.size()) {
                        String name = (String) subMaps.get(5).get("sub_name");
                        ((EntryView) viewHelper.getView(R.id.ev_button)).setRightText(name);
                    }
                    break;

                default:
                    break;
            }
        } else {
            showToast(ret.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data != null) {
            // Request 100 fills the members row from NICK_NAME. Request 200 is the switch
            // selector, and its sub_id becomes the subId that saveTiming sends.
            if (requestCode == 100) {
                data.getIntExtra("USER_ID", 0);
                // 获取返回的用户昵称
                String nick_name = data.getStringExtra("NICK_NAME");
                ((EntryView) viewHelper.getView(R.id.ev_members)).setRightText(nick_name);
            } else if (requestCode == 200) {
                // 获取选中的子设备名称
                subName = data.getStringExtra("sub_name");
                // 获取选中的子设备ID
                subId = data.getStringExtra("sub_id");
                ((EntryView) viewHelper.getView(R.id.ev_button)).setRightText(subName);
            }

        }
    }

}
