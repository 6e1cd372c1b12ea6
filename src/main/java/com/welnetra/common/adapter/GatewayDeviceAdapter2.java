/*
 * Binds each map-backed row of a recycler list to a device image and name, and forwards row taps
 * to one optional listener. convert reads the row map's "icon" and "device_name" values and puts a
 * click handler on the row's root view. That handler passes the same map to whatever listener
 * setClickListener last stored.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class GatewayDeviceAdapter2 extends RecyclerAdapter<Map<String, Object>> {

    private DeviceClickListener clickListener;

    public GatewayDeviceAdapter2(Context context) {
        super(context, R.layout.gateway_item_view);
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> map) {
        // Both values are cast to String, so a non-String value under either key throws
        // ClassCastException during binding.
        ImageLoader.loadImage((ImageView) finder.getView(R.id.iv_device_image), (String) map.get("icon"));
        finder.setText(R.id.tv_device_name, (String) map.get("device_name"));
        finder.getRootView().setOnClickListener((View v) -> {
            onItemClicked(map, v);
        });
    }

    private void onItemClicked(Map map, View v) {
        // The listener is read when the tap happens, so one set after binding still gets taps.
        // With no listener, taps are dropped.
        if (clickListener != null) {
            clickListener.onDeviceClick(map);
        }
    }

    public void setClickListener(GatewayDeviceAdapter2.DeviceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface DeviceClickListener {
        void onDeviceClick(Map<String, Object> data);
    }
}
