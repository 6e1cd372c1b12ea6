package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.ui.activity.UsePermissionActivity;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

public class FamilyMemberAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    private DeviceType device;
    private String deviceId;
    private String stationId;

    public FamilyMemberAdapter(Activity activity, String deviceId, DeviceType device) {
        super(activity, R.layout.list_family_item);
        this.activity = activity;
        this.deviceId = deviceId;
        this.device = device;
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        holder.setText(R.id.item_family_name, MapUtils.getString(map, "nickname"));

        String permission = MapUtils.getString(map, "permission");
        if (DeviceType.isFamilyShareCanSee(device)) {
            if (StringUtils.isEmpty(permission)) {
                holder.setText(R.id.tv_permission, activity.getString(R.string.only_see));
            } else {
                if (Integer.parseInt(permission) == 0) {
                    holder.setText(R.id.tv_permission, activity.getString(R.string.only_see));
                } else {
                    holder.setText(R.id.tv_permission, activity.getString(R.string.manage_devices));
                }
            }
            holder.setVisible(R.id.tv_permission, true);
        } else {
            if (StringUtils.isEmpty(permission)) {
                holder.setText(R.id.tv_permission, "");
            } else {
                if (Integer.parseInt(permission) == 0) {
                    holder.setText(R.id.tv_permission, "");
                } else {
                    holder.setText(R.id.tv_permission, activity.getString(R.string.manage_devices));
                }
            }
            holder.setVisible(R.id.tv_permission, false);
        }
        String icon = MapUtils.getString(map, "profile");
        if (!StringUtils.isEmpty(icon)) {
            ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_image), icon);
        }
        holder.setOnClickListener(R.id.rl_item_layout, v -> openPermissionPage(map, permission, v));

        holder.setOnLongClickListener(R.id.rl_item_layout, v -> showDeleteConfirm(map, v));
    }

    private void openPermissionPage(Map map, String permission, View v) {
        if (DeviceType.isQT2(device) || DeviceType.isA5Series(device) || DeviceType.isG3Series(device) || DeviceType.OD == device || DeviceType.isQSeries(device) || DeviceType.isCHMSeries(device)) {
            Intent intent = new Intent(activity, UsePermissionActivity.class);
            intent.putExtra("intent_device_Id", deviceId);
            intent.putExtra("share_uid", ((Integer) map.get("share_uid")).intValue());
            intent.putExtra("USE_FUNCTION_INDEX", 0);
            intent.putExtra("USE_PERMISSION_INDEX", Integer.valueOf(permission) == 0);
            activity.startActivity(intent);
        }
    }

    private boolean showDeleteConfirm(Map map, View v) {
        DialogManager.getInstance().showMessage(activity,activity.getString(R.string.family_delete),activity.getString(R.string.setting_sign_out_cancel),activity.getString(R.string.setting_sign_out_sure),false,
                buttonPosition -> {
                    if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
                        ControlApi.getInstance().removeShareUser("DelInvite", MapUtils.getString(map, "share_uid"), deviceId,
                                response -> ControlApi.getInstance().dispatchResult(response, code -> {
                                    if (code == ResultCode.SUCCESS) {
                                        removeItem(map);
                                    } else {
                                        ToastUtils.show(code.getMessage());
                                    }
                                }));
                    }
                });
        return true;
    }


    public void setSearchKeyword(String keyword) {
    }

    // 基站摄像头（RA2）所属基站的 ID
    public void setStationId(String stationId) {
        this.stationId = stationId;
    }


}
