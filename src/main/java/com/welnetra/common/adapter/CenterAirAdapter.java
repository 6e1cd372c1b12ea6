/*
 * Lists central air-conditioner subdevices, each a map with "name", "temp_v", "mode", "switch" and
 * "key" entries. Tapping a row only passes its "key" to the registered OnKeyClickListener. Tapping
 * the power icon sends the inverted switch value through ControlApi for that subdevice. The map
 * and list change only after dispatchResult reports SUCCESS; any other result shows its message as
 * a toast. setDeviceInfo supplies the deviceId and productId used in every command, so it has to
 * be called before any switch tap.
 */
package com.welnetra.common.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.ClickUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 中央空调列表Adapter
 */

public class CenterAirAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    private OnKeyClickListener listener;

    private String deviceId, productId;


    public CenterAirAdapter() {
        super(R.layout.rv_center_air_item_view, new ArrayList<>());
    }

    @Override
    protected void convert(final BaseViewHolder helper, Map<String, Object> item) {
        helper.setText(R.id.tv_device_name, (String) item.get("name"));
        helper.setText(R.id.tv_tempera, item.get("temp_v") + "℃");

        // "mode" must be numeric or parseInt throws; 0 maps to cold, 1 to wet, 2 to wind and every
        // other value to hot.
        int index = Integer.parseInt(MapUtils.getString(item, "mode"));
        helper.setImageResource(R.id.iv_mode,
                0 == index ? R.drawable.accontrol_icon_cold
                        : 1 == index ? R.drawable.accontrol_icon_wet
                        : 2 == index ? R.drawable.accontrol_icon_wind
                        : R.drawable.accontrol_icon_hot);
        // The cast unboxes, so "switch" must hold a Boolean; a missing entry throws a
        // NullPointerException.
        boolean b = (boolean) item.get("switch");
        helper.setImageResource(R.id.iv_switch, b ? R.drawable.list_btn_switch_powre_n
                : R.drawable.list_btn_switch_powre_d);

        helper.itemView.setOnClickListener(view -> onItemClick(item, view));
        helper.setOnClickListener(R.id.iv_switch, view -> onSwitchClick(item, view));
    }

    /**
     * 点击子设备
     */
    private void onItemClick(Map item, View view) {
        // The tap is dropped whenever ClickUtil.isWithinInterval(1000) returns true; a null
        // listener also makes it a no-op.
        if (ClickUtil.isWithinInterval(1000)) return;
        if (listener != null) listener.onKeyClick((String) item.get("key"));
    }


    private void onSwitchClick(Map item, View view) {
        if (ClickUtil.isWithinInterval(1000)) return;
        // The new value is only sent here; the map still holds the old one until the command
        // succeeds.
        boolean b = !(boolean) item.get("switch");
        updateSwitch(item, "switch", b);
    }

    /**
     * 更新值
     */
    private void updateSwitch(Map<String, Object> item, String index, Object value) {
        // The command targets the row's "key" under productId, setting the field named by index
        // ("switch") to value.
        ControlApi.getInstance().sendData("CenterAirAdapter", deviceId,
                ControlCommands.buildSubdevField((String) item.get("key"), productId, index, value),
                result -> onSwitchResponse(item, value, result));
    }

    private void onSwitchResponse(Map item, Object value, ApiResponse result) {
        // dispatchResult turns the raw response into a ResultCode, which is handed to
        // onSwitchResult together with the value that was sent.
        ControlApi.getInstance().dispatchResult(result, resultCode -> onSwitchResult(item, value, resultCode));
    }

    private void onSwitchResult(Map item, Object value, FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            // The whole list is redrawn so the power icon reflects the confirmed state.
            item.put("switch", value);
            notifyDataSetChanged();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }


    public void setDeviceInfo(String deviceId, String productId) {
        this.deviceId = deviceId;
        this.productId = productId;
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    public interface OnKeyClickListener {
        void onKeyClick(String key);

    }
}
