/*
 * Shows a screen that tells a lock to start adding one kind of unlock credential for a given lock
 * user, then waits for the lock's pushed confirmation. initView reads the device, lock user id and
 * action type from the intent, registers a message listener with BaseContext, and sets the title,
 * icon and tip to match the type. initData then sends the add command. The command's reply only
 * clears the loading indicator and shows failures. The screen moves on only when a pushed
 * UPDATEUSER message arrives: it then opens AddNameActivity with the new type id and closes
 * itself.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.service.NotifyService;
import com.welnetra.common.util.ToastUtil;
import com.welnetra.common.widget.CommonNavBar;

import java.util.Map;

import org.json.JSONException;

public class AddOpenLockStyleActivity extends BaseActivity {

    private CommonNavBar navBar;
    private CameraInfo device;
    private int actionType;
    private String lockUserId;
    /**
     * Held in a field so the same listener instance that initView registers can be unregistered in
     * onDestroy.
     */
    private final NotifyService.MessageListener messageListener = msg -> onMessageReceived(msg);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_lock_style;
    }

    @Override
    protected void initView() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        lockUserId = getIntent().getStringExtra("LOCK_USER_ID");
        BaseContext.instance.registerCallback(messageListener);
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        // Type 1 is password, 2 is fingerprint, 3 is door card. Any other value, including the
        // default 0 when the extra is absent, keeps the layout's defaults, yet the command is
        // still sent with that value.
        if (2 == actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_finger));
            viewHelper.setImageResource(R.id.iv_style, R.drawable.add_icon_fingerprint);
            viewHelper.setTextRes(R.id.tv_style_tips, R.string.finger_add_style_tips);
        } else if (1 == actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_password));
            viewHelper.setImageResource(R.id.iv_style, R.drawable.add_icon_password);
            viewHelper.setTextRes(R.id.tv_style_tips, R.string.add_password_style_tips);
        } else if (3 == actionType) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.add_door_card));
            viewHelper.setImageResource(R.id.iv_style, R.drawable.add_icon_card);
            viewHelper.setTextRes(R.id.tv_style_tips, R.string.add_door_card_style_tips);
        }
    }

    @Override
    protected void initData() {
        viewHelper.setOnClickListener(R.id.iv_style, this);
        sendSetLockUserInfo();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    /**
     * The toast names the credential: 1 gives password, 2 gives fingerprint, and any other type,
     * such as 3, gives badge.
     */
    private void showAddedToast() {
        ToastUtil.showWithIcon(this, R.drawable.pop_icon_success, getString(R.string.lock_user_success, 1 == actionType ? getString(R.string.password) :
                (getString(2 == actionType ? R.string.fingerprint : R.string.badge))));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseContext.instance.unregisterCallback(messageListener);
    }

    private void onLockUserResult(ResultCode result) {
        dismissLoading();
        // On success nothing is shown here, and the loading indicator is already gone; the next
        // step waits for the pushed message.
        if (result != ResultCode.SUCCESS) {
            ToastUtils.show(result.getMessage());
        }
    }


    private void onLockUserResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> {
            onLockUserResult(result);
        });
    }

    /**
     * 发送添加用户开锁方式的指令
     */
    public void sendSetLockUserInfo() {
        showLoading();
        String payload;
        // Devices on the old proxy get the fields wrapped with the SET_LOCK_USER_INFO_ADD action
        // name, while others get the bare field pairs. Both carry user_num as lockUserId and
        // add_type as the type in text, for example "2" for a fingerprint.
        if (DeviceType.useOldProxy(device.getDeviceType())) {
            payload = ControlCommands.buildActionWithFields("SET_LOCK_USER_INFO_ADD", new String[]{"user_num", "add_type"},
                    lockUserId, String.valueOf(actionType));
        } else {
            payload = ControlCommands.buildFromPairs(new String[]{"user_num", "add_type"},
                    lockUserId, String.valueOf(actionType));
        }
        // The reply goes through onLockUserResponse, where dispatchResult turns it into a
        // ResultCode for onLockUserResult.
        ControlApi.getInstance().sendData(
                "AddOpenLockStyleActivity",
                device.getCameraId(),
                payload,
                response -> onLockUserResponse(response)
        );
    }

    private void onUserUpdated(Map<String, Object> data) {
        // Only an update_type equal to the string "1" goes on; other updates are ignored.
        if ("1".equals(data.get("update_type"))) {
            // Posted with runOnUiThread so the toast is shown on the main thread, whatever thread
            // delivered the message.
            runOnUiThread(() -> showAddedToast());
            Intent addNameIntent = new Intent(this, AddNameActivity.class);
            addNameIntent.putExtra("intent_bean", device);
            addNameIntent.putExtra("ACTION_TYPE", actionType);
            addNameIntent.putExtra("user_id", lockUserId);
            // type_id is cast to String and passed on as STYLE_TYPE_ID.
            addNameIntent.putExtra("STYLE_TYPE_ID", (String) data.get("type_id"));
            startActivity(addNameIntent);
            finish();
        }
    }

    private void onMessageReceived(String msg) {
        Logger.debug("AddOpenLockStyleActivity", "msg: " + msg);
        try {
            Map<String, Object> json = JsonUtil.toMap(msg);
            // Messages of any other type are ignored, and text that fails to parse is logged and
            // dropped.
            if ("UPDATEUSER".equals(json.get("type"))) {
                Map<String, Object> data = (Map<String, Object>) json.get("data");
                // A missing or empty data map carries nothing to act on, so it is skipped.
                if (data == null || data.isEmpty()) {
                    return;
                }
                onUserUpdated(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
