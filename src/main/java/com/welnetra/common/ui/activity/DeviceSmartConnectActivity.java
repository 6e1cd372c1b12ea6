package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.espressif.provisioning.ESPProvisionManager;
import com.espressif.provisioning.listeners.ResponseListener;
import com.example.bluetoothlib.link.BluetoothError;
import com.example.bluetoothlib.link.LinkCallback;
import com.example.bluetoothlib.link.LinkedModule;
import com.example.bluetoothlib.link.BleOperation;
import com.example.bluetoothlib.ble.manager.BleConfigManager;
import com.galsania.sdlib.device.DeviceInfo;
import com.galsania.sdlib.device.SimpleConfigManager;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.SpanUtil;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.ArcProgressView;
import com.welnetra.common.widget.CommonNavBar;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * ================================================
 * 开启智能连接
 * 标签：#DeviceSmartConnectActivity.java#
 * ================================================
 */
public class DeviceSmartConnectActivity extends BaseActivity implements SimpleConfigManager.ResultCallback, LinkCallback {

    private CommonNavBar navBar;

    private ArcProgressView progressView ;

    private final Handler countdownHandler = new Handler();
    private final Runnable countdownTask = this::onCountdownTick;
    private int remainingSeconds = 120;

    private ESPProvisionManager provisionManager;
    private BleConfigManager bleManager;
    private DeviceType device;


    private boolean discovered = false;

    private void stopBle() {
        if (bleManager != null) {
            bleManager.stopSearch();
            bleManager.release();
        }
    }

