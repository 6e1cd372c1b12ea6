/*
 * Reads and adjusts the lock's display backlight level through ControlApi. On start it asks for
 * the "display_light_value" field and moves the seek bar to the returned number. While the user
 * drags, the latest progress is held in lightValue, and on release that value is sent back to the
 * device. Both requests build their params with one of two ControlCommands formats, chosen by
 * DeviceType.usNewProxy. Each request shows a loading view that its result handler dismisses.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.widget.CommonNavBar;

/**
 * Description :背光亮度Activity
 */
public class LockBackLightActivity extends BaseActivity implements OnSeekChangeListener {

    private CameraInfo cameraBean;
    private CommonNavBar navBar;
    private IndicatorSeekBar seekBar;
    /**
     * Last known level, set from the server reply and from each drag step; onStopTrackingTouch
     * sends this value.
     */
    private int lightValue = 0;

    @Override
    protected void initData() {
        requestLightValue();
    }

    @Override
    protected void initView() {
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.lock_back_light_reg));
        navBar.setOnNavBarClick(this::onNavBarBack);

        seekBar = (IndicatorSeekBar) viewHelper.getView(R.id.thumb_seekBar);
        seekBar.setOnSeekChangeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_back_light;
    }

    private void requestLightValue() {
        this.showLoading();
        String params;
        // This condition must match the one in setLightValue, so the read and the write use the
        // same params format for one device.
        if (DeviceType.usNewProxy(cameraBean.getDeviceType())){
            params = ControlCommands.buildOptionalSubdevGdc("", new String[]{"display_light_value"});
        } else {
            params = ControlCommands.buildGetSimpleFields("display_light_value");
        }
        String source = "LockBackLightActivity";
        ControlApi.getInstance().getDeviceStatus(source, this.cameraBean.getCameraId(), params, this::onLightValueRequested);
    }

    private void onLightValueRequested(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onLightValueLoaded(response, result));
    }

    private void onNavBarBack(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void onLightValueLoaded(ApiResponse response, FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            // The field arrives as a string and is parsed to an int before moving the bar; for
            // example "60" puts the thumb at 60.
            lightValue = Integer.valueOf(MapUtils.getString(response.getResultMap(), "display_light_value"));
            seekBar.setProgress(lightValue);
        } else {
            // On failure the bar keeps its layout default and lightValue stays 0 until the user
            // drags.
            showToast(result.getMessage());
        }
    }

    private void onLightValueSet(FrameConfig.ResultCode result) {
        dismissLoading();
        // The result message is toasted on success as well as on failure, so the user always gets
        // feedback after a release.
        showToast(result.getMessage());
    }

    private void onSetLightDone(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onLightValueSet);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Reads the bar's own progress rather than seekParams and only stores it; nothing is sent
        // while dragging.
        this.lightValue = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
        // Sends one write per gesture: a drag from 20 through 45 to 60 sends a single request
        // carrying 60.
        setLightValue(this.lightValue);
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
    }

    private void setLightValue(int value) {
        this.showLoading();
        String params;
        // Same format choice as requestLightValue: the new-proxy builder takes field names plus
        // values, and the other takes one named field.
        if (DeviceType.usNewProxy(cameraBean.getDeviceType())){
            params = ControlCommands.buildFromPairs(new String[]{"display_light_value"}, Integer.valueOf(value));
        } else {
            params = ControlCommands.buildSimpleField("display_light_value", Integer.valueOf(value));
        }
        String source = "LockBackLightActivity";
        ControlApi.getInstance().sendData(source, this.cameraBean.getCameraId(), params, this::onSetLightDone);
    }

}
