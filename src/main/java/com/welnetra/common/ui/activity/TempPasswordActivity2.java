/*
 * Lets the user pick one of three temporary password kinds for a lock: each row opens
 * AddTempPassActivity with the device id, the device type and an action type of 4, 5 or 6. When
 * the device type passes the isI9MAX or isI10MSeries check, onResume starts a repeating keep-wake
 * command on the handler. The first send comes 6000 ms after resume, and later sends come every
 * 5000 ms. The loop is stopped only in onDestroy, which clears and nulls the handler, so it keeps
 * running while the launched screen is in front.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 临时密码
 */
public class TempPasswordActivity2 extends BaseActivity {

    private CommonNavBar navBar;
    /**
     * Starts at 4 and is overwritten by each click before it is put into the intent, so the
     * default is never sent on its own.
     */
    private int actionType = 4;
    private String deviceType;

    /**
     * Created with the activity and set to null in onDestroy; refreshTask and onResume both check
     * for null so that nothing is posted after destruction.
     */
    private Handler handler = new Handler();
    private String deviceId;

    // 定时发送保持唤醒指令
    private Runnable refreshTask = () -> {
        // Sends one keep-wake command, then posts itself again 5000 ms later. The null check ends
        // the chain once onDestroy has dropped the handler.
        requestKeepWake();
        if (handler != null) {
            handler.postDelayed(this.refreshTask, 5000);
        }
    };

    private void requestKeepWake() {
        String lockJson = ControlCommands.buildKeepWakeup();
        ControlApi.getInstance().sendData("TempPasswordActivity2", deviceId, lockJson,
                (ApiResponse response) -> {
                    // The result code is passed to an empty callback, so a failed keep-wake shows
                    // nothing to the user.
                    ControlApi.getInstance().dispatchResult(response, (FrameConfig.ResultCode code) -> {});
                }
        );
    }

    private void handleNavBarAction(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "" , getString(R.string.temporary_password));
        navBar.setOnNavBarClick(this::handleNavBarAction);

        // All three rows route to onClick below, which tells them apart by view id.
        viewHelper.setOnClickListener(R.id.rl_password_once, this);
        viewHelper.setOnClickListener(R.id.rl_password_hours, this);
        viewHelper.setOnClickListener(R.id.rl_password_times, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temp_password2;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // The device id arrives as a String under the "intent_bean" key, and it is passed on under
        // the same key.
        deviceId = getIntent().getStringExtra("intent_bean");
        deviceType = getIntent().getStringExtra("device_type");

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The three branches differ only in actionType: 4 for once, 5 for hours, 6 for times. The
        // other extras are the same in each.
        int i = view.getId();
        if (i == R.id.rl_password_once) {
            actionType = 4;
            intent = new Intent(this, AddTempPassActivity.class);
            intent.putExtra("intent_bean", deviceId);
            intent.putExtra("ACTION_TYPE", actionType);
            intent.putExtra("device_type", deviceType);
            startActivity(intent);
        } else if (i == R.id.rl_password_hours) {
            actionType = 5;
            intent = new Intent(this, AddTempPassActivity.class);
            intent.putExtra("intent_bean", deviceId);
            intent.putExtra("ACTION_TYPE", actionType);
            intent.putExtra("device_type", deviceType);
            startActivity(intent);
        } else if (i == R.id.rl_password_times) {
            actionType = 6;
            intent = new Intent(this, AddTempPassActivity.class);
            intent.putExtra("intent_bean", deviceId);
            intent.putExtra("ACTION_TYPE", actionType);
            intent.putExtra("device_type", deviceType);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            // Clears every other pending message as well. Nulling the handler then stops a
            // refreshTask that is already running from posting itself again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DeviceType.isI9MAX(DeviceType.getDeviceType(deviceType)) || DeviceType.isI10MSeries(DeviceType.getDeviceType(deviceType))) {
            if (handler != null) {
                // Removing the task before posting keeps repeated resumes from stacking parallel
                // loops. Each resume restarts the countdown at 6000 ms.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 6000);
            }
        }
    }
}
