/*
 * A single-switch settings screen whose meaning is chosen by intent_string. "VIRTUAL_PASSWORD",
 * "CHAOS_KEYBOARD" and "DOOR_NOTIFY" select the fields c_pwd_switch, c_kb_switch and
 * gateway_bell_switch, and the matching title and tip text. initView reads the device and
 * switchType from the intent, and initData relies on both to load the current state. Queries and
 * updates build their command in one of two formats, chosen by DeviceType.usNewProxy. A successful
 * update sets the switch and closes the screen; a failure shows a toast and stays. For any other
 * intent_string nothing is loaded and toggles are ignored.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class LockSwitchActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {

    private CommonNavBar navBar;

    private CameraInfo device;

    private EntryView switchView, secondView;

    /**
     * Chooses the field key in initData and onSwitchToggled; it must match one of the three
     * literals to do anything.
     */
    private String switchType;

    @Override
    protected void initData() {
        // Each switch type maps to one device field; the same key is used again when writing in
        // onSwitchToggled.
        if ("VIRTUAL_PASSWORD".equals(switchType)) {
            querySwitchState("c_pwd_switch");
        }else if ("CHAOS_KEYBOARD".equals(switchType)) {
            querySwitchState("c_kb_switch");
        }else if("DOOR_NOTIFY".equals(switchType)) {
            querySwitchState("gateway_bell_switch");
        }
    }

    private void querySwitchState(String type) {
        showLoading();

        String command;
        // New-proxy devices get a sub-device field query with an empty first argument; others get
        // a simple get-fields command.
        if (DeviceType.usNewProxy(device.getDeviceType())) {
            command = ControlCommands.buildOptionalSubdevGdc("", new String[]{type});
        } else {
            command = ControlCommands.buildGetSimpleFields(type);
        }
        // The camera id is always the target here; the child device id is never used in this
        // activity.
        ControlApi.getInstance().getDeviceStatus("LockSwitchActivity",
                device.getCameraId(),
                command, apiResponse -> handleQueryResponse(type, apiResponse));
    }

    private void handleQueryResponse(String type, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, info -> applyQueryState(apiResponse, type, info));
    }

    private void applyQueryState(ApiResponse apiResponse, String type, ResultCode info) {
        dismissLoading();
        if (info == ResultCode.SUCCESS) {
            // The value is read back under the requested key, and only 1 means on; a missing or
            // non-numeric value makes Integer.valueOf throw.
            int switchSign = Integer.valueOf(MapUtils.getString(apiResponse.getResultMap(), type));
            switchView.setSwitchIsOpen(1 == switchSign);
        } else {
            showToast(info.getMessage());
        }
    }

    @Override
    protected void initView() {
        // This activity reads its extras in initView rather than initParams, so initView must run
        // before initData, which reads switchType and device.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        switchType = getIntent().getStringExtra("intent_string");
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        switchView = (EntryView) viewHelper.getView(R.id.ev_lock_switch);
        int ev_lock_second = R.id.ev_lock_second;
        secondView = (EntryView) viewHelper.getView(ev_lock_second);
        // Clicks on the second row reach onClick, but the row is shown only for DOOR_NOTIFY.
        secondView.setOnClickListener(this);
        switchView.setListener(this);
        if ("VIRTUAL_PASSWORD".equals(switchType)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.virtual_password));
            switchView.setLeftText(getString(R.string.virtual_password));
            viewHelper.setText(R.id.tv_switch_tips, getString(R.string.virtual_password_tips));
        } else if ("CHAOS_KEYBOARD".equals(switchType)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.chaos_keyboard));
            switchView.setLeftText(getString(R.string.chaos_keyboard));
            viewHelper.setText(R.id.tv_switch_tips, getString(R.string.chaos_keyboard_tips));
        } else if ("DOOR_NOTIFY".equals(switchType)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.gateway_door_notify));
            switchView.setLeftText(getString(R.string.gateway_door_notify));
            // Door notify adds a divider and reveals the volume row beneath the switch.
            switchView.showDivider(true);
            viewHelper.setVisible(ev_lock_second, true);
            secondView.setLeftText(getString(R.string.volume));
            viewHelper.setText(R.id.tv_switch_tips, getString(R.string.gateway_door_notify_tips));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_switch;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
         // Opens the volume screen and passes the same device on under "intent_bean".
         if(id == R.id.ev_lock_second){
             Intent intent = new Intent(this, SettingVolumeActivity.class);
             intent.putExtra("intent_bean", device);
             startActivity(intent);
        }
    }

    @Override
    public void onSwitchToggled(View view, boolean isOpen) {
        if ("VIRTUAL_PASSWORD".equals(switchType)) {
            // e.g. turning the virtual-password switch on sends c_pwd_switch = 1.
            updateSwitchState(view, "c_pwd_switch", isOpen ? 1 : 0);
        }else if ("CHAOS_KEYBOARD".equals(switchType)) {
            updateSwitchState(view, "c_kb_switch", isOpen ? 1 : 0);
        }else if("DOOR_NOTIFY".equals(switchType)) {
            updateSwitchState(view, "gateway_bell_switch", isOpen ? 1 : 0);
        }

    }

    private void updateSwitchState(View view, String key, int open) {
        showLoading();
        String command;
        if (DeviceType.usNewProxy(device.getDeviceType())) {
            // The same proxy test as in querySwitchState decides the write format, so reads and
            // writes use one protocol per device.
            command = ControlCommands.buildFromPairs(new String[]{key}, open);
        } else {
            command = ControlCommands.buildSimpleField(key, open);
        }
        ControlApi.getInstance().sendData("LockSwitchActivity",
                device.getCameraId(), command, apiResponse -> handleUpdateResponse(view, open, apiResponse));
    }

    private void handleUpdateResponse(View view, int open, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, info ->
                applyUpdateState(view, open, info));
    }

    private void applyUpdateState(View view, int open, ResultCode info) {
        dismissLoading();
        if (info == ResultCode.SUCCESS) {
            ((EntryView) view).setSwitchIsOpen(1 == open);
            // The screen closes only after a successful write; on failure it stays open and shows
            // the message.
            finish();
        } else {
            showToast(info.getMessage());
        }
    }
}
