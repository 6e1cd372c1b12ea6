/*
 * Screen where the user enters the Wi-Fi name and password to hand to the current device. It can
 * prefill them from the phone's 2.4 GHz connection or the last saved entry in WifiPwdDao. Text
 * watchers switch the next-step button and the 5G warning on and off. On next step, the GBK byte
 * lengths of user id, SSID and password must total at most 70. Gateway and G3 devices then get a
 * SET_WIFI command through ControlApi. Other devices have the password saved and move on to
 * smart-connect or sonic-wave pairing. Permission request 4371 gates opening the Wi-Fi list.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.PhoneUtil;
import com.welnetra.common.control.BleController;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.cache.WifiPwdDao;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.dialog.WifiListDialog;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.WifiUtils;
import com.welnetra.common.widget.CommonNavBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 设备配网
 */

public class DeviceWifiSetActivity extends BaseActivity {

    private Context context;
    /**
     * GBK byte length of the user id as text, set only in fillWifiInfo and in the 2.4 GHz branch
     * of onResume; otherwise it stays 0 in the 70-byte check.
     */
    private int userIdLength;
    /**
     * GBK byte length of the trimmed SSID, recomputed on each next-step click; doubled when the
     * name contains Chinese.
     */
    private int ssidByteLength;
    private EditText wifiNameInput;
    private EditText wifiPwdInput;
    private TextView helpView;
    private TextView fiveGWarningView;
    private TextView nextStepView;
    /**
     * Set true when any result for request 4371 is denied; while true the follow-up Wi-Fi action
     * is skipped.
     */
    public boolean permissionDenied;
    private BleController smartConfigTask;
    /**
     * True when the entered SSID matches a saved entry, which makes gotoNextStep update rather
     * than insert.
     */
    private boolean ssidExists;
    private DeviceType deviceType;
    private WifiPwdDao wifiHelper;
    /**
     * Saved entries from WifiPwdDao.getAll, reloaded on every resume; each map is read by its
     * "ssidName" key.
     */
    private ArrayList<Map<String, Object>> ssidList;
    /**
     * The "intent_string" extra, passed as the target argument of ControlApi.sendData.
     */
    private String intentData;

