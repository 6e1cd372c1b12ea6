/*
 * Runs sub-device pairing for one gateway: it tells the gateway to search, counts down from 120
 * seconds, lists sub-devices reported through push messages and binds the one the user picks.
 * initView reads the gateway id and type from the intent before initData sends the start command
 * and registers this activity as a message listener, which onDestroy removes. A non-empty report
 * stops the countdown and the search, while a timeout stops the search and opens the failure
 * screen. Binding first asks whether the sub-device is already bound, then sends the bind command
 * and moves on by device type.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GatewayDeviceAdapter3;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SmartGatewayCfgActivity extends BaseActivity implements NotifyService.MessageListener {


    private CommonNavBar navBar;
    private GatewayDeviceAdapter3 adapter;
    /**
     * Remaining search seconds. It is shown in tv_second and passed as the duration argument in
     * both the start and the stop pair commands.
     */
    private int countdownSeconds = 120;
    /**
     * A no-argument Handler uses the constructing thread's looper, which is the UI thread for
     * activity fields, so countdown ticks run there.
     */
    private Handler handler = new Handler();
    private Runnable countdownRunnable = this::onCountdownTick;
    private RecyclerView recyclerView;
    private String deviceId;
    /**
     * Set by stopCountdown and onDestroy so that a tick already running does not post the next
     * one.
     */
    private boolean countdownStopped = false;
    /**
     * Sub-devices shown in the list, merged across search reports by subdev_id; the adapter is
     * given this same list.
     */
    private List<Map<String, Object>> deviceList;
    /**
     * Scratch flag, reset for each reported device during the merge in onMessage.
     */
    private boolean isNewDevice = true;
    private String deviceType;


    /**
     * Passes the type on only when the intent supplied one, then closes this screen.
     */
    private void goBindFail() {
        Intent intent = new Intent(this, BindFailActivity.class);
        if (!StringUtils.isEmpty(deviceType))
            intent.putExtra("device_type_str", deviceType);
        startActivity(intent);
        finish();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GatewayDeviceAdapter3(this);
        recyclerView.setAdapter(adapter);
    }

    private void handleSendResult(String subdevId, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (result) -> handleBindSuccess(subdevId, result));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_gateway_cfg;
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        // Keeps the screen on while pairing, which can last the whole countdown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initData() {
        startSearch();

        BaseContext.instance.registerCallback(this);
    }

    @Override
    protected void initView() {

        deviceList = new ArrayList<>();
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.connect_wifi));
        navBar.setOnNavBarClick(this::onNavBarClick);

        viewHelper.setOnClickListener(R.id.tv_send_wifi, this);
        // The gateway id is the target of every command sent from this screen. The type string
        // chooses the pairing flag and the screen shown after binding.
        deviceId = getIntent().getStringExtra("device_id");
        deviceType = getIntent().getStringExtra("device_type");

        initRecyclerView();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            ActivityStack.getInstance().returnToActivity(HomeActivity.class);
        }
    }

    /**
     * Loading is posted through navBar so it runs on the UI thread's next message pass. The third
     * argument is 1 for L6PH, "LOCK", "F5Pro" and types where lockHasGateway is true, and 0
     * otherwise. The countdown starts only after this command reports success.
     */
    public void startSearch() {
        navBar.post(this::showLoading);
        ControlApi.getInstance().sendData("DeviceNetCfgActivity", deviceId,
                ControlCommands.buildPairModule(1, countdownSeconds, DeviceType.L6PH.getDeviceTAG().equals(deviceType) || "LOCK".equals(deviceType) || DeviceType.lockHasGateway(DeviceType.getDeviceType(deviceType)) || "F5Pro".equals(deviceType) ? 1 : 0), this::handleSearchResult);
    }

    private void handleSearchResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onSearchStartResult);
    }

    private void onSearchStartResult(ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            startCountdown();
        }
    }


    /**
     * Sends the same command with the first argument 0 and the current remaining seconds; the
     * reply is dispatched but its result is not acted on.
     */
    public void stopSearch() {
        ControlApi.getInstance().sendData("DeviceNetCfgActivity", deviceId,
                ControlCommands.buildPairModule(0, countdownSeconds, DeviceType.L6PH.getDeviceTAG().equals(deviceType) || "LOCK".equals(deviceType) || DeviceType.lockHasGateway(DeviceType.getDeviceType(deviceType)) || "F5Pro".equals(deviceType) ? 1 : 0), response -> {
                    ControlApi.getInstance().dispatchResult(response, result -> {

                    });
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send_wifi) {
            // A negative selected position means nothing is picked, so the tap is ignored.
            // Stopping the countdown first keeps a timeout from opening the failure screen while
            // binding is under way.
            if (adapter.getSelectedPosition() < 0) {
                return;
            }
            stopCountdown();
            @SuppressWarnings("unchecked")
            Map<String, Object> deviceItem = adapter.getData().get(adapter.getSelectedPosition());
            bindDevice(deviceId, (String) deviceItem.get("subdev_id"));
        }
    }

    /**
     * Shows the count before decrementing it. The first tick, one second after startCountdown,
     * shows "120s" and leaves 119. The 120th tick shows "1s" and reaches 0, which stops the search
     * and opens the failure screen. The next tick is posted before that check, and stopCountdown
     * removes it again.
     */
    private void onCountdownTick() {
        Logger.log("DeviceNetCfgActivity", "polling");
        viewHelper.setText(R.id.tv_second, countdownSeconds + "s");
        --countdownSeconds;
        if (!countdownStopped) {
            handler.postDelayed(countdownRunnable, 1000);
        }

        if (countdownSeconds <= 0) {
            stopCountdown();
            stopSearch();
            goBindFail();
        }
    }


    /**
     * First argument 0 with the chosen subdev id; the reply passes through handleSendResult to
     * handleBindSuccess.
     */
    public void sendBind(String subdevId) {
        ControlApi.getInstance().sendData("DeviceNetCfgActivity", deviceId,
                ControlCommands.buildBindSubdev(0, subdevId), response -> {
                    handleSendResult(subdevId, response);
                });
    }

    /**
     * 绑定网关及子设备
     * gatewayId 网关ID
     * subdevId  子设备ID
     */
    public void bindDevice(String gatewayId, String subdevId) {
        // Loading stays up through both the query and the bind command. It is dismissed only on a
        // failure or when the already-bound dialog appears, and on success this screen finishes
        // instead.
        showLoading();
        ControlApi.getInstance().queryGatewayInfo("DeviceNetCfgActivity", gatewayId, subdevId, response -> {
            handleBindResponse(subdevId, response);
        });
    }

    private void handleBindResponse(String subdevId, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (result) -> handleBindAck(response, subdevId, result));
    }

    private void handleBindAck(ApiResponse response, String subdevId, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            Map<String, Object> deviceData = response.getResultMap();
            String bindStatus = MapUtils.getString(deviceData, "bind");
            // A "bind" value of "1" means the sub-device is already bound, and the dialog then
            // offers only a right button, which opens SmartGatewayActivity. Any other value,
            // including a missing one, continues to the bind command.
            if ("1".equals(bindStatus)) {
                dismissLoading();
                DialogManager.getInstance().showMessage(this, getResources().getString(R.string.gateway_is_bind_tips),
                        null, getResources().getString(R.string.cancel_main_page), false,
                        (button) -> onBackHomeConfirm(button));
            } else {
                sendBind(subdevId);
            }
        } else {
            dismissLoading();
            showToast(result.getMessage());
        }
    }

    private void onBackHomeConfirm(DialogManager.ButtonPosition button) {
        if (button == DialogManager.ButtonPosition.RIGHT) {
            viewHelper.startActivity(this, SmartGatewayActivity.class);
        }
    }

    private void handleBindSuccess(String subdevId, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            // Lock-type devices and "F5Pro" end on the bind result screen. All others go to scene
            // selection with the gateway id, the sub-device id and IS_BIND, and a known type is
            // also stored in CurrentDeviceHolder.
            if (!StringUtils.isEmpty(deviceType) && (DeviceType.lockHasGateway(DeviceType.getDeviceType(deviceType)) || "F5Pro".equals(deviceType) || "LOCK".equals(deviceType))) {
                startActivity(new Intent(this, BindSamrtGatewayResultActivity.class));
                finish();
            } else {
                Intent intent = new Intent(this, SelectedSceneActivity.class);
                intent.putExtra("device_id", deviceId);
                intent.putExtra("intent_string", subdevId);
                if (!StringUtils.isEmpty(deviceType)) {
                    intent.putExtra("device_type_str", deviceType);
                    CurrentDeviceHolder.getInstance().setCurrentDevice(DeviceType.getDeviceType(deviceType));
                }
                intent.putExtra("IS_BIND", true);
                startActivity(intent);
                finish();
            }
        } else {
            dismissLoading();
            showToast(code.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped before super.onDestroy so no later tick touches the views. The
        // message listener registered in initData is removed last.
        countdownStopped = true;
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
        BaseContext.instance.unregisterCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tv_second is made visible on every resume, even after stopCountdown has hidden it.
        viewHelper.setVisible(R.id.tv_second, true);
    }

    private void startCountdown() {
        // Clears the stop flag so each tick reschedules the next one; the first tick fires after
        // one second.
        countdownStopped = false;
        handler.postDelayed(countdownRunnable, 1000);
        viewHelper.setVisible(R.id.tv_second, true);
    }

    private void stopCountdown() {
        countdownStopped = true;
        if (null != countdownRunnable)
            handler.removeCallbacks(countdownRunnable);
        viewHelper.setVisible(R.id.tv_second, false);
    }

    /**
     * 通知消息回调
     */
    @Override
    public void onMessage(String msg) {
        Logger.log("DeviceNetCfgActivity", "msg: " + msg);
        try {
            // The push text must be JSON with a "type" field. Only DEVICE_REPORT with a non-empty
            // "find_subdev_list" under "data" changes anything, and malformed JSON is only
            // printed.
            Map<String, Object> map = JsonUtil.toMap(msg);
            String type = (String) map.get("type");
            if ("DEVICE_REPORT".equals(type)) {// 扫描设备返回
                @SuppressWarnings("unchecked")
                Map<String, Object> data = (Map<String, Object>) map.get("data");
                if (data == null || data.isEmpty()) return;
                // This local deviceList shadows the field; this.deviceList is the list bound to
                // the adapter.
                List<Map<String, Object>> deviceList = MapUtils.getList(data, "find_subdev_list");
                if (!deviceList.isEmpty()) {
                    stopCountdown();
                    stopSearch();
                    // The first non-empty report fills the list, shows the tip and enables the
                    // send button. Later reports add only subdev_ids not yet present, so a device
                    // reported twice appears once.
                    if (this.deviceList.isEmpty()) {
                        viewHelper.setVisible(R.id.tv_search_add_tips, true);
                        this.deviceList.addAll(deviceList);
                        adapter.setData(this.deviceList);
                        viewHelper.setEnabled(R.id.tv_send_wifi, true);
                    } else {
                        for (Map<String, Object> newDevice : deviceList) {
                            this.isNewDevice = true; // 初始化为true，表示是新设备
                            // This local deviceId is the sub-device id and shadows the gateway-id
                            // field of the same name.
                            String deviceId = (String) newDevice.get("subdev_id");
                            // 检查适配器列表中是否已存在具有相同deviceId的设备
                            for (Map<String, Object> existingDevice : adapter.getData()) {
                                if (deviceId.equals(existingDevice.get("subdev_id"))) {
                                    isNewDevice = false; // 找到相同设备，标记为false
                                    break;
                                }
                            }
                            // 如果设备不存在，则添加到deviceList
                            if (isNewDevice) {
                                this.deviceList.add(newDevice);
                            }
                        }
                        adapter.setData(this.deviceList);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
