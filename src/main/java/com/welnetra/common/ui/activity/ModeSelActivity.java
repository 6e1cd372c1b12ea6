/*
 * Reads and changes a camera's "power_save" setting through two switches. initParams takes the
 * CameraInfo from the "intent_bean" extra, and loadPowerMode and setPowerSave both read its camera
 * id. The status reply sets both switches to the same value. Toggling either switch sends the new
 * value, and only a successful reply sets the switch that was toggled.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class ModeSelActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {
    private CommonNavBar navBar;
    /**
     * cameraInfo comes from the "intent_bean" extra. Both the status query and the update
     * dereference it.
     */
    private CameraInfo cameraInfo;
    @Override
    protected void initData() {
        loadPowerMode();
    }

    private void loadPowerMode() {
        // Only the "power_save" field is requested. The task is tagged "PowerModeActivity", the
        // same tag the update uses.
        String fields = ControlCommands.buildGetSimpleFields("power_save");
        ControlApi.getInstance().getDeviceStatus("PowerModeActivity", cameraInfo.getCameraId(), fields, result -> handlePowerModeTask(result));
    }

    private void handlePowerModeTask(ApiResponse result) {
        // The raw response is forwarded along with the ResultCode, so the success branch can read
        // the result map.
        ControlApi.getInstance().dispatchResult(result, resultCode -> onPowerModeResult(result, resultCode));
    }

    @Override
    public void onClick(View v) {


    }
    @Override
    protected void initParams() {
        super.initParams();
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,null,getString(R.string.power_mode_sel));
        navBar.setOnNavBarClick((position) -> {
            handleNavBarClick(position);
        });
        ((EntryView) viewHelper.getView(R.id.tv_general)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.tv_high_model)).setListener(this);
    }

    /**
     * NavBar点击事件
     */
    private void handleNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_mode_sel;
    }

    private void onPowerModeResult(ApiResponse result, ResultCode resultCode) {
            if (resultCode == ResultCode.SUCCESS) {
                String stringData = MapUtils.getString(result.getResultMap(), "power_save");
                if (!StringUtils.isEmpty(stringData)) {
                    // Only a value of "1" turns both switches on, and any other number turns them
                    // off. Non-numeric text throws NumberFormatException.
                    boolean isOpen = 1 == Integer.valueOf(stringData);
                    ((EntryView) viewHelper.getView(R.id.tv_general)).setSwitchIsOpen(isOpen);
                    ((EntryView) viewHelper.getView(R.id.tv_high_model)).setSwitchIsOpen(isOpen);
                }
            } else {
                showToast(resultCode.getMessage());
            }

    }
    @Override
    public void onSwitchToggled(View view, boolean isOpen) {
        int switchStatus = isOpen ? 1 : 0;
        // Either switch sends the same "power_save" key, with 1 for on and 0 for off.
        setPowerSave(view,"power_save", switchStatus);
    }
    private void setPowerSave(View view,String key, int switchStatus) {
        showLoading();
        String fields = ControlCommands.buildSimpleField(key, switchStatus);
        // The lambda captures view and switchStatus, so the reply updates the switch that was
        // actually toggled.
        ControlApi.getInstance().sendData("PowerModeActivity", cameraInfo.getCameraId(), fields,
                result -> onPowerSwitchResponse(view, switchStatus, result));

    }
    private void onPowerSwitchResponse(View view, int switchStatus, ApiResponse result) {
        // Loading is dismissed before dispatching, so it clears on success and on failure.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(result, resultCode -> onPowerSwitchResult(view, switchStatus, resultCode));
    }

    private void onPowerSwitchResult(View view, int switchStatus, ResultCode resultCode) {
            // On failure no switch is set, and only the message is shown.
            if (resultCode == ResultCode.SUCCESS) {
                boolean state = 1 == switchStatus;
                ((EntryView) view).setSwitchIsOpen(state);
            } else {
                showToast(resultCode.getMessage());
            }

    }
}