    @Override
    protected void initView() {
        context = this;
        // keep the soft keyboard shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", "");
        navBar.setOnNavBarClick(position->onNavBarClick(position));
        wifiHelper = new WifiPwdDao(this);

        // If no device is held, the screen logs and calls finish() below; finish does not return
        // early, so the views are still bound.
        deviceType = CurrentDeviceHolder.getInstance().getCurrentDevice();
        intentData = getIntent().getStringExtra("intent_string");
        wifiNameInput = (EditText) viewHelper.getView(R.id.et_wifi_name);
        wifiPwdInput = (EditText) viewHelper.getView(R.id.et_wifi_pwd);
        fiveGWarningView = (TextView) viewHelper.getView(R.id.tv_5g_warning);
        nextStepView = (TextView) viewHelper.getView(R.id.tv_next_step);
        viewHelper.setOnCheckedChangeListener(R.id.chk_show_pwd,(buttonView, isChecked) -> togglePasswordVisibility(buttonView, isChecked));
        // Next step starts disabled until one of the text watchers sees non-empty input.
        viewHelper.setEnabled(R.id.tv_next_step,false);
        // Help, Wi-Fi list and next-step clicks are wired in initData; only the clear icon is
        // wired here.
        viewHelper.setOnClickListener(R.id.iv_wifi_pwd_clear,this);
        helpView = (TextView) viewHelper.getView(R.id.tv_help);
        if (deviceType == null) {
            logTag(getResources().getString(R.string.global_device_type_null));
            finish();
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            AppStateUtils.hideKeyboard(this);
            finish();
        }
    }

    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it.
        wifiPwdInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_wifiset;
    }

    //发送相应的指令
    public void sendWifiCommand(String wifiName, String wifiPassword) {
        showLoading();
        // Builds a SET_WIFI action with fields wifi_name and wifi_pwd; the reply goes through
        // dispatchResult into a ResultCode.
        ControlApi.getInstance().sendData("DeviceWifiSetActivity", intentData, ControlCommands.buildActionWithFields("SET_WIFI", new String[]{"wifi_name", "wifi_pwd"}, wifiName, wifiPassword), response -> handleWifiResponse(response));
    }

    private void handleWifiResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleSetWifiResult(result));
    }

    /**
     * Loading is dismissed on both branches, but only SUCCESS sets RESULT_OK and closes the
     * screen.
     */
    private void handleSetWifiResult(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            showToast(resultCode.getMessage());
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_help) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().helpUrl);
            intent.putExtra("IS_SCREAM", false);
            startActivity(intent);
        } else if (id == R.id.iv_wifi_list) {
            if (!AppStateUtils.isNetworkConnected(this)) {
                showToast(getString(R.string.connect_device_network_problem_tip));
                return;
            }
            // When checkPermissions returns false, the same action is resumed from
            // onRequestPermissionsResult under request code 4371.
            if (!checkPermissions(4371, "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")) {
                return;
            }
            // Smart-config devices send the user to the system Wi-Fi settings; all others pick
            // from the in-app scan list.
            if (DeviceType.isSmartConfig(deviceType)) {
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            } else {
                showWifiListDialog();
            }
        } else if (id == R.id.tv_next_step) {
            // Password and SSID are measured in GBK bytes. "AB中" is 4 bytes, doubled to 8 because
            // it contains Chinese; "Home" stays 4.
            byte[] ssidPassword = new byte[0];
            try {
                ssidPassword = wifiPwdInput.getText().toString().getBytes("GBK");
                if (PhoneUtil.containsChinese(wifiNameInput.getText().toString())) {
                    ssidByteLength = wifiNameInput.getText().toString().trim().getBytes("GBK").length * 2;
                } else {
                    ssidByteLength = wifiNameInput.getText().toString().trim().getBytes("GBK").length;
                }
            } catch (UnsupportedEncodingException e) {
                // If GBK is unavailable, the password counts as 0 bytes and ssidByteLength keeps
                // its previous value.
                e.printStackTrace();
            }

            if (StringUtils.isEmpty(wifiNameInput.getText())) {
                showToastRes(R.string.wifi_hint_name_not_null);
                return;
            }

            // Example: user id "12345" (5) + "Home" (4) + "password1" (9) = 18, which passes;
            // anything over 70 shows a toast and stops.
            if (userIdLength + ssidByteLength + ssidPassword.length > 70) {
                showToastRes(R.string.wifi_hint_name_password_too_long);
                return;
            }
            // Gateway and G3 devices receive the trimmed credentials directly; others go through
            // gotoNextStep, which saves the password first.
            if (DeviceType.isGateway(deviceType) || DeviceType.isG3Series(deviceType)) {
                sendWifiCommand(wifiNameInput.getText().toString().trim(), wifiPwdInput.getText().toString().trim());
            } else {
                gotoNextStep();
            }
        } else if (id == R.id.iv_wifi_pwd_clear) {
            // setText("") also fires the password watcher, which applies the same disable-and-hide
            // result.
            wifiPwdInput.setText("");
            viewHelper.setEnabled(R.id.tv_next_step,false);
            viewHelper.setVisible(R.id.iv_wifi_pwd_clear,false);
        }
    }

    private void showWifiListDialog() {
        WifiListDialog wifiListDialog = new WifiListDialog(this, deviceType);
        wifiListDialog.show();
        // Refreshes the list after showing it; the callback fills both fields when the user picks
        // a network.
        wifiListDialog.refresh();
        wifiListDialog.setCallback(result -> fillWifiInfo(result));
    }

    private void fillWifiInfo(ScanResult result) {
        wifiNameInput.setText(result.SSID);
        // Looks up any saved password for the chosen SSID to prefill the password field.
        wifiPwdInput.setText(wifiHelper.getPassword(wifiNameInput.getText().toString()));
        try {
            // Recalculated here so the 70-byte check on next step counts the user id after a list
            // pick.
            userIdLength = ("" + AccountManager.getInstance().getUserId()).getBytes("GBK").length;
            ssidByteLength = wifiNameInput.getText().toString().getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        helpView.setOnClickListener(this);
        viewHelper.setOnClickListener(R.id.iv_wifi_list,this);
        nextStepView.setOnClickListener(this);

        wifiNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextWatcher callbacks arrive on the UI thread, so runOnUiThread runs the update
                // immediately.
                runOnUiThread(() -> updateSsid(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            private void updateSsid(CharSequence s) {
                updateSsidViews(s.toString());
            }
        });

        wifiPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every password edit re-decides the next-step state, overriding whatever the SSID
                // watcher last set.
                runOnUiThread(() -> updatePassword(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            private void updatePassword(CharSequence s) {
                updatePasswordViews(s.toString());
            }
        });
    }

    private void updateSsidViews(String value) {
        // An empty name disables next step. Any other name enables it, but the 5G warning is only
        // re-evaluated when the name contains "_".
        if (value.equals("")) {
            nextStepView.setEnabled(false);
        } else {
            if (!nextStepView.isEnabled()) {
                nextStepView.setEnabled(true);
            }

            // Without an underscore the warning keeps its previous visibility. For example,
            // "Home5G" leaves it unchanged.
            if (!value.contains("_")) {
                return;
            }

            // Splits on "_" and looks for a part equal to "5g" ignoring case. "Home_5G" gives
            // ["Home","5G"], so the warning is shown; "Home_Net" hides it.
            String[] split = value.split("_");
            boolean has5g = false;
            int mSize = split.length;
            int i = 0;
            while (true) {
                if (i >= mSize) {
                    break;
                } else if (split[i].toLowerCase().equals("5g")) {
                    has5g = true;
                    break;
                } else {
                    i++;
                }
            }
            fiveGWarningView.setVisibility(!has5g ? View.GONE : View.VISIBLE);
        }
    }

    private void updatePasswordViews(String value) {
        // Next-step state and clear-icon visibility follow only whether the password is empty.
        if (value.equals("")) {
            viewHelper.setEnabled(R.id.tv_next_step,false);
            viewHelper.setVisible(R.id.iv_wifi_pwd_clear,false);
        } else {
            viewHelper.setEnabled(R.id.tv_next_step,true);
            viewHelper.setVisible(R.id.iv_wifi_pwd_clear,true);
        }
    }

    private void gotoNextStep() {
        // Compares the raw, untrimmed name against each saved "ssidName".
        if (ssidList != null) {
            for (int i = 0; i < ssidList.size(); i++) {
                if (wifiNameInput.getText().toString().equals(ssidList.get(i).get("ssidName"))) {
                    ssidExists = true;
                }
            }
        }

        if (ssidExists) {
            // Note the argument order differs between updatePassword (password, name) and
            // savePassword (name, password).
            wifiHelper.updatePassword(wifiPwdInput.getText().toString(), wifiNameInput.getText().toString());
        } else {
            wifiHelper.savePassword(wifiNameInput.getText().toString(), wifiPwdInput.getText().toString());
        }

        if (smartConfigTask != null) {
            smartConfigTask.destroy();
        }
        // Smart-config pairing needs the phone itself on a 2.4 GHz network; no connection or
        // another band shows a toast and stops.
        if (DeviceType.isSmartConfig(deviceType)) {
            WifiInfo wifiInfo = AppStateUtils.getWifiInfo(ProjectContext.appContext);
            if (wifiInfo == null || !WifiUtils.is24GHz(wifiInfo.getFrequency())) {
                showToast(getString(R.string.connect_device_hint_wifi_no_5g));
                return;
            }
            Intent intent = new Intent(this, DeviceSmartConnectActivity.class);
            intent.putExtra("wifi_name", wifiNameInput.getText().toString().trim());
            intent.putExtra("wifi_pwd", wifiPwdInput.getText().toString().trim());
            // Smart connect receives trimmed credentials and a "normal_bind" bind type.
            intent.putExtra("bind_type", "normal_bind");
            startActivity(intent);
        } else {
            // Sonic-wave pairing receives the name and password untrimmed.
            Intent intent = new Intent(this, DeviceSonicWaveSendActivity.class);
            intent.putExtra(DeviceSonicWaveSendActivity.SSID_EXTRA, wifiNameInput.getText().toString());
            intent.putExtra(DeviceSonicWaveSendActivity.SSID_PWD_EXTRA, wifiPwdInput.getText().toString());
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WifiInfo wifiInfo = AppStateUtils.getWifiInfo(ProjectContext.appContext);
        // The saved list is reloaded before any branch, so the last-entry fallback below sees the
        // latest saves.
        ssidList = wifiHelper.getAll();
        // Prefill order: the current 2.4 GHz connection first; otherwise a 5G prompt for
        // smart-config devices; otherwise the most recently saved entry.
        if (wifiInfo != null && WifiUtils.is24GHz(wifiInfo.getFrequency())) {
            // strip the quotes around the SSID
            String wifiName = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
            if (!StringUtils.isEmpty(wifiName)) {
                viewHelper.setText(R.id.et_wifi_name,wifiName);
            }
            try {
                userIdLength = ("" + AccountManager.getInstance().getUserId()).getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Password lookup runs even if the stripped name is empty; only a non-empty result is
            // written.
            String password = wifiHelper.getPassword(wifiName);
            if (!StringUtils.isEmpty(password)) {
                viewHelper.setText(R.id.et_wifi_pwd,password);
            }
        } else if (DeviceType.isSmartConfig(deviceType)) {
            showFiveGWarningDialog();
        } else if (ssidList.size() >= 1) {
            // The last element of the saved list is treated as the most recent entry.
            String mStringName = (String) ssidList.get(ssidList.size() - 1).get("ssidName");
            if (!StringUtils.isEmpty(mStringName)) {
                wifiNameInput.setText(mStringName);
                // The watcher also fires on setText; the explicit call refreshes the button and
                // warning even if the text is unchanged.
                updateSsidViews(mStringName);
            }
            String password = wifiHelper.getPassword(mStringName);
            if (!StringUtils.isEmpty(password)) {
                wifiPwdInput.setText(password);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 4371 is handled; any denied grant sets permissionDenied and skips the
        // action.
        if (requestCode == 4371) {
            int length = grantResults.length;
            for (int i = 0; i < length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionDenied = true;
                    break;
                }
            }
            if (!permissionDenied) {
                // Repeats the Wi-Fi list branch of onClick once permissions are granted.
                if (DeviceType.isSmartConfig(deviceType)) {
                    startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                } else {
                    showWifiListDialog();
                }
            }
        }
    }

    private void showFiveGWarningDialog() {
        // Non-cancelable styled dialog, judging by the Boolean.FALSE argument, offering to cancel
        // or to reselect a network.
        DialogManager.getInstance().showStyledMessage(
                this,
                getResources().getString( R.string.wifi_hint_5G_no_connect),
                getResources().getString(R.string.wifi_hint_5G_no_connect_tip),
                getResources().getString(R.string.global_cancel),
                getResources().getString( R.string.wifi_reselect_network),
                Boolean.FALSE,
                (DialogManager.ButtonPosition position)-> onFiveGDialogClick(position)
        );
    }

    private void onFiveGDialogClick(DialogManager.ButtonPosition position) {
        // Only the RIGHT button acts. If permissions are not yet granted, checkPermissions asks
        // for them and onRequestPermissionsResult opens the settings instead.
        if (position == DialogManager.ButtonPosition.RIGHT && checkPermissions(4371, "android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION") && DeviceType.isSmartConfig(deviceType)) {
            startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }
    }
}
