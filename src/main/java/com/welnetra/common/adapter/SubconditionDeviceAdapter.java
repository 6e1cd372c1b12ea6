/*
 * Lists homes and their devices in one RecyclerView so a device can be picked as a sub-condition.
 * The ListCallback's view type decides per row whether to bind a home header or a device row.
 * Device rows show icon, name and group. Offline devices are marked and made non-clickable. Online
 * ones open AddSubconditionActivity with the row's map.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddSubconditionActivity;
import com.welnetra.common.util.ImageLoader;

import java.io.Serializable;
import java.util.Map;

/**
 * 描述：用于显示设备列表
 */
public class SubconditionDeviceAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Activity activity;

    public SubconditionDeviceAdapter(Activity aty, ListCallback callback) {
        // Passes null instead of a layout id, together with the callback whose getItemViewType
        // also decides which fields convert binds.
        super(aty, null, callback);
        activity = aty;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {
        int viewType = mListCallback.getItemViewType(holder.getPosition(), map);
        // view type 2 is a device row, anything else is a home header
        if (viewType != 2) {
            holder.setText(R.id.tv_head, (String) map.get("homeName"));
        } else {
            String deviceId = MapUtils.getString(map, "device_id");
            String productId = MapUtils.getString(map, "device_type");
            String iconUrl = MapUtils.getString(map, "icon");
            ImageLoader.loadUrl((ImageView)holder.getView(R.id.iv_icon), iconUrl);
            String deviceName = MapUtils.getString(map, "device_name");
            holder.setText(R.id.tv_device_name, deviceName);
            String groupName = MapUtils.getString(map, "group_name");
            holder.setText(R.id.tv_device_group, groupName);
            String deviceOnlineStatus = MapUtils.getString(map, "online");
            // Only "0" counts as offline. Any other value, including an empty one, is treated as
            // online and gets the click listener.
            if ("0".equals(deviceOnlineStatus) ){
                holder.getView(R.id.tv_device_offline).setVisibility(View.VISIBLE);
                holder.getView(R.id.add_item).setClickable(false);
            } else {
                holder.getView(R.id.tv_device_offline).setVisibility(View.GONE);
                holder.getView(R.id.add_item).setClickable(true);
                holder.setOnClickListener(R.id.add_item, v -> openSubcondition(map, v));
            }
        }
    }


    /**
     * The whole device map travels as the extra, so its implementation must be Serializable or the
     * cast throws.
     */
    private void openSubcondition(Map<String, Object> item, View v) {
        Intent intent = new Intent(mContext, AddSubconditionActivity.class);
        intent.putExtra("CONDITION_DEVICE_INFO", (Serializable) item);
        activity.startActivity(intent);
    }

}
