/*
 * Runs a two-step soft-AP Wi-Fi setup for the device taken from CurrentDeviceHolder. In step 1 the
 * user enters the home network name and password; the next button checks that the name is present
 * and that the GBK byte lengths of user id, SSID and password together stay within 70. In step 2
 * the user ticks a confirmation, and the phone must already be joined to a hotspot whose SSID
 * starts with "WJA_"; then the ESP provisioning device created in initProvisioning connects over
 * SoftAP. The result comes back as a DeviceConnectionEvent on EventBus, and a connected event
 * forwards the credentials to DeviceSmartConnectActivity. The step field decides which panel is
 * shown, and the back paths, onResume and the next buttons all read or set it.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.PhoneUtil;
import com.espressif.provisioning.ESPProvisionManager;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.cache.WifiPwdDao;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.dialog.IosChoicesDialog;
import com.welnetra.common.dialog.WifiListDialog;
import com.welnetra.common.util.SpanUtil;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * AP配网
 */

public class DeviceWifiAPSetActivity extends BaseActivity {

    private com.welnetra.common.widget.CommonNavBar navBar;
    private Context context;
    private ESPProvisionManager provisionManager;
    private TextView nextStep1View;
    private TextView nextStep2View;
    private String apSsid;
    private EditText wifiNameEdit;
    private EditText wifiPwdEdit;
    /**
     * 1 shows the Wi-Fi form (ll_wifi_set), 2 shows the device-connect panel (ll_device_connect).
     */
    private int step = 1;
    /**
     * Mirrors the confirmation icon; tv_next_step2 is enabled only while this is true.
     */
    private boolean agreeChecked = false;
    private TextView warning5gView;
    private WifiPwdDao wifiPwdStore;
    private DeviceType device;
    /**
     * Set to true in onRequestPermissionsResult when any requested permission is denied; nothing
     * shown here sets it back to false.
     */
    private boolean permissionDenied;
    private IosChoicesDialog connectTipDialog;

    /**
     * GBK byte counts added into the 70-byte limit check; userIdLength is set only when a network
     * is picked from WifiListDialog, so it stays 0 if the name is typed by hand.
     */
    private int userIdLength, ssidByteLength;

    /**
     * An empty password disables the step-1 button and hides the clear icon. Any non-empty
     * password enables the button, whatever the SSID field holds.
     */
    private void updatePasswordState(String pwd) {
        if (pwd.equals("")) {
            nextStep1View.setEnabled(false);
            viewHelper.setVisible(R.id.iv_wifi_pwd_clear, false);
        } else {
            nextStep1View.setEnabled(true);
            viewHelper.setVisible(R.id.iv_wifi_pwd_clear, true);
        }
    }

    /**
     * Besides toggling the step-1 button, this shows the 5G warning when an underscore-separated
     * part of the SSID equals "5g" in any case. For example, "Home_5G" splits into ["Home", "5G"]
     * and shows the warning. "Home5G" has no underscore, so the method returns early and leaves
     * the warning as it was.
     */
    private void updateSsidState(String ssid) {
        if (ssid.equals("")) {
            nextStep1View.setEnabled(false);
            return;
        } else {
            if (!nextStep1View.isEnabled()) {
                nextStep1View.setEnabled(true);
            }
        }
        if (!ssid.contains("_")) {
            return;
        }
        boolean has5G = false;
        String[] split = ssid.split("_");
        for (String s : split) {
            if (s.toLowerCase().equals("5g")) {
                has5G = true;
                break;
            }
        }
        warning5gView.setVisibility(has5G ? View.VISIBLE : View.GONE);
    }

