/*
 * Shows a door lock's detail screen: its online state, battery and Wi‑Fi icons, and a "days"
 * count, with buttons that open settings, temporary passwords, family members, home‑return plans
 * and records. initView reads the CameraInfo extra and builds the nav bar. initData relies on it
 * and chooses a path by child device type. L6PH and I9PH locks are queried directly. Other devices
 * first fetch the gateway's device list to find the LOCK sensor id, then query the lock. Each
 * network reply goes through ControlApi.dispatchResult to a handler that updates views through
 * viewHelper.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LockDetailActivity extends BaseActivity {
    private CommonNavBar navBar;
    /**
     * Set from the intent in initView and replaced by the settings screen's result; every request
     * reads it, so it must be non-null before initData.
     */
    private CameraInfo cameraBean;
    /**
     * Starts as the child device id and is overwritten by the first LOCK entry in the gateway
     * list; it is the device addressed by the lock status command.
     */
    private String sensorId;

    /**
     * Queries by child device id when one is present, else by camera id, so sub-devices and
     * standalone cameras share this call.
     */
    private void requestDeviceInfo(){
         ControlApi.getInstance().queryDeviceStatus("LockDetailActivity", TextUtils.isEmpty(cameraBean.getChildDeviceId())?cameraBean.getCameraId():cameraBean.getChildDeviceId(), this::onDeviceInfoResponse);
    }

    private void onDeviceInfoResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleSecurityInfo(response, code));
    }

    private void onLockStatusResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleLockStatus(response, code));
    }

    private void onGatewayListResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleGatewayDeviceList(response, code));
    }

    /**
     * The left button closes the screen. The right button opens settings with request code 1,
     * which onActivityResult checks. isFastClick drops rapid repeat taps so two settings screens
     * are not stacked.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(LockDetailActivity.this, LockSettingsActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("intent_sensor_id", sensorId);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Fills the days counter only when "days" is non-empty. A "bind_device" value of exactly "0"
     * shows the server's "msg" text; any other value, including missing, shows nothing.
     */
    private void handleSecurityInfo(ApiResponse response, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            String sum = MapUtils.getString(response.getResultMap(), "days");
            String devices = MapUtils.getString(response.getResultMap(), "bind_device");
            if(!StringUtils.isEmpty(sum)){
                viewHelper.setText(R.id.tv_security_sum,getString(R.string.security_guard_sum_day,sum));
            }
            if ("0".equals(devices)) {
                showToast(MapUtils.getString(response.getResultMap(), "msg"));
            }

        }else{
            showToast(code.getMessage());
        }
    }

    /**
     * Runs only on the gateway path. A null or empty list shows a toast and stops, so no lock
     * status is requested.
     */
    private void handleGatewayDeviceList(ApiResponse response, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            List<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "device_list");
            if (list == null || list.isEmpty()) {
                showToast(getString(R.string.not_find_gate_device));
                return;
            }

            for (Map<String, Object> map : list) {
                // Only the first entry typed "LOCK" is used; the break ignores any later locks in
                // the list.
                String deviceType = (String) map.get("device_type");
                if ("LOCK".equals(deviceType)) {
                    sensorId = (String) map.get("device_id");

                    // The family and home‑plan buttons become visible as soon as a LOCK entry is
                    // found, even if its device_id is empty; only the status query depends on a
                    // non-empty id.
                    viewHelper.setVisible(R.id.tv_family_mem, true);
                    viewHelper.setVisible(R.id.tv_go_home, true);
                    if(!StringUtils.isEmpty(sensorId)) {
                        requestLockStatus(cameraBean.getCameraId());
                    }
                    break;
                }
            }
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * Loading is dismissed on every outcome, but a failure code shows no toast and leaves the
     * views as they were.
     */
    private void handleLockStatus(ApiResponse response, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            String lockValue = MapUtils.getString(response.getResultMap(), "lock_elec_value");
            String status = MapUtils.getString(response.getResultMap(), "device_status");
            // An empty device_status leaves the online styling untouched; "1" gives the online
            // look and any other value the offline look.
            if(!StringUtils.isEmpty(status)) {
                if ("1".equals(status)) {
                    setStatusBarColor(R.color.end_gradient_color_f);
                    viewHelper.setBackgroundResource(R.id.ll_bg, R.drawable.shape_lock_bg_f);
                    setTextViewDrawable(R.id.tv_online, getDrawable(R.drawable.lock_icon_line));

                    viewHelper.setText(R.id.tv_online, getString(R.string.online));
                    // The Wi‑Fi level is fixed by online state, not read from the reply: "100"
                    // selects the fourth icon and "0" the first.
                    showWifiSignal("100");
                } else {
                    setTextViewDrawable(R.id.tv_online, getDrawable(R.drawable.lock_icon_offline));
                    setStatusBarColor(R.color.lock_default_bg_color);
                    viewHelper.setBackgroundColor(R.id.ll_bg, ContextCompat.getColor(LockDetailActivity.this, R.color.lock_default_bg_color));
                    viewHelper.setText(R.id.tv_online, getString(R.string.offline));
                    showWifiSignal("0");
                }
            }

                // The battery value is stored under "lock_elec_value" in ProjectContext.security
                // before it is drawn, so other code reading that key sees the latest reading.
                if(!StringUtils.isEmpty(lockValue)) {
                    ProjectContext.security.putString("lock_elec_value", lockValue);
                    showBatteryLevel(lockValue);
                }
        }
    }

    /**
     * L6PH and I9PH use the sub-device command builder, with an array of fields; other types use
     * the gateway status builder, with a list. Both request the same two fields for sensorId. The
     * reply is addressed by vcId, which both callers pass as the camera id.
     */
    public void requestLockStatus(String vcId) {
        String cmd=  DeviceType.L6PH==cameraBean.getChildDeviceType() || DeviceType.I9PH==cameraBean.getChildDeviceType()?ControlCommands.buildSubdevGdc(sensorId, new String[]{"lock_elec_value", "device_status"}):ControlCommands.buildGatewayDeviceStatus(sensorId, Arrays.asList("lock_elec_value", "device_status"));
        ControlApi.getInstance().getDeviceStatus("LockDetailActivity", vcId,cmd , this::onLockStatusResponse);
    }

    public void requestGatewayList() {
        // Posting to the nav bar delays showLoading until the view's message queue runs, so it is
        // not shown while the layout is still being set up.
        navBar.post(this::showLoading);
        String cmd = ControlCommands.buildActionOnly("GET_GATEWAY_DEVICE_LIST");
        ControlApi.getInstance().getDeviceStatus("LockDetailActivity", cameraBean.getCameraId(), cmd, this::onGatewayListResponse);

    }

    @Override
    protected void initData() {
        sensorId = cameraBean.getChildDeviceId();
        // A null child device type falls back to the camera's own name for the title.
        navBar.setTitle(cameraBean.getChildDeviceType()==null?cameraBean.getCameraName():cameraBean.getChildDeviceType().getCameraName());
        if(DeviceType.L6PH==cameraBean.getChildDeviceType()|| DeviceType.I9PH==cameraBean.getChildDeviceType()){
            requestLockStatus(cameraBean.getCameraId());
        }else {
            requestGatewayList();
        }
        // Requested on both paths, independent of the lock status flow.
        requestDeviceInfo();

    }

    @Override
    protected void initView() {
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = viewHelper.getView(R.id.CommonNavBar);
        // Shared devices get an empty right slot, so no settings button is drawn and the
        // RIGHT_FIRST branch has nothing to trigger it.
        if (cameraBean.getIsShare()) {
            navBar.setWhiteIcon(R.drawable.pic_icon_back_n, "", "");
        } else {
            navBar.setWhiteIcon(R.drawable.pic_icon_back_n, R.drawable.selector_setting_opera_white, "");
        }
        navBar.setBG(R.color.transparent);
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewHelper.setOnClickListener(R.id.tv_temp_password, this);
        viewHelper.setOnClickListener(R.id.tv_family_mem, this);
        viewHelper.setOnClickListener(R.id.tv_go_home, this);
        viewHelper.setOnClickListener(R.id.tv_lock_record, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_detail;
    }

    /**
     * Buckets the percentage into four steps and shows the bucket's ceiling, not the exact value.
     * For example, "60" fails <=50, passes <=75, and shows the third power icon with "75%". Values
     * above 100 match no branch and leave the icon and text unchanged. A non-numeric string makes
     * Integer.valueOf throw NumberFormatException.
     */
    public void showBatteryLevel(String batteryLevel) {

        if(!StringUtils.isEmpty(batteryLevel)) {
            int batteryLevelValue = Integer.valueOf(batteryLevel);
            if (batteryLevelValue <= 25) {
                setTextViewDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power1));
                viewHelper.setText(R.id.tv_power, "25%");
            } else if (batteryLevelValue <= 50) {
                setTextViewDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power2));
                viewHelper.setText(R.id.tv_power, "50%");
            } else if (batteryLevelValue <= 75) {
                setTextViewDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power3));
                viewHelper.setText(R.id.tv_power, "75%");
            } else if (batteryLevelValue <= 100) {
                setTextViewDrawable(R.id.tv_power, getDrawable(R.drawable.lock_icon_power4));
                viewHelper.setText(R.id.tv_power, "100%");
            }
        }
    }

    public void setTextViewDrawable(int tvId, Drawable drawable) {
        // 获取TextView控件
        TextView textView = viewHelper.getView(tvId);
        // 设置控件上方的图标
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size here; without this the icon could draw at zero size. A null
            // drawable clears the top icon.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Uses a strict < 25 for the first icon, unlike showBatteryLevel's <= 25. So 25 falls into the
     * second Wi‑Fi icon. The label is set to the network_signal text even when the input is empty.
     */
    public void showWifiSignal(String wifiSignal) {

        if(!StringUtils.isEmpty(wifiSignal)) {
            int wifiLevelSignalValue = Integer.valueOf(wifiSignal);
            if (wifiLevelSignalValue < 25) {
                setTextViewDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi1));
            } else if (wifiLevelSignalValue <= 50) {
                setTextViewDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi2));
            } else if (wifiLevelSignalValue <= 75) {
                setTextViewDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi3));
            } else if (wifiLevelSignalValue <= 100) {
                setTextViewDrawable(R.id.tv_wifi, getDrawable(R.drawable.lock_icon_wifi4));
            }
        }
        viewHelper.setText(R.id.tv_wifi, getString(R.string.network_signal));
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Starts with the same color the offline state uses, so the bar does not change until a
        // status of "1" arrives.
        setStatusBarColor(R.color.lock_default_bg_color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // Only cameraBean is replaced; sensorId and the displayed status are kept and no
            // request is repeated.
            cameraBean = (CameraInfo) data.getSerializableExtra("intent_bean");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_temp_password == id) {
            Intent intent = new Intent(this, TemporaryAuthorizationPwdActivity.class);
            // This target gets the camera id string under "intent_bean" and the child device id
            // separately, while the other screens get the whole CameraInfo.
            intent.putExtra("intent_bean", cameraBean.getCameraId());
            intent.putExtra("device_id", cameraBean.getChildDeviceId());
            startActivity(intent);
        } else if (R.id.tv_family_mem == id) {
            Intent intent = new Intent(this, FamilyMemberActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("intent_sensor_id", sensorId);
            startActivity(intent);
        } else if (R.id.tv_go_home == id) {
            Intent intent = new Intent(this, GoHomePlanActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            intent.putExtra("intent_sensor_id", sensorId);
            startActivity(intent);
        }else if (R.id.tv_lock_record == id) {
            // The record screen gets only the CameraInfo, without the sensor id.
            Intent intent = new Intent(this, LockRecordActivity.class);
            intent.putExtra("intent_bean", cameraBean);
            startActivity(intent);
        }
    }
}
