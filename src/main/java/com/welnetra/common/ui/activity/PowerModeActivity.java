/*
 * Low-battery power-save switch for one device, kept in powerStatus. The value is seeded from the
 * caller's POWER_STATUS extra and then refreshed from the device's power_save field. Toggling
 * sends the new value, and powerStatus changes only after the device reports success. Both request
 * bodies are built in one of two formats, chosen by DeviceType.useOldProxy. Leaving by back or by
 * the nav bar hands the last confirmed powerStatus back to the caller.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 低电量设置
 */

public class PowerModeActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {

    private CommonNavBar navBar;
    /**
     * May be null. Loading is then skipped and the doorbell hint is shown.
     */
    private CameraInfo device = null;
    /**
     * 1 means on. Any other value shows the switch off.
     */
    private int powerStatus;//低电量保存状态

    @Override
    protected int getLayoutId() {
        return R.layout.activity_power_mode;
    }

    @Override
    protected void initParams() {
        super.initParams();
        Intent intent = getIntent();
        device = (CameraInfo) intent.getSerializableExtra("intent_bean");
        // A missing extra means 0, which is off.
        powerStatus = intent.getIntExtra("POWER_STATUS", 0);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.low_ele));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        ((EntryView) viewHelper.getView(R.id.tv_power_notify)).setListener(this);
        viewHelper.setOnClickListener(R.id.tv_power_mode_sel, this);

        // With no device or with a doorbell, the hint text is replaced by the doorbell variant.
        if (device == null || DeviceType.isDoorbell(device.getDeviceType())) {
            ((TextView) viewHelper.getView(R.id.tv_power_mode_hint)).setText(getString(R.string.power_mode_door_bell_tips_2));
        }
    }

    @Override
    protected void initData() {
        ((EntryView) viewHelper.getView(R.id.tv_power_notify)).setSwitchIsOpen(1 == powerStatus);
        loadPowerMode();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller gets back the last value confirmed by the device, or the value it passed in.
        intent.putExtra("POWER_STATUS", powerStatus);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_power_mode_sel) {
            Intent intent = new Intent(this, ModeSelActivity.class);
            intent.putExtra("intent_bean", device);
            // Started without expecting a result, so this screen is not refreshed from it.
            startActivity(intent);
        }
    }

    @Override
    public void onSwitchToggled(View v, boolean isOn) {
        // Maps the switch to the wire value: on becomes 1, off becomes 0.
        setPowerMode(v, "power_save", isOn ? 1 : 0);
    }

    private void loadPowerMode() {
        if (device == null) {
            return;
        }
        String body;
        // Older devices take a flat field list. Newer ones take the optional-subdevice form, with
        // no subdevice given.
        if (DeviceType.useOldProxy(device.getDeviceType())) {
            body = ControlCommands.buildGetSimpleFields("power_save");
        } else {
            body = ControlCommands.buildOptionalSubdevGdc(null, new String[]{"power_save"});
        }
        // No spinner is shown for this read. Only writes show one.
        ControlApi.getInstance().getDeviceStatus("PowerModeActivity", device.getCameraId(), body, response -> onPowerModeLoaded(response));
    }

    private void onPowerModeLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> showPowerModeResult(response, code));
    }

    private void setPowerMode(View v, String key, int isOpen) {
        showLoading();
        String body;
        if (DeviceType.useOldProxy(device.getDeviceType())) {
            body = ControlCommands.buildSimpleField(key, isOpen);
        } else {
            body = ControlCommands.buildFromPairs(new String[]{key}, isOpen);
        }
        // isOpen and the switch view are captured, so the success handler can update both without
        // reading the device again.
        ControlApi.getInstance().sendData("PowerModeActivity", device.getCameraId(), body, response -> onSwitchSent(isOpen, v, response));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            Intent intent = new Intent();
            intent.putExtra("POWER_STATUS", powerStatus);
            setResult(RESULT_OK, intent);
            // Same result as onBackPressed, so both exits report the status the same way.
            finish();
        }
    }

    private void showPowerModeResult(ApiResponse response, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            String status = MapUtils.getString(response.getResultMap(), "power_save");
            if (!StringUtils.isEmpty(status)) {
                // Integer.valueOf throws on non-numeric text. "1" turns the switch on and "0"
                // turns it off.
                powerStatus = Integer.valueOf(status);
                ((EntryView) viewHelper.getView(R.id.tv_power_notify)).setSwitchIsOpen(1 == Integer.valueOf(status));
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void onSwitchSent(int isOpen, View v, ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> showSwitchResult(isOpen, v, code));
    }

    private void showSwitchResult(int isOpen, View v, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // The stored status follows the device only after the write is confirmed.
            powerStatus = isOpen;
            ((EntryView) v).setSwitchIsOpen(1 == isOpen);
        } else {
            showToast(code.getMessage());
        }
    }
}
