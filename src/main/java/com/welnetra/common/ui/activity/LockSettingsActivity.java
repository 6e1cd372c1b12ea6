/*
 * Shows and edits the settings of a lock, doorbell, gateway sub-lock or Bluetooth lock described
 * by the CameraInfo passed in the launching intent. initData uses the device type and child device
 * type to decide which rows are visible and which server queries run, and initView routes every
 * row's click to onClick. Each server reply goes through ControlApi.dispatchResult into an apply
 * method, which fills row texts and caches values (tried state, city, alarm URL, push switches,
 * gateway id) that later clicks pass on to child screens. Child screens opened for a result report
 * back by request code, and onActivityResult reloads the data they affect. For Bluetooth locks,
 * onResume asks the lock for its option bits, onDataDecrypted shows the reply, and switch or
 * slider changes send the whole updated option set back; the lock's reply then confirms the
 * change.
 */
package com.welnetra.common.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.example.bluetoothlib.lock.DeviceOptions;
import com.example.bluetoothlib.lock.SigPackets;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.galsania.avlib.event.EventDispatcher;
import com.galsania.avlib.model.Envelope;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.BleController;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.control.NestedMapSearcher;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * The activity is its own listener for row clicks, switches, Bluetooth replies, the seek bar and
 * events, so every callback runs on this one instance and shares the fields below.
 */
public class LockSettingsActivity extends BaseActivity implements EventDispatcher.EventListener, ItemClickListener, EntryView.OnSwitchToggleListener, BleController.BleCallback, OnSeekChangeListener {

    private static final String TAG = "LockSettingsActivity";

    private CommonNavBar navBar;
    private EntryView cloudServerEntry;
    private CameraInfo device;
    /**
     * True from the moment loadAllSettings sends its query until applySettingsResult runs. The
     * device-detail and city handlers check it and leave the spinner up while the settings query
     * is still pending.
     */
    private boolean loading;
    /**
     * Read together with triedState and shareStatus when the cloud row opens the purchase page; if
     * any of the three equals "1", intent_boolean is true.
     */
    public String cloudStatus;
    /**
     * cityName comes from the city query and preselects the city picker, triedState comes from the
     * device detail reply and picks the cloud row text, and alarmUrl is passed to the notification
     * screens.
     */
    private String cityName, triedState, alarmUrl;
    /**
     * priPush, priSwitch and gatewayId are copied from the settings reply and passed on as extras;
     * the two push values are parsed with Integer.valueOf only when non-empty. sensorId comes from
     * the launching intent.
     */
    private String priPush, priSwitch, sensorId, gatewayId;
    public String shareStatus;
    /**
     * Option set last read from the Bluetooth lock. It stays null until the first successful
     * options reply, and until then switch changes do nothing and volume changes only show a
     * toast.
     */
    private DeviceOptions bleOptions;
    /**
     * Session key taken from the launching intent; every Bluetooth request, both query and update,
     * is built with it.
     */
    private byte[] sessionKey;
    //which BLE switch is waiting for the lock's reply: 1 unlock tone, 2 anti-pry, 3 fingerprint update
    private int pendingSwitch = 0;
    /**
     * Last thumb position reported while dragging; it is sent to the lock only when the touch
     * ends.
     */
    private int volume;

