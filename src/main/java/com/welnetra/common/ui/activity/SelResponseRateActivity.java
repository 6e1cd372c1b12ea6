/*
 * Lets the user pick one of three detection sensitivity levels for a camera passed in the intent.
 * The current level arrives as SENSITIVITYSTATUS, and initData marks the matching row. A tap marks
 * the new row at once and sends the level as "1", "2" or "3" under move_sensitive, with the
 * command format chosen by whether the device type uses the old proxy. The screen closes on a
 * successful reply and shows a toast otherwise, leaving the new row marked.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class SelResponseRateActivity extends BaseActivity {
    private CameraInfo deviceInfo;

    /**
     * 1 is low, 2 middle and 3 high, going by the rows that initData and onClick pair with each
     * value; 0 or any other value leaves every row unmarked.
     */
    private int rateLevel = 0;

    private CommonNavBar navBar;

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void onSetRateResult(FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            finish();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    private void onSetRateRequest(ApiResponse response) {
        dismissLoading();
        // Reply path for the command: the loading indicator is cleared first, then the result is
        // dispatched.
        ControlApi.getInstance().dispatchResult(response,  (result) -> onSetRateResult(result));
    }

    private void setSensitivity(String level) {
        showLoading();
        // Old-proxy devices get a simple field, while others get a pair list built from the same
        // key and value.
        String params  = DeviceType.useOldProxy(deviceInfo.getDeviceType()) ?
                ControlCommands.buildSimpleField("move_sensitive", level) :
                ControlCommands.buildFromPairs(new String[]{ "move_sensitive" }, level);
        ControlApi.getInstance().sendData("SelResponseRateActivity", deviceInfo.getCameraId(), params, response -> onSetRateRequest(response));
    }

    /**
     * Hides the check image on the first two rows and sets the image on the third, so exactly one
     * row shows it after each call.
     */
    private void selectRate(int id1, int id2, int id3, int image) {
        ((EntryView) viewHelper.getView(id1)).isShowRightImage(false);
        ((EntryView) viewHelper.getView(id2)).isShowRightImage(false);
        ((EntryView) viewHelper.getView(id3)).setRightImage(image);
    }

    @Override
    protected void initData() {
        if (rateLevel == 1) {
            selectRate(R.id.ev_middle_rate, R.id.ev_high_rate, R.id.ev_low_rate, R.drawable.equipment_icon_select);
        } else if (rateLevel == 2) {
            selectRate(R.id.ev_low_rate, R.id.ev_high_rate, R.id.ev_middle_rate, R.drawable.equipment_icon_select);
        } else if (rateLevel == 3) {
            selectRate(R.id.ev_low_rate, R.id.ev_middle_rate, R.id.ev_high_rate, R.drawable.equipment_icon_select);
        }
    }

    @Override
    protected void initView() {
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        // Read in initView so that initData can mark the stored level.
        rateLevel = getIntent().getIntExtra("SENSITIVITYSTATUS", 0);
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.detection_sensitivity_set));
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewHelper.setOnClickListener(R.id.ev_low_rate, this);
        viewHelper.setOnClickListener(R.id.ev_middle_rate, this);
        viewHelper.setOnClickListener(R.id.ev_high_rate, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sel_response_rate;
    }

    @Override
    public void onClick(View v) {
        if (R.id.ev_low_rate == v.getId()) {
            selectRate(R.id.ev_middle_rate, R.id.ev_high_rate, R.id.ev_low_rate, R.drawable.equipment_icon_select);
            setSensitivity("1");
        } else if (R.id.ev_middle_rate == v.getId()) {
            selectRate(R.id.ev_low_rate, R.id.ev_high_rate, R.id.ev_middle_rate, R.drawable.equipment_icon_select);
            setSensitivity("2");
        } else if (R.id.ev_high_rate == v.getId()) {
            selectRate(R.id.ev_low_rate, R.id.ev_middle_rate, R.id.ev_high_rate, R.drawable.equipment_icon_select);
            setSensitivity("3");
        }
    }
}
