/*
 * Shows a camera's detection and notification settings: move, voice and cry detection switches
 * with their push switches, schedules, music, and on some models not-at-home, auto-alarm and
 * detection-area entries. Loading runs as a chain. initData requests the detection switch states,
 * and when that reply arrives refreshSettings queries the full device status for the push fields.
 * Each detection section starts collapsed, and it expands by animating from 0 to a height measured
 * after the first layout. Toggling a detection switch sends the change, and only on success is the
 * switch updated and the section expanded or collapsed. Turning detection off also sends the
 * matching push switch as off.
 */
package com.welnetra.common.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class DetectionNotifyActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {
    private CommonNavBar navBar;
    private CameraInfo device;
    /**
     * Remembers which schedule row opened the schedule screen: 0 for move, 1 for voice, 2 for cry.
     * onActivityResult reads it to decide which row's text to update.
     */
    private int selectedHoursIndex;

    /*    移动侦测管控显示与隐藏  */
    private int moveLayoutHeight, voiceLayoutHeight, cryLayoutHeight;

    @Override
    protected void initData() {
        // When no device came in the intent, nothing is requested and the cry and voice rows keep
        // their layout visibility.
        if (device == null) return;
        viewHelper.setVisible(R.id.ev_cry_detection, DeviceType.hasCryDetect(device.getDeviceType()));
        viewHelper.setVisible(R.id.ev_voices_detection, DeviceType.hasVoicesDetect(device.getDeviceType()));
        requestSwitchStates();
    }

    /**
     * Devices where camNewProxy is true need the subdevice command format, so the same four switch
     * names are wrapped differently for them. The loading indicator is dismissed in
     * applySwitchStates.
     */
    private void requestSwitchStates() {
        showLoading();
        String commands;
        if (DeviceType.camNewProxy(device.getDeviceType())) {
            commands = ControlCommands.buildOptionalSubdevGdc("", new String[]{"move_check_switch", "human_check_switch", "voice_check_switch", "cry_check_switch"});
        } else {
            commands = ControlCommands.buildGetSimpleFields("move_check_switch", "human_check_switch", "voice_check_switch", "cry_check_switch");
        }
        ControlApi.getInstance().getDeviceStatus("FrameIndicateActivity", device.getCameraId(), commands, this::onSwitchStatesLoaded);
    }

    private void refreshSettings() {
        showLoading();
        ControlApi.getInstance().queryDeviceStatus("DetectionNotifyActivity", device.getCameraId(), this::onSettingsLoaded);
    }

    /**
     * refreshSettings runs after dispatchResult whatever the result, so the push settings are
     * still queried when the switch request fails.
     */
    private void onSwitchStatesLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> applySwitchStates(response, result));
        refreshSettings();
    }

    private void onSettingsLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> applyPushStates(response, result));
    }

    /**
     * Uses device without a check, so it relies on initParams having stored it first.
     */
    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.detection_tips));
        navBar.setOnNavBarClick(this::onNavBarClick);
        // Only QT2, Q-series and A5-series devices get the not-at-home and auto-alarm rows. A5
        // then hides auto-alarm again, and only Q3 also gets the detection-area row.
        if (DeviceType.isQT2(device.getDeviceType()) || DeviceType.isQSeries(device.getDeviceType()) ||  DeviceType.isA5Series(device.getDeviceType())) {
            /*  不在家通知功能和自动报警管控显示 与隐藏  */
            viewHelper.<EntryView>getView(R.id.ev_move_notify).showDivider(true);
            viewHelper.setVisible(R.id.ev_not_at_home, true);
            viewHelper.setVisible(R.id.ev_auto_alarm, true);
            if (DeviceType.isA5Series(device.getDeviceType())){
                viewHelper.setVisible(R.id.ev_auto_alarm, false);
            }
            if (DeviceType.Q3 == device.getDeviceType()) {
                viewHelper.setVisible(R.id.ev_detection_rect, true);
            }
        }
        LinearLayout ll_move_detection = viewHelper.getView(R.id.ll_move_detection);
        LinearLayout ll_voice_detection = viewHelper.getView(R.id.ll_voice_detection);
        LinearLayout ll_cry_detection = viewHelper.getView(R.id.ll_cry_detection);
        // Posting defers the measurement until after layout, when getHeight returns the real
        // height. Each section is hidden only after its height is recorded, so the expand
        // animation knows its target.
        ll_move_detection.post(() -> {
            moveLayoutHeight = ll_move_detection.getHeight();
            ll_move_detection.setVisibility(View.GONE);
        });
        ll_voice_detection.post(() -> {
            voiceLayoutHeight = ll_voice_detection.getHeight();
            ll_voice_detection.setVisibility(View.GONE);
        });
        ll_cry_detection.post(() -> {
            cryLayoutHeight = ll_cry_detection.getHeight();
            ll_cry_detection.setVisibility(View.GONE);
        });

        // Rows that open other screens go through onClick. Rows with a switch register below
        // through OnSwitchToggleListener.
        viewHelper.setOnClickListener(R.id.ev_detection_rect, this);
        viewHelper.setOnClickListener(R.id.ev_music, this);  //音乐选择
        viewHelper.setOnClickListener(R.id.ev_not_at_home, this);
        viewHelper.setOnClickListener(R.id.ev_auto_alarm, this);
        viewHelper.setOnClickListener(R.id.ev_move_detection_hours, this);
        viewHelper.setOnClickListener(R.id.ev_voice_detection_hours, this);
        viewHelper.setOnClickListener(R.id.ev_cry_detection_hours, this);
        viewHelper.setOnClickListener(R.id.ev_voice_sensibility_detection, this);

        viewHelper.<EntryView>getView(R.id.ev_move_detection).setListener(this);
        viewHelper.<EntryView>getView(R.id.ev_voices_detection).setListener(this);
        viewHelper.<EntryView>getView(R.id.ev_cry_detection).setListener(this);
        viewHelper.<EntryView>getView(R.id.ev_move_notify).setListener(this);
        viewHelper.<EntryView>getView(R.id.ev_voice_notify).setListener(this);
        viewHelper.<EntryView>getView(R.id.ev_cry_notify).setListener(this);
        viewHelper.<EntryView>getView(R.id.ev_cry_sensibility_detection).setListener(this);

        EntryView ev_cry_sensibility_detection = viewHelper.getView(R.id.ev_cry_sensibility_detection);
        ev_cry_sensibility_detection.setListener(this);
        ev_cry_sensibility_detection.setTwoText(null, getString(R.string.auto_music));
        ev_cry_sensibility_detection.tvTips.setMovementMethod(LinkMovementMethod.getInstance());

        if (DeviceType.OD == device.getDeviceType()) {
            viewHelper.<EntryView>getView(R.id.ev_move_detection).setLeftText(getString(R.string.pet_feed_notify));
        }
        // The music name passed by the caller is shown at once, and it is replaced by the value
        // returned from MusicActivity with request code 3.
        String music = getIntent().getStringExtra("DEFAULT_PLAY_NAME");
        if (!StringUtils.isEmpty(music)) {
            viewHelper.<EntryView>getView(R.id.ev_music).setRightText(music);
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection_notify;
    }

    @Override
    protected void initParams() {
        super.initParams();
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // One shared usePermission flag is read back for whichever row selectedHoursIndex names,
        // and the row shows day or custom detection from it.
        if (requestCode == 1) {
            if (selectedHoursIndex == 0) {
                usePermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                viewHelper.<EntryView>getView(R.id.ev_move_detection_hours).setRightText(getString(usePermission ? R.string.day_detection : R.string.custom_detection));
            } else if (1 == selectedHoursIndex) {
                usePermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                viewHelper.<EntryView>getView(R.id.ev_voice_detection_hours).setRightText(getString(usePermission ? R.string.day_detection : R.string.custom_detection));
            } else if (2 == selectedHoursIndex) {
                usePermission = data.getBooleanExtra("USE_PERMISSION_INDEX", true);
                viewHelper.<EntryView>getView(R.id.ev_cry_detection_hours).setRightText(getString(usePermission ? R.string.day_detection : R.string.custom_detection));
            }
        } else if (requestCode == 2) {
            // nothing is updated after the sensibility screen
        } else if (requestCode == 3) {
            String musicName = data.getStringExtra("intent_string");
            if (!StringUtils.isEmpty(musicName)) {
                viewHelper.<EntryView>getView(R.id.ev_music).setRightText(musicName);
            }
        } else if (requestCode == 4) {
            // The switch screen may have changed leave_push or alarm_auto, so the whole status is
            // queried again to refresh notAtHomeOpen, autoAlarmOpen and their row texts.
            refreshSettings();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ev_move_detection_hours) {
            selectedHoursIndex = 0;
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 2);
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, 1);

        } else if (i == R.id.ev_voice_detection_hours) {
            selectedHoursIndex = 1;
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 2);
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, 1);
        } else if (i == R.id.ev_voice_sensibility_detection) {
            selectedHoursIndex = 1;
            Intent intent = new Intent(this, SensibilityActivity.class);
            startActivityForResult(intent, 2);
        } else if (i == R.id.ev_cry_detection_hours) {
            selectedHoursIndex = 2;
            Intent intent = new Intent(this, UsePermissionActivity.class);
            intent.putExtra("USE_FUNCTION_INDEX", 2);
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, 1);
        } else if (i == R.id.ev_music) {
            if (device != null) {
                Intent intent = new Intent(this, MusicActivity.class);
                intent.putExtra("intent_bean", device);
                intent.putExtra("intent_string", getIntent().getStringExtra("intent_string"));
                startActivityForResult(intent, 3);
            }
        } else if (i == R.id.ev_not_at_home) {
            // Not-at-home and auto-alarm open the same screen, told apart by the intent_string
            // value and given the open state read in applyPushStates. Auto-alarm also passes
            // alarmUrl.
            Intent intent = new Intent(this, DeviceSwitchActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("intent_string", "NOT_AT_HOME");
            intent.putExtra("IS_OPEN", notAtHomeOpen);
            startActivityForResult(intent, 4);
        } else if (i == R.id.ev_auto_alarm) {  //自动报警
            Intent intent = new Intent(this, DeviceSwitchActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("IS_OPEN", autoAlarmOpen);
            intent.putExtra("ALARM_URL", alarmUrl);
            intent.putExtra("intent_string", "AUTO_ALARM");
            startActivityForResult(intent, 4);
        } else if (i == R.id.ev_detection_rect) {  //侦测区域
            Intent intent = new Intent(this, DetectionAreaActivity.class);
            intent.putExtra("intent_bean", this.device);
            startActivity(intent);
        }
    }

    @Override
    public void onSwitchToggled(View view, boolean checked) {
        if (view.getId() == R.id.ev_move_detection) {
            setDetectionSetting(view, "move_check_switch", checked ? 1 : 0);
        } else if (view.getId() == R.id.ev_move_notify) {
            setPushSetting(view, "move_push", checked ? 1 : 0);
        } else if (view.getId() == R.id.ev_voices_detection) {
            setDetectionSetting(view, "voice_check_switch", checked ? 1 : 0);
        } else if (view.getId() == R.id.ev_voice_notify) {
            setPushSetting(view, "voice_push", checked ? 1 : 0);
        } else if (view.getId() == R.id.ev_cry_detection) {
            setDetectionSetting(view, "cry_check_switch", checked ? 1 : 0);
        } else if (view.getId() == R.id.ev_cry_notify) {
            setPushSetting(view, "cry_push", checked ? 1 : 0);
        } else if (view.getId() == R.id.ev_cry_sensibility_detection) {
            setPushSetting(view, "cry_play", checked ? 1 : 0);
        } else if (view.getId() == R.id.ev_human_detection) {
            setDetectionSetting(view, "human_check_switch", checked ? 1 : 0);
        }
    }

    /**
     * Sends a single field as a string value without showing the loading indicator. The switch is
     * only set from the reply in onPushSwitchSet, not here.
     */
    private void setPushSetting(View swtich, String key, int guard) {
        ControlApi.getInstance().updateDeviceField("DetectionNotifyActivity", device.getCameraId(), key, String.valueOf(guard),
                response -> onPushSettingResponse(swtich, guard, response));
    }

    /**
     * Uses the same proxy check as requestSwitchStates to pick the command format. For example, a
     * move switch turned on builds move_check_switch with value 1 in the format for that device.
     */
    private void setDetectionSetting(View swtich, String key, int guard) {
        showLoading();
        String command = DeviceType.camNewProxy(device.getDeviceType()) ? ControlCommands.buildFromPairs(new String[]{key}, guard) :
                ControlCommands.buildSimpleField(key, guard);
        ControlApi.getInstance().sendData("SettingRotateDialog", device.getCameraId(), command,
                response -> onDetectionSwitchResult(swtich, guard, key, response));
    }

    /**
     * The loading indicator is dismissed before the result is dispatched, so it disappears on
     * success and on failure.
     */
    private void onDetectionSwitchResult(View swtich, int guard, String key, ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, result -> onDetectionSwitchSet(swtich, guard, key, result));
    }

    /**
     * 异步设置状态
     */
    private void onPushSettingResponse(View stiwget, int state, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onPushSwitchSet(stiwget, state, result));
    }

    /**
     * On success the switch is set to the value that was sent, so the switch only changes once the
     * device accepts it. Failures show the message and leave the switch unchanged.
     */
    private void onPushSwitchSet(View stiwget, int state, FrameConfig.ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            EntryView switchBtn = (EntryView) stiwget;
            switchBtn.setSwitchIsOpen(1 == state);
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * On success the matching section is also animated. Turning move, voice or cry detection off
     * sends the matching push field as 0 and collapses that section. For example, state 0 for
     * move_check_switch sends move_push 0 and animates ll_move_detection from moveLayoutHeight to
     * 0.
     */
    private void onDetectionSwitchSet(View stiwget, int state, String key, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            EntryView switchBtn = (EntryView) stiwget;
            switchBtn.setSwitchIsOpen(1 == state);
            if ("move_check_switch".equals(key)) {
                if (state == 0) {
                    setPushSetting(viewHelper.getView(R.id.ev_move_notify), "move_push", 0);
                }
                toggleLayout(1 == state, viewHelper.getView(R.id.ll_move_detection), moveLayoutHeight);
            } else if ("voice_check_switch".equals(key)) {
                if (state == 0) {
                    setPushSetting(viewHelper.getView(R.id.ev_voice_notify), "voice_push", 0);
                }
                toggleLayout(1 == state, viewHelper.getView(R.id.ll_voice_detection), voiceLayoutHeight);
            } else if ("cry_check_switch".equals(key)) {
                if (state == 0) {
                    setPushSetting(viewHelper.getView(R.id.ev_cry_notify), "cry_push", 0);
                }
                toggleLayout(1 == state, viewHelper.getView(R.id.ll_cry_detection), cryLayoutHeight);
            }
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * Only non-empty values are applied. A value of 1 turns the switch on and expands its section,
     * and any other number leaves the switch off and the section collapsed. Voice and cry are read
     * only for device types that support them.
     */
    private void applySwitchStates(ApiResponse response, FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            String move_check_switch = MapUtils.getString(response.getResultMap(), "move_check_switch");
            if (!StringUtils.isEmpty(move_check_switch)) {
                viewHelper.<EntryView>getView(R.id.ev_move_detection).setSwitchIsOpen(1 == Integer.valueOf(move_check_switch));
                if (1 == Integer.valueOf(move_check_switch)) {
                    toggleLayout(true, viewHelper.getView(R.id.ll_move_detection), moveLayoutHeight);
                }
            }

            if (DeviceType.hasVoicesDetect(device.getDeviceType())) {
                String voice_check_switch = MapUtils.getString(response.getResultMap(), "voice_check_switch");
                if (!StringUtils.isEmpty(voice_check_switch)) {
                    viewHelper.<EntryView>getView(R.id.ev_voices_detection).setSwitchIsOpen(1 == Integer.valueOf(voice_check_switch));
                    if (1 == Integer.valueOf(voice_check_switch)) {
                        toggleLayout(true, viewHelper.getView(R.id.ll_voice_detection), voiceLayoutHeight);
                    }
                }
            }
            if (DeviceType.hasCryDetect(device.getDeviceType())) {
                String cry_check_switch = MapUtils.getString(response.getResultMap(), "cry_check_switch");
                if (!StringUtils.isEmpty(cry_check_switch)) {
                    viewHelper.<EntryView>getView(R.id.ev_cry_detection).setSwitchIsOpen(1 == Integer.valueOf(cry_check_switch));
                    if (1 == Integer.valueOf(cry_check_switch)) {
                        toggleLayout(true, viewHelper.getView(R.id.ll_cry_detection), cryLayoutHeight);
                    }
                }
            }
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * Values shared between the loaded status and the screens opened from onClick. usePermission
     * is written back by the schedule screen.
     */
    private boolean usePermission;
    private boolean notAtHomeOpen, autoAlarmOpen;
    private String alarmUrl;

    /**
     * Push values are parsed directly, with no empty check, and 1 means on. Voice and cry values
     * are read only for device types that have those rows.
     */
    private void applyPushStates(ApiResponse response, FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            String move_push = MapUtils.getString(response.getResultMap(), "move_push");
            viewHelper.<EntryView>getView(R.id.ev_move_notify).setSwitchIsOpen(1 == Integer.valueOf(move_push));
            if (DeviceType.hasVoicesDetect(device.getDeviceType())) {
                String voice_push = MapUtils.getString(response.getResultMap(), "voice_push");
                viewHelper.<EntryView>getView(R.id.ev_voice_notify).setSwitchIsOpen(1 == Integer.valueOf(voice_push));
            }
            if (DeviceType.hasCryDetect(device.getDeviceType())) {
                String cry_push = MapUtils.getString(response.getResultMap(), "cry_push");
                String cry_play = MapUtils.getString(response.getResultMap(), "cry_play");
                viewHelper.<EntryView>getView(R.id.ev_cry_notify).setSwitchIsOpen(1 == Integer.valueOf(cry_push));
                viewHelper.<EntryView>getView(R.id.ev_cry_sensibility_detection).setSwitchIsOpen(1 == Integer.valueOf(cry_play));
            }
            // Same device group as the rows shown in initView. The open states and alarm URL are
            // kept for onClick to pass to the switch screen, and the row texts show open or
            // closed.
            if (DeviceType.isA5Series(device.getDeviceType())|| DeviceType.isQT2(device.getDeviceType()) || DeviceType.isQSeries(device.getDeviceType()) ) {
                /*  不在家通知功能管控  */
                String leave_push = MapUtils.getString(response.getResultMap(), "leave_push");
                String alarm_auto = MapUtils.getString(response.getResultMap(), "alarm_auto");
                alarmUrl = MapUtils.getString(response.getResultMap(), "alarm_url");
                notAtHomeOpen = 1 == Integer.valueOf(leave_push);
                autoAlarmOpen = 1 == Integer.valueOf(alarm_auto);
                viewHelper.<EntryView>getView(R.id.ev_not_at_home).setRightText(getString(notAtHomeOpen ? R.string.is_open : R.string.close));
                viewHelper.<EntryView>getView(R.id.ev_auto_alarm).setRightText(getString(autoAlarmOpen ? R.string.is_open : R.string.close));
            }
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * Expanding animates from 0 to the measured height, and collapsing animates from the measured
     * height to 0.
     */
    private void toggleLayout(boolean isShow, final ViewGroup layout, int height) {
        if (isShow) {
            animateLayoutHeight(layout, 0, height);
        } else {
            animateLayoutHeight(layout, height, 0);
        }
    }

    /**
     * Each animation frame writes the animated value, cut to an int, into the layout height. The
     * view is made visible first so expansion can be seen. After collapsing it stays visible with
     * height 0 instead of gone.
     */
    private void animateLayoutHeight(final View layout, int startHeight, int endHeight) {
        layout.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startHeight, endHeight);
        valueAnimator.addUpdateListener(animation -> {
            float animatedHeight = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            layoutParams.height = (int) animatedHeight;
            layout.setLayoutParams(layoutParams);
        });
        // Each toggle takes 300 milliseconds.
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }
}
