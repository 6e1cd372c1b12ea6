/*
 * Screen for a camera's automatic alarm: an on/off switch and a choice between two alarm sounds.
 * Intent extras supply the CameraInfo, the current sound URL ("ALARM_URL") and a "PRI_SWITCH"
 * value. V1P and V3 devices use the motion detection row, while other types use the auto alarm
 * row. Each toggle or sound choice sends a command through ControlApi.sendData, in one of two
 * formats chosen by device type, and the views change only when the reply is SUCCESS. Leaving by
 * the back key or the nav button returns the latest URL under "ALARM_URL" with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.dialog.ExpandableBottomSheetDialog;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 自动报警
 */
public class AutoAlarmActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {

    private CommonNavBar navBar;
    private CameraInfo bean;
    private ExpandableBottomSheetDialog bottomDialog;
    /**
     * Current alarm sound URL. For types other than V1P and V3, an empty value means the auto
     * alarm is off. It changes only after a successful reply.
     */
    private String alarmUrl;
    /**
     * Initial motion detection state for V1P and V3, where any nonzero value means on.
     */
    private int priSwitch;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // V1P and V3 use the low_ele title; every other type uses timing_auto_alarm.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(bean.getDeviceType() == DeviceType.V1P || bean.getDeviceType() == DeviceType.V3 ? R.string.low_ele : R.string.timing_auto_alarm));
        navBar.setOnNavBarClick(position -> onNavBarAction(position));
        ((EntryView) viewHelper.getView(R.id.auto_alarm)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_move_detection)).setListener(this);
        viewHelper.setOnClickListener(R.id.auto_alarm_voice,this);
        // Doorbells get a tip on the auto alarm row, and V1P gets one on the motion detection row.
        if (DeviceType.isDoorbell(bean.getDeviceType())) {
            ((EntryView) viewHelper.getView(R.id.auto_alarm)).setTipText(getString(R.string.timing_auto_alarm_door_bell_tips));
        } else if (DeviceType.V1P == bean.getDeviceType()) {
            ((EntryView) viewHelper.getView(R.id.ev_move_detection)).setTipText(getString(R.string.timing_auto_alarm_other_tips));
        }
        // Only builds the sound dialog; it is shown when the voice row is tapped. Because it reads
        // bean, initView depends on initParams having run.
        showVoiceDialog();
    }

    private void showVoiceDialog() {
        // A third of the screen height, using integer division; for example, 1920 gives 640, which
        // is passed as both dialog heights.
        int height = ScreenUtils.getScreenHeight(this) / 3 * 1;

        bottomDialog = new ExpandableBottomSheetDialog(this, height, height);
        bottomDialog.setContentView(R.layout.sheet_dialog_base_layout);
        bottomDialog.setViewBackgroundColor(R.id.root_view, R.color.transparent);
        bottomDialog.findViewById(R.id.tv_item_1).setOnClickListener(this);
        bottomDialog.findViewById(R.id.tv_item_2).setOnClickListener(this);
        // Cancel only closes the sheet and sends nothing.
        bottomDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissDialog(v));

    }

    private void dismissDialog(View v) {
        bottomDialog.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auto_alarm;
    }

    @Override
    protected void initParams() {
        super.initParams();
        bean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        alarmUrl = getIntent().getStringExtra("ALARM_URL");
        priSwitch = getIntent().getIntExtra("PRI_SWITCH",0);
    }

    private void onNavBarAction(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Hands the current URL back to the caller before closing, the same way onBackPressed
            // does.
            Intent intent = new Intent();
            intent.putExtra("ALARM_URL",alarmUrl);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("ALARM_URL",alarmUrl);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.auto_alarm_voice){
            bottomDialog.show();
        }else if(v.getId() == R.id.tv_item_1){
            bottomDialog.dismiss();
            // A null view marks this as a sound choice rather than a toggle, which
            // onVoiceUrlResult relies on.
            sendVoiceSetting(null,"stay_voice",AppSettings.alarmVoiceUrl());
        }else if(v.getId() == R.id.tv_item_2){
            bottomDialog.dismiss();
            sendVoiceSetting(null,"stay_voice",AppSettings.dogVoiceUrl());
        }
    }

    @Override
    public void onSwitchToggled(View view, boolean checked) {
        if(StringUtils.isEmpty(alarmUrl)){
            // Falls back to the alarm sound when no URL is set, so switching on always sends a
            // non-empty URL.
            alarmUrl = AppSettings.alarmVoiceUrl();
        }
        if (view.getId() == R.id.auto_alarm) {
            // Switching off sends an empty string as the sound.
            sendVoiceSetting(view,"stay_voice",checked?alarmUrl:"");
        } else if (view.getId() == R.id.ev_move_detection) {
            String priSwitchKey = "pri_switch";
            String stayVoiceKey = "stay_voice";
            // For example, a checked switch on V3 gives 3, a checked switch on any other type
            // gives 2, and an unchecked switch gives 0. This becomes values[0], and alarmUrl
            // becomes values[1].
            Object priSwitchValue = checked?(DeviceType.V1P == bean.getDeviceType()||DeviceType.V3 == bean.getDeviceType()?3:2):0;
            // Keys pair with values by position: pri_switch takes the switch value and stay_voice
            // takes the URL.
            sendMultiSetting(view,new String[]{priSwitchKey,stayVoiceKey},priSwitchValue,alarmUrl);
        }
    }


    private void sendVoiceSetting(View v,String key,String url){
        showLoading();
        String cmd;
        // Only usNewProxy types use the pair format here, while sendMultiSetting also uses it for
        // camNewProxy types.
        if (DeviceType.usNewProxy(bean.getDeviceType())) {
            cmd = ControlCommands.buildFromPairs(new String[]{key}, url);
        } else {
            cmd = ControlCommands.buildSimpleField(key,url);
        }
        // The tag passed is "PowerModeActivity", not this class's name.
        ControlApi.getInstance().sendData("PowerModeActivity", bean.getCameraId(), cmd, response -> {
            onVoiceSettingResponse(v,url, response);
        });
    }

    private void sendMultiSetting(View v,String keys[],Object...values){
        showLoading();
        String cmd;
        if ((DeviceType.usNewProxy(bean.getDeviceType()))||(DeviceType.camNewProxy(bean.getDeviceType()))) {
            cmd = ControlCommands.buildFromPairs(keys,values);
        } else {
            cmd = ControlCommands.buildSimpleFields(keys,values);
        }

        ControlApi.getInstance().sendData("PowerModeActivity", bean.getCameraId(), cmd, response -> {
            onSwitchSettingResponse(v,values,response);
        });
    }
    private void onVoiceSettingResponse(View v,String url, ApiResponse response) {
        // The loading indicator is dismissed before the result is dispatched, whatever the
        // outcome.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, resultCode -> onVoiceUrlResult(v,url, resultCode));
    }
    private void onVoiceUrlResult(View v,String url, FrameConfig.ResultCode resultCode) {
        if(resultCode == FrameConfig.ResultCode.SUCCESS){
            // For a sound choice, the URL is stored and the voice row shows dog_voice when it
            // equals the dog sound URL and alarm_music for any other value.
            if(v==null){
                alarmUrl = url;
                ((EntryView) viewHelper.getView(R.id.auto_alarm_voice)).setRightText(getString(AppSettings.dogVoiceUrl().equals(url)?R.string.dog_voice:R.string.alarm_music));
            }else{
                // For the toggle, an empty URL turns the switch off and hides both the divider and
                // the voice row; a non-empty URL shows them.
                alarmUrl = url;
                EntryView view = (EntryView) v;
                view.setSwitchIsOpen(!StringUtils.isEmpty(url));
                view.showDivider(!StringUtils.isEmpty(url));
                viewHelper.setVisible(R.id.auto_alarm_voice,!StringUtils.isEmpty(url));
            }
        }else{
            showToast(resultCode.getMessage());
        }

    }

    private void onSwitchSettingResponse(View v,Object[] values,ApiResponse response){
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response,resultCode -> {
            onSwitchResult(v,values,resultCode);
        });
    }

    private void onSwitchResult(View v, Object[] values, FrameConfig.ResultCode resultCode) {
        if(resultCode == FrameConfig.ResultCode.SUCCESS){
                EntryView view = (EntryView) v;
                // values[0] is the boxed Integer from onSwitchToggled, and any nonzero value means
                // on. values[1] is the URL compared with the dog sound URL for the label.
                view.setSwitchIsOpen((Integer) values[0] !=0);
                view.showDivider((Integer) values[0]!=0);
                viewHelper.setVisible(R.id.auto_alarm_voice,(Integer) values[0] !=0);
                ((EntryView) viewHelper.getView(R.id.auto_alarm_voice)).setRightText(getString(AppSettings.dogVoiceUrl().equals(values[1])?R.string.dog_voice:R.string.alarm_music));
        }else{
            // On failure the switch and rows keep their previous state, and the result's message
            // is shown as a toast.
            showToast(resultCode.getMessage());
        }
    }

    @Override
    protected void initData() {
        // The initial state comes from the intent extras: priSwitch for V1P and V3, and a
        // non-empty alarmUrl for other types.
        if(DeviceType.V1P == bean.getDeviceType() || DeviceType.V3 == bean.getDeviceType()){
            viewHelper.setVisible(R.id.ev_move_detection, true);
            viewHelper.setVisible(R.id.auto_alarm, false);
            ((EntryView) viewHelper.getView(R.id.ev_move_detection)).setSwitchIsOpen(priSwitch != 0);
            viewHelper.setVisible(R.id.auto_alarm_voice, priSwitch!=0);
        }else{
            // For other types the voice row shows only when a sound URL is set, labelled dog_voice
            // for the dog sound and alarm_music otherwise.
            viewHelper.setVisible(R.id.ev_move_detection, false);
            ((EntryView) viewHelper.getView(R.id.auto_alarm)).setSwitchIsOpen(!StringUtils.isEmpty(alarmUrl));
            viewHelper.setVisible(R.id.auto_alarm_voice,!StringUtils.isEmpty(alarmUrl));
            ((EntryView) viewHelper.getView(R.id.auto_alarm_voice)).setRightText(getString(AppSettings.dogVoiceUrl().equals(alarmUrl)?R.string.dog_voice:R.string.alarm_music));

        }
    }
}
