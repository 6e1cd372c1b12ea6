/*
 * Collects a phone number and saves it on the server as the device's emergency_tel field, then
 * returns it to the caller. Tapping the right nav text validates and saves; on success the screen
 * finishes with the number in the MOBILE extra, and on failure it shows the message and stays
 * open.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

public class InputActivity extends BaseActivity {

    private CameraInfo device;
    private CommonNavBar navBar;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_input;
    }

    @Override
    protected void initView() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");

        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.pressing_phone));
        navBar.setOnNavBarClick(this::onNavBarClick);

        viewHelper.setHint(R.id.et_input, getString(R.string.input_phone_code));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Back also reports RESULT_OK, but without the MOBILE extra, so the caller receives no
            // number.
            setResult(RESULT_OK);
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            String mobile = viewHelper.getText(R.id.et_input).toString();
            // Invalid numbers are rejected before any request, reusing the input hint text as the
            // message.
            if (StringUtils.isInvalidPhone(mobile)) {
                showToastRes(R.string.input_phone_code);
                return;
            }
            saveContact("emergency_tel", mobile);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {

    }


    private void handleResponse(String mobile, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> handleSaveResult(mobile, code));
    }

    /**
     * Ends the loading started by saveContact, in both the success and failure cases.
     */
    private void handleSaveResult(String mobile, ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            Intent intent = new Intent();
            intent.putExtra("MOBILE", mobile);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showToast(code.getMessage());
        }
    }

    /**
     * The child device id is used when present, otherwise the camera id; device must have arrived
     * as the intent_bean extra.
     */
    private void saveContact(String type, String mobile) {
        showLoading();
        ControlApi.getInstance().updateDeviceField(
                "InputActivity",
                TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(),
                type,
                mobile,
                response -> handleResponse(mobile, response)
        );
    }
}
