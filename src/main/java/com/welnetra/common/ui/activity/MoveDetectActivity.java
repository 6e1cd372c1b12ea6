/*
 * Lets the user pick one of four push-notification modes for a camera's motion detection and
 * reports the choice back to the opener. The starting mode arrives in the PRI_PUSH extra and the
 * device in intent_bean. initView clears every checkmark, and initData shows the one for the
 * starting mode and sets doorbell tip texts. A tap sends setPriPush, and only when the server
 * reports success does the checkmark move and selectedNotifyType change. Both the back key and the
 * nav bar back button return that value as MOVE_SELECTED with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 移动侦测
 */
public class MoveDetectActivity extends BaseActivity {
    /**
     * Tags each setPriPush request made by this screen.
     */
    private String className = MoveDetectActivity.class.getName();

    private CommonNavBar navBar;
    /**
     * initData uses it for the device type and setNotifyType for the camera id, so it must be read
     * in initParams before either runs.
     */
    private CameraInfo deviceBean;
    //0未开启，1移动通知，2停留通知，3长时间通知
    private int selectedNotifyType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_move_detect;
    }

    @Override
    protected void initParams() {
        super.initParams();
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        // Defaults to 0, meaning no notification, when the extra is missing.
        selectedNotifyType = getIntent().getIntExtra("PRI_PUSH",0);
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, null, getString(R.string.msg_notify));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        viewHelper.setOnClickListener(R.id.tv_no_notify, MoveDetectActivity.this);
        viewHelper.setOnClickListener(R.id.tv_move_notify, MoveDetectActivity.this);
        viewHelper.setOnClickListener(R.id.tv_stay_notify, MoveDetectActivity.this);
        viewHelper.setOnClickListener(R.id.tv_long_time_stay_notify, MoveDetectActivity.this);

        ((EntryView) viewHelper.getView(R.id.tv_no_notify)).isShowRightImage(false);
        ((EntryView) viewHelper.getView(R.id.tv_move_notify)).isShowRightImage(false);
        ((EntryView) viewHelper.getView(R.id.tv_stay_notify)).isShowRightImage(false);
        ((EntryView) viewHelper.getView(R.id.tv_long_time_stay_notify)).isShowRightImage(false);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            Intent intent = new Intent();
            // Returns the last mode the server accepted, or the starting mode if no change
            // succeeded.
            intent.putExtra("MOVE_SELECTED", selectedNotifyType);
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    @Override
    protected void initData() {
        // A value outside 0 to 3 leaves every checkmark hidden.
        if (selectedNotifyType == 0) {
            ((EntryView) viewHelper.getView(R.id.tv_no_notify)).isShowRightImage(true);
        } else if (1 == selectedNotifyType) {
            ((EntryView) viewHelper.getView(R.id.tv_move_notify)).isShowRightImage(true);
        } else if (2 == selectedNotifyType) {
            ((EntryView) viewHelper.getView(R.id.tv_stay_notify)).isShowRightImage(true);
        } else if (3 == selectedNotifyType) {
            ((EntryView) viewHelper.getView(R.id.tv_long_time_stay_notify)).isShowRightImage(true);
        }

        // Doorbells get their own tip texts for the three notifying modes; the no-notification
        // entry keeps its default.
        if (DeviceType.isDoorbell(deviceBean.getDeviceType())) {
            ((EntryView) viewHelper.getView(R.id.tv_move_notify)).setTipText(getString(R.string.move_notify_lay_door_bell_tips));
            ((EntryView) viewHelper.getView(R.id.tv_stay_notify)).setTipText(getString(R.string.stay_notify_door_bell_tips));
            ((EntryView) viewHelper.getView(R.id.tv_long_time_stay_notify)).setTipText(getString(R.string.long_time_stay_notify_door_bell_tips));
        }
    }

    /**
     * 设置通知，并刷新界面
     */
    private void onSetNotifyResult(int type,View view, FrameConfig.ResultCode resultCode) {
        // 记录当前设置的类型，用于回退
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            // The stored mode changes only after success, so a failed request leaves both the
            // checkmark and the returned value on the previous mode.
            selectedNotifyType = type;
            ((EntryView) viewHelper.getView(R.id.tv_no_notify)).isShowRightImage(false);
            ((EntryView) viewHelper.getView(R.id.tv_move_notify)).isShowRightImage(false);
            ((EntryView) viewHelper.getView(R.id.tv_stay_notify)).isShowRightImage(false);
            ((EntryView) viewHelper.getView(R.id.tv_long_time_stay_notify)).isShowRightImage(false);

            ((EntryView) view).isShowRightImage(true);
        } else {
            // The previous checkmark stays as it was.
            showToast(resultCode.getMessage());
        }
    }

    private void onSetNotifyResponse(int notifyType, View view , ApiResponse response) {
        // Loading is dismissed before dispatching, so it closes on every response.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, resultCode -> onSetNotifyResult(notifyType, view , resultCode));
    }

    /**
     * @param view  -
     * @param type 0无通知,1移动通知，2停留通知，3长时间停留通知
     * @describe 设置通知类型
     */
    private void setNotifyType(View view, int type) {
        // 刷新PUSH状态
        showLoading();
        // The mode sent is the same 0 to 3 value kept in selectedNotifyType, together with the
        // camera id and device type.
        ControlApi.getInstance().setPriPush(className, deviceBean.getCameraId(), type,deviceBean.getDeviceType(),
                response -> onSetNotifyResponse(type,view, response));
    }

    @Override
    public void onBackPressed() {
        // Same result as the nav bar back button, set before super.onBackPressed closes the
        // screen.
        Intent intent = new Intent();
        intent.putExtra("MOVE_SELECTED", selectedNotifyType);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 0未开启，1移动通知，2停留通知，3长时间停留通知
        if (id == R.id.tv_no_notify) {
            // Tapping the entry that is already selected still sends a request.
            setNotifyType(v, 0);
        } else if (id == R.id.tv_move_notify) {
            setNotifyType(v, 1);
        } else if (id == R.id.tv_stay_notify) {
            setNotifyType(v, 2);
        } else if (id == R.id.tv_long_time_stay_notify) {
            setNotifyType(v, 3);
        }
    }

}
