/*
 * Shows gateway sub-device types as a single-choice list. A row shows the check mark only when its
 * position equals the stored selected position, which starts at the first row. Tapping a row's
 * clickable area stores that position and rebinds every row, so the old mark goes away.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class GatewayDeviceAdapter3 extends RecyclerAdapter<Map<String, Object>> {

    private int selectedPosition = 0;


    public GatewayDeviceAdapter3(Context context) {
        super(context, R.layout.item_gateway_device_select);
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        holder.setText(R.id.tv_device_name, (String) map.get("subdev_type"));
        holder.setVisible(R.id.iv_select_image, selectedPosition == holder.getItemPosition());
        holder.setOnClickListener(R.id.alarm_close_lay, (View.OnClickListener) v -> onItemSelected(holder, v));
    }

    private void onItemSelected(ViewFinder holder, View v) {
        selectedPosition = holder.getItemPosition();
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
