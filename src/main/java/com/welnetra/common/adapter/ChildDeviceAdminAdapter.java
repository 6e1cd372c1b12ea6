/*
 * Lists child devices with an icon, a name and a switch that is on when the device's "home" field
 * equals 1. Toggling the switch sends the new value as "1" or "0" through
 * ControlApi.updateDeviceField. On failure the switch is flipped back and the error message is
 * toasted; on success the row map is updated so a later rebind shows the same state.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class ChildDeviceAdminAdapter extends RecyclerAdapter<Map<String, Object>> {
    public ChildDeviceAdminAdapter(Context mContext) {
        super(mContext, R.layout.child_device_admin_view);
    }

    @Override
    protected void convert(com.norbenia.projectframe.base.ViewFinder holder, Map<String, Object> stringObjectMap) {
        ImageLoader.loadUrl((ImageView) holder.getView(R.id.iv_device_image), (String) stringObjectMap.get("icon"));
        holder.setText(R.id.tv_device_name, (String) stringObjectMap.get("device_name"));
        // The "home" entry must hold an Integer for this unboxing; any value other than 1 leaves
        // the switch off.
        holder.setChecked(R.id.switch_open, 1 == (Integer) stringObjectMap.get("home"));
        holder.setOnClickListener(R.id.switch_open, v -> ControlApi.getInstance().updateDeviceField("ChildDeviceSettingActivity",
                (String) stringObjectMap.get("device_id"),
                "home",
                ((Switch) v).isChecked() ? "1" : "0",
                netBean -> ControlApi.getInstance().dispatchResult(netBean, errorInfo -> {
                    // v is the switch_open view itself, so on failure it is set to the opposite of
                    // its post-tap state, undoing the tap.
                    if (errorInfo != ResultCode.SUCCESS) {
                        ((Switch) holder.getView(R.id.switch_open)).setChecked(!((Switch) v).isChecked());
                        ToastUtils.show(errorInfo.getMessage());
                    } else {
                        stringObjectMap.put("home", ((Switch) v).isChecked() ? 1 : 0);
                    }
                })));
    }
}
