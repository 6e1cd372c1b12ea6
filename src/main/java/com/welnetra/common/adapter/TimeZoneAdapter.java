/*
 * Lists time zones for one device and applies a zone when its row is tapped. setZone shows a
 * loading dialog and sends the row's "city" to ControlApi, together with the device id and the
 * zone value given to the constructor. The response goes through dispatchResult to
 * onSetZoneResult. On success, that method marks only the tapped row as selected, hands the city
 * back to the calling Activity as "zoneName" with RESULT_OK and finishes it; otherwise it only
 * toasts the message.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;

import java.util.Map;

public class TimeZoneAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Context context;
    private String deviceId;
    private String zoneValue;

    /**
     * The context is taken as an Activity because the loading dialog, setResult and finish all
     * cast it back to one.
     */
    public TimeZoneAdapter(Activity context, String id, String zoneStr) {
        super(context, R.layout.adapter_time_zone);
        deviceId = id;
        zoneValue = zoneStr;
        this.context = context;
    }

    private void setZone(Map map, int pos) {
        DialogManager.getInstance().showLoading((Activity) context);
        String cityName = MapUtils.getString(map, "city");
        ControlApi.getInstance().setDeviceTimeZone("setZone", deviceId, cityName, zoneValue, response -> onZoneSet(map, cityName, response));
    }

    private void onZoneSet(Map map, String cityName, com.norbenia.projectframe.net.ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, res -> onSetZoneResult(map, cityName, res));
    }

    private void onZoneClicked(Map map, com.norbenia.projectframe.base.ViewFinder holder, View view) {
        setZone(map, holder.getItemPosition());
    }

    private void onSetZoneResult(Map map, String city, ResultCode result) {
        DialogManager.getInstance().dismissDialog();
        if (result == ResultCode.SUCCESS) {
            // "selected" is cleared on every row before being set on the chosen map, so after the
            // refresh only that row shows the check icon.
            for (Map<String, Object> m : getData()) {
                m.put("selected", "0");
            }
            map.put("selected", "1");
            notifyDataSetChanged();
            ToastUtils.show(result.getMessage());
            Intent intent = new Intent();
            intent.putExtra("zoneName", city);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    @Override
    protected void convert(com.norbenia.projectframe.base.ViewFinder holder, final Map<String, Object> newData) {
        String name = MapUtils.getString(newData, "city");
        String zone = MapUtils.getString(newData, "time_zone");
        String choose = MapUtils.getString(newData, "selected");

        holder.setText(R.id.zoneName, name + "  " + zone);
        // Only the exact string "1" shows the check; any other or missing value hides it.
        if ("1".equals(choose)) {
            holder.setVisible(R.id.chooseIv, true);
            holder.setImageResource(R.id.chooseIv, R.drawable.equipment_icon_select);
        } else {
            holder.setVisible(R.id.chooseIv, false);
        }

        holder.setOnClickListener(R.id.zoneLayout, v -> onZoneClicked(newData, holder, v));
    }
}
