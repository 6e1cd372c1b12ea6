/*
 * Sends Wi-Fi credentials from the launching intent to the device held by the ESP provisioning
 * manager, then acts on the device's reply while a visible 120-step countdown runs. initView must
 * run before initData, because initData uses navBar and provisioning uses provisionManager. In
 * reset mode (deviceInfo.isResultWifi()), any successful reply shows a dialog. Otherwise a JSON
 * reply with status 1 disconnects the device and, 10 seconds later, opens scene selection with the
 * reported uuid. A failed reply, a non-1 status or an expired countdown shows the failure toast
 * and closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.espressif.provisioning.ESPProvisionManager;
import com.espressif.provisioning.listeners.ResponseListener;
import com.galsania.sdlib.device.SimpleConfigManager;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;

public class APConnectActivity extends BaseActivity{

    private ESPProvisionManager provisionManager;

    private CommonNavBar navBar;
    private ForegroundColorSpan hintSpan;
    private DeviceType deviceInfo;

    /**
     * Created with the activity, so tick runs on the main thread. countdown is shared by tick and
     * decremented once per second.
     */
    private Handler tickHandler = new Handler();
    private Runnable tickTask = this::tick;
    private int countdown = 120;


    @Override
    public void onClick(View view) {

    }

    /**
     *  启动配网
     */
    private void startProvisioning(String ssid, String password) {
        //增加配网定时任务
        scheduleTick();
        String configWifi = ControlCommands.buildWifiConfig(ssid, password);
        provisionManager.getEspDevice().sendDataToCustomEndPoint(
                "custom-data", configWifi.getBytes(), new ResponseListener() {
                    @Override
                    public void onSuccess(byte[] response) {
                        Logger.info("DeviceSmartConnectActivity", "doProvisioning onSuccess: " + deviceInfo.isResultWifi());
                        //如果重置 提示成功
                        if (deviceInfo.isResultWifi()) {
                            cancelTick();
                            runOnUiThread(() -> {
                                showResetSuccess();
                            });
                        }else {
                            cancelTick();
                            // The reply bytes are decoded with the platform default charset and
                            // parsed as JSON carrying "status" and, on success, "info.uuid".
                            String ret = new String(response, Charset.defaultCharset());
                            Logger.info("DeviceSmartConnectActivity", "doProvisioning onSuccess respone: " + ret);
                            try {
                                Map<String, Object> result = JsonUtil.toMap(ret);
                                int status = (int) result.get("status");
                                if (1 == status) {
                                    runOnUiThread(() -> {
                                        //断开连接
                                        disconnectProvisioning();
                                    });
                                    //10秒后跳转场景选择
                                    navBar.postDelayed(() -> {
                                        navigateToScene(result);
                                    }, 10 *1000L);
                                } else {
                                    runOnUiThread(() -> {
                                        showConnectFailure();
                                        disconnectProvisioning();
                                    });
                                    // finish is called right away; the toast and disconnect queued
                                    // on the UI thread still run.
                                    finish();
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Logger.info("DeviceSmartConnectActivity", "doProvisioning onFailure error: " + e.getMessage());
                        runOnUiThread(() -> {
                            showConnectFailure();
                        });
                        finish();
                    }
                }
        );
    }

    /**
     * 显示连接失败
     */
    private void showConnectFailure() {
        showToast(getString(R.string.connect_fail));
    }

    /**
     * 断开连接
     */
    private void disconnectProvisioning() {
        // Guards against onDestroy having cleared provisionManager or the device being gone.
        if (provisionManager != null && provisionManager.getEspDevice() != null) {
            provisionManager.getEspDevice().disconnectDevice();
        }

    }

    /**
     * 显示重置
     */
    private void showResetSuccess() {
        DialogManager.getInstance().showSimpleMessage(this,
                getString(R.string.WirelessDevice_Dialog_ResetWifiSuccess),
                getString(R.string.Common_btn_Sure),
                Boolean.FALSE,
                (dialogInterface)-> ActivityStack.getInstance().finishAllExcept(HomeActivity.class, LockActivity.class, LockSettingsActivity.class));
    }

    /**
     * 跳转场景选择界面
     */
    private void navigateToScene(Map<String, Object> result) {
        // Expects result to hold an "info" map with a string "uuid"; the current device is stored
        // before the scene screen opens so that screen can read it.
        String uuid = (String) ((Map) result.get("info")).get("uuid");
        Intent intent = new Intent(APConnectActivity.this, SelectedSceneActivity.class);
        intent.putExtra("IS_BIND", true);
        intent.putExtra("intent_string", uuid);
        CurrentDeviceHolder.getInstance().setCurrentDevice(deviceInfo);
        startActivity(intent);
        finish();
    }


    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // The right button returns to the home screen by closing everything above it.
            ActivityStack.getInstance().finishAllExcept(HomeActivity.class);
        }
    }

    /**
     * 隐藏显示时间
     */
    private void hideCountdown(){
        viewHelper.setVisible(R.id.tv_time,false);
    }

    private void tick(){
        // Shows the value and then decrements it. Example: the first tick shows 120; the tick that
        // shows 1 brings countdown to 0 and fails, so the limit is about 120 seconds.
        showCountdown(countdown);
        countdown--;
        if (countdown <= 0){
            cancelTick();
            showToast(getString(R.string.connect_fail));
            finish();
        }else {
            scheduleTick();
        }
    }
    private void showCountdown(int countdown){
        SpannableString hint = new SpannableString(getString(R.string.WirelessDevice_text_3,countdown));
        // Colors everything except the last 7 characters of the formatted text.
        hint.setSpan(hintSpan, 0, hint.length() - 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        viewHelper.setText(R.id.tv_time,hint);
    }

    private void scheduleTick() {
        // Each tick reschedules the next one, so there is at most one pending tick at a time.
        tickHandler.postDelayed(tickTask, 1000L);
        viewHelper.setVisible(R.id.tv_time, true);
    }

    private void cancelTick() {
        if (tickTask != null) {
            tickHandler.removeCallbacks(tickTask);
        }
        // Hiding goes through runOnUiThread so cancelTick can be called from the provisioning
        // callbacks as well as from the main thread.
        this.runOnUiThread(this::hideCountdown);
    }

    @Override
    protected void initData() {
        this.deviceInfo = CurrentDeviceHolder.getInstance().getCurrentDevice();
        navBar.setTitle(getString(deviceInfo.isResultWifi() ? R.string.Text_DeviceWIFISet_ResetWIFI : R.string.Text_DeviceWIFISet_ConnectWIFI));


        String ssid = getIntent().getStringExtra("wifi_name");
        String password = getIntent().getStringExtra("wifi_pwd");
        startProvisioning(ssid, password);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home,
                "");
        navBar.setOnNavBarClick(position -> {
            handleNavClick(position);
        });
        this.hintSpan = new ForegroundColorSpan(getColor(R.color.default_colorPrimary));
        provisionManager = ESPProvisionManager.getInstance(getApplicationContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_smart_connect;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so it cannot call finish or touch views after destruction.
        // Clearing provisionManager makes later disconnect calls no-ops.
        cancelTick();
        provisionManager = null;
        SimpleConfigManager.getInstance().release();
    }
}
