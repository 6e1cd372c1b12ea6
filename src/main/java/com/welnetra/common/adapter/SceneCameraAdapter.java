/*
 * Shows cameras to choose for a scene. Each row displays the camera name, its device type's list
 * icon, and a selected or unselected mark read from the CameraInfo itself. Tapping a row flips
 * that camera's selected flag and refreshes the whole list. The selection therefore lives in the
 * items and is read back from them.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;

/**
 * 创建情景
 */
public class SceneCameraAdapter extends RecyclerAdapter<CameraInfo> {

    public SceneCameraAdapter(Context context) {
        super(context, R.layout.scene_camera_item_view);
        new SparseBooleanArray();
    }

    @Override
    protected void convert(ViewFinder finder, final CameraInfo item) {
        finder.setText(R.id.device_name, item.getCameraName());
        finder.setImageResource(R.id.DeviceType_ItemImage, item.getDeviceType().getListIcon());
        if (item.isSelected()) {
            finder.setImageResource(R.id.iv_device_select, R.drawable.equipment_icon_select);
        } else {
            finder.setImageResource(R.id.iv_device_select, R.drawable.equipment_icon_unselected);
        }
        finder.itemView.setOnClickListener(v -> {
            item.setSelected(!item.isSelected());
            notifyDataSetChanged();
        });
    }
}
