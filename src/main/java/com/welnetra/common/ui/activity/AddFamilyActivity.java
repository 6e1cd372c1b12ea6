package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 通过用户ID分享设备 / 添加家庭成员（FamilyListActivity 的“用户ID添加”）
 */
public class AddFamilyActivity extends BaseActivity {

    private CameraInfo device;
    private int shareType;//0:设备分享，1：家庭成员
    private int homeId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input;
    }

    @Override
    protected void initView() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        // Only 1 selects home sharing. A missing or any other value falls back to device sharing,
        // which needs the camera passed as "intent_string".
        shareType = getIntent().getIntExtra("share_type", 0);
        homeId = getIntent().getIntExtra("home_id", 0);

        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.global_confirm), getString(R.string.user_id_add));
        navBar.setOnNavBarClick(this::onNavBarClick);

        viewHelper.setHint(R.id.et_input, getString(R.string.user_id_add_tips));
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // Trimmed before the check, so an ID of only spaces gets the same hint as an empty
            // one.
            String account = viewHelper.getText(R.id.et_input).toString().trim();
            if (StringUtils.isEmpty(account)) {
                showToast(getString(R.string.user_id_add_tips));
                return;
            }
            showLoading();
            if (1 == shareType) {
                ControlApi.getInstance().shareHome("AddFamilyActivity", homeId, account, this::onShareResponse);
            } else {
                ControlApi.getInstance().shareDeviceToUser("AddFamilyActivity", device.getCameraId(), account, null, 0, this::onShareResponse);
            }
        }
    }

    private void onShareResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onShareResult);
    }

    /**
     * Loading is closed and the server message is shown for every result. Only SUCCESS returns
     * RESULT_OK and closes, so after a failure the typed ID stays for another try.
     */
    private void onShareResult(ResultCode code) {
        dismissLoading();
        showToast(code.getMessage());
        if (code == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
