/*
 * Shows one smart socket attached to a camera gateway, lets the user switch its power and start a
 * countdown task, and keeps the view in step with the device. initParams reads the device bean and
 * device map from the intent. initView builds the bar and status text from that map. initData
 * registers a push listener and queries the current power state. Power commands, state queries and
 * countdown tasks go through ControlApi, and each response passes through dispatchResult to a
 * handler that dismisses the loading view and updates the nav check, status text and image. The
 * countdown runs locally on a Handler, driven by the sum field.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.dialog.SocketTimingDialog;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.service.NotifyService;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.PreferenceStore;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.NavView;

import java.util.Map;

import org.json.JSONException;

/**
 * 智能插座页面
 *
 */

public class SmartSocketActivity
        extends BaseActivity
        implements
        NavView.NavCheckListener ,
        SocketTimingDialog.OnTimeSelectedListener {

    private NavView navView;
    private CommonNavBar navBar;
    private SocketTimingDialog timePicker;
    /**
     * Device bean passed in under "intent_bean". Its child device id addresses the socket in every
     * command and its camera id routes the request. It is replaced when the settings page returns
     * a result.
     */
    private CameraInfo deviceBean;
    // 倒计时
    private Handler countdownHandler = new Handler();
    /**
     * Posted to countdownHandler once per second while the countdown runs, and each run calls
     * tickCountdown.
     */
    private Runnable countdownRunnable = () -> tickCountdown();

    private Map<String, Object> deviceMap;
    private NotifyService.MessageListener messageListener;

    /**
     * Seconds left on the local countdown, set in onTimeSelected and decreased by tickCountdown.
     */
    private int sum = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_socket;
    }
    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.transparent);
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        // Only device_status is read from this map, in initView, so it reflects the device as it
        // was at launch and is not refreshed on this page.
        deviceMap = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
    }

    @Override
    protected void initView() {
        viewHelper.getView(R.id.status_bar).getLayoutParams().height = ScreenUtils.getStatusBarHeight(this);
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // Shared devices get an empty right icon, which leaves no settings entry on the bar.
        if (deviceBean.getIsShare()) {
            navBar.setWhiteIcon(R.drawable.pic_icon_back_n, "", getString(R.string.smart_socket));
        } else {
            navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.selector_setting_opera_white, getString(R.string.smart_socket));
        }
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(this::onNavBarClick);

        // A device_status of "1" shows online and "2" shows sleep. Any other value, including a
        // missing key, shows offline. Only "1" gets the socket background below.
        viewHelper.setText(R.id.tv_device_status, "1".equals(deviceMap.get("device_status")) ? getString(R.string.online) : getString("2".equals(deviceMap.get("device_status")) ? R.string.device_sleep : R.string.offline));

        viewHelper.setBackgroundResource(R.id.constraint_layout, "1".equals(deviceMap.get("device_status")) ? R.color.socket_bg : R.color.offline_bg_color);

        navView = (NavView) viewHelper.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);

        timePicker = new SocketTimingDialog(this, "0");
        timePicker.setOnTimeSelectedListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    private void handlePowerStateResult(ApiResponse rp) {
        // dispatchResult turns the raw response into a result code. The loading view shown in
        // queryDeviceState is dismissed whatever the outcome, but the view is updated only on
        // success.
        ControlApi.getInstance().dispatchResult(rp, resultCode -> {
            dismissLoading();
            if (resultCode == ResultCode.SUCCESS) {
                // 获取开关状态
                Map<String, Object> data = MapUtils.getMap(rp.getResultMap(), "data");
                // power_switch must be present as an integer; 1 means on and any other value means
                // off.
                int power = (int) data.get("power_switch");
                navView.setCheck(0, 1 == power);
                viewHelper.setText(R.id.tv_status, getString(1 == power ? R.string.socket_open : R.string.socket_close));
                viewHelper.setImageResource(R.id.tv_image,   1 == power ? R.drawable.socket_pic_on : R.drawable.socket_pic_off);
            }
        });
    }

    @Override
    protected void initData() {
        // Push messages arrive as JSON strings. Only DEVICE_REPORT messages whose data carries
        // this socket's subdev_id update the view, so reports for other sub-devices are ignored.
        messageListener = msg -> {
            Logger.log("SmartSocketActivity", "msg: " + msg);
            try {
                Map data = JsonUtil.toMap(msg);
                if ("DEVICE_REPORT".equals(data.get("type"))) {
                    Map<String, Object> item = (Map<String, Object>) data.get("data");
                    if (item != null && !item.isEmpty()) {
                        if (deviceBean.getChildDeviceId().equals(item.get("subdev_id"))) {
                            updatePowerState(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        };
        // Registered here and unregistered in onDestroy; the query below fetches the initial power
        // state.
        BaseContext.instance.registerCallback(messageListener);
        queryDeviceState();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition pos) {
        if (pos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (pos == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Guards against a fast second tap opening the settings page twice.
            if (TimeUtil.isFastClick()) return;
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            // Request code 100 is matched in onActivityResult.
            startActivityForResult(intent,100);
        }
    }

    @Override
    public void onItemCheckChanged(int i, boolean b) {
        // Item 0 is the power toggle, item 1 opens the timing list, and item 2 opens the countdown
        // picker.
        if (1 == i) {
            Intent intent = new Intent(this, TimingActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (i == 0) {
            setPower(i, b ? "1" : "0");
        } else if (2 == i){
            timePicker.show();
        }
    }
    /**
     * 倒计时
     */
    private boolean countdownStopped = false;
    /**
     * Shows the current value, then decrements it and reposts itself. With sum = 2, the first tick
     * shows 2 and leaves 1. The next tick shows 1 and leaves 0, so stopCountdown runs, removes the
     * callback that was just posted and hides the label without ever showing 0.
     */
    private void tickCountdown() {
        viewHelper.setText(R.id.tv_timing_sum, DateUtils.formatSeconds(sum));
        sum--;
        if (!countdownStopped) {
            countdownHandler.postDelayed(countdownRunnable, 1000);
        }
        if (sum <= 0) {
            stopCountdown();
        }
    }
    /**
     * The first tick runs one second after start, so the label keeps its old text until then.
     */
    private void startCountdown() {
        countdownStopped = false;
        countdownHandler.postDelayed(countdownRunnable, 1000);
        viewHelper.setVisible(R.id.tv_timing_sum, true);
        viewHelper.setVisible(R.id.tv_time_tips, true);
    }
    /**
     * Setting the flag stops a tick that is already running from reposting, and removeCallbacks
     * drops any tick already queued.
     */
    private void stopCountdown() {
        countdownStopped = true;
        if (countdownRunnable != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        viewHelper.setVisible(R.id.tv_timing_sum, false);
        viewHelper.setVisible(R.id.tv_time_tips, false);
    }
    /**
     * 查询平台保留的设备状态
     */
    public void queryDeviceState() {
        showLoading();
        // Requests only the power_switch field of this child device, and the result goes through
        // handlePowerStateResult.
        String json = ControlCommands.buildOptionalSubdevGdc(deviceBean.getChildDeviceId(),
                new String[]{"power_switch"});
        ControlApi.getInstance().getDeviceStatus("SmartSocketActivity", deviceBean.getCameraId(), json,
                rp -> handlePowerStateResult(rp));
    }

    private void updatePowerState(Map<String, Object> data) {
        // A push report may omit power_switch, and then nothing changes.
        if(!TextUtils.isEmpty(MapUtils.getString(data, "power_switch"))) {
            int power = (int) data.get("power_switch");
            navView.setCheck(0, 1 == power);
            viewHelper.setText(R.id.tv_status, getString(1 == power ? R.string.socket_open : R.string.socket_close));
            viewHelper.setImageResource(R.id.tv_image,   1 == power ? R.drawable.socket_pic_on : R.drawable.socket_pic_off);
        }
    }
    /**
     * 添加定时器
     */
    public void addCountdownTask(int timer, String keyPrivateZone, String priMode, String priStatusParam, String status) {
        showLoading();
        // The timer is sent in seconds as a string. keyPrivateZone is both a parameter of the task
        // and the preference key under which the returned task id is stored.
        String json = ControlCommands.buildGatewayAddCountdownTask(deviceBean.getChildDeviceId(),
                String.valueOf(timer), keyPrivateZone, priMode, priStatusParam, status);
        ControlApi.getInstance().sendData("SmartSocketActivity", deviceBean.getCameraId(), json,
                rp -> submitIdUpdate(keyPrivateZone, rp));
    }

    private void handleIdResult(ApiResponse rp, String keyPrivateZone, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            final Map<String, Object> resultMap = rp.getResultMap();
            // The task id returned by the platform is committed under keyPrivateZone. An empty id
            // leaves any stored value as it was.
            String taskId = MapUtils.getString(resultMap, "id");
            if (!StringUtils.isEmpty(taskId)) {
                PreferenceStore.getInstance(this).putStringCommit(keyPrivateZone, taskId);
            }
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void submitIdUpdate(String keyPrivateZone, ApiResponse rp) {
        ControlApi.getInstance().dispatchResult(rp, resultCode -> handleIdResult(rp, keyPrivateZone, resultCode));
    }

    public void setPower(int i, String b){
        showLoading();
        // Keys and values pair in order: subdev_id gets the child device id, and power_switch gets
        // b parsed as an integer. b comes from onItemCheckChanged as "1" or "0".
        String json = ControlCommands.buildFromPairs(new String[]{
                        "subdev_id",
                        "power_switch"},
                deviceBean.getChildDeviceId(), Integer.parseInt(b));
        ControlApi.getInstance().sendData("SmartSocketActivity",
                deviceBean.getCameraId(), json, rp -> submitPowerSet(i, b, rp));
    }

    private void submitPowerSet(int i, String b, ApiResponse rp) {
        ControlApi.getInstance().dispatchResult(rp, resultCode -> handlePowerSetResult(i, b, resultCode));
    }

    private void handlePowerSetResult(int i, String b, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // The check, text and image follow b only after a success code. On failure only a
            // toast is shown.
            navView.setCheck(i, "1".equals(b));
            viewHelper.setText(R.id.tv_status, getString("1".equals(b) ? R.string.socket_open : R.string.socket_close));
            viewHelper.setImageResource(R.id.tv_image, "1".equals(b) ? R.drawable.socket_pic_on : R.drawable.socket_pic_off);
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the settings page started with code 100 is handled. The
        // title then comes from the returned bean's device type name.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            CameraInfo bean = (CameraInfo) data.getSerializableExtra("intent_bean");
            deviceBean = bean;
            if (bean != null) {
                navBar.setTitle(deviceBean.getChildDeviceType().getCameraName());
            }
        }
    }

    @Override
    public void onTimeSelected(String title, int hours, int minutes) {
        // int 1 = 时, int 2 = 分
        sum = (hours * 60 * 60) + (minutes * 60);
        // sum holds the hours and minutes in seconds; for example, 1 hour 30 minutes gives 3600 +
        // 1800 = 5400. The local countdown starts at once, before the platform answers the task
        // request added below under the "pri_switch" key.
        startCountdown();
        addCountdownTask(sum, "pri_switch", "0", "", "");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page stops and hides the countdown, and onResume does not restart it.
        stopCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances registerCallback in initData so the listener receives no pushes after the page
        // is destroyed.
        BaseContext.instance.unregisterCallback(messageListener);
    }
}
