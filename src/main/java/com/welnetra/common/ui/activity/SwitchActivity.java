/*
 * Settings screen with three device switches: motion tracking, sound location (made visible for
 * QT2 devices), and cruise. initData reads the track and sound states with one status command and
 * cruise with a separate status query, and each reply is turned into a result code by
 * dispatchResult before the switches are set. A toggle sends one set command, and the switch is
 * set to the requested state only once the device reports success. Only one of the three may be on
 * at a time: turning one on while another is checked is refused in onSwitchToggled.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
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

public class SwitchActivity extends BaseActivity implements EntryView.OnSwitchToggleListener {
    private CameraInfo camera;

    /**
     * Shows the loading view that applyCruiseState later dismisses.
     */
    private void loadCruiseState() {
        showLoading();
        ControlApi.getInstance().queryDeviceStatus("SwitchActivity", camera.getCameraId(),
                this::onCruiseStateLoaded);
    }

    /**
     * New-proxy cameras use the subdevice query form and others the simple field read; both
     * request move_track_switch and sound_track_switch in one command.
     */
    private void loadTrackState() {
        String cmd = DeviceType.camNewProxy(camera.getDeviceType())
                ? ControlCommands.buildOptionalSubdevGdc("", new String[]{"move_track_switch", "sound_track_switch"})
                : ControlCommands.buildGetSimpleFields("move_track_switch", "sound_track_switch");

        ControlApi.getInstance().getDeviceStatus("SwitchActivity", camera.getCameraId(), cmd,
                this::onTrackStateLoaded);
    }

    private void onCruiseStateLoaded(ApiResponse result) {
        // 巡航
        ControlApi.getInstance().dispatchResult(result, code -> applyCruiseState(result, code));
    }

    private void onTrackStateLoaded(ApiResponse result) {
        ControlApi.getInstance().dispatchResult(result, code -> applyTrackStates(result, code));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * Closes the DialogManager loading dialog opened by setCruise; only SUCCESS updates the switch
     * and only FAIL toasts, so any other code leaves the switch as it is with no message.
     */
    private void onCruiseSet(int state, ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == ResultCode.SUCCESS) {
            ((EntryView) viewHelper.getView(R.id.ev_cruise)).setSwitchIsOpen(1==state);
        } else if (result == ResultCode.FAIL) {
            showToast(result.getMessage());
        }
    }

    /**
     * The "cruise" field is 1 for on and any other number shows off; a missing or empty field
     * leaves the switch unchanged.
     */
    private void applyCruiseState(ApiResponse result, ResultCode code) {
        dismissLoading();

        if (code == ResultCode.SUCCESS) {
            // 巡航
            String var = MapUtils.getString(result.getResultMap(), "cruise");
            if (!StringUtils.isEmpty(var)) {
                ((EntryView) viewHelper.getView(R.id.ev_cruise)).setSwitchIsOpen(Integer.valueOf(var) == 1);
            }
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * Each of the two fields is applied on its own, so a reply carrying only one still updates
     * that switch. Loading is not dismissed here because loadTrackState shows none.
     */
    private void applyTrackStates(ApiResponse result, ResultCode code) {
        if (code == ResultCode.SUCCESS) {
            String var = MapUtils.getString(result.getResultMap(), "move_track_switch");
            if (!StringUtils.isEmpty(var)) {
                ((EntryView) viewHelper.getView(R.id.ev_track)).setSwitchIsOpen(Integer.valueOf(var) == 1);
            }

            var = MapUtils.getString(result.getResultMap(), "sound_track_switch");
            if (!StringUtils.isEmpty(var)) {
                ((EntryView) viewHelper.getView(R.id.ev_voice_location)).setSwitchIsOpen(Integer.valueOf(var) == 1);
            }
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * The key decides which switch is confirmed: anything other than move_track_switch goes to the
     * sound location switch. On failure only a toast is shown.
     */
    private void onSwitchSet(String switchKey, int state, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            if ("move_track_switch".equals(switchKey)) {
                ((EntryView) viewHelper.getView(R.id.ev_track)).setSwitchIsOpen(state == 1);
            } else {
                ((EntryView) viewHelper.getView(R.id.ev_voice_location)).setSwitchIsOpen(state == 1);
            }
        } else {
            showToast(result.getMessage());
        }
    }

    private void onCruiseSetResponse(int state, ApiResponse result) {
        ControlApi.getInstance().dispatchResult(result, code -> onCruiseSet(state, code));
    }


    /**
     * Loading is dismissed for every reply, before the result code is checked.
     */
    private void onSwitchSetResponse(String switchKey, int state, ApiResponse result) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(result, code -> onSwitchSet(switchKey, state, code));
    }

    /**
     * Uses DialogManager's loading dialog instead of showLoading, so onCruiseSet closes it with
     * dismissDialog.
     */
    private void setCruise(int state) {
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().setCruise("SwitchActivity", camera.getCameraId(),
                state, result -> onCruiseSetResponse(state, result));
    }

    private void setTrackSwitch(String switchKey, int state) {

        showLoading();

        // State is 1 for on and 0 for off; new-proxy cameras get it as a key/value pair command,
        // others as a simple field.
        String cmd = DeviceType.camNewProxy(camera.getDeviceType())
                ? ControlCommands.buildFromPairs(new String[]{switchKey}, state)
                : ControlCommands.buildSimpleField(switchKey, state);
        ControlApi.getInstance().sendData("SwitchActivity", camera.getCameraId(), cmd,
                result -> onSwitchSetResponse(switchKey, state, result));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch;
    }

    @Override
    protected void initView() {
        camera = (CameraInfo) getIntent().getSerializableExtra("intent_string");

        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0,
                getString(R.string.cloud_setting));
        navBar.setOnNavBarClick(this::onNavBarClick);
        ((EntryView) viewHelper.getView(R.id.ev_track)).setListener(this);
        ((EntryView) viewHelper.getView(R.id.ev_cruise)).setListener(this);
        // Only QT2 devices are made to show the sound location switch and get the toggle listener.
        if (DeviceType.isQT2(camera.getDeviceType())) {
            viewHelper.setVisible(R.id.ev_voice_location, true);
            ((EntryView) viewHelper.getView(R.id.ev_voice_location)).setListener(this);
        }
    }

    @Override
    protected void initData() {
        // Both status reads are sent one after the other without waiting; only the cruise read
        // shows loading.
        loadTrackState();
        loadCruiseState();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Keeps the three modes exclusive. Example: with cruise on, switching track on flips track
     * back off and shows the tip, and no command is sent; switching any mode off always sends its
     * command.
     */
    @Override
    public void onSwitchToggled(View view, boolean isOpen) {
        if (view.getId() == R.id.ev_track) {
            if (isOpen && (((EntryView) viewHelper.getView(R.id.ev_cruise)).isChecked()
                    || ((EntryView) viewHelper.getView(R.id.ev_voice_location)).isChecked())) {
                ((EntryView) viewHelper.getView(R.id.ev_track)).setSwitchIsOpen(!isOpen);
                showToast(getString(R.string.track_cruise_tips));
            } else {
                setTrackSwitch("move_track_switch", isOpen ? 1 : 0);
            }
        } else if (view.getId() == R.id.ev_voice_location) {
            // Sound location follows the same rule, checking track and cruise before it may turn
            // on.
            if (isOpen && (((EntryView) viewHelper.getView(R.id.ev_track)).isChecked()
                    || ((EntryView) viewHelper.getView(R.id.ev_cruise)).isChecked())) {
                ((EntryView) viewHelper.getView(R.id.ev_voice_location)).setSwitchIsOpen(!isOpen);
                showToast(getString(R.string.track_cruise_tips));
            } else {
                setTrackSwitch("sound_track_switch", isOpen ? 1 : 0);
            }
        } else if (view.getId() == R.id.ev_cruise) {
            // Cruise checks track and sound location, and sends through setCruise rather than
            // setTrackSwitch.
            if (isOpen && (((EntryView) viewHelper.getView(R.id.ev_track)).isChecked()
                    || ((EntryView) viewHelper.getView(R.id.ev_voice_location)).isChecked())) {
                ((EntryView) viewHelper.getView(R.id.ev_cruise)).setSwitchIsOpen(!isOpen);
                showToast(getString(R.string.track_cruise_tips));
            } else {
                setCruise(isOpen ? 1 : 0);
            }
        }
    }
}
