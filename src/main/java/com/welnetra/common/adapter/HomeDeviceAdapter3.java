/*
 * Binds home-screen device rows with an icon, a name and a status dot. A tap anywhere on the row
 * passes the row's map to the listener, and taps are ignored until setListener has been called.
 * The share label is hidden on every row.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class HomeDeviceAdapter3 extends RecyclerAdapter<Map<String, Object>> {


    public HomeDeviceAdapter3(Context context) {
        super(context, R.layout.rv_home_item_view);
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        // Marks this holder as not recyclable, so RecyclerView does not reuse it for another item.
        holder.setIsRecyclable(false);
        holder.setVisible(R.id.tv_device_share, false);
        ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_device_type), (String) map.get("icon"));
        holder.setText(R.id.tv_device_name, (String) map.get("device_name"));
        // "0" gives the offline dot, "1" the online dot and "2" the sleep dot. Any other value
        // passes resource id 0 instead of a dot.
        String status = MapUtils.getString(map, "device_status");
        if ("0".equals(status)) {
            holder.setImageResource(R.id.iv_device_status, R.drawable.shape_offline_dot);
        }else if ("1".equals(status)){
            holder.setImageResource(R.id.iv_device_status, R.drawable.shape_online_dot);
        }else if ("2".equals(status)){
            holder.setImageResource(R.id.iv_device_status, R.drawable.shape_sleep_dot);
        }else {
            holder.setImageResource(R.id.iv_device_status, 0);
        }

        holder.getRootView().setOnClickListener(view -> notifyListener(map, view));
    }

    private void notifyListener(Map map, View v) {
        if (listener != null) {
            listener.onItemClick(map);
        }
    }

    public interface OnHomeItemClickListener {
        void onItemClick(Map<String, Object> info);
    }

    private OnHomeItemClickListener listener;

    public void setListener(OnHomeItemClickListener listener) {
        this.listener = listener;
    }
}
