/*
 * Reads two lock volume values from a device and lets the user change each one with a seek bar. On
 * start, loadVolumes queries both keys through ControlApi, and the reply passes through
 * handleQueryResponse to applyVolumeValues, which moves the bars and fills in the labels. Dragging
 * a bar rewrites its label live in onSeeking, which also stores the position in the shared
 * volumeProgress field. Releasing the bar sends that value through setVolume, and
 * handleSetResponse routes the reply to applyVolumeUpdate. Each request shows the loading
 * indicator, and its result handler dismisses it.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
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

public class LockVolumeActivity extends BaseActivity implements OnSeekChangeListener {

    private CommonNavBar navBar;
    /**
     * Last progress reported by onSeeking for whichever bar is being dragged. One field serves
     * both bars, and onStopTrackingTouch sends its current value.
     */
    private int volumeProgress;
    /**
     * Device passed in the "intent_bean" extra. Its type picks the request format, and its camera
     * id addresses every query and update.
     */
    private CameraInfo device;
    private IndicatorSeekBar systemVolumeSeekBar;
    private IndicatorSeekBar doorbellSeekBar;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_volume;
    }

    @Override
    protected void initData() {
        loadVolumes();
    }

    @Override
    protected void initView() {
        // Both loadVolumes and setVolume dereference device, so this extra must be present.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.lock_voice));
        navBar.setOnNavBarClick(this::onNavBarClick);

        systemVolumeSeekBar = (IndicatorSeekBar) viewHelper.getView(R.id.system_volume_seek_bar);
        systemVolumeSeekBar.setOnSeekChangeListener(this);
        doorbellSeekBar = (IndicatorSeekBar) viewHelper.getView(R.id.doorbell_seek_bar);
        doorbellSeekBar.setOnSeekChangeListener(this);
        // Both labels show "0" until the query reply fills in the device's values.
        viewHelper.setText(R.id.tv_system_volume,getString(R.string.system_volume, "0"));
        viewHelper.setText(R.id.tv_doorbell_volume,getString(R.string.doorbell_volume, "0"));
    }
    @Override
    public void onClick(View v) {



    }
    private void loadVolumes() {
        showLoading();
        String params;
        // Devices matching usNewProxy get a query built from a key array; all others get a simple
        // field list. Both formats ask for the same two keys that applyVolumeValues reads back.
        if (DeviceType.usNewProxy(device.getDeviceType())) {
            params = ControlCommands.buildOptionalSubdevGdc("", new String[]{"lock_volume_value", "lock_doorbell_volume"});
        } else {
            params = ControlCommands.buildGetSimpleFields("lock_volume_value", "lock_doorbell_volume");
        }
        ControlApi.getInstance().getDeviceStatus(LockVolumeActivity.class.getSimpleName(), device.getCameraId(), params, apiResponse -> {
            handleQueryResponse(apiResponse);
        });

    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void handleQueryResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, code -> applyVolumeValues(apiResponse, code));
    }

    private void applyVolumeValues(ApiResponse apiResponse, FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // A null or empty value leaves that bar and its label as they were. A present value
            // must be a decimal integer string for Integer.valueOf.
            String systemVolume = MapUtils.getString(apiResponse.getResultMap(), "lock_volume_value");
            if (!TextUtils.isEmpty(systemVolume)) {
                systemVolumeSeekBar.setProgress(Integer.valueOf(systemVolume));
                viewHelper.setText(R.id.tv_system_volume,getString(R.string.system_volume, systemVolume));
            }
            String doorbellVolume = MapUtils.getString(apiResponse.getResultMap(), "lock_doorbell_volume");
            if (!TextUtils.isEmpty(doorbellVolume)) {
                doorbellSeekBar.setProgress(Integer.valueOf(doorbellVolume));
                viewHelper.setText(R.id.tv_doorbell_volume,getString(R.string.doorbell_volume, doorbellVolume));
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void handleSetResponse(String key, int progress, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, code -> applyVolumeUpdate(key, progress, code));
    }

    /**
     * On success only the label is rewritten with the sent value, because the bar already sits at
     * that position. On failure a toast shows the code's message, and the bar keeps the dragged
     * position.
     */
    private void applyVolumeUpdate(String key, int progress, FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            if ("lock_volume_value".equals(key)) {
                viewHelper.setText(R.id.tv_system_volume,getString(R.string.system_volume, String.valueOf(progress)));
            } else if ("lock_doorbell_volume".equals(key)) {
                viewHelper.setText(R.id.tv_doorbell_volume,getString(R.string.doorbell_volume, String.valueOf(progress)));
            }
        } else {
            showToast(code.getMessage());
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        volumeProgress = seekParams.progress;
        // The two bars are told apart by their tag strings "system" and "doorbell"; a bar with any
        // other tag updates no label.
        String tag = (String) seekParams.seekBar.getTag();
        if ("system".equals(tag)) {
            viewHelper.setText(R.id.tv_system_volume,getString(R.string.system_volume, String.valueOf(volumeProgress)));
        } else if ("doorbell".equals(tag)) {
            viewHelper.setText(R.id.tv_doorbell_volume,getString(R.string.doorbell_volume, String.valueOf(volumeProgress)));
        }
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // The released bar's tag picks the key, and the value sent is whatever onSeeking last
        // stored. For example, dragging the doorbell bar to 40 sends lock_doorbell_volume = 40.
        if ("system".equals(seekBar.getTag())) {
            setVolume("lock_volume_value",volumeProgress);
        } else if ("doorbell".equals(seekBar.getTag())) {
            setVolume("lock_doorbell_volume",volumeProgress);
        }
    }
    private void setVolume(String key, int progress) {
        showLoading();
        String params;
        // Mirrors loadVolumes: the usNewProxy format pairs a one-key array with the int progress,
        // and the other format sends the key with the progress as a string.
        if (DeviceType.usNewProxy(device.getDeviceType())) {
            params = ControlCommands.buildFromPairs(new String[]{key}, progress);
        } else {
            params = ControlCommands.buildSimpleField(key, String.valueOf(progress));
        }
        ControlApi.getInstance().sendData(LockVolumeActivity.class.getSimpleName(), device.getCameraId(), params, apiResponse -> {
            handleSetResponse(key, progress, apiResponse);
        });
    }
}