    private void showConnectApDialog() {
        // The dialog is built once and reused. Its right button asks for Wi-Fi and location
        // permissions under request code 4371. If they are already granted, it opens the system
        // Wi-Fi settings under request code 4370, which onActivityResult handles. Otherwise the
        // flow continues in onRequestPermissionsResult.
        if (connectTipDialog == null) {
            // 关联wifi
            connectTipDialog = new IosChoicesDialog(this, null,
                    getString(R.string.connect_ap_wja_tips),
                    getString(R.string.global_cancel), null,
                    getString(R.string.connect_go_connect), position -> {
                        if (position == IosChoicesDialog.ChoicePosition.RIGHT) {
                            if (checkPermissions(4371, Manifest.permission.ACCESS_WIFI_STATE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                                startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 4370);
                            }
                        }
                    }
            );
            connectTipDialog.setCancelable(false);
            // Highlights the "WJA_" prefix in the dialog text so the user knows which hotspot to
            // join.
            connectTipDialog.setContentText("WJA_", R.color.color_fb2a2d, null);
        }
        connectTipDialog.show();
    }

    /**
     * WifiInfo.getSSID returns the name wrapped in double quotes, so the first and last characters
     * are stripped. For example, "\"WJA_1234\"" becomes WJA_1234.
     */
    private void loadApSsid() {
        String ssid = AppStateUtils.getWifiInfo(ProjectContext.appContext).getSSID();
        apSsid = ssid.substring(1, ssid.length() - 1);
    }

    /**
     * Going back to step 1 also clears the confirmation and disables the step-2 button, so the
     * user has to confirm again before connecting.
     */
    private void resetToWifiSetStep() {
        step = 1;
        viewHelper.setVisible(R.id.ll_wifi_set, true);
        viewHelper.setVisible(R.id.ll_device_connect, false);
        agreeChecked = false;
        viewHelper.setImageDrawable(R.id.iv_confirm_operation, getDrawable(R.drawable.list_icon_dx));
        viewHelper.setEnabled(
                R.id.tv_next_step2, false);
    }

    private void initProvisioning() {
        // This registration is what routes DeviceConnectionEvent to onEvent; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        provisionManager = ESPProvisionManager.getInstance(getApplicationContext());
        // Sets up the provisioning device for SoftAP transport with security level 1.
        // connectWiFiDevice in onClick uses this instance.
        provisionManager
                .createESPDevice(com.espressif.provisioning.ESPConstants.TransportType.TRANSPORT_SOFTAP, com.espressif.provisioning.ESPConstants.SecurityType.SECURITY_1);
        loadApSsid();
        // Pre-fills the name field with the network the phone is on now.
        if (!TextUtils.isEmpty(apSsid))
            viewHelper.setText(R.id.et_wifi_name, apSsid);
    }

