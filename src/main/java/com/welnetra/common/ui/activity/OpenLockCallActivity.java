/*
 * Shows a device's unlock-alarm settings: an emergency phone number and counts of stress
 * fingerprints and stress passwords. Each onResume queries the device, using the child device id
 * when one is set and the camera id otherwise, and fills the three rows. Tapping the phone row
 * opens InputActivity with request 100; the two stress rows open StressActivity with request 101
 * and TYPE 0 or 1. A 100 result writes the returned "MOBILE" straight into the phone row, while a
 * 101 result queries the device again. The device and optional sensor id come from the launching
 * intent in initParams.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 开锁报警
 */
public class OpenLockCallActivity extends BaseActivity {
    private CommonNavBar navBar;  // 导航栏控件
    /**
     * Tag passed with each device query.
     */
    private String tag = OpenLockCallActivity.class.getName();
    private CameraInfo device;
    /**
     * Optional; it is forwarded to StressActivity only when not empty.
     */
    private String sensorId;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.open_lock_alert));
        navBar.setOnNavBarClick(this::onNavBarClick);

        viewHelper.setOnClickListener(R.id.ev_pressing_phone, this);
        viewHelper.setOnClickListener(R.id.et_stress_finger, this);
        viewHelper.setOnClickListener(R.id.et_stress_password, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_lock_call;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {
        super.initParams();
        // Read here rather than in initView; later queries check that device is not null before
        // using it.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        // 开锁报警电话结果回传
        if (requestCode == 100) {
            if (data != null) {
                ((EntryView) viewHelper.getView(R.id.ev_pressing_phone)).setRightText(data.getStringExtra("MOBILE"));
            }
        } else if (requestCode == 101) {//必须resultCode == RESULT_OK
            if (device != null) {
                // The refreshed stress counts come back through handleCallInfoResponse.
                requestCallInfo();
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Returns early whenever TimeUtil.isFastClick reports true, so no second screen is opened
        // for that tap.
        if (TimeUtil.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.ev_pressing_phone) {
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("intent_bean", device);
            startActivityForResult(intent, 100);
        } else if (id == R.id.et_stress_finger) {
            Intent intent = new Intent(this, StressActivity.class);
            intent.putExtra("intent_bean", device);
            // TYPE 0 is sent from the finger row and 1 from the password row; both share request
            // code 101.
            intent.putExtra("TYPE", 0);
            if (!StringUtils.isEmpty(sensorId)){
                intent.putExtra("intent_sensor_id", sensorId);
            }
            startActivityForResult(intent, 101);
        } else if (id == R.id.et_stress_password) {
            Intent intent = new Intent(this, StressActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("TYPE", 1);
            if (!StringUtils.isEmpty(sensorId)){
                intent.putExtra("intent_sensor_id", sensorId);
            }
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again each time the screen returns to the foreground.
        if (device != null) {
            requestCallInfo();
        }
    }

    private void requestCallInfo() {
        showLoading();
        // The child device id takes precedence; the camera id is used only when the child id is
        // empty.
        ControlApi.getInstance().queryDevice(tag, TextUtils.isEmpty(device.getChildDeviceId())?device.getCameraId():device.getChildDeviceId(),
                response -> handleCallInfoResponse(response));
    }

    private void handleCallInfoResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> fillCallInfo(response, resultCode));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void fillCallInfo(ApiResponse response, ResultCode resultCode) {
        // Loading is dismissed for both success and failure.
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // The two counts are shown through the unit_ones format string, while the phone number
            // is shown as received.
            String mobile = MapUtils.getString(response.getResultMap(), "emergency_tel");
            String stressF = MapUtils.getString(response.getResultMap(), "force_finger_cnt");
            String stressPwd = MapUtils.getString(response.getResultMap(), "force_password_cnt");

            ((EntryView) viewHelper.getView(R.id.ev_pressing_phone)).setRightText(mobile);
            ((EntryView) viewHelper.getView(R.id.et_stress_finger)).setRightText(getString(R.string.unit_ones, stressF));
            ((EntryView) viewHelper.getView(R.id.et_stress_password)).setRightText(getString(R.string.unit_ones, stressPwd));
        } else {
            showToast(resultCode.getMessage());
        }
    }
}
