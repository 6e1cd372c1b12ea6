/*
 * Runs a per-device settings screen: the rows it shows depend on the device type passed in, it
 * loads the device's current setting values from the server into its switches, and it sends each
 * switch change back as a single key/value update. initView reads the intent extras into fields,
 * and initData then requests the device status, so cameraInfo must already be set when that
 * request is built. Rows open other screens, some for a result; onActivityResult folds those
 * results into cameraInfo, permissionIndex and sensorList, and onBackPressed hands the three back
 * to the caller. Radar devices share one master push switch and several sub switches whose states
 * are mirrored in pushSettings.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.LinearLayout;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Settings screen for one device. It is its own click listener for rows and its own switch
 * listener for most toggle rows. Network replies come back through ControlApi callbacks and are
 * turned into a ResultCode before the handle methods update the UI.
 */
public class DeviceSettingsActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {
    /**
     * Device being configured, read from the "intent_bean" extra. Later steps change its name and
     * group id, and onBackPressed returns it to the caller.
     */
    private CameraInfo cameraInfo;
    private CommonNavBar navBar;
    /**
     * Holds 0 or 1. A boolean true from UsePermissionActivity becomes 0 and false becomes 1, and 0
     * is sent back to that screen as true.
     */
    private int permissionIndex;
    /**
     * Sensor list from the "SENSOR" extra. A request code 5 result refills it, and it is returned
     * under "data" when it is non-null.
     */
    private List<Map<String, Object>> sensorList;
    /**
     * Container for the radar sub switches. It is shown only while the radar master push is on.
     */
    private LinearLayout radarLayout;
    /**
     * Maps each radar sub-push key to its current on/off state. initView adds keys only for radar
     * devices: three base keys, plus one for RF01 or five for RB01. Later updates change only keys
     * already present, so the key set stays fixed.
     */
    private final Map<String, Boolean> pushSettings = new ArrayMap<>();
    /**
     * Vibrate state, where 1 means on. It defaults to 1 when the "VIBRATE" extra is missing and is
     * updated after a successful setting reply.
     */
    private int vibrateState = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setting;
    }

    @Override
    protected void initData() {
        // Starts loading server-side settings as soon as the screen has data. It relies on
        // cameraInfo, which initView fills.
        loadDeviceStatus();
    }

    private void loadDeviceStatus() {
        // The loading indicator is dismissed in handleStatusResponse once the reply has been
        // dispatched.
        showLoading();
        // A child device is addressed by its own id when it has one; an empty or null child id
        // falls back to the camera id. For example, a child id of "" targets the camera id.
        ControlApi.getInstance().queryDeviceStatus("DeviceSettingsActivity", TextUtils.isEmpty(cameraInfo.getChildDeviceId()) ? cameraInfo.getCameraId() : cameraInfo.getChildDeviceId(), response -> onDeviceStatusLoaded(response));
    }

    private void onDeviceStatusLoaded(ApiResponse response) {
        // dispatchResult turns the raw response into a ResultCode so one handler can deal with
        // success and failure.
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleStatusResponse(response, resultCode));
    }

    @Override
    protected void initView() {
        // Every later method reads cameraInfo, so this extra is expected to be present.
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        sensorList = (List<Map<String, Object>>) getIntent().getSerializableExtra("SENSOR");
        vibrateState = getIntent().getIntExtra("VIBRATE", 1);
        permissionIndex = getIntent().getIntExtra("USE_PERMISSION_INDEX", 0);
        // Registers the child type as the current device when there is one, otherwise the parent
        // type. The Wi-Fi setup path later replaces this entry.
        CurrentDeviceHolder.getInstance().setCurrentDevice(cameraInfo.getChildDeviceType() == null ? cameraInfo.getDeviceType() : cameraInfo.getChildDeviceType());
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        // Only the left-first nav button is handled; see onNavBarClick.
        navBar.setOnNavBarClick(navPosition -> onNavBarClick(navPosition));
        radarLayout = (LinearLayout) viewHelper.getView(R.id.ll_radar_message_send_settings);
        // These three rows get click handling for every device type. Whether they are visible is
        // decided below and by the shared-home check at the end.
        viewHelper.setOnClickListener(R.id.camera_settings_info_lay, this);
        viewHelper.setOnClickListener(R.id.device_rooms, this);
        viewHelper.setOnClickListener(R.id.device_status_sync, this);
        // Infrared child devices have no offline help row and get a vibrate switch instead.
        if (DeviceType.isInfraredChildDevice(cameraInfo.getDeviceType())) {
            viewHelper.setVisible(R.id.et_offline_help, false);
            // isRemote must be numeric text for parseInt. A value of 1 adds the edit row, whose
            // click hands control back to the caller.
            if (cameraInfo.getIsRemote() != null && 1 == Integer.parseInt(cameraInfo.getIsRemote())) {
                viewHelper.setVisible(R.id.device_edit_sin, true);
                viewHelper.setVisible(R.id.v_bar, true);
                viewHelper.setOnClickListener(R.id.device_edit_sin, this);
            }
            // The vibrate switch starts from the state passed in by the caller, and the status
            // reply may then overwrite it. A toggle sends the "shake" key.
            viewHelper.setVisible(R.id.device_vibrate, true);
            ((EntryView)viewHelper.getView(R.id.device_vibrate)).setSwitchIsOpen(1 == vibrateState);
            ((EntryView)viewHelper.getView(R.id.device_vibrate)).setListener((view, checked) -> onVibrateToggled(view, checked));
        } else if (DeviceType.isGateway(cameraInfo.getDeviceType()) && cameraInfo.getChildDeviceType() == null) {
            // The OneKey gateway keeps its default rows apart from the help row. Every other
            // gateway trades the open, keystroke, timing and help rows for the family row.
            if (DeviceType.OneKey == cameraInfo.getDeviceType()) {
                viewHelper.setVisible(R.id.et_offline_help, false);
            } else {
                viewHelper.setVisible(R.id.camera_open_setting_lay, false);
                viewHelper.setVisible(R.id.ev_keystroke_setting, false);
                viewHelper.setVisible(R.id.et_timing, false);
                viewHelper.setVisible(R.id.et_offline_help, false);
                viewHelper.setVisible(R.id.camera_settings_family_lay, true);
                viewHelper.setOnClickListener(R.id.camera_settings_family_lay, this);
            }
        } else if (DeviceType.isGatewayChildDevice(cameraInfo.getChildDeviceType())) {
            // Door curtains get the status-sync row and a direction row. GCM also gets a style
            // row, and both rows open UsePermissionActivity.
            if (DeviceType.isDoorCurtainSeries(cameraInfo.getChildDeviceType())) {
                viewHelper.setVisible(R.id.device_status_sync, true);
                viewHelper.setVisible(R.id.et_door_curtain_dir, true);
                viewHelper.setOnClickListener(R.id.et_door_curtain_dir, this);
                if (DeviceType.GCM == cameraInfo.getChildDeviceType()) {
                    viewHelper.setVisible(R.id.et_door_curtain_style, true);
                    viewHelper.setOnClickListener(R.id.et_door_curtain_style, this);
                }
            } else if (DeviceType.isGatewaySensor(cameraInfo.getChildDeviceType()) && DeviceType.GTE != cameraInfo.getChildDeviceType()) {
                viewHelper.setVisible(R.id.camera_open_setting_lay, true);
            } else if (!DeviceType.isLight(cameraInfo.getChildDeviceType()) && (DeviceType.isSwitchDevice(cameraInfo.getChildDeviceType()) || DeviceType.GC1 == cameraInfo.getChildDeviceType())) {
                viewHelper.setVisible(R.id.device_status_sync, true);
            }
            // Every gateway child gets offline-help click handling, whatever rows the branches
            // above chose.
            viewHelper.setOnClickListener(R.id.et_offline_help, this);
            // Timing is offered only for GC1 and switch devices.
            if (DeviceType.GC1 == cameraInfo.getChildDeviceType() || DeviceType.isSwitchDevice(cameraInfo.getChildDeviceType())) {
                viewHelper.setVisible(R.id.et_timing, true);
                viewHelper.setOnClickListener(R.id.et_timing, this);
            }
            // Scene switches get a keystroke row. What it opens depends on the child type; see
            // onClick.
            if (DeviceType.isSceneSwitch(cameraInfo.getChildDeviceType())) {
                viewHelper.setVisible(R.id.ev_keystroke_setting, true);
                viewHelper.setOnClickListener(R.id.ev_keystroke_setting, this);
            }
            ((EntryView)viewHelper.getView(R.id.camera_open_setting_lay)).setListener(this);
        } else if (DeviceType.HUA160 != cameraInfo.getDeviceType() && DeviceType.HUA320 != cameraInfo.getDeviceType()) {
            // WP1 adds an error-record row alongside the family and Wi-Fi rows.
            if (DeviceType.WP1 == cameraInfo.getDeviceType()) {
                viewHelper.setVisible(R.id.et_error_record, true);
                viewHelper.setVisible(R.id.camera_settings_family_lay, true);
                viewHelper.setVisible(R.id.camera_settings_wifi_lay, true);
                viewHelper.setOnClickListener(R.id.et_error_record, this);
                viewHelper.setOnClickListener(R.id.camera_settings_family_lay, this);
                viewHelper.setOnClickListener(R.id.camera_settings_wifi_lay, this);
                viewHelper.setOnClickListener(R.id.et_offline_help, this);
            } else if (DeviceType.HUA007A == cameraInfo.getDeviceType()) {
                viewHelper.setVisible(R.id.ev_intelligent_linkage, true);
                viewHelper.setVisible(R.id.camera_settings_family_lay, true);
                viewHelper.setVisible(R.id.camera_settings_wifi_lay, true);
                viewHelper.setOnClickListener(R.id.ev_intelligent_linkage, this);
                viewHelper.setOnClickListener(R.id.camera_settings_family_lay, this);
                viewHelper.setOnClickListener(R.id.camera_settings_wifi_lay, this);
                viewHelper.setOnClickListener(R.id.et_offline_help, this);
            } else if (DeviceType.isRadarSensor(cameraInfo.getDeviceType())) {
                viewHelper.setOnClickListener(R.id.et_offline_help, this);
                viewHelper.getView(R.id.ev_radar_message_send_switch).setVisibility(View.VISIBLE);
                viewHelper.setVisible(R.id.ev_settings_nobody, true);
                viewHelper.setVisible(R.id.ev_settings_still, true);
                viewHelper.setVisible(R.id.ev_settings_active, true);
                ((EntryView)viewHelper.getView(R.id.ev_radar_message_send_switch)).setListener(this);
                ((EntryView)viewHelper.getView(R.id.ev_settings_nobody)).setListener(this);
                ((EntryView)viewHelper.getView(R.id.ev_settings_still)).setListener(this);
                ((EntryView)viewHelper.getView(R.id.ev_settings_active)).setListener(this);
                // These seed pushSettings with the keys this device supports. They start false
                // until the status reply fills in real values.
                pushSettings.put("nobody_push", false);
                pushSettings.put("still_push", false);
                pushSettings.put("active_push", false);
                // RF01 also has a fall sub switch, and its master row gets a two-line label.
                if (DeviceType.RF01 == cameraInfo.getDeviceType()) {
                    ((EntryView)viewHelper.getView(R.id.ev_radar_message_send_switch)).setTwoText("消息推送", "关闭后跌倒报警依然推送");
                    viewHelper.setVisible(R.id.ev_settings_fall, true);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_fall)).setListener(this);
                    pushSettings.put("like_fall_push", false);
                } else if (DeviceType.RB01 == cameraInfo.getDeviceType()) {
                    ((EntryView)viewHelper.getView(R.id.ev_radar_message_send_switch)).setLeftText("消息推送");
                    viewHelper.setVisible(R.id.ev_settings_go_bed, true);
                    viewHelper.setVisible(R.id.ev_settings_leave_bed, true);
                    viewHelper.setVisible(R.id.ev_settings_clear, true);
                    viewHelper.setVisible(R.id.ev_settings_light_sleep, true);
                    viewHelper.setVisible(R.id.ev_settings_deep_sleep, true);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_go_bed)).setListener(this);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_leave_bed)).setListener(this);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_clear)).setListener(this);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_light_sleep)).setListener(this);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_deep_sleep)).setListener(this);
                    pushSettings.put("go_bed_push", false);
                    pushSettings.put("leave_bed_push", false);
                    pushSettings.put("clear_push", false);
                    pushSettings.put("slight_push", false);
                    pushSettings.put("deep_push", false);
                }
                // Online is the text "1". Offline devices show the master switch as off and do not
                // reveal the sub-switch container here.
                if ("1".equals(cameraInfo.getOnline())) {
                    radarLayout.setVisibility(View.VISIBLE);
                } else {
                    ((EntryView)viewHelper.getView(R.id.ev_radar_message_send_switch)).setSwitchIsOpen(false);
                }
            }
        } else {
            // HUA160 and HUA320 get only family, Wi-Fi and offline help.
            viewHelper.setVisible(R.id.camera_settings_family_lay, true);
            viewHelper.setOnClickListener(R.id.camera_settings_family_lay, this);
            viewHelper.setVisible(R.id.camera_settings_wifi_lay, true);
            viewHelper.setOnClickListener(R.id.camera_settings_wifi_lay, this);
            viewHelper.setOnClickListener(R.id.et_offline_help, this);
        }
        // Runs after every type branch, so for a shared home it hides the info, room and family
        // rows whatever the branches set.
        if (AccountManager.getInstance().isShareHome()) {
            viewHelper.setVisible(R.id.camera_settings_info_lay, false);
            viewHelper.setVisible(R.id.device_rooms, false);
            viewHelper.setVisible(R.id.camera_settings_family_lay, false);
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        // A remote infrared device closes without a result. Every other device goes through
        // onBackPressed so the updated data is returned.
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            if (DeviceType.isInfraredChildDevice(cameraInfo.getDeviceType()) && cameraInfo.getIsRemote() != null && 1 == Integer.parseInt(cameraInfo.getIsRemote())) {
                finish();
            } else {
                onBackPressed();
            }
        }
    }

    private void onVibrateToggled(View view, boolean checked) {
        // A checked switch becomes 1, an unchecked one 0. The switch is redrawn only once the
        // reply succeeds.
        sendShakeCommand(viewHelper.getView(R.id.device_vibrate), "shake", checked ? 1 : 0);
    }

    /**
     * Opens the browser on a Wi-Fi reset page for the device.
     */
    public void launchWifiReset() {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("intent_device_Id", cameraInfo.getCameraId());
        intent.putExtra("reset_wifi", true);
        // The page address is a base URL plus the device tag. C1 uses its own base URL; every
        // other type uses resetWifiUrl.
        String baseUrl = ControlApi.getInstance().resetWifiUrl + cameraInfo.getDeviceType().getDeviceTAG();
        intent.putExtra("intent_string", DeviceType.C1 == cameraInfo.getDeviceType() ? ControlApi.getInstance().resetWifiUrlC1 + cameraInfo.getDeviceType().getDeviceTAG() : baseUrl);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed child screens change nothing, so the fields keep their previous
        // values.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request codes match the onClick branches: 1 is the info screen (rename), 2 the curtain
        // permission screens, 4 room selection and 5 gateway keys. Codes 3 and 100 are not read
        // back here.
        if (requestCode == 1) {
            if (cameraInfo != null) {
                if (cameraInfo.getChildDeviceType() == null) {
                    // The new name is stored on the object that describes the device: the child
                    // type when there is one, otherwise cameraInfo itself.
                    cameraInfo.setCameraName(data.getStringExtra("intent_string"));
                } else {
                    cameraInfo.getChildDeviceType().setCameraName(data.getStringExtra("intent_string"));
                    cameraInfo.setChildDeviceType(cameraInfo.getChildDeviceType());
                }
            }
        } else if (requestCode == 2) {
            // Reverses the boolean sent in onClick. true, or a missing extra, becomes 0; false
            // becomes 1.
            permissionIndex = data.getBooleanExtra("USE_PERMISSION_INDEX", true) ? 0 : 1;
        } else if (requestCode == 4) {
            cameraInfo.setGroupId(data.getStringExtra("selected_room_id"));
        } else if (requestCode == 5) {
            // The existing list instance is emptied and refilled rather than replaced, so any
            // other holder of the same reference sees the new entries.
            List<Map<String, Object>> newSensorList = (List<Map<String, Object>>) data.getSerializableExtra("data");
            if (sensorList != null) {
                sensorList.clear();
            } else {
                sensorList = new ArrayList<>();
            }
            sensorList.addAll(newSensorList);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same remote-infrared test as the nav bar: those screens close without returning
        // data.
        if (DeviceType.isInfraredChildDevice(cameraInfo.getDeviceType()) && cameraInfo.getIsRemote() != null && 1 == Integer.parseInt(cameraInfo.getIsRemote())) {
            finish();
        } else {
            // The result bundles the possibly renamed or regrouped cameraInfo, the permission
            // index and, when present, the sensor list.
            Intent intent = new Intent();
            intent.putExtra("intent_bean", cameraInfo);
            intent.putExtra("USE_PERMISSION_INDEX", permissionIndex);
            if (sensorList != null) {
                intent.putExtra("data", (Serializable) sensorList);
            }
            // setResult must come before super.onBackPressed, because the base class finishes the
            // activity there and a later result would not reach the caller.
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that come too soon after the previous one are dropped by TimeUtil.isFastClick.
        if (TimeUtil.isFastClick()) {
            return;
        }
        int viewId = view.getId();
        // One intent is shared by most branches and filled per branch. A few branches build their
        // own intent instead.
        Intent intent = new Intent();
        if (viewId == R.id.camera_settings_info_lay) {
            intent.setClass(this, CameraInfoActivity.class);
            intent.putExtra("intent_string", cameraInfo);
            // The matching result updates the device name in onActivityResult.
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.ev_keystroke_setting) {
            // Scene switches other than GSK4 and GSK6 open the scene editor under code 100. GSK4
            // and GSK6 open the keys screen under code 5, whose result replaces sensorList.
            if (DeviceType.GSK4 != cameraInfo.getChildDeviceType() && DeviceType.GSK6 != cameraInfo.getChildDeviceType()) {
                intent.setClass(this, SceneSwitchEditActivity.class);
                intent.putExtra("intent_bean", cameraInfo);
                startActivityForResult(intent, 100);
            } else {
                Intent keysIntent = new Intent(this, SmartGatewayKeysActivity.class);
                keysIntent.putExtra("intent_bean", cameraInfo);
                startActivityForResult(keysIntent, 5);
            }
        } else if (viewId == R.id.et_timing) {
            intent.setClass(this, TimingActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivity(intent);
        } else if (viewId == R.id.camera_settings_wifi_lay) {
            // Wi-Fi setup needs a camera id, so an empty id does nothing.
            if (TextUtils.isEmpty(cameraInfo.getCameraId())) {
                return;
            }
            // A standalone gateway uses the in-app Wi-Fi setup: its DeviceType is flagged with
            // setResultWifi(true) and made the current device before the screen starts. Other
            // types use the browser reset page.
            if (DeviceType.isGateway(cameraInfo.getDeviceType()) && cameraInfo.getChildDeviceType() == null) {
                Intent wifiSetIntent = new Intent(this, DeviceWifiSetActivity.class);
                wifiSetIntent.putExtra("reset_wifi", true);
                wifiSetIntent.putExtra("intent_string", cameraInfo.getCameraId());
                DeviceType deviceType = cameraInfo.getDeviceType();
                deviceType.setResultWifi(true);
                CurrentDeviceHolder.getInstance().setCurrentDevice(deviceType);
                startActivity(wifiSetIntent);
            } else {
                launchWifiReset();
            }
        } else if (viewId == R.id.et_offline_help) {
            // Opens the offline help page in the browser. Its address is a help base URL followed
            // by a device tag.
            intent.setClass(this, BrowserActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            intent.putExtra("reset_wifi", true);
            if (cameraInfo.getChildDeviceType() == null) {
                if (DeviceType.isGatewayChildDevice(cameraInfo.getDeviceType())) {
                    intent.putExtra("intent_string", ControlApi.getInstance().childOfflineHelpUrl + cameraInfo.getDeviceType().getDeviceTAG());
                }
                intent.putExtra("intent_string", ControlApi.getInstance().offlineHelpUrl + cameraInfo.getDeviceType().getDeviceTAG());
            } else {
                intent.putExtra("intent_string", ControlApi.getInstance().childOfflineHelpUrl + cameraInfo.getChildDeviceType().getDeviceTAG());
            }
            startActivity(intent);
        } else if (viewId == R.id.device_child_admin) {
            intent.setClass(this, ChildDeviceSettingActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivity(intent);
        } else if (viewId == R.id.et_door_curtain_style) {
            intent.setClass(this, UsePermissionActivity.class);
            intent.putExtra("intent_string", cameraInfo);
            intent.putExtra("USE_FUNCTION_INDEX", 5);
            intent.putExtra("USE_PERMISSION_INDEX", permissionIndex == 0);
            startActivityForResult(intent, 2);
        } else if (viewId == R.id.et_door_curtain_dir) {
            intent.setClass(this, UsePermissionActivity.class);
            intent.putExtra("intent_string", cameraInfo);
            intent.putExtra("USE_FUNCTION_INDEX", 3);
            intent.putExtra("USE_PERMISSION_INDEX", permissionIndex == 0);
            startActivityForResult(intent, 2);
        } else if (viewId == R.id.camera_settings_family_lay) {
            // Family list uses request code 3, which onActivityResult does not read.
            intent.setClass(this, FamilyListActivity.class);
            intent.putExtra("intent_string", cameraInfo);
            startActivityForResult(intent, 3);
        } else if (viewId == R.id.device_rooms) {
            Intent roomIntent = new Intent(this, SelectRoomActivity.class);
            roomIntent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(roomIntent, 4);
        } else if (viewId == R.id.device_status_sync) {
            // Switch devices other than GK1 pick a button through the selector screen, which gets
            // the child id. Every other device opens the status screen.
            if (DeviceType.isSwitchDevice(cameraInfo.getChildDeviceType()) && DeviceType.GK1 != cameraInfo.getChildDeviceType()) {
                Intent buttonSelectorIntent = new Intent(this, SelectorBottonActivity.class);
                buttonSelectorIntent.putExtra("intent_bean", cameraInfo);
                buttonSelectorIntent.putExtra("intent_string", cameraInfo.getChildDeviceId());
                startActivityForResult(buttonSelectorIntent, 3);
            } else {
                Intent statusIntent = new Intent(this, DeviceStatusActivity.class);
                statusIntent.putExtra("intent_bean", cameraInfo);
                startActivityForResult(statusIntent, 3);
            }
        } else if (viewId == R.id.device_edit_sin) {
            // Ends this screen with an "is_edit" flag and no device data, so the caller can switch
            // to editing the remote.
            intent.putExtra("is_edit", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if (viewId == R.id.et_error_record) {
            intent.setClass(this, LogRecordActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivity(intent);
        } else if (viewId == R.id.ev_intelligent_linkage) {
            intent.setClass(this, SettingsIntelligentLinkageActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onSwitchToggled(View view, boolean checked) {
        int viewId = view.getId();
        // The open-setting switch sends "state_push" regardless of whether the device is online.
        // Every other toggle needs the device online.
        if (viewId == R.id.camera_open_setting_lay) {
            sendShakeCommand(viewHelper.getView(R.id.camera_open_setting_lay), "state_push", checked ? 1 : 0);
        } else if (cameraInfo.getOnline() == null || !cameraInfo.getOnline().equals("1")) {
            showToast("设备已离线");
        } else if (viewId == R.id.ev_radar_message_send_switch) {
            sendPushSetting(view, "radar_push", checked);
        } else if (viewId == R.id.ev_settings_nobody) {
            sendPushSetting(view, "nobody_push", checked);
        } else if (viewId == R.id.ev_settings_still) {
            sendPushSetting(view, "still_push", checked);
        } else if (viewId == R.id.ev_settings_active) {
            sendPushSetting(view, "active_push", checked);
        } else if (viewId == R.id.ev_settings_fall) {
            sendPushSetting(view, "like_fall_push", checked);
        } else if (viewId == R.id.ev_settings_go_bed) {
            sendPushSetting(view, "go_bed_push", checked);
        } else if (viewId == R.id.ev_settings_leave_bed) {
            sendPushSetting(view, "leave_bed_push", checked);
        } else if (viewId == R.id.ev_settings_clear) {
            sendPushSetting(view, "clear_push", checked);
        } else if (viewId == R.id.ev_settings_light_sleep) {
            sendPushSetting(view, "slight_push", checked);
        } else if (viewId == R.id.ev_settings_deep_sleep) {
            sendPushSetting(view, "deep_push", checked);
        }
    }

    private void handleStatusResponse(ApiResponse response, ResultCode resultCode) {
        // Dismisses the indicator shown by loadDeviceStatus before any handling, so it closes
        // whether the request succeeded or failed.
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // Each value is numeric text where "1" means on. A key that is missing or empty leaves
            // its row as initView set it.
            String statePush = MapUtils.getString(response.getResultMap(), "state_push");
            if (!StringUtils.isEmpty(statePush)) {
                ((EntryView)viewHelper.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.parseInt(statePush));
            }
            // Shows the share count in the family row, for example "3" passed into the share_human
            // string.
            String shareCount = MapUtils.getString(response.getResultMap(), "share_cnt");
            if (!StringUtils.isEmpty(shareCount)) {
                ((EntryView)viewHelper.getView(R.id.camera_settings_family_lay)).setRightText(getString(R.string.share_human, shareCount));
            }
            String shake = MapUtils.getString(response.getResultMap(), "shake");
            if (!StringUtils.isEmpty(shake)) {
                ((EntryView)viewHelper.getView(R.id.device_vibrate)).setSwitchIsOpen(1 == Integer.parseInt(shake));
            }
            String groupId = MapUtils.getString(response.getResultMap(), "group_id");
            // The group id is always copied, even when the reply has none, so a missing value
            // clears the stored room.
            cameraInfo.setGroupId(groupId);
            // Only these three radar types read push values. A missing or "0" master value turns
            // everything off; otherwise each sub switch takes its own key.
            if (DeviceType.RB01 == cameraInfo.getDeviceType() || DeviceType.RHE == cameraInfo.getDeviceType() || DeviceType.RF01 == cameraInfo.getDeviceType()) {
                String radarPush = MapUtils.getString(response.getResultMap(), "radar_push");
                ((EntryView)viewHelper.getView(R.id.ev_radar_message_send_switch)).setSwitchIsOpen(radarPush != null && radarPush.equals("1"));
                if (TextUtils.isEmpty(radarPush) || radarPush.equals("0")) {
                    radarLayout.setVisibility(View.GONE);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_nobody)).setSwitchIsOpen(false);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_still)).setSwitchIsOpen(false);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_active)).setSwitchIsOpen(false);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_fall)).setSwitchIsOpen(false);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_go_bed)).setSwitchIsOpen(false);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_leave_bed)).setSwitchIsOpen(false);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_clear)).setSwitchIsOpen(false);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_light_sleep)).setSwitchIsOpen(false);
                    ((EntryView)viewHelper.getView(R.id.ev_settings_deep_sleep)).setSwitchIsOpen(false);
                    // Every key already tracked is reset to false, keeping the map in step with
                    // the switches cleared above.
                    for (String key : pushSettings.keySet()) {
                        pushSettings.put(key, false);
                    }
                } else {
                    radarLayout.setVisibility(View.VISIBLE);
                    // Each sub key sets both its switch and, if the device tracks it, its map
                    // entry. For example, an RF01 reply with nobody_push "1" and the rest "0"
                    // leaves the map as nobody true and still, active and like_fall false.
                    String nobodyPush = MapUtils.getString(response.getResultMap(), "nobody_push");
                    ((EntryView)viewHelper.getView(R.id.ev_settings_nobody)).setSwitchIsOpen(nobodyPush != null && nobodyPush.equals("1"));
                    if (pushSettings.containsKey("nobody_push")) {
                        // The containsKey guard stops keys for another radar model from entering
                        // the map, so the all-off check only sees this device's switches.
                        pushSettings.put("nobody_push", nobodyPush != null && nobodyPush.equals("1"));
                    }
                    String stillPush = MapUtils.getString(response.getResultMap(), "still_push");
                    ((EntryView)viewHelper.getView(R.id.ev_settings_still)).setSwitchIsOpen(stillPush != null && stillPush.equals("1"));
                    if (pushSettings.containsKey("still_push")) {
                        pushSettings.put("still_push", stillPush != null && stillPush.equals("1"));
                    }
                    String activePush = MapUtils.getString(response.getResultMap(), "active_push");
                    ((EntryView)viewHelper.getView(R.id.ev_settings_active)).setSwitchIsOpen(activePush != null && activePush.equals("1"));
                    if (pushSettings.containsKey("active_push")) {
                        pushSettings.put("active_push", activePush != null && activePush.equals("1"));
                    }
                    String likeFallPush = MapUtils.getString(response.getResultMap(), "like_fall_push");
                    ((EntryView)viewHelper.getView(R.id.ev_settings_fall)).setSwitchIsOpen(likeFallPush != null && likeFallPush.equals("1"));
                    if (pushSettings.containsKey("like_fall_push")) {
                        pushSettings.put("like_fall_push", likeFallPush != null && likeFallPush.equals("1"));
                    }
                    String goBedPush = MapUtils.getString(response.getResultMap(), "go_bed_push");
                    ((EntryView)viewHelper.getView(R.id.ev_settings_go_bed)).setSwitchIsOpen(goBedPush != null && goBedPush.equals("1"));
                    if (pushSettings.containsKey("go_bed_push")) {
                        pushSettings.put("go_bed_push", goBedPush != null && goBedPush.equals("1"));
                    }
                    String leaveBedPush = MapUtils.getString(response.getResultMap(), "leave_bed_push");
                    ((EntryView)viewHelper.getView(R.id.ev_settings_leave_bed)).setSwitchIsOpen(leaveBedPush != null && leaveBedPush.equals("1"));
                    if (pushSettings.containsKey("leave_bed_push")) {
                        pushSettings.put("leave_bed_push", leaveBedPush != null && leaveBedPush.equals("1"));
                    }
                    String clearPush = MapUtils.getString(response.getResultMap(), "clear_push");
                    ((EntryView)viewHelper.getView(R.id.ev_settings_clear)).setSwitchIsOpen(clearPush != null && clearPush.equals("1"));
                    if (pushSettings.containsKey("clear_push")) {
                        pushSettings.put("clear_push", clearPush != null && clearPush.equals("1"));
                    }
                    String slightPush = MapUtils.getString(response.getResultMap(), "slight_push");
                    ((EntryView)viewHelper.getView(R.id.ev_settings_light_sleep)).setSwitchIsOpen(slightPush != null && slightPush.equals("1"));
                    if (pushSettings.containsKey("slight_push")) {
                        pushSettings.put("slight_push", slightPush != null && slightPush.equals("1"));
                    }
                    String deepPush = MapUtils.getString(response.getResultMap(), "deep_push");
                    ((EntryView)viewHelper.getView(R.id.ev_settings_deep_sleep)).setSwitchIsOpen(deepPush != null && deepPush.equals("1"));
                    if (pushSettings.containsKey("deep_push")) {
                        pushSettings.put("deep_push", deepPush != null && deepPush.equals("1"));
                    }
                }
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void handleVibrateResult(View view, int vibrate, ResultCode resultCode) {
        // Closes the dialog through DialogManager. This handles both the "shake" and "state_push"
        // replies.
        DialogManager.getInstance().dismissDialog();
        if (resultCode == ResultCode.SUCCESS) {
            ((EntryView)view).setSwitchIsOpen(1 == vibrate);
            vibrateState = vibrate;
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void handleRadarPushResult(String pushKey, boolean enabled, View view, ResultCode resultCode) {
        // A failed push reply changes nothing and shows no message, so the UI keeps its current
        // state.
        if (resultCode == ResultCode.SUCCESS) {
            // Sub-switch branch: applies the new state, then checks whether every tracked sub
            // switch is now off.
            if (!pushKey.equals("radar_push")) {
                ((EntryView)view).setSwitchIsOpen(enabled);
                // Keys outside the map, such as another model's switch, change only the view.
                if (pushSettings.containsKey(pushKey)) {
                    pushSettings.put(pushKey, enabled);
                }
                // Once every single push switch is off, turn the radar master switch off as well
                boolean allClosed = true;
                // Unboxes each stored Boolean. A single true entry is enough to keep the master
                // on.
                for (String key : pushSettings.keySet()) {
                    if (pushSettings.get(key)) {
                        allClosed = false;
                        break;
                    }
                }
                if (allClosed) {
                    // Sends a master-off request. Its success then lands in the branch that hides
                    // the container and clears every switch. For example, turning off the last of
                    // RF01's four sub switches leads to one extra "radar_push" request with "0".
                    sendPushSetting(view, "radar_push", false);
                }
            } else if (enabled) {
                radarLayout.setVisibility(View.VISIBLE);
                ((EntryView)viewHelper.getView(R.id.ev_radar_message_send_switch)).setSwitchIsOpen(true);
                ((EntryView)viewHelper.getView(R.id.ev_settings_nobody)).setSwitchIsOpen(true);
                ((EntryView)viewHelper.getView(R.id.ev_settings_still)).setSwitchIsOpen(true);
                ((EntryView)viewHelper.getView(R.id.ev_settings_active)).setSwitchIsOpen(true);
                ((EntryView)viewHelper.getView(R.id.ev_settings_fall)).setSwitchIsOpen(true);
                ((EntryView)viewHelper.getView(R.id.ev_settings_go_bed)).setSwitchIsOpen(true);
                ((EntryView)viewHelper.getView(R.id.ev_settings_leave_bed)).setSwitchIsOpen(true);
                ((EntryView)viewHelper.getView(R.id.ev_settings_clear)).setSwitchIsOpen(true);
                ((EntryView)viewHelper.getView(R.id.ev_settings_light_sleep)).setSwitchIsOpen(true);
                ((EntryView)viewHelper.getView(R.id.ev_settings_deep_sleep)).setSwitchIsOpen(true);
                // Keeps the map in step with the switches just turned on.
                for (String key : pushSettings.keySet()) {
                    pushSettings.put(key, true);
                }
            } else {
                // Master off: hides the container and clears every switch and map entry, the same
                // as a status reply with push off.
                radarLayout.setVisibility(View.GONE);
                ((EntryView)viewHelper.getView(R.id.ev_radar_message_send_switch)).setSwitchIsOpen(false);
                ((EntryView)viewHelper.getView(R.id.ev_settings_nobody)).setSwitchIsOpen(false);
                ((EntryView)viewHelper.getView(R.id.ev_settings_still)).setSwitchIsOpen(false);
                ((EntryView)viewHelper.getView(R.id.ev_settings_active)).setSwitchIsOpen(false);
                ((EntryView)viewHelper.getView(R.id.ev_settings_fall)).setSwitchIsOpen(false);
                ((EntryView)viewHelper.getView(R.id.ev_settings_go_bed)).setSwitchIsOpen(false);
                ((EntryView)viewHelper.getView(R.id.ev_settings_leave_bed)).setSwitchIsOpen(false);
                ((EntryView)viewHelper.getView(R.id.ev_settings_clear)).setSwitchIsOpen(false);
                ((EntryView)viewHelper.getView(R.id.ev_settings_light_sleep)).setSwitchIsOpen(false);
                ((EntryView)viewHelper.getView(R.id.ev_settings_deep_sleep)).setSwitchIsOpen(false);
                for (String key : pushSettings.keySet()) {
                    pushSettings.put(key, false);
                }
            }
        }
    }

    private void handleVibrateRequest(View view, int value, ApiResponse response) {
        // Shares the same target view and requested value with the result handler, which redraws
        // the switch only on success.
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleVibrateResult(view, value, resultCode));
    }

    private void onRadarPushSent(String pushKey, boolean enabled, View view, ApiResponse response) {
        // Dismisses the indicator shown by sendPushSetting before the result is examined.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleRadarPushResult(pushKey, enabled, view, resultCode));
    }

    private void sendShakeCommand(View view, String key, int value) {
        // Uses the same child-or-camera id choice as the status request and shows no loading
        // indicator. The value is sent as text, for example 1 becomes "1".
        ControlApi.getInstance().updateDeviceSetting("DeviceSettingsActivity", TextUtils.isEmpty(cameraInfo.getChildDeviceId()) ? cameraInfo.getCameraId() : cameraInfo.getChildDeviceId(), key, String.valueOf(value), response -> handleVibrateRequest(view, value, response));
    }

    private void sendPushSetting(View view, String pushKey, boolean enabled) {
        // The matching dismissLoading is in onRadarPushSent.
        showLoading();
        String value = enabled ? "1" : "0";
        // Radar push keys are always sent to the camera id, never a child id. enabled true sends
        // "1" and false sends "0".
        ControlApi.getInstance().updateDeviceSetting("DeviceSettingsActivity", cameraInfo.getCameraId(), pushKey, value, response -> onRadarPushSent(pushKey, enabled, view, response));
    }
}
