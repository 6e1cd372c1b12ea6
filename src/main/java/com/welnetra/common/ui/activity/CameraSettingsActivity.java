/*
 * Settings screen for one device, which arrives as a serialized CameraInfo under "intent_bean"; it
 * shows or hides its setting rows by device type and opens a sub-page for each row. initData picks
 * the visible rows. For devices outside the socket and CH series it also subscribes to AV events
 * and asks the device for TF card info over P2P. onResume then queries device status, QQ login
 * status or the Wi-Fi name through ControlApi, and each reply passes through a process method,
 * ControlApi.dispatchResult and an apply method that fills the row texts. Fields such as sceneId,
 * sceneName, playId and the cloud status strings are filled by these replies or by sub-page
 * results in onActivityResult, and are later read by onClick and exitWithResult. Leaving through
 * the back key or the nav bar goes through exitWithResult, which either returns the updated bean
 * to the caller or, after a scene change, reopens the device detail page.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.event.AvEventCenter;
import com.galsania.avlib.event.EventDispatcher;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.TfCardInfo;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.ResConstants;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every row registered in initView and initData, and as an AV
 * event listener for TF card replies; the two ItemClickListener callbacks are left empty.
 */
public class CameraSettingsActivity extends BaseActivity implements EventDispatcher.EventListener, ItemClickListener {

