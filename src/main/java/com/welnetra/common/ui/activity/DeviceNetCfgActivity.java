/*
 * Pairs a lock with the gateway whose id comes from the "intent_string" extra. On start it asks
 * the gateway for its device list: a lock already there is bound at once, while an empty list
 * starts a match window. Once the gateway accepts, a one-second countdown runs that polls for
 * found devices every five seconds. Finding a lock sends an add command; success opens
 * SelectedSceneActivity and stops matching, while reaching zero stops matching and opens
 * BindFailActivity. Pausing stops both the countdown and the match, and resuming restarts the
 * match with the seconds left.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DeviceNetCfgActivity extends BaseActivity {
    private CommonNavBar navBar;
    /**
     * Created while the activity is constructed on the main thread, so ticks run there and may
     * touch views.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left in the match window and shown in tv_second; it starts at 120 and is never
     * reset.
     */
    private int countdownSeconds = 120;
    private String deviceTypeStr;
    /**
     * Set to true by pauseCountdown; tickCountdown reposts itself only while this is false.
     */
    private boolean countdownStopped = false;
    private String deviceBlockId;
    private Runnable countdownTask = () -> tickCountdown();
    /**
     * Set when a countdown starts and cleared after a successful bind; onResume restarts matching
     * only when this is true and the countdown was paused.
     */
    private boolean matching = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_net_cig;
    }

    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.network_config));
        navBar.setOnNavBarClick(position -> onNavClick(position));
        deviceBlockId = getIntent().getStringExtra("intent_string");
        deviceTypeStr = getIntent().getStringExtra("device_type_str");
    }

    @Override
    protected void initData() {
        loadDeviceList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so no callback runs against the destroyed activity.
        pauseCountdown();
    }

    @Override
    public void onClick(View v) {
    }

    private void onNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else {
            if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            }
        }
    }

    private void handleDeviceList(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            List<Map<String, Object>> all = MapUtils.getList(response.getResultMap(), "device_list");
            // An empty list means nothing is paired yet, so the search hints are shown and
            // matching starts.
            if (all != null && all.isEmpty()) {
                viewHelper.setVisible(R.id.tv_search, true);
                viewHelper.setVisible(R.id.tv_search_tips, true);
                startMatch();
            } else {
                // A non-empty list is scanned for the first LOCK entry, which is bound directly;
                // if there is no lock, nothing further happens.
                for (Map<String, Object> entry : all) {
                    if ("LOCK".equals(entry.get("device_type"))) {
                        viewHelper.setVisible(R.id.tv_find_lock, true);
                        viewHelper.setVisible(R.id.tv_find_lock_tips, true);
                        bindLockDevice((String) entry.get("device_id"));
                        return;
                    }
                }
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onBindResult(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Intent intent = new Intent(this, SelectedSceneActivity.class);
            intent.putExtra("intent_string", deviceBlockId);
            String deviceTypeStr = getIntent().getStringExtra("device_type_str");
            if (!StringUtils.isEmpty(deviceTypeStr)) {
                intent.putExtra("device_type_str", deviceTypeStr);
                CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(deviceTypeStr));
            }
            intent.putExtra("IS_BIND", true);
            startActivity(intent);
            // Clearing matching before stopMatch keeps onResume from restarting the match when the
            // user returns to this screen.
            matching = false;
            stopMatch();
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onDeviceListResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleDeviceList(response, resultCode));
    }

    private void onMatchStart(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onMatchStartResult(resultCode));
    }

    private void onMatchStartResult(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // The countdown starts only after the gateway accepts the match command; on failure
            // the spinner is gone and no countdown runs.
            resumeCountdown();
        }
    }

    private void onFindDeviceResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleFindDeviceList(response, resultCode));
    }

    private void handleFindDeviceList(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            List<Map<String, Object>> all = MapUtils.getList(response.getResultMap(), "device_list");
            // Only non-empty results are scanned, and the first LOCK entry is bound while the rest
            // are ignored; an empty list simply waits for the next poll.
            if (all == null || !all.isEmpty()) {
                for (Map<String, Object> entry : all) {
                    if ("LOCK".equals(entry.get("device_type"))) {
                        viewHelper.setVisible(R.id.tv_find_lock, true);
                        viewHelper.setVisible(R.id.tv_find_lock_tips, true);
                        bindLockDevice((String) entry.get("device_id"));
                        return;
                    }
                }
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onBindResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onBindResult(resultCode));
    }

    // Runs once per second; polls for found devices every 5 seconds and gives up when the time runs out.
    private void tickCountdown() {
        // Trace from 120: the first tick shows "120s" and leaves 119, and polls fire when the
        // value after the decrement is 115, 110, and so on down to 5 and 0.
        viewHelper.setText(R.id.tv_second, countdownSeconds + "s");
        countdownSeconds--;
        if (countdownSeconds % 5 == 0) {
            findDevices();
        }
        if (!countdownStopped) {
            // The next tick is posted before the zero check, so at zero pauseCountdown must remove
            // this just-posted callback to end the loop.
            handler.postDelayed(countdownTask, 1000);
        }
        if (countdownSeconds <= 0) {
            pauseCountdown();
            stopMatch();
            navigateToBindFail();
        }
    }

    private void pauseCountdown() {
        countdownStopped = true;
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
        }
        viewHelper.setVisible(R.id.tv_second, false);
    }

    private void navigateToBindFail() {
        Intent intent = new Intent(this, BindFailActivity.class);
        if (!StringUtils.isEmpty(deviceTypeStr)) {
            intent.putExtra("device_type_str", deviceTypeStr);
        }
        startActivity(intent);
        finish();
    }

    private void resumeCountdown() {
        matching = true;
        countdownStopped = false;
        // The first tick comes one second after the match is accepted.
        handler.postDelayed(countdownTask, 1000);
        viewHelper.setVisible(R.id.tv_second, true);
    }


    public void findDevices() {
        ControlApi.getInstance().getDeviceStatus("DeviceNetCfgActivity", deviceBlockId, ControlCommands.buildActionJson("GET_GATEWAY_FIND_DEVICE_LIST"),
                response -> onFindDeviceResponse(response));
    }

    public void bindLockDevice(String deviceId) {
        showLoading();
        // The single id is sent as a one-element list under "device_id"; the spinner is dismissed
        // in onBindResult.
        ControlApi.getInstance().sendData("DeviceNetCfgActivity", deviceBlockId, ControlCommands.buildActionField("SET_GATEWAY_DEVICE_ADD", "device_id", Arrays.asList(deviceId)),
                response -> onBindResponse(response));
    }

    public void stopMatch() {
        // The result goes to an empty handler, so success and failure look the same here.
        ControlApi.getInstance().sendData("DeviceNetCfgActivity", deviceBlockId, ControlCommands.buildActionJson("SET_GATEWAY_DEVICE_MATCH_STOP"), response -> ControlApi.getInstance().dispatchResult(response, resultCode -> {
        }));
    }

    public void loadDeviceList() {
        // The spinner is posted through the nav bar's view so it runs from the UI queue instead of
        // directly inside initData.
        navBar.post(() -> showLoading());
        ControlApi.getInstance().getDeviceStatus("DeviceNetCfgActivity", deviceBlockId, ControlCommands.buildActionJson("GET_GATEWAY_DEVICE_LIST"),
                response -> onDeviceListResponse(response));
    }

    public void startMatch() {
        navBar.post(() -> showLoading());
        // Sends the current countdownSeconds as the match duration, so a restart after a pause
        // asks only for the time left.
        ControlApi.getInstance().sendData("DeviceNetCfgActivity", deviceBlockId, ControlCommands.buildActionField("SET_GATEWAY_DEVICE_MATCH_START", "time", String.valueOf(countdownSeconds)),
                response -> onMatchStart(response));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown and the gateway's matching both stop whenever the screen leaves the
        // foreground, including when SelectedSceneActivity or BindFailActivity opens.
        pauseCountdown();
        stopMatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown even when no countdown is running.
        viewHelper.setVisible(R.id.tv_second, true);
        // matching stays true through a pause while countdownStopped becomes true, so this pair
        // means a match was cut short.
        if (matching && countdownStopped) {
            startMatch();
        }
    }

}
