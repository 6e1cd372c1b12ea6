/*
 * Shows one on/off device setting picked by the "intent_string" extra: "NOT_AT_HOME" drives the
 * "leave_push" field, and "AUTO_ALARM" drives "alarm_auto" plus an alarm sound row whose choice is
 * sent as "alarm_url". initView reads the camera, the starting switch state and the current alarm
 * URL from the intent, then sets titles and, in the alarm case only, builds the sound bottom
 * sheet. Each toggle or sound pick shows loading and sends one updateCommonField request. The
 * reply passes through dispatchResult, and the screen changes only on SUCCESS; any other code
 * shows its message. Leaving by back or the nav bar sets RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.ExpandableBottomSheetDialog;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class DeviceSwitchActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {
    private CommonNavBar navBar;
    private EntryView lockSwitch;//上锁开关
    private CameraInfo device;
    private boolean switchOpen;
    private String type;
    /**
     * Stays null unless type is "AUTO_ALARM", the only case that builds it and makes the voice row
     * clickable.
     */
    private ExpandableBottomSheetDialog sheetDialog;//选择报警音乐的弹出框
    /**
     * Compared with AppSettings.dogVoiceUrl() to choose the row label, and replaced only after the
     * server accepts a new URL.
     */
    private String alarmUrl;//报警音乐的地方


    private void initSheetDialog() {
        int height = ScreenUtils.getScreenHeight(this);
        // Integer division gives both size arguments a third of the screen height, e.g. 1920
        // becomes 640.
        sheetDialog = new ExpandableBottomSheetDialog(this, height / 3 * 1, height/3 * 1);
        sheetDialog.setContentView(R.layout.sheet_dialog_base_layout);
        sheetDialog.setViewBackgroundColor(R.id.root_view, R.color.transparent);
        // Both sound items go to onClick, which sends the matching URL.
        sheetDialog.findViewById(R.id.tv_item_1).setOnClickListener(this);
        sheetDialog.findViewById(R.id.tv_item_2).setOnClickListener(this);
        sheetDialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> onCancelClick(v));

    }

    private void onCancelClick(View v) {
        sheetDialog.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch;
    }

    @Override
    protected void initView() {
        // Must be present: sendSwitch and sendAlarmVoice read its camera id.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        switchOpen = getIntent().getBooleanExtra("IS_OPEN", false);
        alarmUrl = getIntent().getStringExtra("ALARM_URL");
        type = getIntent().getStringExtra("intent_string");

        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setOnNavBarClick(this::onNavBarClick);
        lockSwitch = (EntryView) viewHelper.getView(R.id.ev_lock_switch);
        lockSwitch.setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_lock_switch)).setSwitchIsOpen(switchOpen);

        if ("NOT_AT_HOME".equals(type)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.not_at_home));
            lockSwitch.setLeftText(getString(R.string.not_at_home));
            viewHelper.setText(R.id.tv_switch_tips, getString(R.string.not_at_home_tips));
        } else if ("AUTO_ALARM".equals(type)) {
            // The sound row is visible only while the switch starts open. Its label is dog_voice
            // when the passed URL equals dogVoiceUrl, and alarm_music otherwise, including when
            // ALARM_URL is absent.
            viewHelper.setVisible(R.id.auto_alarm_voice, switchOpen);
            ((EntryView) viewHelper.getView(R.id.auto_alarm_voice)).setRightText(getString(AppSettings.dogVoiceUrl().equals(alarmUrl) ? R.string.dog_voice : R.string.alarm_music));
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.auto_alarm));
            lockSwitch.setLeftText(getString(R.string.auto_alarm));
            lockSwitch.showDivider(true);
            viewHelper.setOnClickListener(R.id.auto_alarm_voice, this);
            viewHelper.setText(R.id.tv_switch_tips,getString(R.string.auto_alarm_tips));
            initSheetDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller gets RESULT_OK even though nothing is returned.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void initData() {

    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The int is sent as the string "1" or "0". The view and value are kept for the callback,
     * which updates the switch only after success.
     */
    private void sendSwitch(View view, String key, int value) {
        showLoading();
        ControlApi.getInstance().updateCommonField("DeviceSwitchActivity", device.getCameraId(), key,
                String.valueOf(value), response -> onSwitchResponse(view, value, key, response));
    }

    private void sendAlarmVoice(String key, String value) {
        showLoading();
        ControlApi.getInstance().updateCommonField("DeviceSwitchActivity", device.getCameraId(), key,
                value, response -> onAlarmUrlResponse(value, response));
    }

    private void onAlarmUrlResponse(String url, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(
                apiResponse,
                resultCode -> onAlarmUrlResult(url, resultCode)
        );
    }

    private void onAlarmUrlResult(String url, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            // The field is kept in step with what the server accepted, not with what was tapped.
            alarmUrl = url;
            ((EntryView) viewHelper.getView(R.id.auto_alarm_voice)).setRightText(getString(AppSettings.dogVoiceUrl().equals(url) ? R.string.dog_voice : R.string.alarm_music));
        } else
            showToast(resultCode.getMessage());
    }

    private void onSwitchResponse(View view, int state, String key,
                                 ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse,
                resultCode -> onSwitchResult(view, state, key, resultCode)
        );
    }

    private void onSwitchResult(View view, int state, String key, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            ((EntryView) view).setSwitchIsOpen(1 == state);
            if ("alarm_auto".equals(key)) {
                // The sound row follows the confirmed alarm_auto state, so turning the alarm off
                // hides the sound choice.
                viewHelper.setVisible(R.id.auto_alarm_voice, 1 == state);
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }


    @Override
    public void onSwitchToggled(View view, boolean checked) {
        if ("NOT_AT_HOME".equals(type)) {
            // Checked maps to 1 and unchecked to 0. Any other type sends nothing.
            sendSwitch(view, "leave_push", checked ? 1 : 0);
        } else if ("AUTO_ALARM".equals(type)) {
            sendSwitch(view, "alarm_auto", checked ? 1 : 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.auto_alarm_voice) {
            sheetDialog.show();
        } else if (id == R.id.tv_item_1) {
            // Item 1 sends the alarm music URL and item 2 the dog voice URL. The sheet closes at
            // once, without waiting for the reply.
            sendAlarmVoice("alarm_url", AppSettings.alarmVoiceUrl());
            sheetDialog.dismiss();
        } else if (id == R.id.tv_item_2) {
            sendAlarmVoice("alarm_url", AppSettings.dogVoiceUrl());
            sheetDialog.dismiss();
        }
    }
}