    /**
     * Device being configured. Sub-pages receive it, several replies and results edit it (name,
     * group id, sleep state, scene), and exitWithResult hands it back, so those edits reach the
     * calling screen.
     */
    private CameraInfo deviceBean;
    /**
     * Cloud service and TF card rows, kept as fields because the asynchronous replies in
     * applyDeviceInfo and onEventMessage rewrite their right-hand text.
     */
    private EntryView cloudEntry, sdcardEntry;
    /**
     * First card of the latest TF card list. It stays null until such a list arrives and is passed
     * as it stands to TFInfoActivity.
     */
    private TfCardInfo tfInfo;
    /**
     * Locally stored record for this camera id, read by its "devicePwd" key for P2P calls. It is
     * only loaded for devices outside the socket and CH series, so it stays null for those.
     */
    private Map<String, Object> deviceInfoMap;
    /**
     * Cloud status strings from the device status reply. The cloud row click passes true when any
     * of tried, video or alarm equals "1", and false while they are still null before the first
     * reply.
     */
    public String videoStatus;
    public String alarmStatus;
    /**
     * Scene chosen on this screen. It starts as the bean's scene id and is replaced by the
     * ScenesActivity result; exitWithResult compares it with the bean's id to decide whether the
     * scene changed.
     */
    private String sceneId;
    private CommonNavBar navBar;
    private String triedStatus;
    /**
     * Play id from the status reply. It starts empty, so DetectionNotifyActivity gets no
     * intent_string extra until a reply has set a non-empty value.
     */
    private String playId = "";
    /**
     * Scene name shown on the scenes row, set from the status reply or the ScenesActivity result,
     * and written into the bean only when the scene changed.
     */
    private String sceneName;
    /**
     * Name from the status reply, handed to DetectionNotifyActivity as DEFAULT_PLAY_NAME.
     */
    private String cryPlayName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_setting;
    }

    @Override
    protected void initData() {
        // The bean must be present under intent_bean because every later step dereferences it;
        // without it the next line throws a NullPointerException.
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        sceneId = deviceBean.getSceneId();
        // Publishes the device type to the shared holder before any sub-page opens. The Wi-Fi
        // reset path later flags that type and sets it again.
        CurrentDeviceHolder.getInstance().setCurrentDevice(deviceBean.getDeviceType());
        // Socket and CH series devices skip the AV event subscription and the P2P TF query; the
        // same test in onResume also skips the device status query for them.
        if (!DeviceType.isSocketSeries(deviceBean.getDeviceType()) && !DeviceType.isCHSeries(deviceBean.getDeviceType())){
            AvEventCenter.getInstance().addListener(this);
            DevicePwdDao dao = new DevicePwdDao(CameraSettingsActivity.this);
            deviceInfoMap = dao.getByDeviceId(deviceBean.getCameraId());
            // Requests TF card info with the stored password, falling back to a fixed default when
            // the stored value is empty. The TF row is only filled when onEventMessage later
            // receives a card list.
            MediaControl.getInstance().p2pGetTFInfo(deviceBean.getCameraId(), "".equals(MapUtils.getString(deviceInfoMap, "devicePwd")) ? "123456" : MapUtils.getString(deviceInfoMap, "devicePwd"));
        }
        // The branches are tested in order and only the first match applies, so a type that
        // satisfies several of these tests gets the rows of the earliest one.
        if (DeviceType.TMC1 == deviceBean.getDeviceType()) {
            viewHelper.setVisible(R.id.device_tempera_dc, true);
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.camera_settings_sdcard_lay, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
        } else if (DeviceType.OD == deviceBean.getDeviceType()) {//宠物喂食器
            // Renames the info row, hides the scene, TF and rotate rows, shows the feed voice and
            // remaining food rows, and gives the detection row a two-line title.
            EntryView et = viewHelper.getView(R.id.camera_settings_info_lay);
            et.setLeftText(getString(R.string.camera_info));

            viewHelper.setVisible(R.id.camera_scenes_lay, false);
            viewHelper.setVisible(R.id.camera_settings_sdcard_lay, false);
            viewHelper.setVisible(R.id.ev_feed_voice, true);
            viewHelper.setVisible(R.id.ev_residue_feed, true);
            viewHelper.setVisible(R.id.camera_settings_rotate_lay, false);
            EntryView entryView = viewHelper.getView(R.id.tv_detection_notify);
            entryView.setTwoText(getString(R.string.pwt_action_notify), getString(R.string.pwt_action_notify_tips));


        } else if (DeviceType.isQSeries(deviceBean.getDeviceType())) {
            viewHelper.setVisible(R.id.rl_voice_message, true);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, true);
            viewHelper.setVisible(R.id.camera_open_setting_lay, true);
            viewHelper.setVisible(R.id.camera_settings_volume_lay,true); //音量设置
            // The scenes row is shown for every Q series type except SD1.
            viewHelper.setVisible(R.id.camera_scenes_lay, DeviceType.SD1 != deviceBean.getDeviceType());
            // isOpen holds the sleep state as a number string. The switch is on only when it
            // parses to 1, and an empty value leaves the switch as laid out.
            if (!StringUtils.isEmpty(deviceBean.getIsOpen())){
                ((EntryView)viewHelper.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
            }
        } else if (DeviceType.isQT2(deviceBean.getDeviceType())) {
            viewHelper.setVisible(R.id.rl_voice_message, true);
            // Only this branch shows the QQ authorization row. It pairs with the QT2-only login
            // status query in onResume and the share SDK forwarding in onActivityResult.
            viewHelper.setVisible(R.id.ev_qq_auth, true);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, true);
            viewHelper.setVisible(R.id.camera_open_setting_lay, true);
            viewHelper.setVisible(R.id.camera_settings_volume_lay,true); //音量设置
            if (!StringUtils.isEmpty(deviceBean.getIsOpen())){
                ((EntryView)viewHelper.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
            }
        } else if (DeviceType.S1 == deviceBean.getDeviceType()) {
            // S1 hides the voice, alert, cloud, TF, family, Wi-Fi, info, speed, rotate, time zone
            // and cloud switch rows.
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_settings_notifi_lay, false);
            viewHelper.setVisible(R.id.camera_settings_cloud_lay, false);
            viewHelper.setVisible(R.id.camera_settings_sdcard_lay, false);
            viewHelper.setVisible(R.id.camera_settings_family_lay, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewHelper.setVisible(R.id.camera_settings_info_lay, false);
            viewHelper.setVisible(R.id.network_speed_lay, false);
            viewHelper.setVisible(R.id.camera_settings_rotate_lay, false);
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, false);
        } else if ("RA2".equals(deviceBean.getTypeId())) {
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            viewHelper.setVisible(R.id.camera_settings_rotate_lay, true);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, false);
        } else if (DeviceType.QJ == deviceBean.getDeviceType()) {
            viewHelper.setVisible(R.id.camera_scenes_lay, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_settings_rotate_lay, true);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, false);
        } else if (DeviceType.HUA6 == deviceBean.getDeviceType()) {
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_scenes_lay, false);
            viewHelper.setVisible(R.id.camera_settings_notifi_lay, false);
            viewHelper.setVisible(R.id.camera_settings_cloud_lay, false);
            viewHelper.setVisible(R.id.camera_settings_sdcard_lay, false);
            viewHelper.setVisible(R.id.network_speed_lay, false);
            viewHelper.setVisible(R.id.camera_settings_rotate_lay, false);
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, false);
            // HUA6 is the only branch that shows the statistics row, and its click listener is set
            // here rather than in initView.
            viewHelper.setVisible(R.id.device_settings_sc_lay, true);
            viewHelper.setOnClickListener(R.id.device_settings_sc_lay, this);
        }else if (DeviceType.IR01 == deviceBean.getDeviceType()) {
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_scenes_lay, false);
            viewHelper.setVisible(R.id.camera_settings_notifi_lay, false);
            viewHelper.setVisible(R.id.camera_settings_cloud_lay, false);
            viewHelper.setVisible(R.id.camera_settings_sdcard_lay, false);
            viewHelper.setVisible(R.id.network_speed_lay, false);
            viewHelper.setVisible(R.id.camera_settings_rotate_lay, false);
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, false);
            // IR01 also hides two of the separator bars and the family row, beyond what HUA6
            // hides.
            viewHelper.setVisible(R.id.bar_1, false);
            viewHelper.setVisible(R.id.bar_3, false);
            viewHelper.setVisible(R.id.camera_settings_family_lay, false);
        } else if (DeviceType.isLight(deviceBean.getDeviceType()) || DeviceType.isLight(deviceBean.getChildDeviceType())) {
            viewHelper.setVisible(R.id.camera_settings_rotate_lay, false);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, false);
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.camera_settings_family_lay, false);
            viewHelper.setVisible(R.id.camera_settings_cloud_lay, false);
            viewHelper.setVisible(R.id.camera_settings_sdcard_lay, false);
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            viewHelper.setVisible(R.id.et_offline_help, true);
            viewHelper.setVisible(R.id.camera_scenes_lay, false);
            viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
            // This line sets the help row's final visibility: shown for single lights, hidden when
            // either the type or the child type is a light group. The true set a few lines above
            // is overwritten.
            viewHelper.setVisible(R.id.et_offline_help, !DeviceType.isLightGroup(deviceBean.getDeviceType()) && !DeviceType.isLightGroup(deviceBean.getChildDeviceType()));
            viewHelper.setVisible(R.id.bar_1, false);
            viewHelper.setVisible(R.id.bar_2, false);
            viewHelper.setVisible(R.id.bar_3, false);
            // Light groups get the manual row in place of the help row.
            if (DeviceType.isLightGroup(deviceBean.getDeviceType()) || DeviceType.isLightGroup(deviceBean.getChildDeviceType())) {
                viewHelper.setVisible(R.id.device_light_man, true);
            }
            // Listeners for the light rows are set here, together with the light-specific layout.
            viewHelper.setOnClickListener(R.id.device_light_man, this);
            viewHelper.setOnClickListener(R.id.et_offline_help, this);
        } else if (DeviceType.isA5Series(deviceBean.getDeviceType())) {
            viewHelper.setVisible(R.id.camera_open_setting_lay, true);
            if (!StringUtils.isEmpty(deviceBean.getIsOpen())){
                ((EntryView)viewHelper.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
            }
        } else if (DeviceType.isSmartConfig(deviceBean.getDeviceType()) || DeviceType.isCHSeries(deviceBean.getDeviceType()) || DeviceType.isSocketSeries(deviceBean.getDeviceType())) {
            // Smart config, CH and socket devices keep the info and Wi-Fi rows and lose most
            // camera rows and all three bars.
            EntryView et = viewHelper.getView(R.id.camera_settings_info_lay);
            et.setLeftText(getString(R.string.camera_info));
            viewHelper.setVisible(R.id.camera_settings_rotate_lay, false);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, false);
            viewHelper.setVisible(R.id.tv_detection_notify, false);
            viewHelper.setVisible(R.id.camera_settings_family_lay, false);
            viewHelper.setVisible(R.id.camera_settings_cloud_lay, false);
            viewHelper.setVisible(R.id.camera_settings_sdcard_lay, false);
            viewHelper.setVisible(R.id.camera_settings_timezone_lay, false);
            viewHelper.setVisible(R.id.camera_scenes_lay, false);
            viewHelper.setVisible(R.id.bar_1, false);
            viewHelper.setVisible(R.id.bar_2, false);
            viewHelper.setVisible(R.id.bar_3, false);
            EntryView view = viewHelper.getView(R.id.camera_settings_reset_wifi_lay);
            view.showDivider(false);
            // MPK4 和灯具显示家人分享
            if (DeviceType.MPK4 == deviceBean.getDeviceType() || DeviceType.isLamp(deviceBean.getDeviceType())) {
                viewHelper.setVisible(R.id.camera_settings_family_lay, true);
            }
        } else if (DeviceType.isCHMSeries(deviceBean.getDeviceType())) {
            // The CHM series shows the sleep switch with its stored state, and hides the cloud
            // switch and scenes rows.
            EntryView et = viewHelper.getView(R.id.camera_settings_info_lay);
            et.setLeftText(getString(R.string.camera_info));
            if (!StringUtils.isEmpty(deviceBean.getIsOpen())){
                ((EntryView)viewHelper.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
            }
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, false);
            viewHelper.setVisible(R.id.camera_open_setting_lay, true);
            viewHelper.setVisible(R.id.camera_scenes_lay, false);
        } else {
            // Default branch. G3 series types get the sleep switch; G3 itself relabels the Wi-Fi
            // row as network settings, which onResume fills with the Wi-Fi name, while other G3
            // series types lose that row.
            if (DeviceType.isG3Series(deviceBean.getDeviceType())){
                viewHelper.setVisible(R.id.camera_open_setting_lay, true);
                DeviceType t = DeviceType.TMC1;
                viewHelper.setVisible(R.id.device_tempera_dc, t == deviceBean.getDeviceType());
                viewHelper.setVisible(R.id.camera_open_setting_lay, t != deviceBean.getDeviceType());
                if (!StringUtils.isEmpty(deviceBean.getIsOpen())){
                    ((EntryView)viewHelper.getView(R.id.camera_open_setting_lay)).setSwitchIsOpen(1 == Integer.valueOf(deviceBean.getIsOpen()));
                }
                if (deviceBean.getDeviceType().equals(DeviceType.G3)) {
                    viewHelper.<EntryView>getView(R.id.camera_settings_reset_wifi_lay).setLeftText(getString(R.string.camera_network_setting));
                } else {
                    viewHelper.setVisible(R.id.camera_settings_reset_wifi_lay, false);
                }
            }

            // Every type reaching the default branch gets the family and rotate rows and loses the
            // voice message and cloud switch rows.
            viewHelper.setVisible(R.id.rl_voice_message, false);
            viewHelper.setVisible(R.id.camera_settings_family_lay,true);
            viewHelper.setVisible(R.id.camera_settings_rotate_lay, true);
            viewHelper.setVisible(R.id.camera_cloud_setting_lay, false);
        }

        // Runs after the type branches so it overrides them. In a shared home the info, room and
        // family rows are hidden, and light groups also lose the manual row.
        if (AccountManager.getInstance().isShareHome()) {
            viewHelper.setVisible(R.id.camera_settings_info_lay, false);
            viewHelper.setVisible(R.id.device_rooms, false);
            viewHelper.setVisible(R.id.camera_settings_family_lay, false);
            if (DeviceType.isLightGroup(deviceBean.getDeviceType())) {
                viewHelper.setVisible(R.id.device_light_man, false);
            }
        }
        //睡眠模式
        ((EntryView)viewHelper.getView(R.id.camera_open_setting_lay)).setListener((clickView, isOpen) -> onSleepSwitchChanged(clickView, isOpen));
    }

    @Override
    protected void initView() {
        // Keeps the nav bar and the two rows that asynchronous replies update, then routes every
        // row click to onClick.
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        // Only the left-first nav button reacts; it leaves through exitWithResult.
        navBar.setOnNavBarClick(position -> onNavBarClick(position));

        cloudEntry = viewHelper.getView(R.id.camera_settings_cloud_lay);
        sdcardEntry = viewHelper.getView(R.id.camera_settings_sdcard_lay);

        viewHelper.setOnClickListener(R.id.camera_settings_info_lay, this);
        viewHelper.setOnClickListener(R.id.device_rooms, this);
        viewHelper.setOnClickListener(R.id.camera_scenes_lay, this);
        viewHelper.setOnClickListener(R.id.camera_settings_rotate_lay, this);
        viewHelper.setOnClickListener(R.id.camera_settings_family_lay, this);
        viewHelper.setOnClickListener(R.id.camera_settings_reset_wifi_lay, this);
        viewHelper.setOnClickListener(R.id.network_speed_lay, this);
        viewHelper.setOnClickListener(R.id.tv_detection_notify, this);
        viewHelper.setOnClickListener(R.id.camera_settings_notifi_lay, this);
        viewHelper.setOnClickListener(R.id.rl_voice_message, this);
        viewHelper.setOnClickListener(R.id.camera_settings_sdcard_lay, this);
        viewHelper.setOnClickListener(R.id.camera_settings_timezone_lay, this);
        viewHelper.setOnClickListener(R.id.camera_settings_cloud_lay, this);
        viewHelper.setOnClickListener(R.id.camera_cloud_setting_lay, this);
        //闹钟
        viewHelper.setOnClickListener(R.id.rl_alarm_clock, this);
        // 宠物喂食器
        viewHelper.setOnClickListener(R.id.ev_feed_voice, this);
        //音量设置
        viewHelper.setOnClickListener(R.id.camera_settings_volume_lay,this);
        viewHelper.setOnClickListener(R.id.ev_residue_feed, this);
        //qq三方登录
        viewHelper.setOnClickListener(R.id.ev_qq_auth, this);
        viewHelper.setOnClickListener(R.id.device_status_sync, this);
        viewHelper.setOnClickListener(R.id.device_tempera_dc, this);
        viewHelper.setOnClickListener(R.id.camera_settings_Sitting_lay, this);//坐姿检测

        //帮助
        viewHelper.setOnClickListener(R.id.et_offline_help, this);
    }

    // 如果更换场景,跳转详情页面
    private void exitWithResult() {
        // The scene is unchanged when the bean's id is empty or equal to sceneId; then the caller
        // gets RESULT_OK with the bean. Example: the bean has scene A and the user picks B in
        // ScenesActivity, so sceneId is B and the else branch runs.
        if (StringUtils.isEmpty(deviceBean.getSceneId()) || deviceBean.getSceneId().equals(sceneId)) {
            {
                Intent intent = new Intent();
                intent.putExtra("intent_bean", deviceBean);
                setResult(Activity.RESULT_OK, intent);
            }
        }else {
            // Closes the detail page already on the stack before opening a new one, so only one
            // stays open. The bean's scene id and name are set to the chosen scene before
            // startActivity, and "SCENE_CHANGE" is stored as "change" in ProjectContext.security.
            ActivityStack.getInstance().finishActivity(DeviceInfoActivity.class);
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            deviceBean.setSceneId(sceneId);
            deviceBean.setSceneName(sceneName);
            startActivity(intent);
            ProjectContext.security.putString("SCENE_CHANGE", "change");
        }
        // The screen finishes in both cases.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only QT2 devices forward results to the share SDK, which completes the QQ authorization
        // begun in startQqAuth. This runs before the RESULT_OK check, so cancelled results reach
        // the SDK too.
        if (DeviceType.isQT2(deviceBean.getDeviceType())) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        // Request codes: 1 time zone, 2 family, device status and temperature pages (nothing to
        // update), 3 camera info, 4 TF info, 5 voice messages, 6 scenes, 7 Wi-Fi setup, 8 room
        // selection.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // data is read without a null check, so pages returning RESULT_OK for codes 1, 3, 6 and 8
        // must set result data.
        if (requestCode == 1) {
            ((EntryView) viewHelper.getView(R.id.camera_settings_timezone_lay)).setRightText(data.getStringExtra("zoneName"));
        } else if (requestCode == 2) {

        } else if (requestCode == 3) {
            if (deviceBean != null) {
                deviceBean.setCameraName(data.getStringExtra("intent_string"));
            }
        }else if (requestCode == 4) {
            // The TF query is repeated only when a non-empty stored record was loaded in initData.
            if (deviceBean != null && deviceInfoMap != null && deviceInfoMap.size() > 0) {
                MediaControl.getInstance().p2pGetTFInfo(deviceBean.getCameraId(), "".equals(MapUtils.getString(deviceInfoMap, "devicePwd")) ? "123456" : MapUtils.getString(deviceInfoMap, "devicePwd"));
            }
        } else if (requestCode == 5) {
            // Reloads the full status so the voice message count on its row is current.
            refreshDeviceInfo();
        }else if (requestCode == 6) {
            // The chosen scene is kept locally only; it reaches the bean in exitWithResult.
            sceneName = data.getStringExtra("scenesName");
            sceneId = data.getStringExtra("id");
        }else if (requestCode == 7) {
            refreshWifiName();
        }else if (requestCode == 8) {
            // The new room id goes straight into the bean, so it returns to the caller.
            deviceBean.setGroupId(data.getStringExtra("selected_room_id"));
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result, or reopens the detail page after a scene change, before the default
        // back handling runs.
        exitWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped before any page opens.
        if (TimeUtil.isFastClick()) return;
        int i = view.getId();
        if (i == R.id.tv_detection_notify) {
            Intent intent = new Intent(CameraSettingsActivity.this, DetectionNotifyActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            // The play id is only sent once a status reply has filled it.
            if (!StringUtils.isEmpty(playId)) {
                intent.putExtra("intent_string", playId);
            }
            intent.putExtra("DEFAULT_PLAY_NAME", cryPlayName);
            startActivity(intent);

        } else if (i == R.id.camera_settings_notifi_lay) {
            Intent intent = new Intent(CameraSettingsActivity.this, AlarmActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);

        } else if (i == R.id.camera_settings_sdcard_lay) {
            Intent intent = new Intent(CameraSettingsActivity.this, TFInfoActivity.class);
            // tfInfo may still be null if no TF reply has arrived. Result code 4 triggers a fresh
            // TF query when the page returns.
            intent.putExtra("intent_bean", tfInfo);
            intent.putExtra("intent_string", deviceBean.getCameraName());
            intent.putExtra("device_type", deviceBean.getDeviceType().getDeviceTAG());
            startActivityForResult(intent, 4);

        } else if (i == R.id.camera_settings_reset_wifi_lay) {
            // Without a camera id no Wi-Fi page can be built, so the tap is ignored.
            if (TextUtils.isEmpty(deviceBean.getCameraId())) {
                return;
            }
            if (DeviceType.isG3Series(deviceBean.getDeviceType())) {
                Intent intent = new Intent(this, DeviceWifiSetActivity.class);
                intent.putExtra("reset_wifi", true);
                intent.putExtra("intent_string", deviceBean.getCameraId());
                DeviceType deviceType = deviceBean.getDeviceType();
                // Flags the shared device type as a Wi-Fi reset and sets it again in the holder,
                // so the setup page sees the flag. Result code 7 then reloads the Wi-Fi name.
                deviceType.setResultWifi(true);
                CurrentDeviceHolder.getInstance().setCurrentDevice(deviceType);
                startActivityForResult(intent, 7);
            } else {
                openResetWifiPage();
            }

        } else if (i == R.id.camera_settings_family_lay) {
            Intent intent = new Intent(CameraSettingsActivity.this, FamilyListActivity.class);
            // Like several pages below, the family list receives the bean under the intent_string
            // key.
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, 2);

        } else if (i == R.id.et_offline_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("reset_wifi", true);
            // URL choice: with no child type, gateway child devices use the child help base and
            // their own tag, and other devices use the device help base; with a child type, the
            // child help base and the child's tag are used.
            if (deviceBean.getChildDeviceType() == null) {
                if (DeviceType.isGatewayChildDevice(deviceBean.getDeviceType())) {
                    intent.putExtra("intent_string", ControlApi.getInstance().childDeviceHelpUrl + deviceBean.getDeviceType().getDeviceTAG());
                } else {
                    intent.putExtra("intent_string", ControlApi.getInstance().deviceHelpUrl + deviceBean.getDeviceType().getDeviceTAG());
                }
            } else {
                intent.putExtra("intent_string", ControlApi.getInstance().childDeviceHelpUrl + deviceBean.getChildDeviceType().getDeviceTAG());
            }
            startActivity(intent);
        } else if (i == R.id.camera_settings_cloud_lay) {
            Intent intent = new Intent(CameraSettingsActivity.this, BrowserActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_string", ControlApi.getInstance().cloudServiceUrl);
            intent.putExtra("intent_type", "2");
            intent.putExtra("intent_device_Id", deviceBean.getCameraId());
            // True if any cloud flag from the last status reply is "1"; before a reply all are
            // null, so false.
            intent.putExtra("intent_boolean", "1".equals(triedStatus) || "1".equals(videoStatus) || "1".equals(alarmStatus));
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);

        } else if (i == R.id.camera_settings_timezone_lay) {
            Intent intent = new Intent(this, TimeZoneActivity.class);
            intent.putExtra("intent_string", deviceBean.getCameraId());
            startActivityForResult(intent, 1);

        } else if (i == R.id.camera_settings_info_lay) {
            Intent intent = new Intent(this, CameraInfoActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, 3);

        } else if (i == R.id.camera_scenes_lay) {
            Intent intent = new Intent(this, ScenesActivity.class);
            // The current scene name is passed only when one is known, so the scenes page can mark
            // it.
            if (!TextUtils.isEmpty(sceneName)) {
                intent.putExtra("scenesName", sceneName);
            }
            intent.putExtra("isAdd", false);
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, 6);

        } else if (i == R.id.network_speed_lay) {
            startActivity(new Intent(CameraSettingsActivity.this, NetworkSpeedActivity.class));

        } else if (i == R.id.camera_settings_rotate_lay) {
            Intent intent = new Intent(this, FrameIndicateActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivity(intent);

        } else if (i == R.id.rl_voice_message) {
            Intent intent = new Intent(CameraSettingsActivity.this, VoiceMessageActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivityForResult(intent, 5);

        } else if (i == R.id.rl_alarm_clock) {
            Intent intent = new Intent(this, AlarmClockActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivity(intent);
        } else if (i == R.id.camera_cloud_setting_lay) {
            Intent intent = new Intent(this, SwitchActivity.class);
            intent.putExtra("intent_string", deviceBean);
            startActivity(intent);
        } else if (i == R.id.ev_feed_voice) {
            Intent intent = new Intent(this, PetFeedVoiceActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (i == R.id.ev_residue_feed) {
            Intent intent = new Intent(this, PetSurplusFoodActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (i == R.id.camera_settings_volume_lay) {
            Intent intent = new Intent(this, SettingVolumeActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (i == R.id.ev_qq_auth) {
            // Stops with a toast when the share API exists and reports QQ as not installed; a null
            // share API lets the flow continue.
            if (shareApi != null && !shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                ToastUtils.show(getResources().getString(R.string.uninstall_qq));
                return;
            }
            // Missing permissions are requested, and authorization starts right after, without
            // waiting for the permission result.
            requestPermissions();
            startQqAuth(SHARE_MEDIA.QQ);
        } else if (i == R.id.device_settings_sc_lay) {
            Intent intent = new Intent(this, AirStatisticalChartActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        } else if (i == R.id.device_rooms) {
            Intent intent = new Intent(this, SelectRoomActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            // Result code 8 writes the selected room id into the bean.
            startActivityForResult(intent, 8);
        } else if (i == R.id.device_status_sync) {
            Intent intent = new Intent(this, DeviceStatusActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            // Uses code 2, so onActivityResult does nothing on return; onResume still refreshes
            // the status.
            startActivityForResult(intent,2);
        } else if (i == R.id.device_tempera_dc) {
            Intent intent = new Intent(this,TemperaDetectionNotifyActivity.class);
            intent.putExtra("intent_bean",deviceBean);
            startActivityForResult(intent,2);
        } else if (i == R.id.camera_settings_Sitting_lay) {
            Intent intent = new Intent(this,SmartDeskSittingActivity.class);
            intent.putExtra("intent_bean",deviceBean);
            startActivity(intent);
        }else if (i == R.id.device_light_man) {
            Intent intent = new Intent(CameraSettingsActivity.this, BrowserActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            // The light manual page is a fixed URL, not built from the device tag.
            intent.putExtra("intent_string", ControlApi.getInstance().lightManualUrl);
            startActivity(intent);
        }else if (i == R.id.et_offline_help) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("reset_wifi", true);
            if (deviceBean.getChildDeviceType() == null) {
                if (DeviceType.isGatewayChildDevice(deviceBean.getDeviceType())) {
                    intent.putExtra("intent_string", ControlApi.getInstance().childDeviceHelpUrl + deviceBean.getDeviceType().getDeviceTAG());
                }
                intent.putExtra("intent_string", ControlApi.getInstance().deviceHelpUrl + deviceBean.getDeviceType().getDeviceTAG());
            } else {
                intent.putExtra("intent_string", ControlApi.getInstance().childDeviceHelpUrl + deviceBean.getChildDeviceType().getDeviceTAG());
            }
            startActivity(intent);
        }
    }

    /**
     * Reused list of permissions still missing, cleared at the start of each request.
     */
    List<String> permissionList = new ArrayList<>();

    /**
     * On API 23 and later, collects each entry of ResConstants.permissions not yet granted and
     * requests them all at once with request code 123. When all are granted, or on older versions,
     * nothing is requested.
     */
    private void requestPermissions() {
        //只有6.0以上需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList.clear();
            for (int i = 0; i < ResConstants.permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(this, ResConstants.permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(ResConstants.permissions[i]);
                }
            }
            //申请权限
            if (!permissionList.isEmpty()) {
                //有权限没有通过，需要申请
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 123);
            }
        }
    }


    @Override
    public void onEventMessage(Envelope event) {
        // Code 770 carries a list of TF cards and only the first is used. A null or empty list, a
        // null card or tfStatus "0" shows the no-card text; otherwise the total size goes through
        // formatSize.
        if (event.getCode() == 770) {
            @SuppressWarnings("unchecked") ArrayList<TfCardInfo> list = (ArrayList<TfCardInfo>)event.getPayload();

            if (list == null || list.size() == 0) {
                sdcardEntry.setRightText(getString(R.string.camera_setting_no_tf));
                return;
            }
            tfInfo = list.get(0);
            if (tfInfo != null && !"0".equals(tfInfo.getTfStatus())) {
                // Example: tfTotalSize "30720" becomes 30.00 and is shown as 30.00G. A size that
                // is not a number makes Float.valueOf throw.
                sdcardEntry.setRightText(formatSize(Float.valueOf(tfInfo.getTfTotalSize())) + "G");

            } else {
                sdcardEntry.setRightText(getString(R.string.camera_setting_no_tf));
            }
        } else if (event.getCode() == 12306) {
            sdcardEntry.setRightText(getString(R.string.camera_setting_no_tf));

        }

    }


    @Override
    protected void onResume() {
        // Runs on first show and after each sub-page returns, so the status rows follow changes
        // made elsewhere. Which queries run depends on the device type, matching the rows initData
        // shows.
        super.onResume();
        if (!DeviceType.isSocketSeries(deviceBean.getDeviceType()) && !DeviceType.isCHSeries(deviceBean.getDeviceType())){
            refreshDeviceInfo();
        }
        // The login status query runs only for QT2, the one type that shows the QQ row.
        if (DeviceType.isQT2(deviceBean.getDeviceType())) {
            refreshLoginStatus();
        }
        // G3 series devices reload the Wi-Fi name shown on their network row.
        if (DeviceType.isG3Series(deviceBean.getDeviceType())){
            refreshWifiName();
        }

    }


    /**
     * Enables authorization on user info lookup, so getPlatformInfo runs the QQ login first; the
     * outcome comes back to authListener.
     */
    private void startQqAuth(SHARE_MEDIA plat) {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
        shareApi.getPlatformInfo(this, plat, authListener);
    }

    /**
     * Receives the QQ authorization outcome. Only onComplete with data goes on to the device; the
     * other callbacks just show toasts.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // openid and access_token from the QQ reply are sent, with the app's QQ app id, to the
            // device through loginQq.
            if (data != null) {
                String uid = data.get("openid");
                String accessToken = data.get("access_token");

                loginQq(uid, accessToken, AppSettings.qqAppId());
            } else {
                //失败
                ToastUtils.show("发生错误：" + action);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(UMSLEnvelopeBuild.mContext, "授权失败：" + t
                    .getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(UMSLEnvelopeBuild.mContext, "授权取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Shows loading and sends the built login command to this camera; the reply goes through
     * processQqAuthResult to onQqAuthResult, which dismisses the loading.
     */
    public void loginQq(String openid, String accessToken, String appid) {
        showLoading();

        String command = ControlCommands.buildXwQqLogin(openid, accessToken, appid);
        ControlApi.getInstance().sendData("CameraSettingsActivity", deviceBean.getCameraId(), command
                , this::processQqAuthResult);
    }


    /**
     * The status reply goes through processDeviceInfo and dispatchResult to applyDeviceInfo, which
     * dismisses the loading.
     */
    private void refreshDeviceInfo() {
        navBar.post(() -> {
            // deferred loading view
            showLoading();
        });
        ControlApi.getInstance().queryDeviceStatus("CameraSettingsActivity", deviceBean.getCameraId(), this::processDeviceInfo);
    }

    /**
     * Asks only for the login_status field; applyLoginStatus fills the QQ row.
     */
    private void refreshLoginStatus() {
        String command = ControlCommands.buildGetSimpleFields("login_status");
        ControlApi.getInstance().getDeviceStatus("CameraSettingsActivity", deviceBean.getCameraId(), command, this::processLoginStatus);
    }

    /**
     * Each process method hands the raw reply to ControlApi.dispatchResult, which turns it into a
     * result code and calls the matching apply method with that code.
     */
    private void processDeviceInfo(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> applyDeviceInfo(response, resultCode));
    }

    private void processLoginStatus(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> applyLoginStatus(response, resultCode));
    }

    private void processWifiName(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> applyWifiName(response, resultCode));
    }

    private void processQqAuthResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onQqAuthResult(resultCode));
    }

    /**
     * Dismisses the loading shown by refreshDeviceInfo. On success it stores the cloud flags and
     * fills the cloud, scene, family, voice and time zone rows; any other code shows its message
     * as a toast.
     */
    private void applyDeviceInfo(ApiResponse response, FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            triedStatus = MapUtils.getString(response.getResultMap(), "tried");
            MapUtils.getString(response.getResultMap(), "buy");
            videoStatus = MapUtils.getString(response.getResultMap(), "video");
            alarmStatus = MapUtils.getString(response.getResultMap(), "alarm");
            String alarmExpire = MapUtils.getString(response.getResultMap(), "alarm_expire");
            String videoExpire = MapUtils.getString(response.getResultMap(), "video_expire");
            cryPlayName = MapUtils.getString(response.getResultMap(), "cry_play_name");
            String alarmStr = "";
            // Both expire codes map the same way: 0, 1, 2 and 3 pick their own strings, and any
            // other value picks the fallback. Example: alarm_expire "1" and video_expire "7" put
            // cloud_1 and cloud_4 into the cloud tips text.
            switch (alarmExpire) {
                case "0":
                    alarmStr = getString(R.string.camera_setting_cloud_6);
                    break;
                case "1":
                    alarmStr = getString(R.string.camera_setting_cloud_1);
                    break;
                case "2":
                    alarmStr = getString(R.string.camera_setting_cloud_5);
                    break;
                case "3":
                    alarmStr = getString(R.string.camera_setting_cloud_3);
                    break;
                default:
                    alarmStr = getString(R.string.camera_setting_cloud_4);
                    break;
            }
            String videoStr = "";
            switch (videoExpire) {
                case "0":
                    videoStr = getString(R.string.camera_setting_cloud_6);
                    break;
                case "1":
                    videoStr = getString(R.string.camera_setting_cloud_1);
                    break;
                case "2":
                    videoStr = getString(R.string.camera_setting_cloud_5);
                    break;
                case "3":
                    videoStr = getString(R.string.camera_setting_cloud_3);
                    break;
                default:
                    videoStr = getString(R.string.camera_setting_cloud_4);
                    break;
            }

            cloudEntry.setRightText(getString(R.string.camera_setting_cloud_tips, alarmStr, videoStr));

            // sceneName is taken from the reply on each refresh, while sceneId is left as it is.
            sceneName = MapUtils.getString(response.getResultMap(), "scene_name");
            String shareCnt = MapUtils.getString(response.getResultMap(), "share_cnt");
            String voiceCnt = MapUtils.getString(response.getResultMap(), "voice_cnt");
            if (!StringUtils.isEmpty(sceneName)) {
                ((EntryView) viewHelper.getView(R.id.camera_scenes_lay)).setRightText(sceneName);
            }
            // Counts are shown only when present; an empty count leaves the previous text on the
            // row.
            if (!StringUtils.isEmpty(shareCnt)) {
                ((EntryView) viewHelper.getView(R.id.camera_settings_family_lay)).setRightText(getString(R.string.share_human, shareCnt));
            }
            if (!StringUtils.isEmpty(voiceCnt)) {
                ((EntryView) viewHelper.getView(R.id.rl_voice_message)).setRightText(getString(R.string.unit_strip, voiceCnt));
            }
            ((EntryView) viewHelper.getView(R.id.camera_settings_timezone_lay)).setRightText(MapUtils.getString(response.getResultMap(), "city"));
            ((EntryView) viewHelper.getView(R.id.camera_settings_timezone_lay)).setRightText(MapUtils.getString(response.getResultMap(), "city"));
            // Kept for the detection notify page opened from onClick.
            playId = MapUtils.getString(response.getResultMap(), "play_id");
            if (deviceBean != null) {
                // The group id from the device goes into the bean, so it returns to the caller.
                deviceBean.setGroupId(MapUtils.getString(response.getResultMap(), "group_id"));
            }

        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * A login_status of 1 shows authorized and any other number shows not authorized; an empty
     * value leaves the row unchanged.
     */
    private void applyLoginStatus(ApiResponse response, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            String loginStatus = MapUtils.getString(response.getResultMap(), "login_status");
            if (!StringUtils.isEmpty(loginStatus)) {
                ((EntryView) viewHelper.getView(R.id.ev_qq_auth)).setRightText(getString(1 == Integer.valueOf(loginStatus) ? R.string.has_auth : R.string.not_auth));
            }
        } else {
            showToast(code.getMessage());

        }
    }

    /**
     * Dismisses the loading from loginQq. Only success changes the row to authorized; other codes
     * leave it as it was.
     */
    private void onQqAuthResult(FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            ((EntryView) viewHelper.getView(R.id.ev_qq_auth)).setRightText(getString(R.string.has_auth));
        }
    }

    /**
     * The reported Wi-Fi name is shown on the network row when it is non-empty; failures show the
     * code's message.
     */
    private void applyWifiName(ApiResponse response, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            String wifi = MapUtils.getString(response.getResultMap(), "wifi_name");
            if (!StringUtils.isEmpty(wifi)) {
                ((EntryView) viewHelper.getView(R.id.camera_settings_reset_wifi_lay)).setRightText(wifi);
            }
        } else {
            showToast(code.getMessage());

        }
    }

    /**
     * Divides by 1024 and keeps two decimals, e.g. 1536 gives 1.50; the caller adds the G suffix.
     */
    private String formatSize(float v) {
        float q = v / 1024F;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(q);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST)exitWithResult();
    }

    /**
     * Sends the sleep field as 1 when switched on and 0 when off, always against the sleep row
     * itself rather than the view passed in.
     */
    private void onSleepSwitchChanged(View view, boolean isOpen) {
        setDeviceSwitch(viewHelper.getView(R.id.camera_open_setting_lay), "sleep_switch", isOpen ? 1 : 0);
    }

    /**
     * Device types using the new proxy get a pair-style command, and others a single-field
     * command, each with the field name and value. The reply reaches onSwitchResponse with that
     * value and view, so the screen changes only after the device confirms.
     */
    private void setDeviceSwitch(View switchView, String command, int transInt) {
        showLoading();
        {
            if (DeviceType.camNewProxy(deviceBean.getDeviceType())) {
                command = ControlCommands.buildFromPairs(new String[]{command}, transInt);
            } else {
                command = ControlCommands.buildSimpleField(command, transInt);
            }
        }
        String finalCommand = command;
        ControlApi.getInstance().sendData("CameraSettingsActivity", deviceBean.getCameraId(),
                finalCommand, response -> onSwitchResponse(transInt, switchView, response));
    }

    /**
     * Asks only for the wifi_name field; applyWifiName writes it on the network row.
     */
    public void refreshWifiName() {
        String command = ControlCommands.buildGetSimpleFields("wifi_name");
        ControlApi.getInstance().getDeviceStatus("CameraSettingsActivity",
                deviceBean.getCameraId(), command, this::processWifiName);
    }

    /**
     * Builds the browser URL from the Wi-Fi reset base plus the device tag; C1 uses its own base
     * with the same tag.
     */
    public void openResetWifiPage() {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("intent_device_Id", deviceBean.getCameraId());
        intent.putExtra("reset_wifi", true);
        String url = ControlApi.getInstance().wifiResetUrl + deviceBean.getDeviceType().getDeviceTAG();
        // C1 使用单独的重置 WiFi 页面
        intent.putExtra("intent_string", DeviceType.C1 == deviceBean.getDeviceType()
                ? ControlApi.getInstance().c1WifiResetUrl + deviceBean.getDeviceType().getDeviceTAG() : url);
        startActivity(intent);
    }

    /**
     * Dismisses the loading from setDeviceSwitch before the result is dispatched, so it closes
     * whatever the result code.
     */
    private void onSwitchResponse(int transInt, View switchView, ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, resultCode -> applySwitchResult(transInt, switchView, resultCode));
    }

    /**
     * On success, stores the value in the bean's isOpen, so it returns to the caller, and sets the
     * switch on only for 1; on failure nothing is changed here.
     */
    private void applySwitchResult(int transInt, View switchView, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            deviceBean.setIsOpen(String.valueOf(transInt));
            EntryView entryView = (EntryView) switchView;
            entryView.setSwitchIsOpen(1 == transInt);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the AV event center so events no longer reach this activity after it is
        // destroyed.
        AvEventCenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int postion) {

    }

    @Override
    public void onItemLongClick(View view, int postion) {

    }
}
