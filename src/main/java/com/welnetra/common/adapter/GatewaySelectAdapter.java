/*
 * Shows gateway devices as a single-choice list in which each row displays a name and a check
 * image. Tapping a row moves the selection to it and redraws the whole list, so only that row
 * shows the check.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.BleDeviceItem;

public class GatewaySelectAdapter extends RecyclerAdapter<BleDeviceItem> {
    /**
     * Starts at 0, so the first row is checked before any tap.
     */
    private int selectedPosition = 0;
    private String defaultName;

    public GatewaySelectAdapter(Context context) {
        super(context, R.layout.item_gateway_device_select);
    }

    @Override
    protected void convert(ViewFinder holder, BleDeviceItem item) {
        // Rows whose device name is exactly YN5009 show the name set through setDefaultName
        // instead.
        if (item.getName().equals("YN5009"))
            holder.setText(R.id.tv_device_name, defaultName);
        else
            holder.setText(R.id.tv_device_name, item.getName());
        holder.setVisible(R.id.iv_select_image, selectedPosition == holder.getItemPosition());
        holder.setOnClickListener(R.id.alarm_close_lay, v -> {
            onSelect(holder, v);
        });
    }

    private void onSelect(ViewFinder holder, View v) {
        selectedPosition = holder.getItemPosition();
        notifyDataSetChanged();
    }

    public void setDefaultName(String name) {
        defaultName = name;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
