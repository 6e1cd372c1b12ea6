/*
 * Shows a screen of two or three choice rows whose title, labels and action depend on the
 * "USE_FUNCTION_INDEX" extra: mode 0 shares a device with a permission level, 1 sets picture
 * rotation, 2 detection hours, 3 curtain motor direction, 4 video encoding and 5 curtain opening
 * style. A tap stores the row in selectedIndex. Modes 1, 3 and 4 send a command, and mode 0 does
 * too when a device id is given. Each response goes through ControlApi.dispatchResult to a
 * matching *Done handler, which moves the check mark with applyOptionState on success or shows the
 * error message. Mode 5 marks the row locally and saves only when the right nav text is pressed.
 * For the other modes, leaving the screen returns the choice to the caller as a boolean extra.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

public class UsePermissionActivity extends BaseActivity {
    /**
     * Camera passed in "intent_string"; supplies the camera id, device type and child device id
     * for commands.
     */
    private CameraInfo deviceInfo; //设备
    /**
     * Target of the share request; when empty, mode 0 only marks the row locally.
     */
    private String deviceId;
    private int shareUid;
    /**
     * Row chosen on screen: 0 is the first row, 1 the second and 2 the third, which only mode 5
     * shows.
     */
    private int selectedIndex;
    /**
     * Mode read from the intent in initView; -1 when the extra is absent, which matches no branch.
     */
    private int functionIndex ;

    /**
     * The tapped index is carried through the callbacks, so the mark set on success belongs to the
     * row that made the request, not to a later tap.
     */
    private void requestShare(int index) {
        ControlApi.getInstance().shareWithPermission("UsePermissionActivity",
                deviceId, shareUid, index, response -> onShareReady(index, response));
    }

    private void onShareReady(int index, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onShareDone(index, code));
    }

    /**
     * The left back button returns RESULT_OK with true only when row 0 is chosen (selectedIndex 1
     * gives false), except in mode 5, which returns no result. In mode 5 the right text saves the
     * style.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            if (functionIndex != 5) {
                Intent intent = new Intent();
                intent.putExtra("USE_PERMISSION_INDEX", selectedIndex == 0);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            if (functionIndex == 5) {
                saveOpenStyle(deviceInfo.getCameraId(), "open_style", selectedIndex);
            }
        }
    }

    /**
     * Loading was already dismissed in onRotateDirectionResponse before this runs.
     */
    private void onRotateDone(FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            applyOptionState(selectedIndex);
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    /**
     * Loading was already dismissed in onVideoEncodingResponse before this runs.
     */
    private void onVideoEncodingDone(FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            applyOptionState(selectedIndex);
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    /**
     * Unlike the rotate and encoding paths, the motor path dismisses loading here, after dispatch.
     */
    private void onMotorDone(FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            applyOptionState(selectedIndex);
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    /**
     * On success the screen closes at once after marking the row.
     */
    private void onShareDone(int index, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            applyOptionState(index);
            finish();
        } else {
            ToastUtils.show(code.getMessage());
        }
    }

    /**
     * A toast confirms success here, unlike the other handlers.
     */
    private void onOpenStyleDone(FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            applyOptionState(selectedIndex);
            showToast("更新成功");
        } else {
            showToast(code.getMessage());
        }
    }

    private void onMotorReverseResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onMotorDone(code));
    }

    private void onOpenStyleResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onOpenStyleDone(code));
    }

    private void onVideoEncodingResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> onVideoEncodingDone(code));
    }

    private void onRotateDirectionResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> onRotateDone(code));
    }

    /**
     * Puts the select icon on the row for index and clears it from the other two; an index outside
     * 0 to 2 leaves all rows as they are.
     */
    private void applyOptionState(int index) {
        switch (index) {
            case 0:
                viewHelper.setDrawables(R.id.tv_only_see, 0, 0, R.drawable.equipment_icon_select, 0);
                viewHelper.setDrawables(R.id.manage_devices, 0, 0, 0, 0);
                viewHelper.setDrawables(R.id.tv_function1, 0, 0, 0, 0);
                break;
            case 1:
                viewHelper.setDrawables(R.id.tv_only_see, 0, 0, 0, 0);
                viewHelper.setDrawables(R.id.manage_devices, 0, 0, R.drawable.equipment_icon_select, 0);
                viewHelper.setDrawables(R.id.tv_function1, 0, 0, 0, 0);
                break;
            case 2:
                viewHelper.setDrawables(R.id.tv_only_see, 0, 0, 0, 0);
                viewHelper.setDrawables(R.id.manage_devices, 0, 0, 0, 0);
                viewHelper.setDrawables(R.id.tv_function1, 0, 0, R.drawable.equipment_icon_select, 0);
                break;
            default:
                break;
        }
        // In mode 5 the choice is also copied into DoorCurtainActivity's shared style. This runs
        // on every tap too, so the shared value changes before Save is pressed.
        if(5 == functionIndex){
            if(index == 0 || index == 1 || index == 2){
                DoorCurtainActivity.setOpenStyle(index);
            }
        }
    }

    /**
     * The style is sent as a decimal string, e.g. value 2 becomes "2", under the given key for the
     * camera id.
     */
    private void saveOpenStyle(String deviceId, String key, int value) {
        showLoading();
        ControlApi.getInstance().updateCommonField("UsePermissionActivity",
                deviceId, key, String.valueOf(value), response -> onOpenStyleResponse(response));
    }

    private void requestVideoEncoding(View view, String key, int value) {
        showLoading();
        // New-proxy devices take a key/value pair command; others take the simple single-field
        // form.
        String content = DeviceType.camNewProxy(deviceInfo.getDeviceType())
                ? ControlCommands.buildFromPairs(new String[]{key}, value)
                : ControlCommands.buildSimpleField(key, value);
        ControlApi.getInstance().sendData("UsePermissionActivity",
                deviceInfo.getCameraId(), content, response -> onVideoEncodingResponse(response));
    }

    private void requestRotateDirection(String value) {
        showLoading();
        // For new-proxy devices the string is parsed to an int, e.g. "3" becomes 3, so value must
        // hold digits.
        String content = DeviceType.camNewProxy(deviceInfo.getDeviceType())
                ? ControlCommands.buildFromPairs(new String[]{"video_direction"},
                Integer.parseInt(value)) : ControlCommands.buildSimpleField("video_direction", value);
        ControlApi.getInstance().sendData("SettingRotateDialog",
                deviceInfo.getCameraId(), content, response -> onRotateDirectionResponse(response));
    }

    @Override
    protected void initData() {
        // functionIndex is only set in initView, so the mode check below sees it only if initView
        // has already run.
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        deviceId=getIntent().getStringExtra("intent_device_Id");
        shareUid = getIntent().getIntExtra("share_uid",0);
        if (functionIndex != 5) {
            // A missing extra defaults to true, which selects row 0.
            boolean index = getIntent().getBooleanExtra("USE_PERMISSION_INDEX", true);
            selectedIndex = index ? 0 : 1;
            applyOptionState(selectedIndex);
        }


    }

    @Override
    protected void initView() {
        CommonNavBar view = (CommonNavBar) viewHelper.getView(R.id.navBar);
        // The mode decides the title and row labels below; a value from 0 to 5 matches one branch.
        functionIndex = getIntent().getIntExtra("USE_FUNCTION_INDEX", -1);
        if (functionIndex == 0) {
            view.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.use_permission));
            viewHelper.setText(R.id.tv_only_see, getString(R.string.only_see));
            viewHelper.setText(R.id.manage_devices, getString(R.string.manage_devices));
            viewHelper.setVisible(R.id.tv_tips, true);
        }
        else if (functionIndex == 1){
            view.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.frame_turn));
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getString(R.string.face_front));
            ForegroundColorSpan mainTextColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_text));
            ForegroundColorSpan secondColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.second_text_color));
            // The fixed span offsets need the label to be at least 8 characters long, or setSpan
            // throws IndexOutOfBoundsException; the first 4 characters take the main colour.
            spanBuilder.setSpan(mainTextColorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanBuilder.setSpan(secondColorSpan, 4, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHelper.setText(R.id.tv_only_see,  spanBuilder);
            SpannableStringBuilder spanBuilder1 = new SpannableStringBuilder(getString(R.string.face_down));
            ForegroundColorSpan mainTextColorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_text));
            ForegroundColorSpan secondColorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.second_text_color));
            spanBuilder1.setSpan(mainTextColorSpan1, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // This label needs at least 10 characters for its offsets.
            spanBuilder1.setSpan(secondColorSpan1, 4, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHelper.setText(R.id.manage_devices,  spanBuilder1);
            viewHelper.setVisible(R.id.tv_tips, false);
        }
        else if (functionIndex == 2) {
            view.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.detection_hours));
            viewHelper.setText(R.id.tv_only_see, getString(R.string.day_detection));
            viewHelper.setText(R.id.manage_devices, getString(R.string.custom_detection));
            viewHelper.setVisible(R.id.tv_tips, false);
        }
        else if(functionIndex == 3){
            view.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.curtain_slide_direction));
            viewHelper.setText(R.id.tv_only_see, getString(R.string.curtain_slide_forward));
            viewHelper.setText(R.id.manage_devices, getString(R.string.curtain_slide_backward));
            viewHelper.setVisible(R.id.tv_tips, false);
        }
        else if(functionIndex == 4){
            view.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.video_encoder));
            viewHelper.setText(R.id.tv_only_see, getString(R.string.h264));
            viewHelper.setText(R.id.manage_devices, getString(R.string.h265));
            viewHelper.setVisible(R.id.tv_tips, false);
        }
        else if(functionIndex==5){
            // Only mode 5 gets a right-side save text, a third row and its divider, and starts
            // from the style already stored in DoorCurtainActivity.
            view.setWhiteIcon(R.drawable.select_btn_nav_back,getString(R.string.Save_name),getString(R.string.curtain_style));
            viewHelper.setText(R.id.tv_only_see, getString(R.string.curtain_style_both_side_curtain));
            viewHelper.setText(R.id.manage_devices, getString(R.string.curtain_style_to_left_side_curtain));
            viewHelper.setText(R.id.tv_function1, getString(R.string.curtain_style_to_right_side_curtain));
            viewHelper.setVisible(R.id.view_lines2,true);
            viewHelper.setVisible(R.id.tv_function1,true);
            viewHelper.setVisible(R.id.tv_tips,false);
            selectedIndex = DoorCurtainActivity.getOpenStyle();
            applyOptionState(selectedIndex);
        }
        // The same click handler serves all three rows, and onClick branches on the view id.
        view.setOnNavBarClick(position -> onNavBarClick(position));
        viewHelper.setOnClickListener(R.id.tv_only_see, this);
        viewHelper.setOnClickListener(R.id.manage_devices, this);
        viewHelper.setOnClickListener(R.id.tv_function1, this);

        }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_use_permission;
    }
    /**
     * 窗帘正反转
     * motor_reverse:0-正转 1-反转
     */
    public void sendMotorRequest(String key,int value){
        showLoading();
        // Sends two pairs, "subdev_id" to the curtain's child device id and key to value, to the
        // camera that hosts it.
        String reverse = ControlCommands.buildFromPairs(new String[]{"subdev_id", key},
                deviceInfo.getChildDeviceId(), value);
        ControlApi.getInstance().sendData("UsePermissionActivity",
                deviceInfo.getCameraId(), reverse, response -> onMotorReverseResponse(response));
    }
    @Override
    public void onClick(View v) {
        // A view other than the three rows leaves selectedIndex unchanged, but the mode branch
        // below still runs.
        int id = v.getId();
        if (id == R.id.tv_only_see) {
            selectedIndex = 0;
        } else if (id == R.id.manage_devices) {
            selectedIndex = 1;
        } else if (id == R.id.tv_function1) {
            selectedIndex = 2;
        }
                // Mode 2 has no branch here, so a tap only updates selectedIndex, which is what is
                // returned on leaving.
                if(functionIndex==0){
                    if (StringUtils.isEmpty(deviceId)) {
                        applyOptionState(selectedIndex);
                    } else {
                        requestShare(selectedIndex);
                    }
                }
                else if(1 == functionIndex){
                    // The first row sends "0" and any other row sends "3".
                    requestRotateDirection(id == R.id.tv_only_see ? "0" : "3");
                }
                else if (3 ==functionIndex) {
                    // The row index is the motor direction, 0 for the first row and 1 for the
                    // second.
                    sendMotorRequest("motor_reverse", selectedIndex);
                }
                else if (4 ==functionIndex) {
                    // The row index is sent as the encoding value, 0 for the first row and 1 for
                    // the second.
                    requestVideoEncoding(null, "video_encoding", selectedIndex);
                }
                else if (5 ==functionIndex) {
                    applyOptionState(selectedIndex);
                }

            }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matching repeat count 0 acts once per press, not on auto-repeat. It returns the same
        // boolean result as the nav back button, and does so in mode 5 too.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent();
            intent.putExtra("USE_PERMISSION_INDEX", selectedIndex == 0);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
