/*
 * Loads a device's scheduled-unlock settings, lets the user edit them and sends them back to the
 * device. The editable settings are an on/off switch, a start and end time, and a set of repeat
 * weekdays. initData asks the device for its current values with GET_LOCK_OTL. The reply sets the
 * switch, the times and the weekday boxes, and expands or collapses the settings panel to the
 * height measured after first layout. The repeat switch and the seven checkboxes share repeatCount
 * and repeatBuilder to stay in step. Tapping the right nav text checks the shown times and sends
 * SET_LOCK_OTL or SET_CHANGE_LOCK_OTL; success closes the screen with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.dialog.TimePickerDialog;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 定时开锁
 */
public class OpenLockActivity extends BaseActivity implements EntryView.OnSwitchToggleListener, TimePickerDialog.TimeSelectListener {

    private CommonNavBar navBar;              // 导航栏
    private CameraInfo device;                // 设备信息对象
    /**
     * Set by onClick before a picker opens, so the shared onTimeSelected callback knows which row
     * the chosen time belongs to.
     */
    private boolean isPickingStartTime = false;   // 是否正在选择起始时间
    /**
     * The index in this array is the day number sent to and read from the device, following the id
     * order with Sunday at 0 and Saturday at 6.
     */
    int[] repeatCheckBoxIds = new int[]{R.id.cb_sunday, R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday};
    /**
     * Filled once by measureAndHide after layout; until then it is 0, so any animation started
     * earlier runs from 0 to 0.
     */
    private int settingsHeight;   // 设置区域的高度
    /**
     * Start time as "HH:mm", either picked or loaded; while it is empty, every end-time pick is
     * rejected.
     */
    private String startTime;     //开始时间
    /**
     * Comma-separated indexes of the days that were checked when the repeat switch was turned off,
     * e.g. "1,5,"; read back when the switch is turned on again.
     */
    private StringBuilder repeatBuilder;
    /**
     * Number of checked day boxes; reaching 7 opens the repeat switch and reaching 0 closes it.
     */
    private int repeatCount;//已选中的重复天数
    /**
     * True when the loaded settings had no "switch" value; it selects the first-time command name
     * instead of the change command.
     */
    private boolean isFirstSetting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_lock;
    }

    @Override
    protected void initView() {
        // The device's camera id is needed by both requests, so this must be read before initData
        // runs.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.time_frame_open_lock));
        navBar.setOnNavBarClick(this::onNavBarClick);

        LinearLayout landsettings = (LinearLayout) viewHelper.getView(R.id.ll_setting);
        // Posting delays the measurement until after layout, so getHeight returns the laid-out
        // height; the panel is hidden only after that.
        landsettings.post(() -> measureAndHide(landsettings));

        ((EntryView) viewHelper.getView(R.id.ev_open_lock)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setListener(this);
        // The time rows are routed to onClick, while the two switch rows report to
        // onSwitchToggled.
        viewHelper.setOnClickListener(R.id.ev_start_time, this);
        viewHelper.setOnClickListener(R.id.ev_end_time, this);
        ((EntryView) viewHelper.getView(R.id.ev_start_time)).setRightText(getString(R.string.Please_select_start_time));
        ((EntryView) viewHelper.getView(R.id.ev_end_time)).setRightText(getString(R.string.Please_select_end_time));
        for (int checkId : repeatCheckBoxIds) {
            // A click listener fires only for user taps, so the setChecked calls made elsewhere in
            // this class do not change repeatCount.
            viewHelper.getView(checkId).setOnClickListener(v -> onRepeatDayClicked(v));
        }
    }

    @Override
    protected void initData() {
        repeatBuilder = new StringBuilder();
        // The reply arrives asynchronously; the panel stays hidden until handleGetLockResult
        // animates it.
        requestLockSettings();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        // The back icon closes without saving; the right text, set to the save label in initView,
        // submits.
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            submitLockSettings();
        }
    }

    /**
     * 测量设置界面高度并隐藏
     */
    private void measureAndHide(LinearLayout landsettings) {
        settingsHeight = landsettings.getHeight();
        // GONE removes the panel from layout, but its height is already stored for the expand
        // animation.
        landsettings.setVisibility(View.GONE);
    }


    private void onRepeatDayClicked(View buttonView) {
        CheckBox checkBox = (CheckBox) buttonView;
        // The click listener runs after the CheckBox has toggled itself, so isChecked is already
        // the new state.
        onRepeatCheckChanged(checkBox, checkBox.isChecked());
    }

    public void onRepeatCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Taps count only while the repeat switch is on. For example, with all 7 days checked,
        // unchecking Monday gives 6 and the switch stays on; unchecking every day reaches 0 and
        // closes it.
        if (((EntryView) viewHelper.getView(R.id.ev_add_repeat)).isChecked()) {//重复开关打开
            if (isChecked) {
                repeatCount++;
            } else {
                repeatCount--;
            }
            // Between 1 and 6 checked days, the switch state is left unchanged.
            if (7 == repeatCount) {
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            } else if (0 == repeatCount) {
                ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
            }
        } else {
            // Undoes the tick the user just made, because days cannot be picked while repeat is
            // off.
            buttonView.setChecked(false);
            showToast(getString(R.string.open_repeat_tips));
        }
    }

    @Override
    public void onTimeSelected(String from, int hour, int minute) {
        // Zero-pads both parts, e.g. hour 7 and minute 5 become "07:05".
        String now = (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute);
        if (isPickingStartTime) {
            startTime = now;
            ((EntryView) viewHelper.getView(R.id.ev_start_time)).setRightText(now);
        } else {
            // An end time is accepted only when a start exists and the end is strictly later on
            // the same day. For example, start "22:00" with end "06:00" is rejected, and so is an
            // equal time.
            if (StringUtils.isEmpty(startTime)) {
                showToast(getString(R.string.plan_sel_start_time_tips));
            } else if (DateUtils.parseDateToMillis(startTime, "HH:mm") < DateUtils.parseDateToMillis(now, "HH:mm")) {
                ((EntryView) viewHelper.getView(R.id.ev_end_time)).setRightText(now);
            } else {
                showToast(getString(R.string.plan_time_tips_1));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ev_start_time) {
            // The flag must be set before the dialog appears, since both rows share one callback.
            isPickingStartTime = true;
            TimePickerDialog picker = new TimePickerDialog(OpenLockActivity.this, "0");
            picker.show();
            picker.setListener(OpenLockActivity.this);
        } else if (i == R.id.ev_end_time) {
            isPickingStartTime = false;
            TimePickerDialog picker = new TimePickerDialog(OpenLockActivity.this, "0");
            picker.show();
            picker.setListener(OpenLockActivity.this);
        }
    }

    @Override
    public void onSwitchToggled(View view, boolean isChecked) {
        // The open-lock switch expands or collapses the settings panel using the measured height.
        if (view.getId() == R.id.ev_open_lock) {
            ((EntryView) viewHelper.getView(R.id.ev_open_lock)).setSwitchIsOpen(isChecked);
            final ViewGroup landsettings = (ViewGroup) viewHelper.getView(R.id.ll_setting);
            animateSettings(isChecked, landsettings, settingsHeight);
        } else if (view.getId() == R.id.ev_add_repeat) {//重复开关
            ((EntryView) view).setSwitchIsOpen(isChecked);
            // Turning repeat off first records the checked indexes, then unchecks every box. For
            // example, Monday and Friday checked gives "1,5,".
            if (!isChecked) {
                // 关闭重复，记下已选中的天后全部取消
                repeatCount = 0;
                repeatBuilder.setLength(0);
                for (int i = 0; i < repeatCheckBoxIds.length; i++) {
                    if (((CheckBox) viewHelper.getView(repeatCheckBoxIds[i])).isChecked()) {
                        repeatBuilder.append(i).append(",");
                    }
                }
                for (int checkId : repeatCheckBoxIds) {
                    ((CheckBox) viewHelper.getView(checkId)).setChecked(false);
                }
            } else { //打开重复
                // Turning repeat on sets the count to 7. With nothing recorded, all seven boxes
                // are checked; otherwise only the recorded days are restored.
                repeatCount = 7;
                if (repeatBuilder.toString().length() == 0) {
                    for (int checkId : repeatCheckBoxIds) {
                        ((CheckBox) viewHelper.getView(checkId)).setChecked(true);
                    }
                } else {
                    // String.split drops the trailing empty entry, so "1,5," yields "1" and "5".
                    String[] str = repeatBuilder.toString().split(",");
                    for (String s : str) {
                        int resId = repeatCheckBoxIds[Integer.valueOf(s)];
                        ((CheckBox) viewHelper.getView(resId)).setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * 动画改变高度
     *
     * @param view      要改变高度的视图
     * @param fromValue 开始高度
     * @param toValue   结束高度
     */
    private void animateHeight(final View view, final int fromValue, final int toValue) {
        // The view must be made visible first, because measureAndHide left it GONE; a collapse
        // ends with the view visible at height 0.
        view.setVisibility(View.VISIBLE);
        // Each animation frame writes the current value into the layout height over 300 ms, so the
        // panel grows or shrinks smoothly.
        ValueAnimator anim = ValueAnimator.ofFloat(fromValue, toValue);
        anim.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) value;
            view.setLayoutParams(layoutParams);
        });
        anim.setDuration(300);
        anim.start();
    }

    /**
     * 发送设置锁的命令
     *
     * @param lock_switch 开锁开关
     * @param repeat      重复哪几天
     * @param start       开锁起始时间
     * @param end         关锁结束时间
     */
    private void sendSetLockCommand(String lock_switch, List<String> repeat, String start, String end) {
        showLoading();
        // isFirstSetting, decided when the settings were loaded, picks the command name; the reply
        // goes to onSetLockResponse.
        String requestJson = ControlCommands.buildScheduleTask(isFirstSetting ? "SET_LOCK_OTL" : "SET_CHANGE_LOCK_OTL", lock_switch, repeat, start, end);
        ControlApi.getInstance().sendData("OpenLockActivity", device.getCameraId(), requestJson, responce -> onSetLockResponse(responce));
    }

    /**
     * 请求锁设置数据
     */
    public void requestLockSettings() {
        // The loading indicator shown here is dismissed in handleGetLockResult, whatever the
        // result.
        showLoading();
        String json = ControlCommands.buildActionJson("GET_LOCK_OTL");
        ControlApi.getInstance().getDeviceStatus("OpenLockActivity", device.getCameraId(), json, responce -> onGetLockResponse(responce));
    }

    /**
     * 发送设置锁请求回调
     *
     * @param response 响应信息
     */
    private void onSetLockResponse(ApiResponse response) {
        // dispatchResult turns the response into a ResultCode for the handler.
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleSetLockResult(resultCode));
    }

    /**
     * 获取锁设置请求回调
     *
     * @param response 响应信息
     */
    private void onGetLockResponse(ApiResponse response) {
        // The response itself is passed on as well, because the handler reads its result map.
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleGetLockResult(response, resultCode));
    }

    /**
     * 处理获取锁设置结果
     *
     * @param response   响应信息
     * @param resultCode 响应结果
     */
    private void handleGetLockResult(ApiResponse response, ResultCode resultCode) {
        // Loading is dismissed before the check, so a failed request also clears it; on failure
        // the panel stays hidden.
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            String isOpen = MapUtils.getString(response.getResultMap(), "switch");
            // A missing or empty "switch" means no schedule has been saved yet. "1" means on, and
            // any other value means off.
            isFirstSetting = TextUtils.isEmpty(isOpen);
            ((EntryView) viewHelper.getView(R.id.ev_open_lock)).setSwitchIsOpen("1".equals(isOpen));
            animateSettings("1".equals(isOpen), (ViewGroup) viewHelper.getView(R.id.ll_setting), settingsHeight);

            // The "data" map holds the "execute_time" and "repeat" entries read by
            // fillLockSettings.
            Map data = MapUtils.getMap(response.getResultMap(), "data");
            fillLockSettings(data);
        }
    }

    /**
     * 处理设置锁结果
     *
     * @param resultCode 响应结果
     */
    private void handleSetLockResult(ResultCode resultCode) {
        dismissLoading();
        // On success the screen closes with RESULT_OK; otherwise the code's message is shown and
        // the screen stays open.
        if (resultCode == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }


    /**
     * 展示设置的信息
     *
     * @param data 设置的参数
     */
    private void fillLockSettings(Map<String, Object> data) {
        // Only the first execute_time entry is shown. Its start is also stored in startTime, so
        // later end-time checks have a start to compare against.
        List<Map<String, String>> executeTime = (List<Map<String, String>>) data.get("execute_time");
        if (executeTime != null && !executeTime.isEmpty()) {
            Map<String, String> firstTime = executeTime.get(0);
            // 填充起始时间和结束时间
            startTime = firstTime.get("start");
            ((EntryView) viewHelper.getView(R.id.ev_start_time)).setRightText(startTime);
            ((EntryView) viewHelper.getView(R.id.ev_end_time)).setRightText(firstTime.get("end"));
        }

        // Each entry is a day index. A one-character entry is used as is, while a longer one drops
        // its first character, e.g. "3" and "03" both mean 3. An empty or missing list turns the
        // repeat switch off.
        List<String> repeat = (List<String>) data.get("repeat");
        if (repeat != null && !repeat.isEmpty()) {
            // The count is rebuilt from zero so it matches the boxes ticked below.
            repeatCount = 0;
            ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(true);
            for (int i = 0; i < repeat.size(); i++) {
                String s = repeat.get(i);
                if (s.length() == 1) {
                    ((CheckBox) viewHelper.getView(repeatCheckBoxIds[Integer.valueOf(s)])).setChecked(true);
                    repeatCount++;
                } else {
                    ((CheckBox) viewHelper.getView(repeatCheckBoxIds[Integer.valueOf(s.substring(1, s.length()))])).setChecked(true);
                    repeatCount++;
                }
            }
        } else {
            ((EntryView) viewHelper.getView(R.id.ev_add_repeat)).setSwitchIsOpen(false);
        }
    }


    /**
     * 提交锁设置
     */
    private void submitLockSettings() {
        boolean openLock = ((EntryView) viewHelper.getView(R.id.ev_open_lock)).isChecked();//锁定开关
        String beginTime = ((EntryView) viewHelper.getView(R.id.ev_start_time)).getRightText();//开始时间
        // A row whose text still contains the sel_tips string counts as not chosen, and submission
        // stops with a hint.
        if (StringUtils.isEmpty(beginTime) || beginTime.contains(getString(R.string.sel_tips))) {
            showToastRes(R.string.begin_time_tips);
            return;
        }

        String endTime = ((EntryView) viewHelper.getView(R.id.ev_end_time)).getRightText();//结束时间
        if (StringUtils.isEmpty(endTime) || endTime.contains(getString(R.string.sel_tips))) {
            showToastRes(R.string.end_time_tips);
            return;
        }

        // Collects the index of each checked box, e.g. Sunday and Wednesday give "0" and "3".
        List<String> listDay = new ArrayList<>();//重复
        for (int i = 0; i < repeatCheckBoxIds.length; i++) {
            if (((CheckBox) viewHelper.getView(repeatCheckBoxIds[i])).isChecked()) {
                listDay.add(String.valueOf(i));
            }
        }
        // Times shorter than 8 characters get seconds appended, e.g. "08:30" becomes "08:30:00";
        // values already 8 or more characters pass unchanged.
        beginTime = beginTime.length() < 8 ? beginTime + ":00" : beginTime;
        endTime = endTime.length() < 8 ? endTime + ":00" : endTime;
        // The switch state is sent as "1" for on or "0" for off.
        sendSetLockCommand(openLock ? "1" : "0", listDay, beginTime, endTime);
    }

    /**
     * 设置动画
     *
     * @param isOpen         锁的开关状态
     * @param landsettings   设置界面
     * @param settingsHeight 设置界面高度
     */
    private void animateSettings(boolean isOpen, final ViewGroup landsettings, int settingsHeight) {
        // Opening expands the panel from 0 to the measured height; closing collapses it back to 0.
        if (isOpen) {
            animateHeight(landsettings, 0, settingsHeight);
        } else {
            animateHeight(landsettings, settingsHeight, 0);
        }
    }
}
