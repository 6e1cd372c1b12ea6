/*
 * Lists sensors as rows with a single selection tracked by id. Tapping a row moves the selected
 * icon to it, redraws every row and passes that row's map to the listener.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ClickUtil;

import java.util.Map;

public class SensorEditAdapter extends RecyclerAdapter<Map<String, Object>> {
    /**
     * Must be non-null from the constructor on, because every bind calls equals on it.
     */
    private String selectedId;

    public SensorEditAdapter(Activity activity, String id) {
        super(activity, R.layout.adapter_senor_edit);
        this.selectedId = id;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {
        holder.setText(R.id.tv_sensor_name, (String) map.get("name"));
        // Ids are compared as strings, so an Integer id 5 matches a selected "5".
        holder.setBackgroundResource(R.id.tv_sensor_img, selectedId.equals(String.valueOf(map.get("id"))) ? R.drawable.list_icon_sle : R.drawable.list_icon_dx);

        holder.setOnClickListener(R.id.sensor_item, view -> onItemClick(map, view));
    }

    private void onItemClick(Map<String, Object> map, View view) {
        // A tap is dropped when ClickUtil.isWithinInterval(800) returns true. A listener must be
        // set before the first tap that gets past this check.
        if (ClickUtil.isWithinInterval(800)) return;
        selectedId = String.valueOf(map.get("id"));
        notifyDataSetChanged();
        listener.onItemClick(map);
    }

    public interface OnItemClickListener {
        void onItemClick(Map<String, Object> map);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
