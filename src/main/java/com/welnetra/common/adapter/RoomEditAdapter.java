/*
 * Binds a grouped list of plain maps. Header rows show a home name; content rows show a device,
 * its room and a selection mark. Tapping a device flips the is_selected value stored in that same
 * map and redraws just that row, so whoever holds the list sees the choice directly.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

/**
 * 编辑房间：按家庭分组的设备列表，点击设备切换其 is_selected（保存时由页面读取）
 */
public class RoomEditAdapter extends RecyclerAdapter<Map<String, Object>> {

    public RoomEditAdapter(Context context, ListCallback<Map<String, Object>> listCallback) {
        // The layout argument is null, so which layout each row uses rests with the ListCallback.
        super(context, null, listCallback);
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> item) {
        // Header rows return here, so they never get a click handler or a selection mark.
        if (ItemTypeResolver.getItemType(holder.getItemPosition(), item) == 1) {
            holder.setText(R.id.tv_home_name, MapUtils.getString(item, "home_name"));
            return;
        }
        holder.setText(R.id.tv_device_name, MapUtils.getString(item, "device_name"));
        holder.setText(R.id.tv_room_name, MapUtils.getString(item, "group_name"));
        ImageLoader.loadUrl((ImageView) holder.getView(R.id.iv_icon), MapUtils.getString(item, "icon"));
        // Only Boolean.TRUE counts as selected. A missing key, or the string "true", shows as
        // unselected.
        holder.setSelected(R.id.iv_selected, Boolean.TRUE.equals(item.get("is_selected")));
        holder.getRootView().setOnClickListener(v -> {
            // The toggled Boolean is written back into the row's own map, so the flag is kept in
            // the data and not in the view. notifyItemChanged then rebinds this row with the new
            // mark.
            item.put("is_selected", !Boolean.TRUE.equals(item.get("is_selected")));
            notifyItemChanged(holder.getLayoutPosition());
        });
    }
}
