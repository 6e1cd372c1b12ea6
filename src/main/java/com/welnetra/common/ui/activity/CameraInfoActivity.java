/*
 * Shows one device's information screen and handles its rename, firmware check and removal.
 * initData reads the CameraInfo and sensor id from the launching Intent and hides or relabels rows
 * by device type. onResume fills the identifier row and requests either hardware info or a set of
 * device-status fields; those results in turn trigger a firmware query that fills the version row
 * and the update dot. The firmware fields are cached so that a later tap on the version row can
 * start an update without fetching again. Removal goes through one of four dialogs chosen by
 * device type; a successful unbind tears down the link, opens HomeActivity and posts a
 * "camera_del" event.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.FirmwareUpdateController;
import com.welnetra.common.control.LinkController;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.Arrays;

/**
 * Relies on BaseActivity for viewHelper, showLoading/dismissLoading and showToast, and registers
 * itself as the click listener for several rows, so onClick dispatches on the view id.
 */
public class CameraInfoActivity extends BaseActivity {

    /**
     * Passed as the first argument of each ControlApi request made here: checkFirmware,
     * queryDeviceVersion, getDeviceStatus, sendData and unbindDevice.
     */
    public static final String CLASS_NAME = CameraInfoActivity.class.getName();

    /**
     * Set from the Intent in initData and dereferenced by almost every other method, so it has to
     * be assigned before onResume or any click handler runs; a rename updates its camera name in
     * place.
     */
    private CameraInfo cameraDevice;
    private CommonNavBar navBar;
    /**
     * Filled from the firmware query result in handleFirmwareResult and passed unchanged to
     * FirmwareUpdateController.startUpdate.
     */
    private String currentVersion;
    /**
     * Empty means firmware info has not been fetched yet, so checkFirmwareUpdate queries again
     * instead of starting an update; the update listener overwrites it with the version it
     * reports.
     */
    private String latestVersion;
    private String updateDescription;
    /**
     * Status string from the firmware query: "0" or "1" shows the update dot, while "2" makes a
     * version-row tap show the latest-version toast instead of updating.
     */
    private String updateStatus;
    /**
     * Read from the "intent_sensor_id" extra; when it is non-empty, unbindGatewayDevice sends it
     * as the sub-device id in place of the child device id, except for F5P devices.
     */
    private String sensorId;
    /**
     * Set only by a successful rename result; a non-empty value is handed back to the caller when
     * the back button is pressed.
     */
    private String newCameraName;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_info;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results change anything, so a cancelled rename leaves both the displayed
        // name and newCameraName untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // 18 is the request code that onClick passes to startActivityForResult for the rename
        // screen; the two values must stay in step.
        if (requestCode == 18){
            newCameraName = data.getStringExtra("intent_string");
            // Updating the CameraInfo as well as the row means a second rename screen opened from
            // this activity receives the new name, not the old one.
            cameraDevice.setCameraName(newCameraName);
            EntryView edit_nick = viewHelper.getView(R.id.ev_camera_edit);
            edit_nick.setRightText(newCameraName);
        }
    }


    @Override
    protected void initData() {
        // The CameraInfo travels under the same "intent_string" key that the rename screen uses
        // for its result string; here it is read as a Serializable.
        cameraDevice = (CameraInfo) getIntent().getSerializableExtra("intent_string");

        sensorId = getIntent().getStringExtra("intent_sensor_id");

        // 基站模式下隐藏部分信息项
        if (getIntent().getBooleanExtra("IS_STATION", false)) {
            // These five rows are hidden before the type chain runs, and the chain can turn some
            // back on; for example, the lock-with-cat-eye branch re-shows the type row for devices
            // other than V1P and V3.
            viewHelper.setVisible(R.id.DeviceInfo_DeviceType, false);
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIMEI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceMAC, false);
        }

        // Only the first matching branch of this chain runs, so order matters: a type that
        // satisfied two predicates would get only the earlier branch's row settings.
        if (DeviceType.TMC1 == cameraDevice.getDeviceType()) {
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
        } else if (DeviceType.isDoorbell(cameraDevice.getDeviceType())) {
            EntryView ev_camera_edit = viewHelper.getView(R.id.ev_camera_edit);
            ev_camera_edit.setLeftText(getString(R.string.DeviceInfoActivity_device_name));
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewHelper.setVisible(R.id.DeviceInfo_Signal, true);
            viewHelper.setVisible(R.id.ev_cat_eye_version, false);
            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
            ev_device_version.setLeftText(getString(R.string.device_doorbell_version));
            ev_device_version.closeRightMore();
        } else if (DeviceType.V2 == cameraDevice.getDeviceType()) {
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceType, false);

            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
            ev_device_version.setLeftText(getString(R.string.device_hardware_version));
            ev_device_version.closeRightMore();
        } else if (DeviceType.isI9Series(cameraDevice.getDeviceType()) || DeviceType.isBleLockSeries(cameraDevice
                .getDeviceType())) {
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIMEI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewHelper.setVisible(R.id.DeviceInfo_Signal, false);
            // BLE locks keep the version row, which onResume fills from the "hardwareVersion"
            // extra; the I9 series hide it.
            if (DeviceType.isBleLockSeries(cameraDevice.getDeviceType())) {
                viewHelper.setVisible(R.id.ev_device_version, true);
            } else {
                viewHelper.setVisible(R.id.ev_device_version, false);
            }
        } else if (DeviceType.isLockWithCatEye(cameraDevice.getDeviceType())) {
            EntryView ev_camera_edit = viewHelper.getView(R.id.ev_camera_edit);
            ev_camera_edit.setLeftText(getString(R.string.DeviceInfoActivity_device_name));
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            // The signal row and the type row are shown for cat-eye locks except V1P and V3, while
            // the cat-eye version row is hidden only for V1P.
            viewHelper.setVisible(R.id.DeviceInfo_Signal, DeviceType.V1P != cameraDevice.getDeviceType() && DeviceType.V3 !=
                    cameraDevice.getDeviceType());
            viewHelper.setVisible(R.id.ev_cat_eye_version, DeviceType.V1P != cameraDevice.getDeviceType());
            viewHelper.setVisible(R.id.DeviceInfo_DeviceType, DeviceType.V1P != cameraDevice.getDeviceType() && DeviceType.V3 !=
                    cameraDevice.getDeviceType());
            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
            ev_device_version.setLeftText(getString(R.string.about_lock_version));

        } else if (DeviceType.isI9PSeries(cameraDevice.getDeviceType())) {
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewHelper.setVisible(R.id.DeviceInfo_Signal, false);
        } else if (DeviceType.OD == cameraDevice.getDeviceType()) {
            viewHelper.setVisible(R.id.DeviceInfo_MCU, true);
        } else if (DeviceType.OneKey == cameraDevice.getDeviceType()) {
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
            ev_device_version.setLeftText(getString(R.string.device_hardware_version));
            ev_device_version.closeRightMore();
        } else if (DeviceType.isGateway(cameraDevice.getDeviceType()) && !DeviceType.isGatewayChildDevice(cameraDevice
                .getChildDeviceType())) {
            // Reached only for gateways whose child type is not a gateway child device; gateways
            // that do carry such a child fall through to the next branch.
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
        } else if (DeviceType.isGatewayChildDevice(cameraDevice.getChildDeviceType())) {
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewHelper.setVisible(R.id.DeviceInfo_Signal, false);
            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
            ev_device_version.closeRightMore();
        } else if (DeviceType.G6.equals(cameraDevice.getDeviceType()) || DeviceType.G7.equals(cameraDevice
                .getDeviceType())) {
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
        } else if (DeviceType.isInfraredChildDevice(cameraDevice.getDeviceType())) {
            // 红外传感器
            viewHelper.setVisible(R.id.DeviceInfo_DeviceType, false);
            viewHelper.setVisible(R.id.v_bar, false);
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIMEI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewHelper.setVisible(R.id.ev_device_version, false);
            viewHelper.setVisible(R.id.ev_cat_eye_version, false);
        } else if (DeviceType.isLightGroup(cameraDevice.getDeviceType())) {
            EntryView ev_device_type = viewHelper.getView(R.id.DeviceInfo_DeviceType);
            // The type tag is set locally because loadDeviceDetails builds a path for light groups
            // but sends no request, so no device_model ever arrives for them.
            ev_device_type.setRightText(cameraDevice.getDeviceType().getDeviceTAG());
            viewHelper.setVisible(R.id.DeviceInfo_CurrentWIFI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIMEI, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceIP, false);
            viewHelper.setVisible(R.id.DeviceInfo_DeviceMAC, false);
            viewHelper.setVisible(R.id.ev_device_version, false);
            viewHelper.setVisible(R.id.ev_cat_eye_version, false);
        }

        if (cameraDevice != null && !cameraDevice.getIsShare()) {
            // The rename row only gets a click listener for devices that are not shared, so
            // onClick's rename case cannot fire for shared devices.
            viewHelper.setOnClickListener(R.id.ev_camera_edit, this);
        }
        // 设备名称
        if (cameraDevice != null && cameraDevice.getChildDeviceType() != null) {
            // When a child device type is present, the name row shows that child type's camera
            // name rather than the CameraInfo's own name.
            EntryView ev_camera_edit = viewHelper.getView(R.id.ev_camera_edit);
            ev_camera_edit.setRightText(cameraDevice.getChildDeviceType().getCameraName());
        } else {
            EntryView ev_camera_edit = viewHelper.getView(R.id.ev_camera_edit);
            ev_camera_edit.setRightText(cameraDevice.getCameraName());
        }

        String typeId = cameraDevice.getTypeId();
        if (typeId != null && !typeId.equals("A2") && !typeId.equals("S1") && !typeId.equals("RA2")
                && !typeId.equals("R2") && !typeId.equals("R2") && !typeId.equals("R2P") && !typeId.equals("G3")
                && !typeId.equals("Q1")) {
            typeId.equals("Q1P");
        }

        // A camera state of "0" shows a toast and skips the firmware query. PH, infrared child,
        // BLE lock, OneKey and light-group devices also skip it, and every other device queries
        // firmware right away.
        if ("0".equals(cameraDevice.getCameraState())) {
            showToast(getString(R.string.DeviceInfoActivity_text_11));
        } else if (DeviceType.isPHSeries(cameraDevice.getDeviceType()) || DeviceType.isInfraredChildDevice
                (cameraDevice.getDeviceType()) || DeviceType.isBleLockSeries(cameraDevice.getDeviceType()) ||
                DeviceType.OneKey == cameraDevice.getDeviceType() || DeviceType.isLightGroup(cameraDevice
                .getDeviceType())) {// ph 和红外传感器不获取固件版本
        } else {
            queryDeviceStatus();
        }
    }


    @Override
    protected void initView() {
        // These two rows are wired for every device type, whereas the rename row is wired
        // conditionally in initData.
        viewHelper.setOnClickListener(R.id.tv_delete_devices, this);
        viewHelper.setOnClickListener(R.id.ev_device_version, this);
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_info_title));
        // Only the first left button is handled by onNavBarClick; any other position is ignored.
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilled on every resume from the child device id when one is present, otherwise from
        // the camera id; handleHardwareInfoResult and showDeviceInfo use the same rule.
        EntryView ev_device_imei = viewHelper.getView(R.id.DeviceInfo_DeviceIMEI);
        ev_device_imei.setRightText(TextUtils.isEmpty(cameraDevice.getChildDeviceId()) ? cameraDevice
                .getCameraId() : cameraDevice.getChildDeviceId());
        // The request is chosen again on each resume, so returning from the rename screen
        // refreshes the data. V2 loads hardware info, infrared children send nothing, and other
        // types go through loadDeviceDetails; the I9 and BLE lock series are filled locally
        // without any request.
        if (!DeviceType.isI9Series(cameraDevice.getDeviceType()) && !DeviceType.isBleLockSeries(cameraDevice
                .getDeviceType())) {
            if (DeviceType.V2 == cameraDevice.getDeviceType()) {
                loadHardwareInfo();
            } else if (!DeviceType.isInfraredChildDevice(cameraDevice.getDeviceType())) {
                loadDeviceDetails();
            }
        } else {
            EntryView ev_device_type = viewHelper.getView(R.id.DeviceInfo_DeviceType);
            ev_device_type.setRightText(cameraDevice.getDeviceType().getDeviceTAG());
            if (DeviceType.isBleLockSeries(cameraDevice.getDeviceType())) {
                EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
                ev_device_version.setLeftText(getString(R.string.device_hardware_version));
                ev_device_version.setRightText(getIntent().getStringExtra("hardwareVersion"));
            }
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // The result is set only after a rename; otherwise finish runs without setResult and
            // the caller receives Android's default RESULT_CANCELED.
            if (!TextUtils.isEmpty(newCameraName)) {
                Intent intent = new Intent();
                intent.putExtra("intent_string",newCameraName);
                setResult(Activity.RESULT_OK,intent);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete_devices:
                // The dialog is chosen by type: S1 gets the sign-out dialog, unbind-normal types
                // and gateway children get the unbind dialog, unbind-gateway-child types get the
                // gateway delete dialog, and all others get the generic delete confirmation.
                if (DeviceType.S1 == cameraDevice.getDeviceType()) {
                    showSignOutDialog();
                } else if (DeviceType.isUnBindNormal(cameraDevice.getDeviceType()) || DeviceType
                        .isGatewayChildDevice(cameraDevice.getChildDeviceType())) {
                    showUnbindDialog();
                } else if (DeviceType.isUnBindGatewayChild(cameraDevice.getDeviceType())) {// 解绑网关
                    showDeleteGatewayDialog();
                } else {
                    showDeleteDeviceDialog();
                }
                break;
            case R.id.ev_camera_edit: {
                Intent intent = new Intent(this, DeviceUpdateNameActivity.class);
                // Sends the whole CameraInfo; the new name comes back through onActivityResult
                // under request code 18.
                intent.putExtra("intent_string", cameraDevice);
                startActivityForResult(intent, 18);
            }
            break;
            case R.id.ev_device_version: {
                // 网关子设备不检测固件升级
                if (!TextUtils.isEmpty(cameraDevice.getChildDeviceId())) {
                    return;
                }
                // The firmware check runs only for types outside the PH series, BLE locks, OneKey
                // and V2; for those types a tap on the version row does nothing.
                if (!DeviceType.isPHSeries(cameraDevice.getDeviceType()) && !DeviceType.isBleLockSeries(cameraDevice
                        .getDeviceType()) && DeviceType.OneKey != cameraDevice.getDeviceType()) {// ph 不获取固件版本
                	if(DeviceType.V2==cameraDevice.getDeviceType()){// V2 不获取固件版本
                		return;
                	}
                    checkFirmwareUpdate();
                }
            }
            break;
        }
    }

    // 3|显示Dialog：删除设备
    private void showDeleteDeviceDialog() {
        // The title, hint and tips are chosen by type. I9P gets the delete-device title, an empty
        // hint and hint_5. Otherwise the hint depends on whether a station id exists, and the tips
        // are hint_2 only when there is no station id and the device is not a door lock, else
        // hint_4.
        DialogManager.getInstance().showDeleteConfirm(this,
                (DeviceType.isI9PSeries(cameraDevice.getDeviceType()) ? getString(R.string.is_delete_device) :
                        getString(R.string.camera_delete_text)),
                (DeviceType.isI9PSeries(cameraDevice.getDeviceType()) ? "" : TextUtils.isEmpty(cameraDevice
                        .getStationId
                                ()) ? getString(R.string.delete_camera_hint_1) : getString(R.string
                        .delete_camera_hint_3)),
                (DeviceType.isI9PSeries(cameraDevice.getDeviceType()) ? getString(R.string.delete_camera_hint_5) :
                        getString(TextUtils.isEmpty(cameraDevice.getStationId()) && !DeviceType.isDoorLock
                                (cameraDevice.getDeviceType()) ? R.string.delete_camera_hint_2 : R.string
                                .delete_camera_hint_4)),
                this::onDeleteDeviceChoice);
    }

    // 4.1|显示Dialog：解绑网关/一体机
    private void showDeleteGatewayDialog() {
        // Passes a null hint, and only the tips text varies, between OneKey and everything else;
        // the confirm button goes to onDeleteGatewayChoice.
        DialogManager.getInstance().showDeleteConfirm(this,
                getString(R.string.camera_delete_text),
                null, getString(DeviceType.OneKey == cameraDevice.getDeviceType() ? R.string
                        .delete_camera_onekey_tips : R.string.delete_camera_gateway_tips),
                this::onDeleteGatewayChoice);
    }

    // 5|显示Dialog：解绑
    public void showUnbindDialog() {
        // Shows the same texts as showSignOutDialog, but its confirm handler forces the unbind,
        // while the sign-out path unbinds without forcing.
        DialogManager.getInstance().showMessage(this, getResources().getString(R.string.camera_delete_text), getResources().getString(R.string.setting_sign_out_cancel), getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE,
                this::onUnbindDialogChoice);
    }

    // 6|显示Dialog：注销
    private void showSignOutDialog() {
        // Confirming the dialog reaches onUnbindRequested and from there a non-forced
        // unbindDevice.
        DialogManager.getInstance().showMessage(this,
                getResources().getString(R.string.camera_delete_text),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure),
                Boolean.FALSE, this::onSignOutChoice);
    }


    // 7|查询设备信息
    private void queryDeviceStatus() {
        // Targets the child device id when one is set, otherwise the camera id;
        // handleFirmwareResult then caches the version fields from the result.
        ControlApi.getInstance().checkFirmware(CLASS_NAME, TextUtils.isEmpty(cameraDevice.getChildDeviceId()) ?
                cameraDevice.getCameraId() : cameraDevice.getChildDeviceId(), this::handleStatusResult);
    }

    // 获取硬件版本
    private void loadHardwareInfo() {
        // Called only for V2 devices from onResume; the result fills the type, MAC and version
        // rows from hardware-specific keys.
        ControlApi.getInstance().queryDeviceVersion(CLASS_NAME, TextUtils.isEmpty(cameraDevice.getChildDeviceId()) ?
                cameraDevice.getCameraId() : cameraDevice.getChildDeviceId(), this::handleHardwareResult);
    }

    // 获取设备参数
    private void loadDeviceDetails() {
        // Picks the field list and builder by type. A plain gateway asks for four fields with an
        // empty sub-device id. I9MAX and I10M pick their builder by useOldProxy. Gateway children
        // and LOCK children target the child id. The final fallback requests mcu_version instead
        // of current_version, so showDeviceInfo leaves the version row alone for those devices.
        String dataPath;
        if (DeviceType.isGateway(cameraDevice.getDeviceType()) && cameraDevice.getChildDeviceType() == null) {
            dataPath = ControlCommands.buildOptionalSubdevGdc("", new String[]{"device_model", "ip_address",
                    "mac_address", "current_version"});
        } else if (DeviceType.isI9MAX(cameraDevice.getDeviceType()) || DeviceType.isI10MSeries(cameraDevice
                .getDeviceType())) {
            dataPath = DeviceType.useOldProxy(cameraDevice.getDeviceType()) ? ControlCommands.buildGetSimpleFields
                    ("device_model, wifi_strength, lock_version", "current_version") : ControlCommands
                    .buildOptionalSubdevGdc("", new String[]{"device_model", "wifi_strength", "lock_version",
                            "current_version"});
        } else if (DeviceType.isGateway(cameraDevice.getDeviceType()) && (DeviceType.isGatewayChildDevice
                (cameraDevice.getChildDeviceType()))) {
            if (DeviceType.useOldProxy(cameraDevice.getDeviceType())) {
                dataPath = ControlCommands.buildGatewayDeviceStatus(cameraDevice.getChildDeviceId(), Arrays.asList
                        ("device_model", "current_version"));
            } else {
                dataPath = ControlCommands.buildOptionalSubdevGdc(cameraDevice.getChildDeviceId(), new String[]{
                        "device_model", "current_version"});
            }
        } else if (cameraDevice.getChildDeviceType() != null && DeviceType.LOCK == cameraDevice.getChildDeviceType())
            {
            dataPath = ControlCommands.buildGatewayDeviceStatus(cameraDevice.getChildDeviceId(), Arrays.asList
                    ("wifi_strength", "device_model", "current_version"));
        }else if(DeviceType.isRadarSensor(cameraDevice.getDeviceType())) {
            dataPath = ControlCommands.buildOptionalSubdevGdc("", new String[]{"ip_address", "mac_address",
                    "wifi_name", "device_model", "current_version"});
        }
        else if(DeviceType.camNewProxy(cameraDevice.getDeviceType())){
            dataPath = ControlCommands.buildOptionalSubdevGdc("", new String[]{"ip_address", "mac_address",
                    "wifi_name", "device_model", "current_version"});
        } else {
            dataPath = ControlCommands.buildGetSimpleFields("ip_address", "mac_address", "wifi_name", "device_model", "mcu_version");
        }
        // Light groups build a path but send no request. The request is always addressed to the
        // camera id, even when dataPath names a child device.
        if (!DeviceType.isLightGroup(cameraDevice.getDeviceType())) {
            // Matched by dismissLoading at the top of handleDetailResult, which runs before
            // dispatchResult, so the spinner closes on failure as well.
            showLoading();
            ControlApi.getInstance().getDeviceStatus(CLASS_NAME, cameraDevice.getCameraId(), dataPath, this::handleDetailResult);
        }
    }

    // 固件升级检查
    private void checkFirmwareUpdate() {
        // An empty latestVersion means no firmware result is cached yet, so the tap triggers a
        // fresh query instead, except for PH and infrared child devices.
        if (!TextUtils.isEmpty(latestVersion)) {
            if (!"2".equals(updateStatus)) {
                if (DeviceType.isI9MAX(cameraDevice.getDeviceType())) {
                    // For I9MAX, the stored battery value under cameraId+"electricity_value" gates
                    // the update. For example, "20" is at most 25, so a toast shows and the method
                    // returns, while "26" proceeds; a missing or empty value skips the check.
                    String device_electricity_value = ProjectContext.security.getString(cameraDevice.getCameraId() + "electricity_value");
                    if (!StringUtils.isEmpty(device_electricity_value) && Integer.valueOf(device_electricity_value) <=
                            25) {
                        showToast(getString(R.string.device_electricity_low_tips));
                        return;
                    }
                }
                // Passes the cached firmware fields straight through; the listener below keeps the
                // version row and the cached state in step with the update.
                FirmwareUpdateController.getInstance().startUpdate(this, cameraDevice.getCameraId(), cameraDevice
                        .getDeviceType(), currentVersion, latestVersion, updateDescription, updateStatus, true, !DeviceType.useOldProxy(cameraDevice.getDeviceType()), new FirmwareUpdateController.UpdateListener() {
                    @Override
                    public void onVersionChanged(String version) {
                        Logger.debug("CameraInfoActivity", "version: " + version);
                        EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
                        ev_device_version.setRightText(version);
                        // Setting the status to "2" makes the next tap show the latest-version
                        // toast instead of starting another update.
                        latestVersion = version;
                        updateStatus = "2";
                    }

                    @Override
                    public void onStateChanged(boolean reqest) {
                        // A true value hides the update dot on the version row, and false shows it
                        // again.
                        if (reqest) {
                            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
                            ev_device_version.isShowDot(false);
                        } else {
                            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
                            ev_device_version.isShowDot(true);
                        }
                    }

                    @Override
                    public void onUpdateDone() {

                    }

                });
            } else {
                showToast(getString(R.string.The_latest_version_is_now_available));
            }
        } else {
            if (!DeviceType.isPHSeries(cameraDevice.getDeviceType()) && !DeviceType.isInfraredChildDevice
                    (cameraDevice.getDeviceType())) {
                this.queryDeviceStatus();
            }
        }
    }


    // 2|网关/一体机
    public void unbindGatewayDevice(boolean isForce) {
        // F5P devices send through their gateway id and name their own camera id as the
        // sub-device. Other devices send through the camera id and name sensorId, or the child id
        // when sensorId is empty. handleUnbindResult unbinds only if this step succeeds.
        ControlApi.getInstance().sendData(CLASS_NAME, DeviceType.F5P == cameraDevice.getDeviceType() ? cameraDevice
                .getGatewayId() : cameraDevice.getCameraId(), ControlCommands.buildBindSubdev(1, DeviceType.F5P ==
                cameraDevice.getDeviceType() ? cameraDevice.getCameraId() : TextUtils.isEmpty(sensorId) ? cameraDevice
                .getChildDeviceId() : sensorId), resp -> handleUnbindResult(isForce, resp));
    }

    private void handleRemoveResult(ApiResponse resp) {
        // dispatchResult hands the response's ResultCode to onDeviceRemoved, which finishes the
        // removal or shows the error.
        ControlApi.getInstance().dispatchResult(resp, code -> onDeviceRemoved(code));
    }

    /**
     * Both parameters are ignored; this always starts a non-forced unbind.
     */
    private void onUnbindRequested(Activity activity, CameraInfo camera) {
        unbindDevice(false);
    }


    /**
     * Only the right button acts. For I9P devices and gateway children, the force flag only picks
     * the path, removing the sub-device or unbinding directly, and both pass false. Otherwise an
     * F5P with a gateway id and no station id takes the gateway path, and everything else unbinds
     * directly, both forwarding the flag.
     */
    private void onDeleteDeviceChoice(DialogManager.ButtonPosition position, boolean isForceUnbind) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            if (DeviceType.isI9PSeries(cameraDevice.getDeviceType()) || (DeviceType.isGateway(cameraDevice
                    .getDeviceType()) && DeviceType.isGatewayChildDevice(cameraDevice.getChildDeviceType()))) {
                if (isForceUnbind) {
                    unbindGatewayDevice(false);// 解绑网关下的智能传感器（彻底删除）
                } else {
                    unbindDevice(false);
                }
            } else {
                if (TextUtils.isEmpty(cameraDevice.getStationId())) {
                    if (DeviceType.F5P == cameraDevice.getDeviceType() && !TextUtils.isEmpty(cameraDevice
                            .getGatewayId())) {
                        unbindGatewayDevice(isForceUnbind);
                    } else {
                        unbindDevice(isForceUnbind);
                    }
                } else {
                    unbindDevice(isForceUnbind);
                }
            }
        }
    }

    private void handleUnbindResult(boolean isForceUnbind, ApiResponse resp) {
        // Carries the force flag through the sub-device step so that the final unbindDevice call
        // receives it.
        ControlApi.getInstance().dispatchResult(resp, code -> onUnbindComplete(isForceUnbind, code));
    }

    private void onDeleteGatewayChoice(DialogManager.ButtonPosition position, boolean isForceUnbind) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            // Unbinds directly with the dialog's force flag, without the sub-device sendData step.
            unbindDevice(isForceUnbind);
        }
    }

    private void onUnbindDialogChoice(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            // Gateways whose child is a gateway child device or a LOCK first remove the sub-device
            // with force; everything else unbinds directly with force.
            if (DeviceType.isGateway(cameraDevice.getDeviceType()) && (DeviceType.isGatewayChildDevice
                    (cameraDevice.getChildDeviceType()) || DeviceType.LOCK == cameraDevice.getChildDeviceType())) {
                unbindGatewayDevice(true);// 子设备强制解绑
            } else {
                unbindDevice(true);
            }
        }
    }


    private void onSignOutChoice(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            onUnbindRequested(CameraInfoActivity.this, cameraDevice);
        }
    }

    private void handleStatusResult(ApiResponse resp) {
        // handleFirmwareResult dismisses loading only on success.
        ControlApi.getInstance().dispatchResult(resp, code -> handleFirmwareResult(resp, code));
    }

    private void handleHardwareResult(ApiResponse resp) {
        ControlApi.getInstance().dispatchResult(resp, code -> handleHardwareInfoResult(resp, code));
    }


    private void handleDetailResult(ApiResponse resp) {
        // Dismissing before dispatch closes the spinner opened in loadDeviceDetails whatever the
        // outcome.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(resp, code -> handleDeviceDetailResult(resp, code));
    }

    private void handleHardwareInfoResult(ApiResponse resp, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            dismissLoading();
            EntryView ev_device_imei = viewHelper.getView(R.id.DeviceInfo_DeviceIMEI);
            ev_device_imei.setRightText(TextUtils.isEmpty(cameraDevice.getChildDeviceId()) ? cameraDevice
                    .getCameraId() : cameraDevice.getChildDeviceId());
            EntryView ev_device_type = viewHelper.getView(R.id.DeviceInfo_DeviceType);
            // The hardware query uses the keys device_type, mac_address and firmware_version, not
            // the device_model and current_version names used by the status query.
            ev_device_type.setRightText(MapUtils.getString(resp.getResultMap(), "device_type"));
            EntryView ev_device_mac = viewHelper.getView(R.id.DeviceInfo_DeviceMAC);
            ev_device_mac.setRightText(MapUtils.getString(resp.getResultMap(), "mac_address"));
            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
            ev_device_version.setRightText((MapUtils.getString(resp.getResultMap(), "firmware_version")));
        } else {
            showToast(code.getMessage());
        }
    }

    private void onDeviceRemoved(ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            // The link is destroyed before leaving; HomeActivity is started and the deletion event
            // posted before this screen finishes.
            LinkController.getInstance().destroyLink(cameraDevice.getCameraId());
            startActivity(new Intent(this, HomeActivity.class));
            notifyCameraDeleted();
            finish();
        } else {
            showToast(code.getMessage());
        }
    }

    // 设备已解绑
    private void onUnbindComplete(boolean isForceUnbind, ResultCode code) {
        // Second stage of the two-step removal: unbindDevice runs only after the sendData step
        // succeeds, and a failure stops here with the unbind_fail toast.
        if (code == ResultCode.SUCCESS) {// 设备已解绑
            unbindDevice(isForceUnbind);
        } else {
            showToast(getString(R.string.unbind_fail));
        }
    }

    // 解绑设备
    public void unbindDevice(boolean isForce) {
        showLoading();
        // Stored device passwords are deleted by camera id before the unbind request is sent.
        new DevicePwdDao(this).deleteByDeviceId(cameraDevice.getCameraId());

        // Gateways with a gateway child device unbind the child id; all others unbind the camera
        // id. The result goes to handleRemoveResult and then to onDeviceRemoved.
        ControlApi.getInstance().unbindDevice(CLASS_NAME, DeviceType.isGateway(cameraDevice.getDeviceType()) &&
                (DeviceType.isGatewayChildDevice(cameraDevice.getChildDeviceType())) ? cameraDevice
                .getChildDeviceId() : cameraDevice.getCameraId(), isForce, this::handleRemoveResult);
    }

    private void handleDeviceDetailResult(ApiResponse resp, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            showDeviceInfo(resp);
        } else {
            // 虚拟设备不提示错误
            if (!DeviceType.isVirtualDevice(cameraDevice.getDeviceType()) && !(cameraDevice.getChildDeviceType() !=
                    null && DeviceType.isVirtualDevice(cameraDevice.getChildDeviceType()))) {
                showToast(code.getMessage());
            }
        }
    }

    private void handleFirmwareResult(ApiResponse resp, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            dismissLoading();
            currentVersion = MapUtils.getString(resp.getResultMap(), "current_version");
            latestVersion = MapUtils.getString(resp.getResultMap(), "latest_version");
            updateDescription = MapUtils.getString(resp.getResultMap(), "update_description");
            updateStatus = MapUtils.getString(resp.getResultMap(), "update_status");
            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
            // Keeps the text after the last underscore: "ABC_1.2.3" shows as "1.2.3", and a string
            // with no underscore gives lastIndexOf -1, so the whole string is shown.
            ev_device_version.setRightText(currentVersion.substring(currentVersion.lastIndexOf("_") + 1,
                    currentVersion.length()));
            // Status "0" or "1" shows the update dot; any other value, including "2" or null,
            // hides it.
            if ("0".equals(updateStatus) || "1".equals(updateStatus)) {
                EntryView ev_version = viewHelper.getView(R.id.ev_device_version);
                ev_version.isShowDot(true);
            } else {
                EntryView ev_version = viewHelper.getView(R.id.ev_device_version);
                ev_version.isShowDot(false);
                EntryView ev_device_version0 = viewHelper.getView(R.id.ev_device_version);
                ev_device_version0.setRightText(currentVersion.substring(currentVersion.lastIndexOf("_") + 1,
                        currentVersion.length()));
            }
        } else {
            // Failures stay silent while finishing, for virtual devices that have a virtual child
            // type, and for radar sensors.
            if (isFinishing() || (DeviceType.isVirtualDevice(cameraDevice.getDeviceType()) && cameraDevice
                    .getChildDeviceType() != null && DeviceType.isVirtualDevice(cameraDevice.getChildDeviceType())) ||
                    DeviceType.isRadarSensor(cameraDevice.getDeviceType())) {
                return;
            }
            String message = code.getMessage();
            // One specific failure message is swapped for a longer wording before the toast; any
            // other message is shown as received.
            if (message.equals("获取固件版本失败")) {
                message = "获取固件版本更新信息失败";
            }
            showToast(message);
        }
    }

    private void showDeviceInfo(ApiResponse resp) {
        EntryView ev_device_type = viewHelper.getView(R.id.DeviceInfo_DeviceType);
        // Gateway child devices show their child type's tag; all others show the device_model
        // value returned by the request.
        ev_device_type.setRightText(DeviceType.isGatewayChildDevice(cameraDevice.getChildDeviceType()) ?
                cameraDevice.getChildDeviceType().getDeviceTAG() : MapUtils.getString(resp.getResultMap(),
                "device_model"));

        EntryView ev_device_wifi = viewHelper.getView(R.id.DeviceInfo_CurrentWIFI);
        ev_device_wifi.setRightText(MapUtils.getString(resp.getResultMap(), "wifi_name"));

        EntryView ev_device_imei = viewHelper.getView(R.id.DeviceInfo_DeviceIMEI);
        ev_device_imei.setRightText(TextUtils.isEmpty(cameraDevice.getChildDeviceId()) ? cameraDevice.getCameraId
                () : cameraDevice.getChildDeviceId());

        EntryView ev_device_ip = viewHelper.getView(R.id.DeviceInfo_DeviceIP);
        ev_device_ip.setRightText(MapUtils.getString(resp.getResultMap(), "ip_address"));

        EntryView ev_device_mac = viewHelper.getView(R.id.DeviceInfo_DeviceMAC);
        ev_device_mac.setRightText(MapUtils.getString(resp.getResultMap(), "mac_address"));
        if (DeviceType.OD == cameraDevice.getDeviceType()) {
            EntryView ev_device_mcu = viewHelper.getView(R.id.DeviceInfo_MCU);
            ev_device_mcu.setRightText(MapUtils.getString(resp.getResultMap(), "mcu_version"));
        }

        String deVice_signal = MapUtils.getString(resp.getResultMap(), "wifi_strength");
        if (!StringUtils.isEmpty(deVice_signal)) {
            // Signal text buckets: 15 or less gives trength_1, 16 to 45 gives trength_2, and above
            // 45 gives trength_3; for example, 30 shows trength_2.
            int signal = Integer.parseInt(deVice_signal);
            EntryView ev_device_signal = viewHelper.getView(R.id.DeviceInfo_Signal);
            ev_device_signal.setRightText(getString(15 >= signal ? R.string.flow_use_trength_1 : (45 >= signal ? R
                    .string.flow_use_trength_2 : R.string.flow_use_trength_3)));
        }

        // 设备版本
        String version = MapUtils.getString(resp.getResultMap(), "current_version");
        // Uses the same underscore trimming as handleFirmwareResult, and leaves the row unchanged
        // when current_version was not returned.
        if (!TextUtils.isEmpty(version)) {
            EntryView ev_device_version = viewHelper.getView(R.id.ev_device_version);
            ev_device_version.setRightText(
                    version.substring(version.lastIndexOf("_") + 1, version.length()));
        }
        // 猫眼版本
        String catEyeVersion = MapUtils.getString(resp.getResultMap(), "lock_version");
        EntryView ev_cat_eye_version = viewHelper.getView(R.id.ev_cat_eye_version);
        // Set every time, even when lock_version was not requested; the row itself may already be
        // hidden by initData.
        ev_cat_eye_version.setRightText(catEyeVersion);
        // PH设备&智能传感和智能锁无固件解析
        if (!DeviceType.isPHSeries(cameraDevice.getDeviceType()) && !DeviceType.isInfraredChildDevice(cameraDevice
                .getDeviceType()) && !DeviceType.isBleLockSeries(cameraDevice.getDeviceType()) && !DeviceType
                .isGatewayChildDevice(cameraDevice.getChildDeviceType()) && !DeviceType.isRadarSensor(cameraDevice.getDeviceType())) {
            // Chains a firmware query after the details, so for most types the version row is
            // written here first and then again from the firmware result, which also sets the
            // update dot.
            queryDeviceStatus();
        }
    }

    public void notifyCameraDeleted() {
        // Posts an ApiResponse that carries no data, only the task id "camera_del", through
        // BaseContext.instance.postEvent.
        ApiResponse<Object> resp = new ApiResponse<>();
        resp.setTaskId("camera_del");
        BaseContext.instance.postEvent(resp);
    }
}
