/*
 * Gateway settings screen with rows to rename the device, open device information and delete the
 * device. Renaming goes through AddMemberInformationActivity, and a non-empty "infomation" string
 * in its result replaces the name shown. Deleting asks for confirmation through DeleteGroupDialog,
 * with this activity as the dialog's callback.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;
import com.welnetra.common.deviceinfo.DeleteGroupDialog;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 网关设置
 */
public class GatewaySettingActivity extends BaseActivity implements DeleteGroupDialog.DialogCallback {
    /**
     * Created once in initView and reused for each delete request.
     */
    private DeleteGroupDialog deleteDialog;
    private TextView deviceNameTv;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
        deleteDialog = new DeleteGroupDialog(this);
        deviceNameTv = viewHelper.getView(R.id.tv_device_name);
    }

    private void initNavBar() {
        CommonNavBar commonNavBar = viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.camera_setting));
        commonNavBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {

        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway_setting;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 1000, the rename request, is handled; anything else
        // leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                String value = data.getStringExtra("infomation");
                // A null or empty name is ignored, so the shown name never becomes blank.
                if (value != null && !TextUtils.isEmpty(value)) {
                    deviceNameTv.setText(value);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_device_name) {
            //设备名称
            Intent intent = new Intent(this, AddMemberInformationActivity.class);
            // Passes 7 under "addNewUser"; request code 1000 matches the check in
            // onActivityResult.
            intent.putExtra("addNewUser", 7);
            startActivityForResult(intent, 1000);


        } else if (i == R.id.rl_device_info) {

            //设备信息
            viewHelper.startActivity(this, DeviceInformationActivity.class, false);

        } else if (i == R.id.rl_delete_device) {
            //删除设备
            if (deleteDialog != null) {
                // Passes this activity as the confirmation context with an empty second argument.
                deleteDialog.confirmDelete(this, "");
            }

        }
    }
}
