/*
 * Runs a screen for controlling one curtain sub-device, taken from the intent extras: two mirrored
 * seek bars and a curtain view show how far it is open, and nav buttons drive the motor. User
 * input goes through sendCommand to ControlApi, and the reply feeds back into the check state and
 * progress display. refreshDeviceState, called on every resume, queries the open style and the
 * current open_pct and motor_reverse, and pushed DEVICE_REPORT messages for the same sub-device
 * update the same views. The fields offset, the static openStyle and motorReverse carry state
 * between these paths and into the settings and timing screens.
 */
package com.welnetra.common.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.DoorCurtainView;
import com.welnetra.common.widget.NavView;

import java.util.Map;

import org.json.JSONException;

/**
 * Registers itself as the seek bar, nav check and curtain view listener in initView; onClick and
 * onOffsetChanged are left empty.
 */
public class DoorCurtainActivity extends BaseActivity implements OnSeekChangeListener, NavView.NavCheckListener, DoorCurtainView.DoorCurtainListener {

    private DoorCurtainView curtainView;
    private IndicatorSeekBar seekBarPrimary;
    private IndicatorSeekBar seekBarSecondary;
    private NavView navView;
    private CommonNavBar navBar;
    private CameraInfo deviceInfo;
    /**
     * Fraction of the primary bar's range, equal to (100 - open_pct) / 100; the default 1 matches
     * open_pct 0.
     */
    private float offset = 1;
    /**
     * Static, so every instance and any caller of the static accessors share one open style (0, 1
     * or 2).
     */
    private static int openStyle;
    private FirstInDialog firstInDialog;
    /**
     * Read from the device status and from the settings screen's result, then passed on as
     * USE_PERMISSION_INDEX.
     */
    private int motorReverse;
    private Map<String, Object> deviceItem;
    /**
     * Last open_pct applied from a push report, used to skip repeated identical reports.
     */
    private String lastOpenPct;
    private final NotifyService.MessageListener messageListener = message -> onDeviceMessage(message);

