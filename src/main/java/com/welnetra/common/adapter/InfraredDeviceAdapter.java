/*
 * Shows a list of infrared camera devices. Each row gets a status dot chosen from the item's
 * online code, an icon loaded from a URL, the camera name and its group name. A row tap goes
 * through onItemClicked to whatever listener setOnDeviceClickListener last stored, because the
 * field is read at click time rather than at bind time.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.util.ImageLoader;

/**
 * 红外设备列表的Adapter
 */
public class InfraredDeviceAdapter extends RecyclerAdapter<CameraInfo> {

    /**
     * Stays null until setOnDeviceClickListener is called, and taps are dropped while it is null.
     */
    private OnDeviceClickListener listener;

    public InfraredDeviceAdapter(Context context) {
        super(context, R.layout.rv_infrared_item_view);
    }

    /**
     * 回调设备点击
     */
    private void onItemClicked(CameraInfo item, View v) {
        if (listener != null) {
            listener.onDeviceClick(item);
        }
    }

    @Override
    protected void convert(final com.norbenia.projectframe.base.ViewFinder holder, final CameraInfo item) {

        // equals is called on the constant, so a null online value does not throw and falls
        // through to the last branch.
        if ("0".equals(item.getOnline())) {//离线
            holder.setImageResource(R.id.iv_device_status, R.drawable.shape_offline_dot);
        } else if ("1".equals(item.getOnline())) {//在线
            holder.setImageResource(R.id.iv_device_status, R.drawable.shape_online_dot);
        } else if ("2".equals(item.getOnline())) {//休眠
            holder.setImageResource(R.id.iv_device_status, R.drawable.shape_sleep_dot);
        } else {//隐藏
            // Every branch sets this image, so a recycled row never keeps the dot of the item it
            // showed before.
            holder.setImageResource(R.id.iv_device_status, 0);
        }

        ImageLoader.loadUrl((ImageView) holder.getView(R.id.iv_device_type), item.getIcon());

        holder.setText(R.id.tv_device_name, item.getCameraName());
        holder.setText(R.id.tv_room, item.getGroupName());

        // The listener is set again on each bind, so a recycled row reports the item it currently
        // shows.
        holder.getRootView().setOnClickListener(v -> onItemClicked(item, v));
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(CameraInfo device);
    }

    public void setOnDeviceClickListener(OnDeviceClickListener l) {
        this.listener = l;
    }
}
