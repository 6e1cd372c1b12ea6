/*
 * Shows the bind-failure screen. It reads the device-type string from the launching intent and
 * swaps the sound-wave help panel for a scan-code, BLE-lock, gateway-child or gateway panel. The
 * same stored string later drives onClick. Retry buttons either open a fresh scan-code or
 * BLE-connect screen, passing the type on, or return down the ActivityStack to an earlier setup
 * screen. Cancel buttons return to HomeActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.StringUtils;

public class BindFailActivity extends BaseActivity {

    /**
     * Type tag from the "device_type_str" extra. initData sets it, onClick reads it again to pick
     * the retry route, and it is forwarded unchanged to the next screen.
     */
    private String deviceType;

    @Override
    protected void initData() {
        deviceType = getIntent().getStringExtra("device_type_str");
        // With a null or empty tag no panel is toggled, so the sound-wave panel stays as the
        // layout defines it.
        if (!StringUtils.isEmpty(deviceType)) {
            if (DeviceType.isG3Series(DeviceType.getDeviceType(deviceType))) {
                viewHelper.setVisible(R.id.in_sound_wave, false);
                viewHelper.setVisible(R.id.in_scan_code, true);
            } else if (DeviceType.isBleLockSeries(DeviceType.getDeviceType(deviceType))) {
                viewHelper.setVisible(R.id.in_sound_wave, false);
                viewHelper.setVisible(R.id.in_ble_lock, true);
                // These two buttons get listeners only in this branch, so they respond only when
                // the BLE-lock panel was chosen.
                viewHelper.setOnClickListener(R.id.tv_ble_lock_retry, this);
                viewHelper.setOnClickListener(R.id.tv_ble_lock_cancel, this);
            } else if (!DeviceType.isGateway(DeviceType.getDeviceType(deviceType)) && (DeviceType.isPHSeries(DeviceType.getDeviceType(deviceType)) || DeviceType.LOCK.getDeviceTAG().equals(deviceType) || !DeviceType.isI9PSeries(DeviceType.getDeviceType(deviceType)))) {
                // A type that passes the outer test but is not a gateway child, LOCK or PH changes
                // nothing and keeps the sound-wave panel.
                if (DeviceType.isGatewayChildDevice(DeviceType.getDeviceType(deviceType)) || DeviceType.LOCK.getDeviceTAG().equals(deviceType) || DeviceType.isPHSeries(DeviceType.getDeviceType(deviceType))) {
                    viewHelper.setVisible(R.id.in_sound_wave, false);
                    viewHelper.setVisible(R.id.in_gateway_child, true);
                }
            } else {
                viewHelper.setVisible(R.id.in_sound_wave, false);
                viewHelper.setVisible(R.id.in_gateway, true);
            }
        }

    }

    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.tv_connect_retry, this);
        viewHelper.setOnClickListener(R.id.tv_connect_cancel, this);
        viewHelper.setOnClickListener(R.id.tv_gateway_retry, this);
        viewHelper.setOnClickListener(R.id.tv_gateway_child_retry, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_fail;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_connect_retry) {
            // Gateway, gateway-child and I9P types retry by scanning a code again, so they open a
            // new scan screen instead of going back to the sound-wave sender.
            if (DeviceType.isGateway(DeviceType.getDeviceType(deviceType)) || DeviceType.isGatewayChildDevice(DeviceType.getDeviceType(deviceType)) || DeviceType.isI9PSeries(DeviceType.getDeviceType(deviceType))) {
                Intent intent = new Intent(this, DeviceScanCodeActivity.class);
                intent.putExtra("device_type_str", deviceType);
                startActivity(intent);
                finish();
            } else {
                // Returns to the sound-wave send screen already in the stack instead of creating a
                // new one.
                ActivityStack.getInstance().returnToActivity(DeviceSonicWaveSendActivity.class);
            }
            finish();
        } else if (v.getId() == R.id.tv_connect_cancel) {
            // Unlike the retry branches, cancel makes no finish call of its own.
            ActivityStack.getInstance().returnToActivity(HomeActivity.class);
        } else if (v.getId() == R.id.tv_gateway_retry) {
            Intent intent = new Intent(this, DeviceScanCodeActivity.class);
            intent.putExtra("device_type_str", deviceType);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.tv_gateway_child_retry) {
            ActivityStack.getInstance().returnToActivity(SmartGatewayCfgActivity.class);
            finish();
        } else if (v.getId() == R.id.tv_ble_lock_retry) {
            Intent intent = new Intent(this, BleConnectedActivity.class);
            intent.putExtra("device_type_str", deviceType);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.tv_ble_lock_cancel) {
            ActivityStack.getInstance().returnToActivity(HomeActivity.class);
        }
    }
}
