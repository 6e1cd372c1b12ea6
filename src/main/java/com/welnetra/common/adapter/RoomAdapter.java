/*
 * Renders each CameraInfo as a tile in a room's device grid: name, group name, an icon loaded from
 * a URL, a shared badge and an online dot. Taps on the tile's layout go to one optional listener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.util.ImageLoader;

/**
 * 房间内的设备宫格
 */
public class RoomAdapter extends RecyclerAdapter<CameraInfo> {
    /**
     * Stays null until setOnItemClickListener is called. While it is null, taps are ignored rather
     * than failing.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v, CameraInfo device, int index);
    }

    public RoomAdapter(Context context) {
        super(context, R.layout.rv_home_item_view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(ViewFinder holder, CameraInfo device) {
        holder.setText(R.id.tv_device_name, device.getCameraName());
        holder.setText(R.id.tv_device_addr, device.getGroupName());
        ImageLoader.loadUrl((ImageView) holder.getView(R.id.iv_device_type), device.getIcon());
        // The switch icon is hidden on every bind, so a recycled view never keeps it visible.
        holder.setVisible(R.id.iv_switch, false);
        // Both flags match only the exact string "1". Any other value, null included, hides the
        // shared badge and shows the offline dot.
        holder.setVisible(R.id.tv_device_share, "1".equals(device.getShare()));
        holder.setImageResource(R.id.iv_device_status, "1".equals(device.getOnline())
                ? R.drawable.shape_online_dot : R.drawable.shape_offline_dot);
        // The handler is replaced on each bind, so a recycled tile reports the device it currently
        // shows, not the one it showed before.
        holder.setOnClickListener(R.id.rl_item_layout, v -> {
            if (listener != null) {
                // The position is read when the tap happens rather than at bind time, so the index
                // matches the row's current place after items move.
                listener.onItemClick(v, device, holder.getLayoutPosition());
            }
        });
    }
}
