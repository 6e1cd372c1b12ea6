/*
 * Shows and edits a camera's motion-detection notification settings: a detection switch, a push
 * switch, and entries that open sub-screens for push mode, auto alarm, power saving and
 * sensitivity. initParams reads the device and the initial switch values from the launching
 * intent, and initView and initData depend on it, since they read deviceInfo. initData queries
 * power_save and stay_voice, and every onResume queries sensitivity; each response passes through
 * ControlApi.dispatchResult before the views are updated. Toggling a switch sends a command, and
 * the switch state is only set from the success callback. Sub-screens are started with request
 * codes 1 to 4, and onActivityResult copies their results back into the fields and entry texts.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.AnimatorLinearLayout;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class HumanBodyNotifyActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {
    private CommonNavBar navBar;
    /**
     * powerStatus holds the last power_save value, pushType the push mode (0 is off, 1 to 3 are
     * named modes), and priSwitch the detection switch value passed in by the caller.
     */
    private int powerStatus, pushType, priSwitch;
    /**
     * Last stay_voice value; empty or null means the auto alarm is shown as closed.
     */
    private String alarmUrl;
    private CameraInfo deviceInfo;
    private AnimatorLinearLayout animatorLayout;
    /**
     * Sensitivity level 1 (low), 2 (middle) or 3 (high); stays 1 until a query answers, and is
     * passed to the sensitivity screen.
     */
    private int sensitivity = 1;

    @Override
    protected void initData() {
        // Posting queues the update after the current setup, so priSwitch from the intent replaces
        // the forced "open" state set in initView.
        animatorLayout.post(() -> refreshMoveDetectionSwitch());
        ((EntryView) viewHelper.getView(R.id.ev_msg_notify)).setSwitchIsOpen(pushType != 0);
        loadNotifySettings();
    }

    /**
     * 加载通知相关设置
     */
    private void loadNotifySettings() {
        // Old-proxy device types take the simple get-fields form; the others take the optional
        // sub-device form with a null sub-device. Both ask for the same two fields.
        String command = DeviceType.useOldProxy(deviceInfo.getDeviceType())
                ? ControlCommands.buildGetSimpleFields("power_save", "stay_voice")
                : ControlCommands.buildOptionalSubdevGdc(null, new String[]{"power_save", "stay_voice"});
        // The reply goes onNotifySettingsLoaded, then dispatchResult, then onPowerSaveResult.
        ControlApi.getInstance().getDeviceStatus("HumanBodyNotifyActivity", deviceInfo.getCameraId(), command,
                response -> onNotifySettingsLoaded(response));
    }

    /**
     * 查询灵敏度
     *
     * @param strMoveSensitive
     */
    private void loadMoveSensitive(String strMoveSensitive) {
        // Uses the same proxy choice as loadNotifySettings, but asks only for the given field.
        String command = DeviceType.useOldProxy(deviceInfo.getDeviceType()) ? ControlCommands.buildGetSimpleFields(strMoveSensitive) :
                ControlCommands.buildOptionalSubdevGdc(null, new String[]{strMoveSensitive});
        ControlApi.getInstance().getDeviceStatus("HumanBodyNotifyActivity", deviceInfo.getCameraId(), command,
                response -> onSensitivityLoaded(response));
    }

    /**
     * 解析查询通知设置指令的返回结果
     *
     * @param response
     */
    private void onNotifySettingsLoaded(ApiResponse response) {
        // dispatchResult turns the raw response into a ResultCode, so onPowerSaveResult reads the
        // result map only after success.
        ControlApi.getInstance().dispatchResult(response,
                resultCode -> onPowerSaveResult(response, resultCode));
    }

    /**
     * 查询灵敏度的返回结果
     *
     * @param response
     */
    private void onSensitivityLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response,
                resultCode -> onMoveSensitiveResult(response, resultCode));
    }

    /**
     * 根据priSwitch设置开关的状态
     */
    private void refreshMoveDetectionSwitch() {
        ((EntryView) viewHelper.getView(R.id.ev_move_detection)).setSwitchIsOpen(priSwitch != 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_human_body_notify;
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.rip_detection));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        animatorLayout = (AnimatorLinearLayout) viewHelper.getView(R.id.animator_layout);
        // Auto animation is turned off; the panel animates only when onMoveDetectionSwitchResult
        // calls open2CloseAnimator.
        animatorLayout.setAutoAnimator(false);
        ((EntryView) viewHelper.getView(R.id.ev_move_detection)).setSwitchIsOpen(true);
        ((EntryView) viewHelper.getView(R.id.ev_move_detection)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_msg_notify)).setListener(this);
        viewHelper.setOnClickListener(R.id.ev_auto_alarm_notify, this);
        viewHelper.setOnClickListener(R.id.ev_ele_notify, this);
        // The auto-alarm entry is hidden for doorbells. The power entry is hidden for types with
        // virtual devices, for V3 and for doorbells.
        viewHelper.setVisible(R.id.ev_auto_alarm_notify, !DeviceType.isDoorbell(deviceInfo.getDeviceType()));
        viewHelper.setVisible(R.id.ev_ele_notify, !DeviceType.isHasVirtual(deviceInfo.getDeviceType())
                && DeviceType.V3 !=deviceInfo.getDeviceType()
                && !DeviceType.isDoorbell(deviceInfo.getDeviceType()));
    }

    /**
     * 页面初始化
     */
    @Override
    protected void initParams() {
        super.initParams();
        // PRI_SWITCH and PRI_PUSH default to 0, which means both switches start off.
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        priSwitch = getIntent().getIntExtra("PRI_SWITCH", 0);
        pushType = getIntent().getIntExtra("PRI_PUSH", 0);
    }

    /**
     * 处理点击导航栏的事件。
     *
     * @param position
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // Only the first left button is handled, and it returns RESULT_OK the same way
        // onBackPressed does.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 查询灵敏度的返回结果
     *
     * @param response
     * @param resultCode
     */
    private void onMoveSensitiveResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            // pri_switch "1" turns the switch on and any other number turns it off. An empty value
            // leaves the switch as it is.
            String check = MapUtils.getString(response.getResultMap(), "pri_switch");
            if (!StringUtils.isEmpty(check)) {
                ((EntryView) viewHelper.getView(R.id.ev_move_detection)).setSwitchIsOpen(1 == Integer.parseInt(check));
            }
            String strSensitive = MapUtils.getString(response.getResultMap(), "move_sensitive");
            // Values other than "1" to "3" leave both the text and the sensitivity field
            // unchanged.
            switch (strSensitive) {
                case "1"://低
                    ((EntryView) viewHelper.getView(R.id.ev_set_sensitivity)).setRightText(getString(R.string.low_response_rate));
                    sensitivity = 1;
                    break;
                case "2"://中
                    sensitivity = 2;
                    ((EntryView) viewHelper.getView(R.id.ev_set_sensitivity)).setRightText(getString(R.string.middle_response_rate));
                    break;
                case "3"://高
                    sensitivity = 3;
                    ((EntryView) viewHelper.getView(R.id.ev_set_sensitivity)).setRightText(getString(R.string.high_response_rate));
                    break;
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * 设置移动侦测开关返回结果。根据结果更新开关的状态。
     *
     * @param anchor
     * @param toggledOpen
     * @param resultCode
     */
    private void onMoveDetectionSwitchResult(View anchor, int toggledOpen, ResultCode resultCode) {
        // toggledOpen is 2 for on and 0 for off. For example, a switch turned on sends 2, and on
        // success the switch opens and the panel animates open. On failure only a toast is shown.
        if (resultCode == ResultCode.SUCCESS) {
            ((EntryView) anchor).setSwitchIsOpen(2 == toggledOpen);
            animatorLayout.open2CloseAnimator(2 == toggledOpen);
        } else {
            showToast(resultCode.getMessage());
        }
    }


    /**
     * 解析节能和自动报警查询指令的返回结果
     * @param response
     * @param resultCode
     */
    private void onPowerSaveResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            //解析节能和自动报警
            String tempPowerStatus = MapUtils.getString(response.getResultMap(), "power_save");
            if (!StringUtils.isEmpty(tempPowerStatus)) {
                // A power_save of 1 shows "open"; any other number shows "closed".
                powerStatus = Integer.valueOf(tempPowerStatus);
                ((EntryView) viewHelper.getView(R.id.ev_ele_notify)).setRightText(getString((1 == powerStatus) ? R.string.is_open : R.string.close));
            }
            // A non-empty stay_voice is taken to mean the auto alarm is on.
            alarmUrl = MapUtils.getString(response.getResultMap(), "stay_voice");
            if (StringUtils.isEmpty(alarmUrl)) {
                ((EntryView) viewHelper.getView(R.id.ev_auto_alarm_notify)).setRightText(getString(R.string.close));
            } else {
                ((EntryView) viewHelper.getView(R.id.ev_auto_alarm_notify)).setRightText(getString(R.string.is_open));
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * 设置推送开关返回的结果
     *
     * @param toggledOpen
     * @param resultCode
     */
    private void onPushSwitchResult(int toggledOpen, View anchor, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            // Stores the mode that was sent, 3 or 0, so a later tap on the push entry passes it as
            // PRI_PUSH.
            pushType = toggledOpen;
            ((EntryView) anchor).setSwitchIsOpen(toggledOpen != 0);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @Override
    public void onSwitchToggled(View anchor, boolean isOpen) {
        // The detection switch writes pri_switch as 2 or 0. The push switch sends mode 3
        // (long-time stay) or 0.
        if (R.id.ev_move_detection == anchor.getId()) {
            sendSwitchCommand(anchor, "pri_switch", isOpen ? 2 : 0);
        } else if (R.id.ev_msg_notify == anchor.getId()) {
            sendPushMode(anchor, isOpen ? 3 : 0);
        }
    }

    /**
     * 处理移动侦测开关指令的响应
     *
     * @param anchor
     * @param toggledOpen
     * @param response
     */
    private void onMoveDetectionSwitchResponse(View anchor, int toggledOpen, ApiResponse response) {
        showLoading();
        // The switch and the animation are updated only inside the dispatched callback, after the
        // device has answered.
        ControlApi.getInstance().dispatchResult(response, resultCode -> onMoveDetectionSwitchResult(anchor, toggledOpen, resultCode));

    }


    /**
     * 设置推送开关发送结果
     *
     * @param toggledOpen
     * @param response
     */
    private void onPushSwitchResponse(int toggledOpen, View anchor, ApiResponse response) {
        showLoading();
        // pushType is changed only on success, so a failed send keeps the old mode.
        ControlApi.getInstance().dispatchResult(response, resultCode -> onPushSwitchResult(toggledOpen, anchor, resultCode));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ev_msg_notify) {
            // Request codes 1 to 4 select the matching branch in onActivityResult.
            Intent intent = new Intent(this, MoveDetectActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            intent.putExtra("PRI_PUSH", pushType);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.ev_auto_alarm_notify) {
            Intent intent = new Intent(this, AutoAlarmActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            // ALARM_URL is added only when set, so the sub-screen sees no extra when the alarm is
            // off.
            if (!StringUtils.isEmpty(alarmUrl))
                intent.putExtra("ALARM_URL", alarmUrl);
            startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.ev_ele_notify) {
            Intent intent = new Intent(this, PowerModeActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            intent.putExtra("POWER_STATUS", powerStatus);
            startActivityForResult(intent, 3);
        } else if (v.getId() == R.id.ev_set_sensitivity) {
            Intent intent = new Intent(this, SelResponseRateActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            intent.putExtra("SENSITIVITYSTATUS", sensitivity);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; results without data are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1 && data != null) {
                    // The push text maps 3 to long-time stay, 2 to stay, 1 to move and anything
                    // else to "not notify". For example, MOVE_SELECTED 2 shows the stay text.
                    pushType = data.getIntExtra("MOVE_SELECTED", 0);
                    ((EntryView) viewHelper.getView(R.id.ev_msg_notify)).setRightText(3 == pushType ? getString(R.string.long_time_stay_notify) :
                            (getString(2 == pushType ? R.string.stay_notify : 1 == pushType ? R.string.move_notify_lay : R.string.not_notify)));
                } else if (requestCode == 2 && data != null) {
                    alarmUrl = data.getStringExtra("ALARM_URL");
                    if (StringUtils.isEmpty(alarmUrl)) {
                        ((EntryView) viewHelper.getView(R.id.ev_auto_alarm_notify)).setRightText(getString(R.string.close));
                    } else {
                        ((EntryView) viewHelper.getView(R.id.ev_auto_alarm_notify)).setRightText(getString(R.string.is_open));
                    }
                } else if (requestCode == 3 && data != null) {
                    powerStatus = data.getIntExtra("POWER_STATUS",
                            0);
                    ((EntryView) viewHelper.getView(R.id.ev_ele_notify)).setRightText(getString((1 == powerStatus) ? R.string.is_open : R.string.close));
                } else if (requestCode == 4 && data != null) {
                    // This branch reads POWER_STATUS into powerStatus. The sensitivity text is
                    // refreshed by the onResume query that runs when this screen comes back.
                    powerStatus = data.getIntExtra("POWER_STATUS",
                            0);
                }
                break;
        }

    }

    /**
     * @describe 发送修改动侦测状态指令
     * @param anchor
     * @param toggledOpen
     */
    private void sendSwitchCommand(View anchor, String key, int toggledOpen) {
        dismissLoading();
        // New-proxy types from either group take the array form of the set command; the others
        // take the single-field form.
        String command = (DeviceType.usNewProxy(deviceInfo.getDeviceType()) || DeviceType.camNewProxy(deviceInfo.getDeviceType()))
                ? ControlCommands.buildSimpleFields(new String[]{key},toggledOpen)
                : ControlCommands.buildSimpleField(key, toggledOpen);
        ControlApi.getInstance().sendData("HumanBodyNotifyActivity", deviceInfo.getCameraId(), command,
                response -> onMoveDetectionSwitchResponse(anchor, toggledOpen, response));

    }

    /**
     * 发送修改通知开关
     *
     * @param anchor
     * @param toggledOpen
     */
    private void sendPushMode(View anchor, int toggledOpen) {
        dismissLoading();
        // The device type is passed along with the mode, and the reply goes to
        // onPushSwitchResponse.
        ControlApi.getInstance().setPriPush("HumanBodyNotifyActivity", deviceInfo.getCameraId(), toggledOpen, deviceInfo.getDeviceType(),
                response -> onPushSwitchResponse(toggledOpen, anchor, response));

    }


    /**
     * @describe 重写返回
     */
    @Override
    public void onBackPressed() {
        // The result is set before super, because super finishes the activity and the result must
        // be in place first.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * 重新加载并设置移动侦测相关的设置
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from each sub-screen, so the sensitivity text
        // and detection switch are re-read from the device each time.
        loadMoveSensitive("move_sensitive");
    }
}
