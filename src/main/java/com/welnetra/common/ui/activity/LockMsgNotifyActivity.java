/*
 * Shows the push-notification switches of the device passed in the "intent_bean" extra and lets
 * the user change them. initParams reads the device. initView then hides or relabels rows by
 * device type and registers this activity as the toggle listener. initData queries the current
 * settings and sets each switch from a 0/1 field. Each toggle sends a single field update and sets
 * that switch to the sent value only after a SUCCESS result; on failure a toast shows the message
 * instead. Both the query and the updates address the child device id when it is non-empty,
 * otherwise the camera id.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

public class LockMsgNotifyActivity extends BaseActivity implements EntryView.OnSwitchToggleListener{

    /**
     * Deserialized from the intent in initParams and null when the extra is absent; initData
     * checks for null but initView and sendPushSetting dereference it directly, so they need a
     * device.
     */
    private CameraInfo device;

    /**
     * Passed as the tag of every ControlApi request this screen makes, the settings query and each
     * field update.
     */
    private String requestTag = LockMsgNotifyActivity.class.getName();

    private CommonNavBar navBar;

    @Override
    protected void initData() {
        // Without a device there is no id to query, so the switches keep their layout defaults.
        if(device != null){
            loadPushSettings();
        }
    }

    private void loadPushSettings() {
        showLoading();
        // Picks the target id: when getChildDeviceId() is null or "" the camera id is used,
        // otherwise the child id; sendPushSetting uses the same rule, so reads and writes hit the
        // same record.
        ControlApi.getInstance().queryDevice(requestTag,
                TextUtils.isEmpty(device.getChildDeviceId())?device.getCameraId():device.getChildDeviceId(), this::handlePushSettings);
    }

    private void handlePushSettings(ApiResponse apiResponse) {
        // dispatchResult turns the response into a ResultCode and hands it to the lambda; the
        // response itself is captured so its result map can still be read on success.
        ControlApi.getInstance().dispatchResult(apiResponse, info -> applyPushSettings(apiResponse, info));
    }

    private void applyPushSettings(ApiResponse apiResponse, ResultCode info) {
        // Dismissed before the branch so the loading indicator closes on success and on failure
        // alike.
        dismissLoading();
        if (info == ResultCode.SUCCESS) {
            // Each field is parsed as an integer and only 1 turns a switch on, e.g. "1" gives on
            // and "0" gives off; a null or non-numeric value makes Integer.valueOf throw
            // NumberFormatException. The key-to-row pairs here (open_push to ev_open_record,
            // offline_push to ev_lock_online, indoor_push to ev_combination_unlock and so on) must
            // match those in onSwitchToggled.
            String openPush = MapUtils.getString(apiResponse.getResultMap(), "open_push");
            ((EntryView) viewHelper.getView(R.id.ev_open_record)).setSwitchIsOpen(1 == Integer.valueOf(openPush));

            String batteryLowPush = MapUtils.getString(apiResponse.getResultMap(), "battery_low_push");
            ((EntryView) viewHelper.getView(R.id.ev_low_power)).setSwitchIsOpen(1 == Integer.valueOf(batteryLowPush));

            String movePush = MapUtils.getString(apiResponse.getResultMap(), "move_push");
            ((EntryView) viewHelper.getView(R.id.ev_move_notify)).setSwitchIsOpen(1 == Integer.valueOf(movePush));

            String offlinePush = MapUtils.getString(apiResponse.getResultMap(), "offline_push");
            ((EntryView) viewHelper.getView(R.id.ev_lock_online)).setSwitchIsOpen(1 == Integer.valueOf(offlinePush));

            String failPush = MapUtils.getString(apiResponse.getResultMap(), "fail_push");
            ((EntryView) viewHelper.getView(R.id.ev_open_lock_fail)).setSwitchIsOpen(1 == Integer.valueOf(failPush));

            String bellPush = MapUtils.getString(apiResponse.getResultMap(), "bell_push");
            ((EntryView) viewHelper.getView(R.id.ev_door_voice)).setSwitchIsOpen(1 == Integer.valueOf(bellPush));

            String breakPush = MapUtils.getString(apiResponse.getResultMap(), "break_push");
            ((EntryView) viewHelper.getView(R.id.ev_anti_prying)).setSwitchIsOpen(1 == Integer.valueOf(breakPush));

            String keyPush = MapUtils.getString(apiResponse.getResultMap(), "key_push");
            ((EntryView) viewHelper.getView(R.id.ev_key_open)).setSwitchIsOpen(1 == Integer.valueOf(keyPush));

            String indoorPush = MapUtils.getString(apiResponse.getResultMap(), "indoor_push");
            ((EntryView) viewHelper.getView(R.id.ev_combination_unlock)).setSwitchIsOpen(1 == Integer.valueOf(indoorPush));


        } else {
            // On failure the switches keep whatever state they had.
            showToast(info.getMessage());
        }
    }

    @Override
    protected void initView() {
        // The left-first button of the nav bar is the only one handled and closes the screen.
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.msg_notify));
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        // Doorbells hide the open-record, open-fail, bell and online rows and word the low-power
        // and anti-prying tips with the door_voice_sel string; every other type words them with
        // door_lock.
        if(DeviceType.isDoorbell(device.getDeviceType())){
            viewHelper.setVisible(R.id.ev_open_record,false);
            viewHelper.setVisible(R.id.ev_open_lock_fail,false);
            viewHelper.setVisible(R.id.ev_door_voice,false);
            viewHelper.setVisible(R.id.ev_lock_online,false);
            ((EntryView) viewHelper.getView(R.id.ev_low_power)).
                    setTwoText("", getString(R.string.low_power_tips, getString(R.string.door_voice_sel)));
            ((EntryView) viewHelper.getView(R.id.ev_anti_prying)).
                    setTwoText("", getString(R.string.anti_prying_tips, getString(R.string.door_voice_sel)));
        }else {
            // The S50M check is nested here, so its extra hiding only applies to devices that also
            // count as I10M series.
            if(DeviceType.isI10MSeries(device.getDeviceType())){
                viewHelper.setVisible(R.id.ev_door_voice,false);
                viewHelper.setVisible(R.id.ev_lock_online,false);
                if(DeviceType.isS50MSeries(device.getDeviceType())){
                    viewHelper.setVisible(R.id.ev_lock_alarm_er,false);
                    // For V3 the key-open, combination-unlock and anti-prying rows are hidden;
                    // every other S50M type shows them.
                    viewHelper.setVisible(R.id.ev_key_open, DeviceType.V3 != device.getDeviceType());
                    viewHelper.setVisible(R.id.ev_combination_unlock,DeviceType.V3 != device.getDeviceType());
                    viewHelper.setVisible(R.id.ev_anti_prying,DeviceType.V3 != device.getDeviceType());
                }
            }else if(DeviceType.isI9MAX(device.getDeviceType())){
                // I9MAX hides the same two rows as the I10M branch but leaves the others visible.
                viewHelper.setVisible(R.id.ev_lock_online,false);
                viewHelper.setVisible(R.id.ev_door_voice,false);
            }else if(DeviceType.isDoorLock(device.getDeviceType()) ||
                    DeviceType.GW5 == device.getDeviceType() &&
                            (DeviceType.isDoorLock(device.getChildDeviceType()) || DeviceType.LOCK == device.getChildDeviceType())){
                // Reached when the device is a door lock itself, or a GW5 whose child is a door
                // lock or LOCK type, because && binds tighter than || in the condition; any
                // remaining type instead gets the online row relabelled with lock_online_tips.
                viewHelper.setVisible(R.id.ev_lock_online,false);
                // Anti-prying is hidden only when the device type is V2.
                viewHelper.setVisible(R.id.ev_anti_prying,DeviceType.V2 != device.getDeviceType());
            }else {
                ((EntryView) viewHelper.getView(R.id.ev_lock_online))
                        .setTwoText("",getString(R.string.lock_online_tips,getString(R.string.door_lock)));
            }
            ((EntryView) viewHelper.getView(R.id.ev_low_power)).
                    setTwoText("", getString(R.string.low_power_tips, getString(R.string.door_lock)));
            ((EntryView) viewHelper.getView(R.id.ev_anti_prying)).
                    setTwoText("", getString(R.string.anti_prying_tips, getString(R.string.door_lock)));
        }
        ((EntryView) viewHelper.getView(R.id.ev_open_record)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_low_power)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_lock_online)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_open_lock_fail)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_door_voice)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_anti_prying)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_move_notify)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_key_open)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_combination_unlock)).setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_notify;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Read before the views are built; initView assumes it is non-null.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSwitchToggled(View view, boolean isOpen){
        // Maps the toggled row to its field and sends 1 for on and 0 for off; e.g. switching
        // ev_low_power off sends battery_low_push = 0. Views not listed are ignored.
        if(view.getId() == R.id.ev_open_record) {
            sendPushSetting(view, "open_push", isOpen ? 1 : 0);
        }else if(view.getId() == R.id.ev_low_power) {
            sendPushSetting(view, "battery_low_push", isOpen ? 1 : 0);
        }else if(view.getId() == R.id.ev_move_notify) {
            sendPushSetting(view, "move_push", isOpen ? 1 : 0);
        }else if(view.getId() == R.id.ev_lock_online) {
            sendPushSetting(view, "offline_push", isOpen ? 1 : 0);
        }else if(view.getId() == R.id.ev_open_lock_fail) {
            sendPushSetting(view, "fail_push", isOpen ? 1 : 0);
        }else if(view.getId() == R.id.ev_door_voice) {
            sendPushSetting(view, "bell_push", isOpen ? 1 : 0);
        }else if(view.getId() == R.id.ev_anti_prying) {
            sendPushSetting(view, "break_push", isOpen ? 1 : 0);
        }else if(view.getId() == R.id.ev_key_open) {
            sendPushSetting(view, "key_push", isOpen ? 1 : 0);
        }else if(view.getId() == R.id.ev_combination_unlock) {
            sendPushSetting(view, "indoor_push", isOpen ? 1 : 0);
        }

    }

    /**
     * The value travels as the string "1" or "0"; the view and the int are carried into the
     * callback so the same row can be updated once the server answers.
     */
    private void sendPushSetting(View view, String push, int open) {
        showLoading();
        ControlApi.getInstance().updateDeviceField(requestTag,
                TextUtils.isEmpty(device.getChildDeviceId())?device.getCameraId():device.getChildDeviceId(),
                push ,String.valueOf(open), apiResponse -> handleSwitchResult(view,open,apiResponse));
    }

    private void handleSwitchResult(View view, int open, ApiResponse apiResponse) {
        // Same dispatch pattern as handlePushSettings, but only the result code is needed here.
        ControlApi.getInstance().dispatchResult(apiResponse, info -> applySwitchState(view, open, info));
    }

    private void applySwitchState(View view, int open, ResultCode info) {
        dismissLoading();
        // Only a SUCCESS result moves the switch to the sent value, e.g. open = 1 turns it on; any
        // other code leaves it and shows the message.
        if (info == ResultCode.SUCCESS) {
            ((EntryView) view).setSwitchIsOpen(1 == open);
        } else {
            showToast(info.getMessage());
        }
    }
}