    @Override
    protected void initData() {
        // initView leaves device null, and the edit fields unbound, when no current device exists,
        // so none of the setup below runs then.
        if (device == null) {
            return;
        }
        initProvisioning();
        wifiNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the step-1 button and the 5G warning on every edit of the network
                // name.
                runOnUiThread(() -> updateSsidState(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        wifiPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the step-1 button and the clear icon in line with the password text.
                runOnUiThread(() -> updatePasswordState(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initView() {
        context = DeviceWifiAPSetActivity.this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_nav_icon_help, "");
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                // Back in step 2 returns to the form instead of closing the screen, the same as
                // onBackPressed.
                if (step == 2) {
                    resetToWifiSetStep();
                } else {
                    AppStateUtils.hideKeyboard(DeviceWifiAPSetActivity.this);
                    finish();
                }
            } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
                //帮助
                Intent browserIntent = new Intent(DeviceWifiAPSetActivity.this, BrowserActivity.class);
                browserIntent.putExtra("intent_string", ControlApi.getInstance().navHelpUrl);
                startActivity(browserIntent);
            }
        });
        wifiPwdStore = new WifiPwdDao(this);
        // Everything bound below depends on a current device; without one the method stops and
        // only the nav bar works.
        device = CurrentDeviceHolder.getInstance().getCurrentDevice();
        if (device == null){
            logTag(getString(R.string.global_device_type_null));
            return;
        }
        getIntent().getStringExtra("intent_string");
        wifiNameEdit = viewHelper.getView(R.id.et_wifi_name);
        wifiPwdEdit = viewHelper.getView(R.id.et_wifi_pwd);
        warning5gView = viewHelper.getView(R.id.tv_5g_warning);
        nextStep1View = viewHelper.getView(R.id.tv_next_step1);
        viewHelper.setOnCheckedChangeListener(R.id.chk_show_pwd, (v, isChecked) -> {
            // The checkbox switches the password field between plain text and masked display.
            wifiPwdEdit.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        });
        viewHelper.setOnClickListener(R.id.iv_wifi_list, this);
        viewHelper.setOnClickListener(R.id.iv_wifi_pwd_clear, this);
        viewHelper.setOnClickListener(R.id.tv_help, this);
        nextStep1View.setOnClickListener(this);
        // Stays disabled until a text watcher sees input.
        nextStep1View.setEnabled(false);
        nextStep2View = viewHelper.getView(R.id.tv_next_step2);
        viewHelper.setOnClickListener( R.id.ll_confirm_operation, this);
        nextStep2View.setOnClickListener(this);
        nextStep2View.setEnabled(false);
        SpanUtil.highlightFirst((TextView) viewHelper.getView(R.id.tv_device_connect_tip1),
                getColor(R.color.color_fb2a2d), null,
                getString(R.string.connect_ap_tip1), "WJA_");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_wifi_ap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4370 marks a return from the system Wi-Fi settings. The SSID is read again, and the
        // prompt is shown once more until the phone is on a "WJA_" hotspot.
        if (requestCode == 4370) {
            loadApSsid();
            if (TextUtils.isEmpty(apSsid)
                    || !apSsid.startsWith("WJA_")) {
                // 未关联wifi
                showConnectApDialog();
                return;
            }
            Logger.log("DeviceWifiAPSetActivity", "wifi connect success");
        }
    }