    @Override
    protected void initView() {
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        deviceItem = (Map<String, Object>) getIntent().getSerializableExtra("DEVICE_ITEM");
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // Shared devices pass an empty string instead of the settings drawable as the right icon.
        if (deviceInfo.getIsShare()) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", (String) deviceItem.get("device_name"));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, (String) deviceItem.get("device_name"));
        }
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        curtainView = (DoorCurtainView) viewHelper.getView(R.id.door_curtain);
        curtainView.setListener(this);
        seekBarPrimary = (IndicatorSeekBar) viewHelper.getView(R.id.thumb_seekBar_1);
        seekBarSecondary = (IndicatorSeekBar) viewHelper.getView(R.id.thumb_seekBar_2);
        seekBarPrimary.setOnSeekChangeListener(this);
        seekBarSecondary.setOnSeekChangeListener(this);
        navView = (NavView) viewHelper.getView(R.id.device_info_ctrl_bar);
        navView.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
        // The listener is removed again in onDestroy, so pushes stop reaching this screen once it
        // is destroyed.
        BaseContext.instance.registerCallback(messageListener);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseContext.instance.unregisterCallback(messageListener);
    }

    @Override
    public void onItemCheckChanged(int position, boolean isChecked) {
        // Positions 0 to 2 send up, stop and down, and the position is passed along so the
        // matching nav item can be checked on success; position 3 opens the timing screen instead
        // of sending a command.
        if (position == 0) {
            sendCommand(position, "motor_direction", "up");
        } else if (1 == position) {
            sendCommand(position, "motor_direction", "stop");
        } else if (2 == position) {
            sendCommand(position, "motor_direction", "down");
        } else if (3 == position) {
            Intent intent = new Intent(this, TimingActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            intent.putExtra("USE_PERMISSION_INDEX", motorReverse);
            startActivity(intent);
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // The two bars mirror each other: dragging the primary bar to 70 sets the secondary bar to
        // 30, and the reverse also holds.
        if (seekBarPrimary == seekParams.seekBar) {
            seekBarSecondary.setProgress(100 - seekParams.progress);
        } else {
            seekBarPrimary.setProgress(100 - seekParams.progress);
        }
        // The offset is always taken from the primary bar, so with progress 70 it becomes 0.7 and
        // the text shows 30%.
        offset = seekBarPrimary.getProgress() / 100f;
        curtainView.setOffSet(offset, openStyle);
        showProgressText();
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // The command is sent only when the drag ends; primary progress 70 sends open_pct 30.
        sendCommand(0, "open_pct", String.valueOf(100 - seekBarPrimary.getProgress()));
    }

    @Override
    public void onOffsetChanged(float offset) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_door_curtain;
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Ignores quick repeated taps so that settings opens only once.
            if (TimeUtil.isFastClick()) return;
            Intent intent = new Intent(this, DeviceSettingsActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            intent.putExtra("USE_PERMISSION_INDEX", motorReverse);
            // Request code 100 is matched in onActivityResult to read back motorReverse.
            startActivityForResult(intent, 100);
        }
    }

    private void showProgressText() {
        // Shows the open percentage, the inverse of the primary bar's progress.
        viewHelper.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, String.valueOf(100 - seekBarPrimary.getProgress())) + "%");
    }

    public static int getOpenStyle() {
        return openStyle;
    }

    public static void setOpenStyle(int style) {
        openStyle = style;
    }

    /**
     * 发送指令
     *
     * @param position   navBar 的位置角标
     */
    public void sendCommand(int position, String attributes, String attrValues) {
        // open_pct values are parsed to an Integer so the JSON carries a number, while direction
        // values stay strings. The loading indicator is dismissed in updateControlResult.
        showLoading();
        String jsonParams = ControlCommands.buildFromPairs(
                new String[]{"subdev_id", attributes},
                deviceInfo.getChildDeviceId(),
                "open_pct".equals(attributes) ? Integer.parseInt(attrValues) : attrValues);
        ControlApi.getInstance().sendData("DoorCurtainActivity", deviceInfo.getCameraId(), jsonParams, response -> onControlResponse(position, attrValues, response));
    }

    /**
     * 控制指令返回
     *
     * @param position navBar 的位置角标
     */
    private void onControlResponse(int position, String attrValues, ApiResponse response) {
        // The position and value are captured in the lambda so that the result handler knows which
        // command it answers.
        ControlApi.getInstance().dispatchResult(response, result -> updateControlResult(position, attrValues, result));
    }

    private void updateControlResult(int position, String attrValues, FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            // The nav item at the command's position is checked only when the sent value is "1";
            // otherwise it is unchecked.
            navView.setCheck(position, true ? "1".equals(attrValues) : false);
            String pct = "0";
            // After a successful up the display goes to 100% open; down and any other value leave
            // it at 0, but only up and down update the views.
            if (attrValues == "up") {
                pct = "100";
            }
            if (attrValues == "up" || attrValues == "down") {
                viewHelper.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, pct) + "%");
                // For up, pct 100 gives offset 0, primary bar 0 and secondary bar 100; down gives
                // offset 1, primary 100 and secondary 0.
                offset = (100 - Float.parseFloat(pct)) / 100;
                curtainView.setOffSet(offset, openStyle);
                seekBarPrimary.setProgress(100 - Float.parseFloat(pct));
                seekBarSecondary.setProgress(Float.parseFloat(pct));
            }
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSeekBarVisibility();
        // Re-applies the stored offset and style to the curtain view 100 ms after resume, before
        // the status queries below answer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                curtainView.setOffSet(offset, openStyle);
            }
        }, 100);
        // Each resume queries the device again, so the views follow changes made while the screen
        // was in the background.
        refreshDeviceState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves motorReverse unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            motorReverse = data.getIntExtra("USE_PERMISSION_INDEX", 0);
        }
    }

    public void refreshDeviceState() {
        showLoading();
        // Two queries run in parallel: this one returns open_style and open_times, and the one
        // below returns the sub-device's motor_reverse and open_pct. Only the second reply
        // dismisses the loading indicator.
        ControlApi.getInstance().queryDeviceStatus("DoorCurtainActivity", deviceInfo.getCameraId(), response -> handleInfoResponse(response));
        // 获取子设备当前属性
        String paramsChild = ControlCommands.buildOptionalSubdevGdc(deviceInfo.getChildDeviceId(),
                new String[]{"motor_reverse", "open_pct"});
        ControlApi.getInstance().getDeviceStatus("DoorCurtainActivity", deviceInfo.getCameraId(), paramsChild, response -> handleStateResponse(response));
    }

    private void handleInfoResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleOpenStyle(response, result));
    }

    private void handleOpenStyle(ApiResponse response, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            String openStyleStr = MapUtils.getString(response.getResultMap(), "open_style");
            // An empty or missing open_style keeps the previous style, and any value other than
            // "0", "1" or "2" falls back to 0.
            if (!TextUtils.isEmpty(openStyleStr)) {
                if (openStyleStr.equals("0")) {
                    openStyle = 0;
                } else if (openStyleStr.equals("1")) {
                    openStyle = 1;
                } else if (openStyleStr.equals("2")) {
                    openStyle = 2;
                } else {
                    openStyle = 0;
                }
            }
            // Read outside the Runnable and declared final so the lambda on the UI thread can use
            // it.
            final String openTimes = MapUtils.getString(response.getResultMap(), "open_times");

            // The view updates and the dialog are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first-use dialog appears only for GCM-type devices whose open_times is
                    // "0".
                    if (DeviceType.GCM == deviceInfo.getDeviceOrChildType() && openTimes.equals("0")) {
                        showFirstInDialog();
                    }
                    curtainView.setOffSet(offset, openStyle);
                    updateSeekBarVisibility();
                }
            });
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    private void handleStateResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleMotorState(response, result));
    }

    private void handleMotorState(ApiResponse response, FrameConfig.ResultCode result) {
        // Dismisses the loading indicator shown by refreshDeviceState, whether or not the query
        // succeeded.
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            String motorReverseStr = MapUtils.getString(response.getResultMap(), "motor_reverse");
            if (!StringUtils.isEmpty(motorReverseStr)) {
                // The view updates in the next step run on the thread that delivers this result.
                motorReverse = Integer.parseInt(motorReverseStr);
            }
            String pct = MapUtils.getString(response.getResultMap(), "open_pct");
            if (!TextUtils.isEmpty(pct)) {
                viewHelper.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, pct) + "%");
                // Same mapping as for the seek bars: open_pct 30 gives offset 0.7, primary bar 70
                // and secondary bar 30.
                offset = (100 - Float.parseFloat(pct)) / 100;
                curtainView.setOffSet(offset, openStyle);
                seekBarPrimary.setProgress(100 - Float.parseFloat(pct));
                seekBarSecondary.setProgress(Float.parseFloat(pct));
            }

        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    private void updateSeekBarVisibility() {
        // Style 0 shows both bars, 1 only the primary and 2 only the secondary; any other value
        // leaves visibility as it was.
        switch (openStyle) {
            case 0:
                seekBarPrimary.setVisibility(View.VISIBLE);
                seekBarSecondary.setVisibility(View.VISIBLE);
                break;
            case 1:
                seekBarPrimary.setVisibility(View.VISIBLE);
                seekBarSecondary.setVisibility(View.GONE);
                break;
            case 2:
                seekBarPrimary.setVisibility(View.GONE);
                seekBarSecondary.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Inner class so that confirming can clear the outer firstInDialog reference.
     */
    private class FirstInDialog extends Dialog {
        public FirstInDialog(Context context) {
            super(context, R.style.BaseDialog);
            setContentView(R.layout.dialog_curtain_first_in);
            setCancelable(true);
            findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Clearing the reference means a later showFirstInDialog does not dismiss a
                    // dialog that is already closed.
                    firstInDialog = null;
                }
            });
        }
    }

    private void showFirstInDialog() {
        // Dismisses any dialog still open so that at most one is tracked and shown at a time.
        if (null != firstInDialog) {
            firstInDialog.dismiss();
        }
        firstInDialog = new FirstInDialog(this);
        firstInDialog.show();
    }

    private void onDeviceMessage(String message) {
        Logger.debug("DoorCurtainActivity", "msg: " + message);
        try {
            // Messages that fail to parse are logged and dropped, and types other than
            // DEVICE_REPORT are ignored.
            Map<String, Object> msgMap = JsonUtil.toMap(message);
            if ("DEVICE_REPORT".equals(msgMap.get("type"))) {
                Map<String, Object> data = (Map<String, Object>) msgMap.get("data");
                // Only reports whose subdev_id equals this screen's child device are applied.
                if (data != null && !data.isEmpty() && deviceInfo.getChildDeviceId().equals(data.get("subdev_id"))) {
                    applyDeviceReport(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applyDeviceReport(Map<String, Object> data) {
        String pct = MapUtils.getString(data, "open_pct");
        if (!TextUtils.isEmpty(pct)) {
            // A report with the same open_pct as the previous one is skipped, so repeated pushes
            // do not redraw the views.
            if (pct.equals(lastOpenPct)) return;
            lastOpenPct = pct;
            // Sets the views from the report with the same pct mapping, but the offset field is
            // left as it was.
            curtainView.setOffSet((100 - Float.parseFloat(pct)) / 100, openStyle);
            viewHelper.setText(R.id.tv_progress, getString(R.string.door_curtain_progress, pct) + "%");
            seekBarPrimary.setProgress(100 - Float.parseFloat(pct));
            seekBarSecondary.setProgress(Float.parseFloat(pct));
        }
    }
}
