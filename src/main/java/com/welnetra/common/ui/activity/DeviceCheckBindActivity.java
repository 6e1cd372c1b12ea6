/*
 * Waits up to 120 seconds for a device being bound to report in, showing the time left on an arc
 * progress view and reacting to push messages from NotifyService. initView reads the current
 * device from CurrentDeviceHolder and sets up the arc, and initData registers this activity as a
 * message listener and starts a one-second tick loop. onMessage parses each JSON message and
 * watches either an online_status entry or a wait_bind_device entry, depending on whether the
 * device binds over Wi-Fi with a known UUID. Success goes to onDeviceReady, a failed bind status
 * shows a dialog, a countdown that reaches zero goes to goBindFail, and onDestroy unregisters the
 * listener and drops pending ticks.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.SpanUtil;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.ArcProgressView;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Map;

import org.json.JSONException;

public class DeviceCheckBindActivity extends BaseActivity implements NotifyService.MessageListener {

    /**
     * Created in the constructor and used only for the countdown ticks; onDestroy removes its
     * callbacks and then sets it to null.
     */
    private Handler handler;
    private CommonNavBar navBar;
    private DeviceType deviceBean;
    private ArcProgressView progressView;

    /**
     * Seconds left. It starts at 120, the same value passed to setMaxProgress in initView and
     * highlighted in initData, so changing it means changing all three.
     */
    private int countdown = 120;
    /**
     * Set by stopCountdown so that onTick stops re-posting itself; startCountdown clears it again.
     */
    private boolean stopped = false;

    public DeviceCheckBindActivity() {
        this.handler = new Handler();
    }

    /**
     * Kept as one instance so that removeCallbacks in stopCountdown matches the exact Runnable
     * that was posted.
     */
    private final Runnable tickRunnable = this::onTick;

    // 跳转到“绑定失败”页
    private void goBindFail() {
        // onTick has already posted its next tick before it calls this, so stopping first removes
        // that pending tick before the fail page opens.
        stopCountdownOnUi();
        viewHelper.startActivity(this, BindFailActivity.class);
        finish();
    }


    private void onDeviceReady(String deviceId) {
        stopCountdownOnUi();
        // A Wi-Fi device gets a confirmation dialog, and its button finishes activities except
        // home, device info and the two settings screens. Any other device opens
        // SelectedSceneActivity with the device id, the DeviceType and IS_BIND set to true.
        if (deviceBean.isResultWifi()) {
            String title = getString(R.string.wifi_connected);
            String okText = getString(R.string.global_confirm2);
            DialogManager.getInstance().showSimpleMessage(
                    DeviceCheckBindActivity.this,
                    title,
                    okText,
                    false,
                    v -> ActivityStack.getInstance()
                            .finishAllExcept(HomeActivity.class,
                                    DeviceInfoActivity.class,
                                    CameraSettingsActivity.class,
                                    LockSettingsActivity.class)
            );
        } else {
            Intent intent = new Intent(DeviceCheckBindActivity.this, SelectedSceneActivity.class);
            intent.putExtra("intent_string", deviceId);
            intent.putExtra("DeviceType", deviceBean);
            intent.putExtra("IS_BIND", true);
            startActivity(intent);
            // This runs after startActivity, with SelectedSceneActivity among the classes to keep.
            ActivityStack.getInstance().finishAllExcept(HomeActivity.class, SelectedSceneActivity.class);
        }
    }


    private void onTick() {
        // The value drops before it is shown, so the first tick after one second displays 119 and
        // the 120th tick reaches 0.
        int remain = --countdown;
        progressView.setProgress(remain);
        // The next tick is re-posted before the zero check. At 0, goBindFail removes that post
        // through stopCountdown.
        if (!stopped) handler.postDelayed(tickRunnable, 1000);
        if (countdown <= 0) {
            goBindFail();
        }
    }

    /**
     * Only the first left button, which initView sets to the back icon, is handled; pending ticks
     * are cleared in onDestroy.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void stopCountdown() {
        stopped = true;
        if (tickRunnable != null) handler.removeCallbacks(tickRunnable);
    }

    private void startCountdown() {
        stopped = false;
        handler.postDelayed(tickRunnable, 1000);
    }

    private void stopCountdownOnUi() {
        // runOnUiThread runs the stop at once when already on the main thread and posts it
        // otherwise, so onMessage and tick code can both call this.
        runOnUiThread(() -> stopCountdown());
    }


    @Override
    protected void initData() {
        // Paired with unregisterCallback in onDestroy, so messages reach onMessage only while this
        // activity is alive.
        BaseContext.instance.registerCallback(this);
        TextView viewById = (TextView) viewHelper.getView(R.id.tv_wireless_title);
        String fullText = getString(R.string.connect_connecting_tip_new);
        // Must equal the 120-second start value used by countdown and setMaxProgress.
        String highlight = "120";
        SpanUtil.highlightFirst(viewById,
                getColor(R.color.color_1ea3ff),
                null,
                fullText,
                highlight);
        startCountdown();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", "");
        navBar.setOnNavBarClick(this::onNavBarClick);

        // The device chosen on an earlier screen must already be stored in the shared holder,
        // because both onMessage and onDeviceReady read deviceBean.
        deviceBean = CurrentDeviceHolder.getInstance().getCurrentDevice();
        progressView = (ArcProgressView) viewHelper.getView(R.id.apv_time);
        progressView.setTextUnit("s");
        progressView.setDefaultTextSize(28);
        // The maximum and the starting progress both equal the 120-second countdown; onTick lowers
        // the progress by one each second.
        progressView.setMaxProgress(120);
        progressView.setProgress(120);
        progressView.setStartAngle(90);
        progressView.setSweepAngle(360);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wirelessdevice_checkbind;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseContext.instance.unregisterCallback(this);
        // Removes every pending tick on this handler so that no tick runs after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onMessage(String message) {
        try {
            Map<String, Object> at = JsonUtil.toMap(message);
            Object type = at.get("type");
            // Messages of any other type are ignored.
            if ("SYSTEM_NOTIFY".equals(type)) {
                // A Wi-Fi device with a UUID waits for an online_status entry whose device_id
                // equals that UUID and whose status is the string "1". Every other device waits
                // for a wait_bind_device entry.
                if (deviceBean.isResultWifi() && !StringUtils.isEmpty(deviceBean.getDeviceUUID())) {
                    //wifi方式设备走设备状态消息
                    Map<String, Object> messageMap = MapUtils.getMap(at, "online_status");
                    if (!messageMap.isEmpty() && deviceBean.getDeviceUUID().equals(messageMap.get("device_id"))) {
                        Object status = messageMap.get("status");
                        if ("1".equals(status)) {
                            stopCountdownOnUi();
                            onDeviceReady(deviceBean.getDeviceUUID());
                        }
                    }
                } else {
                    //网关自动上报消息
                    Map<String, Object> messageMap = MapUtils.getMap(at, "wait_bind_device");
                    if (!messageMap.isEmpty()) {
                        // bind_status is cast to String and parsed as an integer. A value of 1 is
                        // success: the reported device_id is stored on deviceBean before
                        // onDeviceReady runs.
                        int binsSuc = Integer.parseInt((String) messageMap.get("bind_status"));
                        if (1 == binsSuc) {//绑定成功
                            String device_Id = (String) messageMap.get("device_id");
                            deviceBean.setDeviceUUID(device_Id);
                            onDeviceReady(device_Id);
                        } else {
                            // The default message covers any status other than 1, 2 or 3; status 2
                            // and status 3 each pick their own string.
                            int failMessageRes = R.string.connect_bind_fail_by_other;
                            if (2 == binsSuc) {
                                failMessageRes = R.string.connect_bind_fail;
                            } else if (3 == binsSuc) {
                                failMessageRes = R.string.connect_bind_fail_by_self;
                            }
                            // The dialog's button finishes every activity except HomeActivity.
                            DialogManager.getInstance().showSimpleMessage(DeviceCheckBindActivity.this, getString(failMessageRes),
                                    getString(R.string.global_confirm2), false,
                                    v -> ActivityStack.getInstance().finishAllExcept(HomeActivity.class));
                        }
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
