/*
 * Settings screen for a lock device. It shows the device name and a password count taken from the
 * nested data.total of a status query. Rows open sub-screens with request codes: 1 for rename, 2
 * for device info and temporary passwords (both refresh the count on return), and 3 for room
 * choice. Deleting needs confirmation in a dialog; on success the device is unbound, the app
 * returns to HomeActivity and a "camera_del" event is posted. Leaving through the back nav returns
 * deviceInfo with RESULT_OK so the caller sees any rename or room change.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

import java.util.Map;

public class DoorLockSettingsActivity extends BaseActivity {

    /**
     * Assigned in initView and read in initData, so it relies on initView running first.
     */
    private CameraInfo deviceInfo;


    @Override
    protected void initData() {
        EntryView entryName = (EntryView) viewHelper.getView(R.id.entry_name);
        entryName.setRightText(deviceInfo.getCameraName());
        requestPasswordCount();
    }

    @Override
    protected void initView() {
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        initNavBar();
        viewHelper.setOnClickListener(R.id.entry_password, this);
        viewHelper.setOnClickListener(R.id.tv_del_device, this);
        viewHelper.setOnClickListener(R.id.entry_name, this);
        viewHelper.setOnClickListener(R.id.device_rooms, this);
        viewHelper.setOnClickListener(R.id.camera_settings_info_lay, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_door_lock_settings;
    }

    private void requestPasswordCount() {
        ControlApi.getInstance().queryDeviceStatus("deleteLock", deviceInfo.getCameraId(), response -> onPasswordCountResponse(response));
    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_setting));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Passes back the same deviceInfo object, including any name or group ID changed by
            // onActivityResult.
            Intent intent = new Intent();
            intent.putExtra("intent_bean", deviceInfo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void onPasswordCountResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> showPasswordCount(response, result));
    }

    private void showPasswordCount(ApiResponse response, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            Map<String, Object> dataMap = MapUtils.getMap(response.getResultMap(), "data");
            EntryView entryPassword = (EntryView) viewHelper.getView(R.id.entry_password);
            // The count is whatever sits under the nested data map's "total" key, followed by the
            // unit string.
            entryPassword.setRightText(dataMap.get("total") + getString(R.string.unit_one));
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Code 1 brings back a new name, 2 only triggers a fresh password count, and 3 brings back
        // the selected room ID stored as the group ID.
        if (requestCode == 1) {
            String name = data.getStringExtra("intent_string");
            deviceInfo.setCameraName(name);
            EntryView entryName = (EntryView) viewHelper.getView(R.id.entry_name);
            entryName.setRightText(name);
        } else if (requestCode == 2) {
            requestPasswordCount();
        } else if (requestCode == 3) {
            deviceInfo.setGroupId(data.getStringExtra("selected_room_id"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_settings_info_lay) {
            Intent intent = new Intent(this, CameraInfoActivity.class);
            // Shares request code 2 with the password screen, so returning from either with
            // RESULT_OK re-queries the count.
            intent.putExtra("intent_string", deviceInfo);
            startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.entry_password) {
            Intent intent = new Intent(this, TemporaryAuthorizationPwdActivity.class);
            // Only the camera ID goes to the password screen, under the intent_bean key.
            intent.putExtra("intent_bean", deviceInfo.getCameraId());
            startActivityForResult(intent, 2);
        } else if (v.getId() == R.id.tv_del_device) {
            showDeleteConfirm(this);
        } else if (v.getId() == R.id.entry_name) {
            Intent intent = new Intent(this, DeviceUpdateNameActivity.class);
            intent.putExtra("intent_string", deviceInfo);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.device_rooms) {
            Intent intent = new Intent(this, SelectRoomActivity.class);
            intent.putExtra("intent_bean", deviceInfo);
            startActivityForResult(intent, 3);
        }
    }


    public void showDeleteConfirm(Activity context) {
        // onConfirmChoice deletes the device only when the right-hand button is pressed; any other
        // button does nothing.
        DialogManager.getInstance().showMessage(context, context.getResources().getString(R.string.camera_delete_text),
                context.getResources().getString(R.string.setting_sign_out_cancel),
                context.getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE, (v) -> onConfirmChoice(v));
    }

    private void onConfirmChoice(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            deleteDevice();
        }
    }

    private void deleteDevice() {
        // Shows loading through DialogManager; onDeleteDeviceResult dismisses it whether the
        // unbind succeeds or fails.
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().unbindDevice("deleteLock", deviceInfo.getCameraId(), false, response -> onDeleteDeviceResponse(response));
    }

    private void onDeleteDeviceResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onDeleteDeviceResult(result));
    }

    private void onDeleteDeviceResult(FrameConfig.ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            // Unwinds the activity stack to HomeActivity, then posts a "camera_del" event through
            // BaseContext so listeners can drop the device.
            ActivityStack.getInstance().returnToActivity(HomeActivity.class);
            notifyCameraDeleted();
            finish();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    public void notifyCameraDeleted() {
        ApiResponse response = new ApiResponse();
        response.setTaskId("camera_del");
        BaseContext.instance.postEvent(response);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any DialogManager dialog when the screen pauses.
        DialogManager.getInstance().dismissDialog();
    }
}
