/*
 * Screen that edits a camera's alarm notification settings: a mode chosen among open, close and
 * plan options, plus a push notification switch. The CameraInfo passed under the "intent_bean"
 * extra supplies the camera id and type, and only type "RA2" shows the plan row. Each tap saves
 * one key/value field through ControlApi.updateDeviceField and updates the selection locally
 * without waiting for the reply. onResume queries the device status and redraws the mode and
 * switch from the returned "alarm_mode" and "alarm_push" values.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 报警通知设置
 */
public class AlarmActivity extends BaseActivity {

    /**
     * Camera being configured. It is read in initParams and used by initView, showUiByType,
     * saveSetting and refreshState, so initParams must run before any of them.
     */
    private CameraInfo bean;
    private CommonNavBar navBar;

    private void showUiByType() {
        // Only the exact type id "RA2" takes the plan branch; any other id, including null, falls
        // to the normal branch.
        if ("RA2".equals(bean.getTypeId())) {
            showPlanUi();
        } else {
            showNormalUi();
        }
    }

    private void showNormalUi() {}

    private void showPlanUi() {}

    private void onNavBarAction(CommonNavBar.NavBarPosition navPos) {
        // Only the left-first nav button is handled, and it closes the screen.
        if (navPos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting_notification));
        navBar.setOnNavBarClick(position -> onNavBarAction(position));
        viewHelper.setOnClickListener(R.id.alarm_open_lay, this);
        viewHelper.setOnClickListener(R.id.alarm_close_lay, this);
        viewHelper.setOnClickListener(R.id.alarm_plan_lay, this);
        viewHelper.setOnClickListener(R.id.open_iv, this);
        viewHelper.setOnClickListener(R.id.close_iv, this);
        viewHelper.setOnClickListener(R.id.plan_iv, this);
        viewHelper.setOnClickListener(R.id.notifi_switch, this);
        // The plan row is shown under the same "RA2" test that showUiByType uses.
        viewHelper.setVisible(R.id.alarm_plan_lay, "RA2".equals(bean.getTypeId()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm;
    }

    @Override
    protected void initParams() {
        super.initParams();
        bean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A row and its icon behave the same. The selection is redrawn from the view id rather
        // than the mode value, which updateSwitchState also accepts.
        if (id == R.id.alarm_open_lay || id == R.id.open_iv) {
            setAlarmMode(2);
            updateSwitchState(v.getId());
        } else if (id == R.id.alarm_close_lay || id == R.id.close_iv) {
            setAlarmMode(1);
            updateSwitchState(v.getId());
        } else if (id == R.id.alarm_plan_lay) {
            Intent intent = new Intent(this, AlarmPlanActivity.class);
            intent.putExtra("intent_bean", bean);
            startActivity(intent);
        } else if (id == R.id.plan_iv) {
            setAlarmMode(3);
            updateSwitchState(v.getId());
        } else if (id == R.id.notifi_switch) {
            // A Switch toggles its own state before its click listener runs, so isChecked is
            // already the new value.
            Switch notifi_switch = (Switch) viewHelper.getView(R.id.notifi_switch);
            onNotifiSwitchChanged(notifi_switch.isChecked());
        }
    }

    public void onNotifiSwitchChanged(boolean isChecked) {
        // Stored as "1" or "0"; refreshState treats only "1" as on.
        saveSetting("alarm_push", isChecked ? "1" : "0");
    }

    private void setAlarmMode(int mode) {
        // The mode travels as its decimal string, e.g. 2 becomes "2".
        saveSetting("alarm_mode", String.valueOf(mode));
    }

    private void saveSetting(String key, String value) {
        // Only a non-SUCCESS result has an effect, showing the result code's message as a toast.
        ControlApi.getInstance().updateDeviceField("AlarmActivity", bean.getCameraId(), key, value, response ->
                ControlApi.getInstance().dispatchResult(response, code -> {
                    if (code != FrameConfig.ResultCode.SUCCESS) showToast(code.getMessage());
                }));
    }

    // 接受控件id或模式值（2 开启，1 关闭，3 计划）
    private void updateSwitchState(int id) {
        // Each branch matches either view ids or raw mode numbers. For example, refreshState
        // passing 2 selects the open icon and shows the notification row, 1 hides that row, and
        // any unmatched value changes nothing.
        if (id == R.id.alarm_open_lay || id == 2 || id == R.id.open_iv) {
            viewHelper.setSelected(R.id.open_iv, true);
            viewHelper.setSelected(R.id.close_iv, false);
            viewHelper.setSelected(R.id.plan_iv, false);
            viewHelper.setVisible(R.id.notifi_lay, true);
        } else if (id == R.id.alarm_close_lay || id == 1 || id == R.id.close_iv) {
            viewHelper.setSelected(R.id.open_iv, false);
            viewHelper.setSelected(R.id.close_iv, true);
            viewHelper.setSelected(R.id.plan_iv, false);
            viewHelper.setVisible(R.id.notifi_lay, false);
        } else if (id == 3 || id == R.id.plan_iv) {
            viewHelper.setSelected(R.id.open_iv, false);
            viewHelper.setSelected(R.id.close_iv, false);
            viewHelper.setSelected(R.id.plan_iv, true);
            viewHelper.setVisible(R.id.notifi_lay, true);
        }
    }

    public void refreshState() {
        ControlApi.getInstance().queryDeviceStatus("AlarmActivity", bean.getCameraId(), response ->
                ControlApi.getInstance().dispatchResult(response, code -> {
                    // On failure the screen keeps whatever state it already shows.
                    if (code != FrameConfig.ResultCode.SUCCESS) return;
                    String mode = MapUtils.getString(response.getResultMap(), "alarm_mode");
                    // A missing or empty mode leaves the selection untouched. For example, "3"
                    // selects the plan icon. The push switch is checked only when "alarm_push" is
                    // exactly "1".
                    if (!StringUtils.isEmpty(mode)) updateSwitchState(Integer.valueOf(mode));
                    ((Switch) viewHelper.getView(R.id.notifi_switch)).setChecked("1".equals(MapUtils.getString(response.getResultMap(), "alarm_push")));
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from AlarmPlanActivity queries the device again.
        showUiByType();
        refreshState();
    }
}