    @Override
    public void onBackPressed() {
        // In step 2 the back key only returns to the form.
        if (step == 2) {
            resetToWifiSetStep();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_help) {
            Intent browserIntent = new Intent(context, BrowserActivity.class);
            //高级WIFI设置使用帮助
            browserIntent.putExtra("intent_string", ControlApi.getInstance().wifiHelpUrl);
            browserIntent.putExtra("IS_SCREAM", false);
            startActivity(browserIntent);
        } else if (id == R.id.iv_wifi_list) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 4370);
        } else if (id == R.id.tv_next_step1) {
            // Starts empty so that if GBK encoding fails, the password adds 0 bytes to the limit
            // check.
            byte[] bytes = {};
            try {
                bytes = wifiPwdEdit.getText().toString().getBytes("GBK");
                if (PhoneUtil.containsChinese(wifiNameEdit.getText().toString())) {
                    // A name containing Chinese counts double its GBK length; "家A" is 3 GBK bytes
                    // and counts as 6. Other names count their plain GBK length.
                    ssidByteLength = wifiNameEdit.getText().toString().getBytes("GBK").length * 2;
                } else {
                    ssidByteLength = wifiNameEdit.getText().toString().getBytes("GBK").length;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // wifi名或保护功能密码长度超限
            if (StringUtils.isEmpty(wifiNameEdit.getText())) {
                showToastRes(R.string.wifi_hint_name_not_null);
                return;
            } else if (userIdLength + ssidByteLength + bytes.length > 70) {
                showToastRes(R.string.wifi_hint_name_password_too_long);
                return;
            }
            // Moves to step 2; the typed credentials stay in the fields for onEvent to read later.
            step = 2;
            viewHelper.setVisible(R.id.ll_wifi_set, false);
            viewHelper.setVisible(R.id.ll_device_connect, true);
        } else if (id == R.id.iv_wifi_pwd_clear) {
            // setText("") also fires the password watcher, which applies the same disabled and
            // hidden state.
            wifiPwdEdit.setText("");
            nextStep1View.setEnabled(false);
            viewHelper.setVisible(R.id.iv_wifi_pwd_clear, false);
        } else if (id == R.id.ll_confirm_operation) {
            // 确认操作
            if (agreeChecked) {
                agreeChecked = false;
                viewHelper.setImageDrawable(R.id.iv_confirm_operation, getDrawable(R.drawable.list_icon_dx));
                nextStep2View.setEnabled(false);
            } else {
                agreeChecked = true;
                viewHelper.setImageDrawable(R.id.iv_confirm_operation, getDrawable(R.drawable.list_icon_sle));
                nextStep2View.setEnabled(true);
            }
        } else if (id == R.id.tv_next_step2) {
            // Reads the SSID again, because the user may have changed network since step 1.
            loadApSsid();
            if (TextUtils.isEmpty(apSsid) || !apSsid.startsWith("WJA_")) {
                // 未关联AP wifi
                showConnectApDialog();
                return;
            }

            // Without fine-location permission the tap does nothing. Otherwise the outcome arrives
            // later as a DeviceConnectionEvent in onEvent.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                provisionManager.getEspDevice().connectWiFiDevice();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Event type 1 sets the proof-of-possession string on the
     * provisioning device and opens DeviceSmartConnectActivity with the trimmed name, the password
     * and bind_type "ap_bind". Type 2 is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(com.espressif.provisioning.DeviceConnectionEvent event) {
        Log.d("DeviceWifiAPSetActivity", "On Device Prov Event RECEIVED : " + event.getEventType());
        // 1: device connected, 2: connection failed
        switch (event.getEventType()) {
            case 1:
                Log.e("DeviceWifiAPSetActivity", "EVENT_DEVICE_CONNECTED");
                provisionManager.getEspDevice().setProofOfPossession("galsania");
                Intent intent = new Intent(this
                        , DeviceSmartConnectActivity.class);
                intent.putExtra("wifi_name", wifiNameEdit.getText().toString().trim());
                intent.putExtra("wifi_pwd", wifiPwdEdit.getText().toString().trim());
                intent.putExtra("bind_type", "ap_bind");
                startActivity(intent);
                break;
            case 2:
                Log.e("DeviceWifiAPSetActivity", "EVENT_DEVICE_CONNECTION_FAILED");
                break;
        }
    }
    /**
     * 4371 comes from the connect dialog. When no result is a denial, smart-config devices get the
     * system Wi-Fi settings, started without a request code so onActivityResult is not called.
     * Other devices get WifiListDialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4371:
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        permissionDenied = true;
                        break;
                    }
                }
                if (!permissionDenied) {
                    if (DeviceType.isSmartConfig(device)) {
                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                        return;
                    }
                    showWifiListDialog();
                }
                break;
        }
    }

    /**
     * wifi选择
     */
    private void showWifiListDialog() {
        // When a network is picked, the dialog fills the name, loads any saved password for that
        // SSID from WifiPwdDao, and records the GBK lengths of the user id and the SSID. The
        // step-1 click recomputes ssidByteLength, including the doubling for Chinese names.
        WifiListDialog listDialog = new WifiListDialog(this, device);
        listDialog.show();
        listDialog.refresh();
        listDialog.setCallback(data -> {
            wifiNameEdit.setText(data.SSID);
            wifiPwdEdit.setText(wifiPwdStore.getPassword(wifiNameEdit.getText().toString()));
            try {
                userIdLength = (AccountManager.getInstance().getUserId() + "").getBytes("GBK").length;
                ssidByteLength = wifiNameEdit.getText().toString().getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Re-applies the panel for the current step when the screen returns to the foreground, for
     * example after coming back from the system Wi-Fi settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (step == 1) {
            viewHelper.setVisible(R.id.ll_wifi_set, true);
            viewHelper.setVisible(R.id.ll_device_connect, false);
        } else {
            viewHelper.setVisible(R.id.ll_wifi_set, false);
            viewHelper.setVisible(R.id.ll_device_connect, true);
        }
    }
}