    /**
     * Reads the device and sensor id from the intent, starts the queries that fit the device type,
     * then adjusts row visibility by type. device is dereferenced at once, so the intent must
     * carry a CameraInfo under intent_bean.
     */
    @Override
    protected void initData() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        Logger.debug("==" + device.getChildDeviceType());
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        CurrentDeviceHolder.getInstance().setCurrentDevice(device.getDeviceType());
        // I9MAX and I10M types use the newer protocol and load both settings and detail; I10M
        // types other than V1P also load the city. For example, a V1P loads settings and detail
        // but no city. A sub-lock of the I9P series on the older protocol loads only the detail.
        boolean isNewProtocol = DeviceType.isI9MAX(device.getDeviceType()) || DeviceType.isI10MSeries(device.getDeviceType());
        if (isNewProtocol) {
            // loadAllSettings and loadDeviceDetail post to navBar, which initView assigns, so
            // initView must already have run when these are called.
            loadAllSettings();
            loadDeviceDetail();
            if (DeviceType.isI10MSeries(device.getDeviceType())) {
                if (DeviceType.V1P != device.getDeviceType()) {
                    loadCity();
                }
            }
        } else if (DeviceType.isI9PSeries(device.getChildDeviceType())) {
            //子锁
            loadDeviceDetail();
        }
        // No later branch shows the voice message row again, so it stays hidden for every type.
        viewHelper.setVisible(R.id.rl_voice_message, false);
        // The branches below only toggle rows and labels, and only the first matching branch runs,
        // so the order of the type checks decides which layout a device gets.
        if (DeviceType.isDoorbell(device.getDeviceType())) {
            ((EntryView) viewHelper.getView(R.id.ev_lock_volume)).setLeftText(getString(R.string.talk_volume));
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.lock_family_lay, false);
            viewHelper.setVisible(R.id.lock_go_home_lay, false);
            viewHelper.setVisible(R.id.lock_open_alert, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.ev_lock_volume, true);
            ((EntryView) viewHelper.getView(R.id.lock_cloud_server)).showDivider(true);
            ((EntryView) viewHelper.getView(R.id.tv_detection_notify)).setTwoText("", getString(R.string.rip_detection_d_tips));
        } else if (DeviceType.isI9MAX(device.getDeviceType())) {
            // I9MAX hides only the temporary password row and keeps every other row from the
            // layout.
            viewHelper.setVisible(R.id.lock_password_lay, false);
        } else if (DeviceType.isI10MSeries(device.getDeviceType())) {
            // I10M types show the city row and the lock setting entry. V1P and V3 then override
            // several of these rows below.
            viewHelper.setVisible(R.id.camera_settings_city_lay, true);
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.ev_lock_setting, true);
            // Only S50M types other than V1P and V3 get the reverse-lock switch. Its current state
            // is read from the device, and a change to it reaches saveSwitch through
            // onSwitchToggled.
            if (DeviceType.isS50MSeries(device.getDeviceType())) {
                if (DeviceType.V1P != device.getDeviceType() && DeviceType.V3 != device.getDeviceType()) {
                    ((EntryView) viewHelper.getView(R.id.tv_lock_revers)).setListener(this);
                    loadReverseSwitch();
                }
            }
            // V1P and V3 both show the low-battery and offline help rows and hide the detection
            // and timezone rows. V3 keeps the city row, while V1P hides it along with most of the
            // lock management rows.
            if (DeviceType.V1P == device.getDeviceType()) {
                viewHelper.setVisible(R.id.tv_low_ele, true);
                viewHelper.setVisible(R.id.tv_detection_notify, false);
                viewHelper.setVisible(R.id.ev_lock_setting, false);
                viewHelper.setVisible(R.id.tv_lock_revers, false);
                viewHelper.setVisible(R.id.lock_family_lay, false);
                viewHelper.setVisible(R.id.lock_go_home_lay, false);
                viewHelper.setVisible(R.id.tv_doorbell_notify, false);
                viewHelper.setVisible(R.id.lock_message_notify, false);
                viewHelper.setVisible(R.id.lock_open_alert, false);
                viewHelper.setVisible(R.id.rl_voice_message, false);
                viewHelper.setVisible(R.id.et_offline_help, true);
                viewHelper.setVisible(R.id.camera_settings_city_lay, false);
                viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
                viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            } else if (DeviceType.V3 == device.getDeviceType()) {
                // V3 leaves the family row visible, unlike V1P.
                viewHelper.setVisible(R.id.tv_low_ele, true);
                viewHelper.setVisible(R.id.tv_detection_notify, false);
                viewHelper.setVisible(R.id.tv_lock_revers, false);
                viewHelper.setVisible(R.id.lock_password_lay, false);
                viewHelper.setVisible(R.id.lock_go_home_lay, false);
                viewHelper.setVisible(R.id.rl_voice_message, false);
                viewHelper.setVisible(R.id.et_offline_help, true);
                viewHelper.setVisible(R.id.camera_settings_city_lay, true);
                viewHelper.setVisible(R.id.ev_lock_setting, false);
                viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
                viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            }
        } else if (DeviceType.isI9Series(device.getDeviceType()) || DeviceType.isBleLockSeries(device.getDeviceType())) {
            // The I9 and Bluetooth lock series hide the server-managed rows such as passwords,
            // sharing, cloud and notifications. Only Bluetooth locks then show the local option
            // block.
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.tv_doorbell_notify, false);
            viewHelper.setVisible(R.id.lock_family_lay, false);
            viewHelper.setVisible(R.id.lock_go_home_lay, false);
            viewHelper.setVisible(R.id.lock_family_share_lay, false);
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.lock_cloud_server, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.lock_message_notify, false);
            viewHelper.setVisible(R.id.lock_open_alert, false);
            viewHelper.setVisible(R.id.bar_3, false);
            viewHelper.setVisible(R.id.bar_3, false);
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            if (DeviceType.isBleLockSeries(device.getDeviceType())) {
                viewHelper.setVisible(R.id.ll_ble_setting, true);
            }
        } else if (DeviceType.isGateway(device.getDeviceType()) && DeviceType.isI9PSeries(device.getChildDeviceType())) {
            //子锁
            if (DeviceType.L6PH == device.getChildDeviceType()) {
                // A sub-lock reached through a gateway. Only the L6PH child gets the offline help
                // row, and its click handler is registered here as well.
                viewHelper.setOnClickListener(R.id.et_offline_help, this);
                viewHelper.setVisible(R.id.et_offline_help, true);
            }
            // Gateway sub-locks hide the same server-managed rows whatever their child type.
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.tv_doorbell_notify, false);
            viewHelper.setVisible(R.id.lock_family_lay, false);
            viewHelper.setVisible(R.id.lock_go_home_lay, false);
            viewHelper.setVisible(R.id.lock_family_share_lay, false);
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.lock_cloud_server, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            if (DeviceType.L6PH == device.getChildDeviceType()) {
                viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            }
        } else if (DeviceType.LOCK == device.getChildDeviceType()) {
            //子锁
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            // A plain LOCK child shows offline help with a divider, and hides family, plans,
            // sharing, cloud and timezone.
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.tv_doorbell_notify, false);
            viewHelper.setVisible(R.id.lock_family_lay, false);
            viewHelper.setVisible(R.id.lock_go_home_lay, false);
            viewHelper.setVisible(R.id.lock_family_share_lay, false);
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.lock_cloud_server, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewHelper.setVisible(R.id.et_offline_help, true);
            ((EntryView) viewHelper.getView(R.id.et_offline_help)).showDivider(true);
            viewHelper.setOnClickListener(R.id.et_offline_help, this);
        } else if (DeviceType.V2 == device.getDeviceType()) {
            // V2 keeps family sharing and message notifications, and shows offline help without a
            // divider.
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            viewHelper.setVisible(R.id.lock_password_lay, false);
            viewHelper.setVisible(R.id.tv_doorbell_notify, false);
            viewHelper.setVisible(R.id.lock_family_lay, false);
            viewHelper.setVisible(R.id.lock_go_home_lay, false);
            viewHelper.setVisible(R.id.lock_family_share_lay, true);
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.lock_cloud_server, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewHelper.setVisible(R.id.lock_message_notify, true);
            viewHelper.setVisible(R.id.et_offline_help, true);
            ((EntryView) viewHelper.getView(R.id.et_offline_help)).showDivider(false);
            viewHelper.setOnClickListener(R.id.et_offline_help, this);
        }
        // This runs after the type branches, so in a shared home the info, room and sharing rows
        // are hidden whatever the branch above chose.
        if (AccountManager.getInstance().isShareHome()) {
            viewHelper.setVisible(R.id.camera_settings_info_lay, false);
            viewHelper.setVisible(R.id.device_rooms, false);
            viewHelper.setVisible(R.id.lock_family_share_lay, false);
        }
        // Bluetooth locks register with the shared BleController for decrypted replies, and
        // onDestroy removes the listener again. The three option switches and the volume slider
        // report to this activity.
        if (DeviceType.isBleLockSeries(device.getDeviceType())) {
            sessionKey = getIntent().getByteArrayExtra("sessionKey");
            BleController.getInstance().addListener(this);
            ((EntryView) viewHelper.getView(R.id.open_lock_volume)).setListener(this);
            ((EntryView) viewHelper.getView(R.id.prying_notify)).setListener(this);
            ((EntryView) viewHelper.getView(R.id.finger_update)).setListener(this);
            ((IndicatorSeekBar) viewHelper.getView(R.id.thumb_seekBar)).setOnSeekChangeListener(this);
        }
    }

    /**
     * Registers this activity as click handler for each row whatever the device type; visibility
     * is decided separately in initData.
     */
    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        // Nav bar taps go to onNavBarClick, which acts only on the first left button.
        navBar.setOnNavBarClick(this::onNavBarClick);
        cloudServerEntry = (EntryView) viewHelper.getView(R.id.lock_cloud_server);
        viewHelper.setOnClickListener(R.id.camera_settings_info_lay, this);
        viewHelper.setOnClickListener(R.id.device_rooms, this);
        viewHelper.setOnClickListener(R.id.camera_settings_city_lay, this);
        viewHelper.setOnClickListener(R.id.lock_password_lay, this);
        viewHelper.setOnClickListener(R.id.lock_family_lay, this);
        viewHelper.setOnClickListener(R.id.lock_go_home_lay, this);
        viewHelper.setOnClickListener(R.id.tv_doorbell_notify, this);
        viewHelper.setOnClickListener(R.id.tv_detection_notify, this);
        viewHelper.setOnClickListener(R.id.lock_message_notify, this);
        viewHelper.setOnClickListener(R.id.lock_open_alert, this);
        viewHelper.setOnClickListener(R.id.camera_settings_timezone_lay, this);
        viewHelper.setOnClickListener(R.id.camera_settings_reset_wifi_lay, this);
        viewHelper.setOnClickListener(R.id.lock_family_share_lay, this);
        viewHelper.setOnClickListener(R.id.lock_cloud_server, this);
        viewHelper.setOnClickListener(R.id.ev_lock_setting, this);
        viewHelper.setOnClickListener(R.id.ev_lock_volume, this);
        viewHelper.setOnClickListener(R.id.tv_low_ele, this);
        viewHelper.setOnClickListener(R.id.et_offline_help, this);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        // The back icon returns the device as the result and then finishes.
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finishWithResult(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_settings;
    }

    /**
     * Routes each child screen's result by the request code it was started with.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK is ignored, so a cancelled child screen changes nothing
        // here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 1 comes from the device info screen, which returns the new name in intent_string.
            case 1:
                if (null != device) {
                    device.setCameraName(data.getStringExtra("intent_string"));
                }
                break;
            // 2 is shared by the password, family, go-home plan, sharing and voice message
            // screens; counts and detail are reloaded.
            case 2:
                loadAllSettings();
                loadDeviceDetail();
                break;
            // 3 is the time zone picker, which returns the display name to show directly.
            case 3:
                ((EntryView) viewHelper.getView(R.id.camera_settings_timezone_lay)).setRightText(data.getStringExtra("zoneName"));
                break;
            // 4 is shared by the detection and low-battery screens. Reloading settings refreshes
            // priSwitch, priPush and alarmUrl for the next click.
            case 4:
                loadAllSettings();
                break;
            // 5 is the room picker. Only the group id changes, and it is returned with the device
            // when the screen closes.
            case 5:
                device.setGroupId(data.getStringExtra("selected_room_id"));
                break;
            // 6 is the city picker; the city row is queried again rather than taken from the
            // result.
            case 6:
                loadCity();
                break;
            // 7 is the gateway binding screen; reloading settings refreshes gatewayId.
            case 7:
                loadAllSettings();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed closes the screen, so the caller still
        // receives the device. Passing false avoids a second finish call.
        finishWithResult(false);
        super.onBackPressed();
    }

    /**
     * Puts the device, which may now carry a new name or group id, back under intent_bean with
     * RESULT_OK.
     */
    private void finishWithResult(boolean doFinish) {
        Intent intent = new Intent();
        intent.putExtra("intent_bean", device);
        setResult(RESULT_OK, intent);
        if (doFinish) finish();
    }

    /**
     * Opens the screen that belongs to the tapped row. The request code chosen for it decides what
     * onActivityResult refreshes.
     */
    @Override
    public void onClick(View view) {
        // Taps that come too soon after the previous one are dropped, so a quick double tap opens
        // only one screen.
        if (TimeUtil.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.camera_settings_info_lay) {
            Intent intent = new Intent(this, CameraInfoActivity.class);
            intent.putExtra("intent_string", device);
            if (!StringUtils.isEmpty(sensorId)) {
                intent.putExtra("intent_sensor_id", sensorId);
            }
            // Bluetooth locks also pass on the hardware version they received from the launcher.
            if (DeviceType.isBleLockSeries(device.getDeviceType())) {
                intent.putExtra("hardwareVersion", getIntent().getStringExtra("hardwareVersion"));
            }
            startActivityForResult(intent, 1);
        } else if (id == R.id.lock_password_lay) {
            Intent pwdIntent = new Intent(this, TemporaryAuthorizationPwdActivity.class);
            // The password screen gets the camera id and the child device id, not the whole
            // device.
            pwdIntent.putExtra("intent_bean", device.getCameraId());
            pwdIntent.putExtra("device_id", device.getChildDeviceId());
            startActivityForResult(pwdIntent, 2);
        } else if (id == R.id.lock_family_lay) {
            Intent familyIntent = new Intent(this, FamilyMemberActivity.class);
            familyIntent.putExtra("intent_bean", device);
            startActivityForResult(familyIntent, 2);
        } else if (id == R.id.lock_go_home_lay) {
            Intent planIntent = new Intent(this, GoHomePlanActivity.class);
            planIntent.putExtra("intent_bean", device);
            startActivityForResult(planIntent, 2);
        } else if (id == R.id.lock_family_share_lay) {
            Intent shareIntent = new Intent(this, FamilyListActivity.class);
            shareIntent.putExtra("intent_string", device);
            startActivityForResult(shareIntent, 2);
        } else if (id == R.id.lock_message_notify) {
            Intent noticeIntent = new Intent(this, LockMsgNotifyActivity.class);
            noticeIntent.putExtra("intent_bean", device);
            startActivity(noticeIntent);
        } else if (id == R.id.lock_open_alert) {
            Intent openCallIntent = new Intent(this, OpenLockCallActivity.class);
            openCallIntent.putExtra("intent_bean", device);
            openCallIntent.putExtra("intent_sensor_id", sensorId);
            startActivity(openCallIntent);
        } else if (id == R.id.rl_voice_message) {
            Intent VoiceMsgIntent = new Intent(this, VoiceMessageActivity.class);
            VoiceMsgIntent.putExtra("intent_string", device);
            startActivityForResult(VoiceMsgIntent, 2);
        } else if (id == R.id.camera_settings_timezone_lay) {
            Intent zoneIntent = new Intent(this, TimeZoneActivity.class);
            zoneIntent.putExtra("intent_string", device.getCameraId());
            // The time zone screen receives the device tag so it can handle the device type.
            zoneIntent.putExtra("device_type", device.getDeviceType().getDeviceTAG());
            startActivityForResult(zoneIntent, 3);
        } else if (id == R.id.camera_settings_reset_wifi_lay) {
            Intent webIntent = new Intent(this, BrowserActivity.class);
            webIntent.putExtra("intent_device_Id", device.getCameraId());
            webIntent.putExtra("reset_wifi", true);
            // The reset Wi-Fi page address is the configured base URL with the device tag
            // appended.
            webIntent.putExtra("intent_string", ControlApi.getInstance().addDeviceSoundPageUrl + device.getDeviceType().getDeviceTAG());
            startActivity(webIntent);
        } else if (id == R.id.lock_cloud_server) {
            // Both branches open the purchase page. For example, triedState "0", cloudStatus null
            // and shareStatus "1" still give intent_boolean true, because any single "1" is
            // enough.
            if ("0".equals(triedState)) {
                String url = ControlApi.getInstance().buyPayPageUrl;
                Intent prviewIntent = new Intent(this, BrowserActivity.class);
                prviewIntent.putExtra("intent_type", "2");
                prviewIntent.putExtra("intent_bean", device);
                prviewIntent.putExtra("intent_string", url);
                prviewIntent.putExtra("intent_device_Id", device.getCameraId());
                prviewIntent.putExtra("intent_boolean", "1".equals(triedState) || "1".equals(cloudStatus) || "1".equals(shareStatus));
                prviewIntent.putExtra("SHOW_TITLE", true);
                startActivity(prviewIntent);
            } else {
                Intent browserIntent = new Intent(this, BrowserActivity.class);
                browserIntent.putExtra("intent_bean", device);
                browserIntent.putExtra("intent_string", ControlApi.getInstance().buyPayPageUrl);
                browserIntent.putExtra("intent_bean", device);
                browserIntent.putExtra("intent_type", "2");
                browserIntent.putExtra("intent_device_Id", device.getCameraId());
                browserIntent.putExtra("intent_boolean", "1".equals(triedState) || "1".equals(cloudStatus) || "1".equals(shareStatus));
                browserIntent.putExtra("SHOW_TITLE", true);
                startActivity(browserIntent);
            }
        } else if (id == R.id.tv_doorbell_notify) {
            Intent notifiIntent = new Intent(this, DoorbellActivity.class);
            notifiIntent.putExtra("intent_bean", device);
            startActivity(notifiIntent);
        } else if (id == R.id.tv_detection_notify) {
            Intent notifiyIntent = new Intent(this, HumanBodyNotifyActivity.class);
            notifiyIntent.putExtra("intent_bean", device);
            // The push values are passed only when non-empty, and the receiving screen gets them
            // as integers.
            if (!StringUtils.isEmpty(priSwitch)) {
                notifiyIntent.putExtra("PRI_SWITCH", Integer.valueOf(priSwitch));
            }
            if (!StringUtils.isEmpty(priPush)) {
                notifiyIntent.putExtra("PRI_PUSH", Integer.valueOf(priPush));
            }
            notifiyIntent.putExtra("ALARM_URL", alarmUrl);
            startActivityForResult(notifiyIntent, 4);
        } else if (id == R.id.ev_lock_volume) {
            Intent wakeUpIntent = new Intent(this, SettingVolumeActivity.class);
            wakeUpIntent.putExtra("intent_bean", device);
            startActivity(wakeUpIntent);
        } else if (id == R.id.ev_lock_setting) {
            Intent lockSetingIntent = new Intent(this, LockSettingActivity.class);
            lockSetingIntent.putExtra("intent_bean", device);
            startActivity(lockSetingIntent);
        } else if (id == R.id.rl_door_notify) {
            Intent doorIntent = new Intent(this, LockSwitchActivity.class);
            doorIntent.putExtra("intent_bean", device);
            doorIntent.putExtra("intent_string", "DOOR_NOTIFY");
            startActivity(doorIntent);
        } else if (id == R.id.et_offline_help) {
            Intent offIntent = new Intent(this, BrowserActivity.class);
            offIntent.putExtra("intent_bean", device);
            offIntent.putExtra("reset_wifi", true);
            // A device without a child type uses the device offline page and its own tag; a child
            // device uses the child offline page and the child type's tag.
            if (device.getChildDeviceType() == null) {
                offIntent.putExtra("intent_string", ControlApi.getInstance().deviceOfflinePageUrl + device.getDeviceType().getDeviceTAG());
            } else {
                offIntent.putExtra("intent_string", ControlApi.getInstance().deviceChildOfflinePageUrl + device.getChildDeviceType().getDeviceTAG());
            }
            startActivity(offIntent);
        } else if (id == R.id.lock_white_user) {
            Intent whiteUserIntent = new Intent(this, WhiteUserActivity.class);
            whiteUserIntent.putExtra("intent_bean", device);
            startActivity(whiteUserIntent);
        } else if (id == R.id.device_rooms) {
            // The room picker returns selected_room_id under request code 5.
            Intent roomIntent = new Intent(this, SelectRoomActivity.class);
            roomIntent.putExtra("intent_bean", device);
            startActivityForResult(roomIntent, 5);
        } else if (id == R.id.camera_settings_city_lay) {
            // The city picker starts with the city last loaded, which may be null before the query
            // returns.
            Intent cityIntent = new Intent(this, SelectCityActivity.class);
            cityIntent.putExtra("intent_bean", device);
            cityIntent.putExtra("sel_city", cityName);
            startActivityForResult(cityIntent, 6);
        } else if (id == R.id.rl_bind_gateway) {
            // The gateway screen receives the bound gateway id, or null or empty when none is
            // bound.
            Intent getWayIntent = new Intent(this, BindSmartGatewayActivity.class);
            getWayIntent.putExtra("intent_bean", device);
            getWayIntent.putExtra("intent_string", gatewayId);
            startActivityForResult(getWayIntent, 7);
        } else if (id == R.id.tv_low_ele) {
            // The low-battery screen gets the same push extras and request code as the detection
            // screen, so both refresh settings on return.
            Intent lowElectricIntent = new Intent(this, AutoAlarmActivity.class);
            lowElectricIntent.putExtra("intent_bean", device);
            if (!StringUtils.isEmpty(priSwitch)) {
                lowElectricIntent.putExtra("PRI_SWITCH", Integer.valueOf(priSwitch));
            }
            if (!StringUtils.isEmpty(priPush)) {
                lowElectricIntent.putExtra("PRI_PUSH", Integer.valueOf(priPush));
            }
            lowElectricIntent.putExtra("ALARM_URL", alarmUrl);
            startActivityForResult(lowElectricIntent, 4);
        }

    }

    /**
     * Stops the keep-alive started in onResume and unregisters from BleController.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopKeepAlive();
        BleController.getInstance().removeListener(this);
    }

    /**
     * Device Info
     */

    private void loadDeviceDetail() {
        // The spinner is posted to navBar. The query uses the child device id when there is one,
        // otherwise the camera id; for example, an empty child id queries the camera id.
        navBar.post(this::showLoading);
        ControlApi.getInstance().queryDeviceStatus(TAG, TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),
                response -> onDeviceInfoLoaded(response));
    }

    /**
     * Hides the spinner only when the settings query is not in flight, then hands the reply to
     * dispatchResult.
     */
    private void onDeviceInfoLoaded(ApiResponse response) {
        if (!loading) {
            dismissLoading();
        }
        ControlApi.getInstance().dispatchResult(response, resultCode -> applyDeviceInfo(response, resultCode));
    }

    /**
     * Fills the cloud, timezone and room data from a successful detail reply, and shows the error
     * message otherwise.
     */
    private void applyDeviceInfo(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            // The cloud row changes only when both alarm and video keys are found somewhere in the
            // nested result map. If either is missing, the row keeps its old text.
            triedState = MapUtils.getString(response.getResultMap(), "tried");
            if (null != NestedMapSearcher.findValue(response.getResultMap(), "alarm")
                    && null != NestedMapSearcher.findValue(response.getResultMap(), "video")) {
                int alarmState = (int) NestedMapSearcher.findValue(response.getResultMap(), "alarm");
                int videoState = (int) NestedMapSearcher.findValue(response.getResultMap(), "video");
                // An active alarm or video plan wins over the trial state. For example, alarm 0,
                // video 0 and tried "1" give the second text, while alarm 1 gives the fourth
                // whatever tried holds.
                if (1 == alarmState || 1 == videoState) {
                    cloudServerEntry.setRightText(getString(R.string.camera_setting_cloud_4));
                } else if (1 == Integer.valueOf(triedState)) {
                    // triedState is parsed only on this path, where neither alarm nor video equals
                    // 1.
                    cloudServerEntry.setRightText(getString(R.string.camera_setting_cloud_2));
                } else {
                    cloudServerEntry.setRightText(getString(R.string.camera_setting_cloud_3));
                }
            }
            // The reply's city field is used as the timezone row text.
            String timeZone = MapUtils.getString(response.getResultMap(), "city");
            ((EntryView) viewHelper.getView(R.id.camera_settings_timezone_lay)).setRightText(timeZone);
            if (null != device) {
                // Keeps the group id current, so the device handed back on exit carries it.
                device.setGroupId(MapUtils.getString(response.getResultMap(), "group_id"));
            }
        } else showToast(resultCode.getMessage());
    }

    /**
     * Loads the city the lock is assigned to.
     */
    private void loadCity() {
        // Unlike the other loaders, this shows the spinner directly instead of posting it to
        // navBar.
        showLoading();
        ControlApi.getInstance().queryLockCity(TAG, device.getCameraId(), device.getDeviceType(),
                response -> onCityLoaded(response));
    }

    private void onCityLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> applyCityResult(response, resultCode));
    }

    /**
     * Hides the spinner unless the settings query is still running. On failure the city row is
     * left unchanged, without a toast.
     */
    private void applyCityResult(ApiResponse response, ResultCode resultCode) {
        if (!loading) {
            dismissLoading();
        }
        if (resultCode == ResultCode.SUCCESS) {
            // The county name is both shown and kept for preselecting the city picker.
            cityName = MapUtils.getString(response.getResultMap(), "countyname");
            ((EntryView) viewHelper.getView(R.id.camera_settings_city_lay)).setRightText(cityName);
        }
    }

    /**
     * Shows the reverse-lock switch state from a successful reply, and shows the error message
     * otherwise.
     */
    private void applyReverseSwitch(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            // "1" turns the switch on and any other number turns it off. An empty value leaves the
            // switch as it is.
            String s = MapUtils.getString(response.getResultMap(), "c_inside_locked_switch");
            if (!StringUtils.isEmpty(s)) {
                ((EntryView) viewHelper.getView(R.id.tv_lock_revers)).setSwitchIsOpen(1 == Integer.valueOf(s));
            }
        } else showToast(resultCode.getMessage());
    }

    private void loadReverseSwitch() {
        // Types that use the old proxy read the field with a simple get command; the others use
        // the sub-device command with no sub-device id.
        String cmd = DeviceType.useOldProxy(device.getDeviceType())
                ? ControlCommands.buildGetSimpleFields("c_inside_locked_switch")
                : ControlCommands.buildOptionalSubdevGdc(null, new String[]{"c_inside_locked_switch"});
        ControlApi.getInstance().getDeviceStatus(TAG, device.getCameraId(), cmd,
                response -> onReverseSwitchLoaded(response));
    }

    private void onReverseSwitchLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> applyReverseSwitch(response, resultCode));
    }

    /**
     * On success the switch is set to the state that was sent; on failure it is left alone and the
     * error message is shown.
     */
    private void applySwitchResult(View switchView, int state, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            ((EntryView) switchView).setSwitchIsOpen(1 == state);
        } else showToast(result.getMessage());
    }

    private void loadAllSettings() {
        // The flag is set before the request, so detail and city replies that arrive first leave
        // the spinner visible. It is cleared in applySettingsResult whether the query succeeded or
        // not.
        loading = true;
        navBar.post(this::showLoading);
        ControlApi.getInstance().queryDevice(TAG, device.getCameraId(), response -> onSettingsLoaded(response));
    }

    private void onSettingsLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> applySettingsResult(response, resultCode));
    }

    /**
     * Clears the loading flag and hides the spinner. On success it fills the row counts and caches
     * the values that later clicks pass on.
     */
    private void applySettingsResult(ApiResponse response, ResultCode resultCode) {
        loading = false;
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // Each count is inserted into its row's unit string as returned by the server.
            String tmpPasswordCnt = MapUtils.getString(response.getResultMap(), "tmp_password_cnt");
            String userCnt = MapUtils.getString(response.getResultMap(), "user_cnt");
            String planCnt = MapUtils.getString(response.getResultMap(), "plan_cnt");
            String shareCnt = MapUtils.getString(response.getResultMap(), "share_cnt");
            String voice_cnt = MapUtils.getString(response.getResultMap(), "voice_cnt");
            alarmUrl = MapUtils.getString(response.getResultMap(), "alarm_url");
            priSwitch = MapUtils.getString(response.getResultMap(), "pri_switch");
            priPush = MapUtils.getString(response.getResultMap(), "pri_push");
            // gatewayId also sets the bind row: an empty id shows the unbound text, and any other
            // value shows the bound text.
            gatewayId = MapUtils.getString(response.getResultMap(), "gateway_id");
            // "0" shows the closed text and any other non-empty value shows the open text; an
            // empty value leaves the row as it is.
            if (!StringUtils.isEmpty(priSwitch)) {
                ((EntryView) viewHelper.getView(R.id.tv_detection_notify)).setRightText("0".equals(priSwitch) ? getString(R.string.close) : getString(R.string.is_open));
            }
            ((EntryView)viewHelper.getView(R.id.lock_password_lay)).setRightText(getString(R.string.unit_ones,tmpPasswordCnt));
            ((EntryView)viewHelper.getView(R.id.lock_family_lay)).setRightText(getString(R.string.unit_man,userCnt));
            ((EntryView)viewHelper.getView(R.id.lock_go_home_lay)).setRightText(getString(R.string.unit_strip,planCnt));
            ((EntryView)viewHelper.getView(R.id.lock_family_share_lay)).setRightText(getString(R.string.unit_man,shareCnt));
            // The voice message count is written only when the reply contains one.
            if (!StringUtils.isEmpty(voice_cnt)) {
                ((EntryView) viewHelper.getView(R.id.rl_voice_message)).setRightText(getString(R.string.unit_strip,voice_cnt));
            }
            ((EntryView) viewHelper.getView(R.id.rl_bind_gateway)).setRightText(StringUtils.isEmpty(gatewayId) ? getString(R.string.unbind) : getString(R.string.bind));
        } else {
            showToast(resultCode.getMessage());
        }
    }


    /*
     *   Bluetooth lock
     */

    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }

    /**
     * The scan, raw-data and connection callbacks do nothing here; this screen reacts only to
     * decrypted replies in onDataDecrypted.
     */
    @Override
    public void onScanFinished() {

    }

    @Override
    public void onScanError(int errorCode, String message) {

    }

    @Override
    public void onConnectProgress(int progress) {

    }

    @Override
    public void onRawData(byte[] data) {

    }

    /**
     * Handles the lock's decrypted replies. Byte 0 picks the reply type, byte 1 is the status with
     * 0 meaning success, and on success the four option bytes follow at offsets 2 to 5.
     */
    @Override
    public void onDataDecrypted(byte[] dataTobe) {
        // 38: reply to the options query, 39: reply to an options update
        if (38 == dataTobe[0]) {
            // Each options reply hides the spinner whether it succeeded or not.
            dismissLoading();
            if (dataTobe[1] == 0) {
                byte[] b = new byte[4];
                System.arraycopy(dataTobe, 2, b, 0, b.length);
                // The parsed options replace bleOptions. Later switch and volume changes edit this
                // object and send the whole set.
                bleOptions = new DeviceOptions(b);
                ((EntryView) viewHelper.getView(R.id.open_lock_volume)).setSwitchIsOpen(bleOptions.isUnlockWarningTone());
                ((EntryView) viewHelper.getView(R.id.prying_notify)).setSwitchIsOpen(bleOptions.isAntiThief());
                ((EntryView) viewHelper.getView(R.id.finger_update)).setSwitchIsOpen(bleOptions.isFingerprintSmartUpdate());
                // Volume levels 0 to 3 map to seek progress 0, 30, 60 and 90, and any other level
                // leaves the progress at 0. For example, level 2 sets progress 60.
                int prog = bleOptions.getVolumeSetting();
                IndicatorSeekBar seekBar = (IndicatorSeekBar) viewHelper.getView(R.id.thumb_seekBar);
                float floatPrggo = 0.0f;
                if (0 == prog) {
                    floatPrggo = 0.0f;
                } else if (1 == prog) {
                    floatPrggo = 30.0f;
                } else if (2 == prog) {
                    floatPrggo = 60.0f;
                } else if (3 == prog) {
                    floatPrggo = 90.0f;
                }
                seekBar.setProgress(floatPrggo);
                Logger.debug(TAG, "ynBleOptions: " + bleOptions.toString());
            }
        } else if (39 == dataTobe[0]) {
            // Each update reply hides the spinner. Only a success status changes a switch, and
            // then only the one named by pendingSwitch; a volume change does not set
            // pendingSwitch.
            dismissLoading();
            if (dataTobe[1] == 0) {
                byte[] b = new byte[4];
                System.arraycopy(dataTobe, 2, b, 0, b.length);
                DeviceOptions options = new DeviceOptions(b);
                Logger.debug(TAG, "ynBleOptions: " + options.toString());
                // The switch is inverted from its current checked state, not set to the value that
                // was sent, and pendingSwitch goes back to 0.
                if (1 == pendingSwitch) {
                    EntryView entryView = (EntryView) viewHelper.getView(R.id.open_lock_volume);
                    entryView.setSwitchIsOpen(!entryView.isChecked());
                    pendingSwitch = 0;
                } else if (2 == pendingSwitch) {
                    EntryView entryView2 = (EntryView) viewHelper.getView(R.id.prying_notify);
                    entryView2.setSwitchIsOpen(!entryView2.isChecked());
                    pendingSwitch = 0;
                } else if (3 == pendingSwitch) {
                    EntryView entryView3 = (EntryView) viewHelper.getView(R.id.finger_update);
                    entryView3.setSwitchIsOpen(!entryView3.isChecked());
                    pendingSwitch = 0;
                }
            }
        }
    }

    @Override
    public void onConnectionStateChanged(int reason) {

    }

    /**
     * Each Bluetooth switch records which reply it is waiting for, writes its own bit into
     * bleOptions and sends the whole option set. Nothing is sent while bleOptions is null.
     */
    @Override
    public void onSwitchToggled(View view, boolean isOpen) {
        // The row's id decides which option bit the toggle changes.
        int id = view.getId();
        if (id == R.id.open_lock_volume) {
            if (bleOptions != null) {
                pendingSwitch = 1;
                showLoading();
                bleOptions.setUnlockWarningTone(isOpen);
                BleController.getInstance().sendData(SigPackets.buildSetOptionsRequest(sessionKey, bleOptions.toOptionsBitMap()), false);
            }
        } else if (id == R.id.prying_notify) {
            if (bleOptions != null) {
                pendingSwitch = 2;
                showLoading();
                bleOptions.setAntiThief(isOpen);
                BleController.getInstance().sendData(SigPackets.buildSetOptionsRequest(sessionKey, bleOptions.toOptionsBitMap()), false);
            }
        } else if (id == R.id.finger_update) {
            if (bleOptions != null) {
                pendingSwitch = 3;
                showLoading();
                bleOptions.setFingerprintSmartUpdate(isOpen);
                BleController.getInstance().sendData(SigPackets.buildSetOptionsRequest(sessionKey, bleOptions.toOptionsBitMap()), false);
            }
        } else {
            // Any other switch that reports here is the reverse-lock switch, which is saved
            // through the server as 1 or 0.
            saveSwitch(view, "c_inside_locked_switch", isOpen ? 1 : 0);
        }
    }

    /**
     * Sends one integer field to the device through the server; on success the reply sets the
     * switch to that state.
     */
    private void saveSwitch(View switchView, String key, int state) {
        showLoading();
        // Types that use the old proxy get a simple field command; the others get a key-value
        // command built from one key and the state.
        String cmd = DeviceType.useOldProxy(device.getDeviceType())
                ? ControlCommands.buildSimpleField(key, state)
                : ControlCommands.buildFromPairs(new String[]{key}, state);
        ControlApi.getInstance().sendData(TAG, device.getCameraId(), cmd,
                response -> onSwitchSaved(switchView, state, response));
    }

    private void onSwitchSaved(View switchView, int state, ApiResponse response) {
        // The spinner is hidden before dispatchResult, so it also goes away on failure.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, resultCode -> applySwitchResult(switchView, state, resultCode));
    }


    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    /**
     * Only the last position reported during the drag is kept; intermediate positions are never
     * sent.
     */
    @Override
    public void onSeeking(SeekParams seekParams) {
        volume = seekParams.thumbPosition;
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        Logger.debug(TAG, "volume: " + volume);
        // On release the stored position becomes the lock's volume setting, and the full option
        // set is sent. If no options have been read yet, only a toast is shown.
        if (bleOptions != null) {
            showLoading();
            bleOptions.setVolumeSetting(volume);
            BleController.getInstance().sendData(SigPackets.buildSetOptionsRequest(sessionKey, bleOptions.toOptionsBitMap()), false);
        } else showToast("蓝牙门锁未连接");
    }

    /*
     * Events
     */

    @Override
    public void onEventMessage(Envelope baseEntity) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * Starts the keep-alive again on each resume. Bluetooth locks also ask for their options
     * again, so the switches and slider are refilled from the lock's reply.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != device) {
            startKeepAlive(device.getDeviceType(), device.getCameraId());

            if (DeviceType.isBleLockSeries(device.getDeviceType())) {
                showLoading();
                // The reply arrives in onDataDecrypted as a type 38 message, which hides the
                // spinner shown just before.
                BleController.getInstance().sendData(SigPackets.buildGetOptionsRequest(sessionKey), false);
            }
        }
    }

}
