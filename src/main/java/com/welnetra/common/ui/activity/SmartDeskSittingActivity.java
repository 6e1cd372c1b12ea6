/*
 * Shows and toggles a smart desk's sitting-posture feature for the device bean passed in the
 * launching intent. Each resume queries posture_ns and posture_switch from the device. The reply
 * sets the switch and the registration label. Only when posture_ns is 1 does the switch get a
 * listener, which sends posture_switch as 1 or 0. A successful write stores the value on the
 * device bean and updates the switch.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 描述说明 :智能桌坐姿设置
 */
public class SmartDeskSittingActivity extends BaseActivity {

    private CommonNavBar navBar;
    /**
     * Read from the intent extra in initData. Its camera id addresses both the query and the
     * switch command, and it is dereferenced there without a null check.
     */
    private CameraInfo device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_desk_sitting;
    }

    @Override
    protected void initData() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,0,getString(R.string.DeviceInfoActivity_text_up_14));
        // Only LEFT_FIRST is handled, and it closes the screen. Other nav bar positions do
        // nothing.
        navBar.setOnNavBarClick(position -> {
            if(position == CommonNavBar.NavBarPosition.LEFT_FIRST){
                finish();
            }
        });
        viewHelper.setOnClickListener(R.id.smart_sitting_register,this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the posture state is read again whenever the screen comes back
        // to the front.
        queryPostureState();
    }

    private void queryPostureState(){
        // Both fields are requested in one command. applyPostureState reads the reply's result map
        // by these same two keys.
        String cmd = ControlCommands.buildGetSimpleFields("posture_ns", "posture_switch");
        ControlApi.getInstance().getDeviceStatus("TAG" ,device.getCameraId(),cmd, this::handleQueryResponse);
    }

    private void handleQueryResponse(ApiResponse response){
        ControlApi.getInstance().dispatchResult(response, resultCode -> applyPostureState(response, resultCode));
    }

    private void applyPostureState(ApiResponse response, ResultCode resultCode){
        if(resultCode == ResultCode.SUCCESS){
            String postureNs = MapUtils.getString(response.getResultMap(), "posture_ns");
            String postureSwitch = MapUtils.getString(response.getResultMap(), "posture_switch");
            // posture_ns acts as the registration flag, and it must be a decimal integer string
            // here. The switch shows on only when both fields are 1. For example, posture_ns 1 and
            // posture_switch 0 gives the registered label with the switch off. posture_ns 0 gives
            // the unregistered label, the switch off and a tip toast. An empty posture_ns takes
            // the else branch: switch off and the unregistered label, with no toast.
            if(!StringUtils.isEmpty(postureNs)){
                ((EntryView) viewHelper.getView(R.id.smart_sitting)).setSwitchIsOpen(1 ==  Integer.valueOf(postureNs) && !StringUtils.isEmpty(postureSwitch) && 1 == Integer.valueOf(postureSwitch));
                ((EntryView) viewHelper.getView(R.id.smart_sitting_register)).setRightText(getString(1 ==  Integer.valueOf(postureNs) ? R.string.desk_register_register : R.string.desk_register_no_register));
                // The change listener is attached only in the registered case, so user toggles are
                // sent to the device only then.
                if(1 == Integer.valueOf(postureNs)){
                    ((EntryView) viewHelper.getView(R.id.smart_sitting)).setListener((view, isOpen) -> onSwitchChanged(view, isOpen));
                }else{
                    showToast(getString(R.string.desk_register_no_register_tips));
                }
            } else {
                ((EntryView) viewHelper.getView(R.id.smart_sitting)).setSwitchIsOpen(false);
                ((EntryView) viewHelper.getView(R.id.smart_sitting_register)).setRightText(getString(R.string.desk_register_no_register));
            }
        }else{
            // Failure result codes carry their own message, which is shown as is.
            showToast(resultCode.getMessage());
        }

    }

    private void onSwitchChanged(View view, boolean check){
        // The view argument is not used. The smart_sitting row is looked up again, and the boolean
        // is mapped to 1 for on or 0 for off.
        setPostureSwitch(viewHelper.getView(R.id.smart_sitting),"posture_switch",check ? 1 : 0);
    }

    private void setPostureSwitch(View view,String isOpenTag,int isOpenValue){
        // Paired with dismissLoading in onSwitchResponse. That call runs before the result is
        // dispatched, so the loading state clears on success and on failure alike.
        showLoading();
        String cmd = ControlCommands.buildSimpleField(isOpenTag,isOpenValue);
        ControlApi.getInstance()
                .sendDeviceCommand("",device.getCameraId(),cmd, response -> onSwitchResponse(isOpenValue, view, response));
    }


    private void onSwitchResponse(int isOpenValue, View view, ApiResponse response){
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, resultCode -> onSwitchSetResult(isOpenValue, view, resultCode));
    }

    private void onSwitchSetResult(int isOpenValue, View view, ResultCode resultCode){
        if(resultCode == ResultCode.SUCCESS){
            // On success the value is stored on the bean as the string "1" or "0", and the switch
            // is set to match. A failed write leaves both untouched here.
            device.setIsOpen(String.valueOf(isOpenValue));
            ((EntryView)view).setSwitchIsOpen(1 == isOpenValue);
        }
    }

    @Override
    public void onClick(View v) {

    }

}
