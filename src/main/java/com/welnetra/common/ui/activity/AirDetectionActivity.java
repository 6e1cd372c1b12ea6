/*
 * Shows one air-quality sensor device's latest readings and lets the user open a chart, help,
 * settings, or remove a shared device. The device record arrives in the launching intent under
 * "intent_bean" and is loaded by initParams; initView, each request and each screen it opens read
 * that record. initData subscribes to socket messages and requests an overview; the HTTP reply and
 * later "DEVICECHANGE" socket messages both go through showSensorData to fill the readings and
 * rating badges. The socket listener is unregistered in onDestroy, and each showLoading is matched
 * by dismissLoading in the response handler.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;

public class AirDetectionActivity extends BaseActivity {
    private CommonNavBar navBar;
    private TextView statusText;
    /**
     * Read from the intent in initParams; everything else here dereferences it without a null
     * check, so it must be set first.
     */
    private CameraInfo deviceBean;
    /**
     * Chart kind sent as DATA_TYPE: 1 PM2.5, 2 CO2, 3 HCHO, 4 TVOC, 5 temperature, 6 humidity. It
     * keeps its last value between clicks.
     */
    int dataType = 0;
    /**
     * Kept in a field so the same instance can be passed to both registerCallback and
     * unregisterCallback.
     */
    private final NotifyService.MessageListener messageListener = message -> onSocketMessage(message);

    private void onInviteDeleteResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> onInviteDeleted(resultCode));
    }

    /**
     * The right icon does different things depending on the share flag: it deletes a device shared
     * with this user ("1") and opens settings for any other device. This matches the icon chosen
     * in initView.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Drops rapid repeat taps so the dialog or settings screen is not opened twice.
            if (TimeUtil.isFastClick())
                return;

            if ("1".equals(deviceBean.getShare())) {
                // Only the right-hand button of this confirmation leads to the delete request, via
                // onDeleteConfirmed.
                DialogManager.getInstance().showMessage(this, getResources().getString(R.string.camera_delete_text), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), false, buttonPosition -> onDeleteConfirmed(buttonPosition));
            } else {
                Intent intent = new Intent(this, CameraSettingsActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                // Opened for a result with request code 100 and passed the same device record.
                startActivityForResult(intent, 100);
            }
        }
    }

    private void onSensorResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleSensorData(apiResponse, resultCode));
    }

    private void onDeleteConfirmed(DialogManager.ButtonPosition buttonPosition) {
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            requestDeleteInvite();
        }
    }

    /**
     * Ends the loading indicator started in requestSensorData on success or failure. On success
     * the "data" sub-map of the response is rendered; otherwise the result message is toasted.
     */
    private void handleSensorData(ApiResponse apiResponse, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> data = MapUtils.getMap(apiResponse.getResultMap(), "data");
            showSensorData(data);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * On success, RESULT_OK is set before finish so the launching screen receives it. On failure
     * the screen stays open and shows the message.
     */
    private void onInviteDeleted(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();

        // The help icon needs no chart type; every other registered view opens the chart with the
        // current dataType.
        if (id == R.id.iv_help) {
            intent = new Intent(this, HelpActivity.class);
        } else {
            if (id == R.id.rl_pm) {
                dataType = 1;
            } else if (id == R.id.rl_co2) {
                dataType = 2;
            } else if (id == R.id.rl_hcho) {
                dataType = 3;
            } else if (id == R.id.rl_tvoc) {
                dataType = 4;
            } else if (id == R.id.rl_tempera) {
                dataType = 5;
            } else if (id == R.id.rl_hum) {
                dataType = 6;
            }
            intent = new Intent(this, AirStatisticalChartActivity.class);
            intent.putExtra("DATA_TYPE", dataType);
        }
        // Both target screens receive the same device record.
        intent.putExtra("intent_bean", deviceBean);
        startActivity(intent);
    }

    private void requestSensorData() {
        showLoading();
        // The reply comes back asynchronously through onSensorResponse, which passes the
        // ResultCode to handleSensorData.
        ControlApi.getInstance().queryDeviceOverview("SensorActivity", deviceBean.getCameraId(), apiResponse -> onSensorResponse(apiResponse));
    }

    /**
     * Socket-update entry point; it renders push data the same way as the initial HTTP result.
     */
    private void updateSensorData(Map<String, Object> data) {
        showSensorData(data);
    }

    /**
     * Each reading is optional. Keys that are missing or empty leave their views unchanged, so a
     * partial socket update refreshes only the fields it carries. Values are numeric strings; each
     * picks a label and badge from thresholds checked highest first.
     */
    private void showSensorData(Map<String, Object> dataMap) {
        if (dataMap.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty((String) dataMap.get("sensor_pm25"))) {
            //pm2.5
            viewHelper.setText(R.id.tv_pm25_sum, (String) dataMap.get("sensor_pm25"));
            int pm25 = Integer.valueOf((String) dataMap.get("sensor_pm25"));
            // Example: "80" is not above 100 but is above 75, so it shows mild pollution with the
            // mild-pollution background. "30" falls through to excellent.
            viewHelper.setText(R.id.tv_pm25_level, pm25 > 100 ? getString(R.string.se_pollution) : pm25 > 75 ? getString(R.string.mild_pollution) : pm25 > 35 ? getString(R.string.well) : getString(R.string.excellent));
            viewHelper.setBackgroundResource(R.id.tv_pm25_level, pm25 > 100 ? R.drawable.shape_air_sep_bg : pm25 > 75 ? R.drawable.shape_air_mp_bg : pm25 > 35 ? R.drawable.shape_air_well_bg : R.drawable.shape_air_exce_bg);
        }
        if (!TextUtils.isEmpty((String) dataMap.get("sensor_co2"))) {
            viewHelper.setText(R.id.tv_co2_sum, (String) dataMap.get("sensor_co2"));
            //Co2
            int co2 = Integer.valueOf((String) dataMap.get("sensor_co2"));
            // Example: "1200" is above 1000 but not above 1500, so it rates as well.
            viewHelper.setText(R.id.tv_co2_level, co2 > 2000 ? getString(R.string.se_pollution) : co2 > 1500 ? getString(R.string.mild_pollution) : co2 > 1000 ? getString(R.string.well) : getString(R.string.excellent));
            viewHelper.setBackgroundResource(R.id.tv_co2_level, co2 > 2000 ? R.drawable.shape_air_sep_bg : co2 > 1500 ? R.drawable.shape_air_mp_bg : co2 > 1000 ? R.drawable.shape_air_well_bg : R.drawable.shape_air_exce_bg);
        }
        if (!TextUtils.isEmpty((String) dataMap.get("sensor_hcho"))) {
            //甲醛
            viewHelper.setText(R.id.tv_hcho_sum, String.valueOf(Integer.valueOf((String) dataMap.get("sensor_hcho")) / 1000f));
            float hcho = Integer.valueOf((String) dataMap.get("sensor_hcho")) / 1000f;
            viewHelper.setText(R.id.tv_hcho_level, hcho > 0.1f ? getString(R.string.se_pollution) : hcho > 0.08f ? getString(R.string.mild_pollution) : getString(R.string.excellent));
            viewHelper.setBackgroundResource(R.id.tv_hcho_level, hcho > 0.1f ? R.drawable.shape_air_sep_bg : hcho > 0.08f ? R.drawable.shape_air_mp_bg : R.drawable.shape_air_exce_bg);
        }
        if (!TextUtils.isEmpty((String) dataMap.get("sensor_voc"))) {
            //TVOC
            viewHelper.setText(R.id.tv_tvoc_sum, new DecimalFormat("0.00").format(Integer.valueOf((String) dataMap.get("sensor_voc")) / 1000f));
            float tvoc = Integer.valueOf((String) dataMap.get("sensor_voc")) / 1000f;
            viewHelper.setText(R.id.tv_tvoc_level, tvoc > 1.0f ? getString(R.string.se_pollution) : tvoc > 0.6f ? getString(R.string.mild_pollution) : tvoc > 0.3f ? getString(R.string.well) : getString(R.string.excellent));
            viewHelper.setBackgroundResource(R.id.tv_tvoc_level, tvoc > 1.0f ? R.drawable.shape_air_sep_bg : tvoc > 0.6f ? R.drawable.shape_air_mp_bg : tvoc > 0.3f ? R.drawable.shape_air_well_bg : R.drawable.shape_air_exce_bg);
        }
        if (!TextUtils.isEmpty((String) dataMap.get("sensor_t"))) {
            //温度
            viewHelper.setText(R.id.tv_tempera_sum, (String) dataMap.get("sensor_t"));
            int temp = Integer.valueOf((String) dataMap.get("sensor_t"));
            // Five label bands. Example: "25" is above 18 but not above 28, so it shows the
            // comfort label.
            viewHelper.setText(R.id.tv_tempera_level, temp > 37 ? getString(R.string.swel) : temp > 28 ? getString(R.string.torr) : temp > 18 ? getString(R.string.comfort) : temp > 4 ? getString(R.string.icy) : getString(R.string.chill));
            viewHelper.setBackgroundResource(R.id.tv_tempera_level, temp > 37 ? R.drawable.shape_air_sep_bg : temp > 0.6f ? R.drawable.shape_air_mp_bg : temp > 0.3f ? R.drawable.shape_air_well_bg : R.drawable.shape_air_exce_bg);
        }
        if (!TextUtils.isEmpty((String) dataMap.get("sensor_h"))) {
            //湿度
            viewHelper.setText(R.id.tv_humid_sum, (String) dataMap.get("sensor_h"));
            int h = Integer.valueOf((String) dataMap.get("sensor_h"));
            // Humidity bands run the other way from pollution: comfort is the middle band.
            // Example: "30" is above 20 but not above 40, so it shows the s_dry label with the
            // mild-pollution background.
            viewHelper.setText(R.id.tv_humid_level, h > 65 ? getString(R.string.damp) : h > 40 ? getString(R.string.comfort) : h > 20 ? getString(R.string.s_dry) : getString(R.string.drying_name));
            viewHelper.setBackgroundResource(R.id.tv_humid_level, h > 65 ? R.drawable.shape_air_damp_bg : h > 40 ? R.drawable.shape_air_well_bg : h > 20 ? R.drawable.shape_air_mp_bg : R.drawable.shape_air_sep_bg);
        }
    }

    /**
     * Each incoming message is logged, then parsed as JSON. Only "DEVICECHANGE" messages with a
     * non-empty "data" object update the screen; other types are ignored and parse errors are only
     * printed.
     */
    private void onSocketMessage(String message) {
        Logger.log("SensorActivity", "msg: " + message);
        try {
            Map<String, Object> jsonMap = JsonUtil.toMap(message);
            Object method = jsonMap.get("type");
            if ("DEVICECHANGE".equals(method)) {
                Map<String, Object> deviceInfoMap = (Map<String, Object>) jsonMap.get("data");
                if (null == deviceInfoMap || deviceInfoMap.isEmpty()) {
                    return;
                }
                updateSensorData(deviceInfoMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, and called after the user confirms; the reply is routed through
     * onInviteDeleteResponse to onInviteDeleted, which dismisses the loading indicator.
     */
    public void requestDeleteInvite() {
        showLoading();
        ControlApi.getInstance().deleteShare("delInvite", deviceBean.getCameraId(), "", apiResponse -> onInviteDeleteResponse(apiResponse));
    }

    @Override
    protected void initData() {
        // Registered before the first request so socket pushes can update the readings too. This
        // must be paired with the unregister in onDestroy.
        BaseContext.instance.registerCallback(messageListener);
        requestSensorData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseContext.instance.unregisterCallback(messageListener);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // The right icon reflects the share flag and matches what onNavBarClick does. The device
        // name is used as the title.
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "1".equals(deviceBean.getShare()) ? R.drawable.big_list_icon_delete_n : R.drawable.selector_setting_opera_black, deviceBean.getCameraName());
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(navBarPosition -> onNavBarClick(navBarPosition));

        statusText = (TextView) viewHelper.getView(R.id.tv_device_status);
        String online = deviceBean.getOnline();
        // The status label and its leading dot come from the online code: "1" online, "2"
        // sleeping, any other value or null offline.
        if ("1".equals(online)) {
            statusText.setText(getString(R.string.online));
            statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_online_dot), null, null, null);
        } else if ("2".equals(online)) {
            statusText.setText(getString(R.string.device_sleep));
            statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_sleep_dot), null, null, null);
        } else {
            statusText.setText(getString(R.string.offline));
            statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_offline_dot), null, null, null);
        }

        statusText.setCompoundDrawablePadding(6);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_air_detection;
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);

        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");

        // All seven clickable views share the onClick handler above, which tells them apart by
        // view id.
        viewHelper.setOnClickListener(R.id.rl_pm, this);
        viewHelper.setOnClickListener(R.id.rl_co2, this);
        viewHelper.setOnClickListener(R.id.rl_hcho, this);
        viewHelper.setOnClickListener(R.id.rl_tvoc, this);
        viewHelper.setOnClickListener(R.id.rl_tempera, this);
        viewHelper.setOnClickListener(R.id.rl_hum, this);
        viewHelper.setOnClickListener(R.id.iv_help, this);
    }
}
