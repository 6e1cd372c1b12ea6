/*
 * Lists a device's temporary lock passwords, one map per row with the keys "username", "password",
 * "date", "time", "expire" and "id". Share and copy taps go straight to the listener. A long press
 * opens a confirmation dialog, and the right button starts a remote delete. That delete shows a
 * loading dialog and calls ControlApi's deleteLockPassword. dispatchResult then turns the response
 * into a ResultCode; the dialog is dismissed, and the row is removed on SUCCESS, or the code's
 * message is toasted otherwise.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

public class DevicePasswordAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Context context;
    private DeviceActionListener listener;
    /**
     * Device id sent with each delete request.
     */
    private String deviceId;

    /**
     * context must be an Activity, because it is cast to Activity whenever a dialog is shown.
     */
    public DevicePasswordAdapter(Context context, String deviceId) {
        super(context, R.layout.item_grouping_device);
        this.context = context;
        this.deviceId = deviceId;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> item) {
        String tempName = (String) item.get("username");
        // With no username, the row fills the password into a template; otherwise it shows
        // "name:password", for example "guest:123456".
        if (StringUtils.isEmpty(tempName)) {
            holder.setText(R.id.tv_temp_password, context.getString(R.string.temporary_password_z, item.get("password")));
        } else {
            holder.setText(R.id.tv_temp_password, tempName + ":" + item.get("password"));
        }
        holder.setText(R.id.tv_valid_time, context.getString(R.string.valid_time_z, item.get("date"), item.get("time")));

        // An expire of 1 shows the _n lock icon and tv_expire_time; any other value shows the _h
        // icon and hides that text. "expire" must hold an Integer.
        if (1 == (int) item.get("expire")) {
            holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_n);
            holder.setVisible(R.id.tv_expire_time, true);
        } else {
            holder.setVisible(R.id.tv_expire_time, false);
            holder.setImageResource(R.id.iv_expire_image, R.drawable.password_icon_lock_h);
        }

        // Share and copy both pass the tapped view, so the listener tells the two actions apart by
        // that view.
        holder.setOnClickListener(R.id.tv_wechat_share, v -> {
            onWechatShare(item, v);
        });
        holder.setOnClickListener(R.id.tv_copy_content, v -> {
            onCopyClick(item, v);
        });
        // Returning true consumes the long press.
        holder.setOnLongClickListener(R.id.rl_device, v -> {
            onDeleteLongClick(item, v);
            return true;
        });
    }

    private void onDeleteConfirm(Map<String, Object> item, DialogManager.ButtonPosition position) {
        // Only the RIGHT button, labelled with the confirm string, deletes; any other position
        // does nothing.
        if (position == DialogManager.ButtonPosition.RIGHT) {
            deletePassword(item);
        }
    }

    private void onDeleteResult(Map<String, Object> item, ResultCode resultCode) {
        // The loading dialog is dismissed first, whatever the outcome.
        DialogManager.getInstance().dismissDialog();
        if (resultCode == ResultCode.SUCCESS) {
            removeItem(item);
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }

    private void deletePassword(Map<String, Object> item) {
        DialogManager.getInstance().showLoading((Activity) context);
        // The id is sent through String.valueOf, so an Integer 7 becomes "7".
        ControlApi.getInstance().deleteLockPassword("deleteLock", deviceId, String.valueOf(item.get("id")), response -> {
            onDeleteResponse(item, response);
        });
    }

    private void onWechatShare(Map<String, Object> item, View view) {
        if (null != listener) listener.onPasswordAction(view, item);
    }

    private void onCopyClick(Map<String, Object> item, View view) {
        if (null != listener) listener.onPasswordAction(view, item);
    }

    private void onDeleteLongClick(Map<String, Object> item, View view) {
        DialogManager.getInstance().showMessage((Activity) context, context.getString(R.string.temp_password_del_tips),
                context.getString(R.string.setting_sign_out_cancel),
                context.getString(R.string.setting_sign_out_sure), false, position -> {
                    onDeleteConfirm(item, position);
                });
    }

    public void setListener(DeviceActionListener listener) {
        this.listener = listener;
    }


    public interface DeviceActionListener {
        void onPasswordAction(View view, Map<String, Object> item);
    }

    /**
     * Turns the raw response into a ResultCode before the result is handled.
     */
    private void onDeleteResponse(Map<String, Object> item, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> {
            onDeleteResult(item, code);
        });
    }
}
