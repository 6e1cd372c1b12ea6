/*
 * Shows sensor categories with a name and a picture. Tapping a row passes its map to the listener
 * set through setListener, and taps are ignored while no listener is set.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class SensorAdapter extends RecyclerAdapter<Map<String, Object>> {

    private OnSensorClickListener listener;

    public SensorAdapter(Activity activity) {
        super(activity, R.layout.select_sensor_item_view);
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        // The cate_type and pic values must be Strings, because of the casts.
        holder.setText(R.id.tv_device_name, (String) map.get("cate_type"));
        ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_device_image), (String) map.get("pic"));
        holder.getRootView().setOnClickListener(view -> notifyListener(map, view));
    }

    private void notifyListener(Map map, View v) {
        if (listener != null) {
            listener.onSensorClick(map);
        }
    }

    public interface OnSensorClickListener {
        void onSensorClick(Map<String, Object> info);
    }

    public void setListener(OnSensorClickListener listener) {
        this.listener = listener;
    }
}