    /**
     * 搜索失败跳转到失败页（携带设备类型）
     */
    private void goToBindFail() {
        Intent intent = new Intent(this, BindFailActivity.class);
        if (device != null) {
            intent.putExtra("device_type_str", device.getDeviceTAG());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onWifiConnected(boolean status, String scanResult, WifiInfo wifiInfo) {

    }

    @Override
    public void onError(BluetoothError error) {
        cancelCountdown();
        goToBindFail();
    }

    @Override
    public void onBluetoothState(boolean enable) {
        if (!enable) {
            cancelCountdown();
            showToast(getResources().getString(R.string.blelinker_bluetooth_disabled));
            if (bleManager != null) {
                bleManager.stopSearch();
                bleManager.release();
            }
            finish();
        }
    }

    @Override
    public void onResult(int status, List<DeviceInfo> deviceInfo) {
        Logger.log("DeviceSmartConnectActivity", "   discoverDevice  index: " + status);
        if (!discovered && status == 0 && deviceInfo != null && !deviceInfo.isEmpty()) {
            discovered = true;
            if (device.isResultWifi()) {
                cancelCountdown();
                DialogManager.getInstance().showSimpleMessage(DeviceSmartConnectActivity.this,
                        getString(R.string.wifi_connected), getString(R.string.global_confirm2), false, code -> ActivityStack.getInstance().finishAllExcept(HomeActivity.class, DeviceInfoActivity.class, CameraSettingsActivity.class, LockSettingsActivity.class));
            } else {
                cancelCountdown();
                String uuid = deviceInfo.get(0).getUUID();
                if (DeviceType.isSmartConfig(device)) {
                    goToSelectedScene(uuid);
                } else {
                    checkBindStatus(uuid);
                }
            }
        } else {
            cancelCountdown();
            if (!discovered) {
                goToBindFail();
            }
        }
    }

    @Override
    public void onFinished() {
        cancelCountdown();
    }

    @Override
    public void onStepStarted(BleOperation wifiSearchResult) {

    }

    @Override
    public void onModuleLinked(LinkedModule deviceDetails) {
        cancelCountdown();
        goToSelectedScene(deviceDetails.getUuid());
    }

    @Override
    public void onCancel() {
        cancelCountdown();
        goToBindFail();
    }

    @Override
    protected void initData() {
        discovered = false;
        //高光颜色item
        TextView tvTitle = viewHelper.getView(R.id.tv_smart_title);
        int titleCol = getColor(R.color.color_1ea3ff);
        SpanUtil.highlightFirst(tvTitle, titleCol, null, getString(R.string.connect_connecting_tip_new), "120");

        String wfSsid = getIntent().getStringExtra("wifi_name");
        String wfPwd = getIntent().getStringExtra("wifi_pwd");
        String strBindType = getIntent().getStringExtra("bind_type");

        //如果没传则默认为 normal_bind
        if (strBindType == null || strBindType.equals("")) {
            strBindType = "normal_bind";
        }

        switch (strBindType) {
            case "ble_bind":
                bleManager = BleConfigManager.getInstance(DeviceSmartConnectActivity.this);
                bleManager.init();
                bleManager.setListener(DeviceSmartConnectActivity.this);
                bleManager.setWifiSsid(wfSsid);
                bleManager.setWifiPassword(wfPwd);
                bleManager.setNameFilter("AZ");
                try {
                    bleManager.startSearch(); // 开始搜索蓝牙设备
                    scheduleTick();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Start Ble Search Failed");
                }
                break;
            case "ap_bind":
                provisionManager = ESPProvisionManager.getInstance(getApplicationContext());
                doProvisioning(wfSsid, wfPwd);
                scheduleTick();
                break;
            case "normal_bind":
                startConnectSearch(wfSsid, wfPwd);
                break;
            default:
                break;
        }
    }


    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", "");
        navBar.setOnNavBarClick(this::onNavBarClick);

        device = CurrentDeviceHolder.getInstance().getCurrentDevice();

        progressView = viewHelper.getView(R.id.apv_time);
        progressView.setTextUnit("s");
        progressView.setDefaultTextSize(28);
        progressView.setMaxProgress(120);   // 总时间 120 秒
        progressView.setProgress(120);       // 当前剩余 120
        progressView.setStartAngle(90);
        progressView.setSweepAngle(360);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_smart_connect;
    }

    @Override
    public void onBackPressed() {
        cancelCountdown();
        provisionManager = null;
        stopBle();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountdown();
        countdownHandler.removeCallbacksAndMessages(null);
        provisionManager = null;
        stopBle();
        SimpleConfigManager.getInstance().release();
    }

    private void handleUuid(Map map) {
        String uuid = (String) ((Map) map.get("info")).get("uuid");
        goToSelectedScene(uuid);
    }

    /**
     * 开始配网
     */
    private void doProvisioning(String wifiName, String wifiPwd) {
        String message = ControlCommands.buildWifiConfig(wifiName, wifiPwd);
        provisionManager.getEspDevice().sendDataToCustomEndPoint("custom-data", message.getBytes(), new ResponseListener() {
            @Override
            public void onSuccess(byte[] returnData) {
                Logger.log("DeviceSmartConnectActivity", "doProvisioning onSuccess: " + device.isResultWifi());
                if (device.isResultWifi()) {
                    cancelCountdown();
                    runOnUiThread(this::showConnectedDialog);
                } else {
                    String response = new String(returnData, Charset.defaultCharset());
                    Logger.log("DeviceSmartConnectActivity", "doProvisioning onSuccess respone: " + response);
                    try {
                        Map map = JsonUtil.toMap(response);
                        if (1 == (int) map.get("status")) {
                            cancelCountdown();
                            runOnUiThread(this::stopProvisioning);
                            countdownHandler.postDelayed(() -> handleUuid(map), 10000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        goToBindFail();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.log("DeviceSmartConnectActivity", "doProvisioning onFailure error: " + e.getMessage());
                cancelCountdown();
                goToBindFail();
            }

            private void showConnectedDialog() {
                DialogManager.getInstance().showSimpleMessage(DeviceSmartConnectActivity.this,
                        getString(R.string.wifi_connected), getString(R.string.global_confirm2), false, code -> {
                            ActivityStack.getInstance().finishAllExcept(HomeActivity.class, LockActivity.class, LockSettingsActivity.class);
                        });
            }

            private void stopProvisioning() {
                if (provisionManager.getEspDevice() != null) {
                    provisionManager.getEspDevice().disconnectDevice();
                }
            }

        });
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    public void checkBindStatus(String uuid) {
        showLoading();
        ControlApi.getInstance().queryDeviceDetail("DeviceSmartConnectActivity", uuid, null, null, response ->
                onBindStatusResponse(uuid, response));
    }

    private void onBindStatusResponse(String uuid, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result ->
                handleBindResult(response, uuid, result));
    }

    private void handleBindResult(ApiResponse response, String uuid, ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            String bind = MapUtils.getString(response.getResultMap(), "bind");
            if (!StringUtils.isEmpty(bind)) {
                if ("0".equals(bind)) {
                    goToSelectedScene(uuid);
                } else {
                    int bindCode = 1 == Integer.parseInt(bind) ? R.string.connect_bind_fail_by_self :
                            (2 == Integer.parseInt(bind) ? R.string.connect_bind_fail_by_other : R.string.connect_bind_fail);
                    DialogManager.getInstance().showSimpleMessage(this,
                            getString(bindCode), getString(R.string.global_confirm2), false, code -> {
                                ActivityStack.getInstance().finishAllExcept(HomeActivity.class);
                            });
                }
            }
        } else {
            showToast(result.getMessage());
        }
    }

    private void onCountdownTick() {
        remainingSeconds--;
        progressView.setProgress(remainingSeconds);
        if (remainingSeconds <= 0) {
            cancelCountdown();
            goToBindFail();
        } else {
            scheduleTick();
        }
    }

    private void startConnectSearch(String ssid, String pwd) {
        int duration = remainingSeconds * 1000;
        SimpleConfigManager.getInstance()
                .startConfig(this, ssid, pwd, duration, this);
        scheduleTick();
    }

    private void scheduleTick() {
        countdownHandler.postDelayed(countdownTask, 1000);
    }

    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownHandler.removeCallbacks(countdownTask);
        }
    }

    private void goToSelectedScene(String uuid) {
        Intent intent = new Intent(this, SelectedSceneActivity.class);
        intent.putExtra("intent_string", uuid);
        intent.putExtra("IS_BIND", true);
        startActivity(intent);
        ActivityStack.getInstance().finishAllExcept(HomeActivity.class, SelectedSceneActivity.class);
        finish();
    }
}
