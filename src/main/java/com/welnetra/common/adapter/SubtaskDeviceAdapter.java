/*
 * Lists devices under home header rows, with the row layouts supplied through the list callback.
 * ItemTypeResolver marks device rows as type 2. These show group name, icon, device name and an
 * offline marker. Tapping an online device starts AddSubtaskActivity with that device's map. Every
 * other row shows "homeName" as its header.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.AddSubtaskActivity;

import java.io.Serializable;
import java.util.Map;

public class SubtaskDeviceAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Activity activity;

    public SubtaskDeviceAdapter(Activity activity, String type, ListCallback listCallback) {
        super(activity, null, listCallback);
        this.activity = activity;

    }


    private void openSubtask(Map deviceInfo, View v) {
        Intent intent = new Intent(mContext, AddSubtaskActivity.class);
        // The map must be a Serializable implementation, otherwise this cast throws
        // ClassCastException.
        intent.putExtra("TASK_DEVICE_INFO", (Serializable) deviceInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {
        int layoutPosition = holder.getPosition();

        if (ItemTypeResolver.getItemType(layoutPosition, map) == 2) {
            String deviceName = MapUtils.getString(map, "device_name");
            MapUtils.getString(map, "device_type");
            MapUtils.getString(map, "device_id");
            MapUtils.getString(map, "diy_remote");
            String icon = MapUtils.getString(map, "icon");
            String isOnline = MapUtils.getString(map, "online");
            String groupName = MapUtils.getString(map, "group_name");
            holder.setText(R.id.tv_device_group, groupName);
            // 加载图片
            ImageLoader.loadUrl(holder.getView(R.id.iv_icon), icon);
            holder.setText(R.id.tv_device_name, deviceName);
            // Only "0" counts as offline. Any other value, including a missing one, is treated as
            // online.
            if ("0".equals(isOnline)) {
                holder.getView(R.id.tv_device_offline).setVisibility(View.VISIBLE);
                // Making the row not clickable blocks taps on a recycled row that still holds a
                // listener from an earlier online bind.
                holder.getView(R.id.add_item).setClickable(false);
            } else {
                holder.getView(R.id.tv_device_offline).setVisibility(View.GONE);
                holder.getView(R.id.add_item).setClickable(true);
                // The listener is attached only for online devices and captures this row's map.
                holder.setOnClickListener(R.id.add_item, v -> openSubtask(map, v));
            }

        } else {
            // Header rows read "homeName" directly rather than through MapUtils.
            String homeName = (String) map.get("homeName");
            holder.setText(R.id.tv_head, homeName);
        }
    }
}
