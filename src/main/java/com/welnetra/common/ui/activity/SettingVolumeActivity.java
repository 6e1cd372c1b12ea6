/*
 * Lets the user read and change a camera's volume through a seek bar. initView takes the
 * CameraInfo from the "intent_bean" extra and wires up the bar. initData then queries the device's
 * "volume_number" field and moves the bar to the returned value. While the user drags, onSeeking
 * stores the bar's position, and when the drag ends that value is written back to the device. Both
 * the query and the save pick their command format by whether the device type passes camNewProxy.
 */
package com.welnetra.common.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 设置音量
 */
public class SettingVolumeActivity extends BaseActivity implements OnSeekChangeListener {

    private static final String TAG = SettingVolumeActivity.class.getName();
    private CameraInfo deviceBean;

    private CommonNavBar navBar;
    private IndicatorSeekBar seekBar;
    /**
     * Last position seen in onSeeking; it starts at 0 and is the value onStopTrackingTouch sends.
     */
    private int progress = 0;

    @Override
    protected void initView() {
        // Every request dereferences this bean, so the screen needs the "intent_bean" extra to be
        // a CameraInfo.
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");

        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting_volume));
        navBar.setOnNavBarClick(position -> handleNavClick(position));

        seekBar = (IndicatorSeekBar) viewHelper.getView(R.id.thumb_seekBar);
        Drawable thumb = getResources().getDrawable(R.drawable.shape_blue_1ea3ff_oval);
        seekBar.setThumbDrawable(thumb);
        seekBar.setOnSeekChangeListener(this);
    }

    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initData() {
        loadVolume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_volume;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // 拖动结束后保存音量
        saveVolume("" + progress);
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Reads the field seekBar rather than the event's params, so the stored value is the bar's
        // current progress.
        progress = seekBar.getProgress();
    }

    //获取音量值
    private void loadVolume() {
        showLoading();
        // Devices passing camNewProxy get a subdevice request with an empty subdevice id; others
        // get a plain field read of the same key.
        String cmdData = DeviceType.camNewProxy(deviceBean.getDeviceType())
                ? ControlCommands.buildOptionalSubdevGdc("", new String[]{"volume_number"})
                : ControlCommands.buildGetSimpleFields("volume_number");
        ControlApi.getInstance().getDeviceStatus(TAG, deviceBean.getCameraId(), cmdData,
                response -> handleLoadResponse(response));
    }

    private void handleLoadResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> applyVolumeResult(response, resultCode));
    }

    private void applyVolumeResult(ApiResponse response,
                                   ResultCode resultCode) {
        // The spinner closes before the result is checked, so it closes on failure too; a failed
        // read leaves the bar where it was and shows nothing.
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            String volumeStr = MapUtils.getString(response.getResultMap(), "volume_number");
            if (!StringUtils.isEmpty(volumeStr)) {
                // The field arrives as a string such as "35", which sets the bar to 35.
                int volume = Integer.parseInt(volumeStr);
                seekBar.setProgress(volume);
            }
        }
    }

    /**
     * 保存设置新的音量值
     */
    private void saveVolume(String volume) {
        // The same value goes out in two forms: "35" becomes the int 35 for camNewProxy devices,
        // while other devices get the string "35".
        String cmdData = DeviceType.camNewProxy(deviceBean.getDeviceType())
                ? ControlCommands.buildSimpleFields(new String[]{"volume_number"}, Integer.parseInt(volume))
                : ControlCommands.buildSimpleField("volume_number", volume);
        ControlApi.getInstance().sendData(TAG, deviceBean.getCameraId(), cmdData,
                response -> ControlApi.getInstance().dispatchResult(response, resultCode -> {
                    // Only failures give feedback; a successful save is silent and shows no
                    // spinner.
                    if (resultCode != ResultCode.SUCCESS) {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }
}
