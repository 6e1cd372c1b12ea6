/*
 * Renders each device under a gateway from a string-keyed map, picking one display mode by
 * device_type. GSK4 shows online, offline or sleep text; GTE shows temperature and humidity; GC1
 * shows one power switch. Other switch types show up to three switch states, and any other type
 * shows its last log time and message. A final check then overrides that display for offline
 * devices. Row taps go to an optional OnItemClickListener set through setOnItemClickListener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

public class GatewayDeviceAdapter extends RecyclerAdapter<Map<String, Object>> {

    /**
     * Scratch holder reused for each switch_N value while parsing; nothing in it is meant to carry
     * over between rows.
     */
    private String switchValue;
    private OnItemClickListener listener;

    public GatewayDeviceAdapter(Context context) {
        super(context, R.layout.gateway_device_item_view);
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> mapsBean) {
        // The branches below only switch views on, and outside the offline case only tv_log is
        // ever hidden. A reused holder would therefore keep views shown for a different device
        // type, so the holder is kept out of recycling and each row starts from its layout
        // defaults.
        holder.setIsRecyclable(false);
        ImageView iv = (ImageView) holder.getView(R.id.iv_device_image);
        ImageLoader.loadImage(iv, (String) mapsBean.get("icon"));
        //名称
        holder.setText(R.id.tv_device_name, (String) mapsBean.get("device_name"));
        // Status "0" means offline and "1" online, and for GSK4 any other value shows as sleeping.
        // The same value drives the offline override at the end.
        String deviceStatus = MapUtils.getString(mapsBean, "device_status");
        if (DeviceType.GSK4.getDeviceTAG().equals(mapsBean.get("device_type"))) {
            holder.setVisible(R.id.tv_online_status, true);
            if ("0".equals(deviceStatus)) {
                holder.setText(R.id.tv_online_status, mContext.getString(R.string.offline));
            } else if ("1".equals(deviceStatus)) {
                holder.setText(R.id.tv_online_status, mContext.getString(R.string.online));
            } else {
                holder.setText(R.id.tv_online_status, mContext.getString(R.string.device_sleep));
            }
        } else if (DeviceType.GTE.getDeviceTAG().equals(mapsBean.get("device_type"))) {
            holder.setVisible(R.id.ll_gte_sum, true);
            // The raw values are joined by string concatenation, so a missing sensor_t shows as
            // "null℃".
            holder.setText(R.id.tv_tempera_sum, mapsBean.get("sensor_t") + "℃");
            holder.setText(R.id.tv_humidity_sum, mapsBean.get("sensor_h") + "%");
        } else if (DeviceType.GC1.getDeviceTAG().equals(mapsBean.get("device_type"))) {
            if ("0".equals(deviceStatus)) {
                holder.setVisible(R.id.tv_online_status, true);
                holder.setText(R.id.tv_online_status, mContext.getString(R.string.offline));
            } else if (!TextUtils.isEmpty(MapUtils.getString(mapsBean, "power_switch"))) {
                int switch0 = Integer.parseInt(MapUtils.getString(mapsBean, "power_switch"));
                holder.setVisible(R.id.ll_switch, true);
                holder.setVisible(R.id.tv_switch_0, true);
                holder.setBackgroundResource(R.id.tv_switch_0, 1 == switch0 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_0, 1 == switch0 ? R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_0, 1 == switch0 ? mContext.getString(R.string.alarm_open) : mContext.getString(R.string.alarm_close));
            }
        } else if (DeviceType.isSwitchDevice(DeviceType.getDeviceType((String) mapsBean.get("device_type")))) {
            holder.setVisible(R.id.ll_switch, true);
            if (DeviceType.GK3.getDeviceTAG().equals(mapsBean.get("device_type"))) {
                switchValue = MapUtils.getString(mapsBean, "switch_2");
                // An empty value counts as 0: switch_2 "" parses to 0 and gets the closed shape,
                // colour and text, while "1" gets the open set.
                int switch2 = Integer.parseInt(switchValue.equals("") ? "0" : switchValue);

                switchValue = MapUtils.getString(mapsBean, "switch_3");
                int switch3 = Integer.parseInt(switchValue.equals("") ? "0" : switchValue);

                holder.setVisible(R.id.tv_switch_1, true);
                holder.setVisible(R.id.tv_switch_2, true);

                holder.setBackgroundResource(R.id.tv_switch_1, 1 == switch2 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_1, 1 == switch2 ? R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_1, 1 == switch2 ? mContext.getString(R.string.alarm_open) : mContext.getString(R.string.alarm_close));

                holder.setBackgroundResource(R.id.tv_switch_2, 1 == switch3 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_2, 1 == switch3 ? R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_2, 1 == switch3 ? mContext.getString(R.string.alarm_open) : mContext.getString(R.string.alarm_close));
            } else if (DeviceType.GK2.getDeviceTAG().equals(mapsBean.get("device_type"))) {
                switchValue = MapUtils.getString(mapsBean, "switch_2");
                int switch2 = Integer.parseInt(switchValue.equals("") ? "0" : switchValue);
                holder.setVisible(R.id.tv_switch_1, true);
                holder.setBackgroundResource(R.id.tv_switch_1, 1 == switch2 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
                holder.setTextColorRes(R.id.tv_switch_1, 1 == switch2 ? R.color.default_theme_color : R.color.device_type_color);
                holder.setText(R.id.tv_switch_1, 1 == switch2 ? mContext.getString(R.string.alarm_open) : mContext.getString(R.string.alarm_close));
            }
            holder.setVisible(R.id.tv_switch_0, true);
            switchValue = MapUtils.getString(mapsBean, "switch_1");
            int switch1 = Integer.parseInt(switchValue.equals("") ? "0" : switchValue);
            holder.setBackgroundResource(R.id.tv_switch_0, 1 == switch1 ? R.drawable.shape_gateway_status_open : R.drawable.shape_gateway_status_close);
            holder.setTextColorRes(R.id.tv_switch_0, 1 == switch1 ? R.color.default_theme_color : R.color.device_type_color);
            holder.setText(R.id.tv_switch_0, 1 == switch1 ? mContext.getString(R.string.alarm_open) : mContext.getString(R.string.alarm_close));
        } else {
            // Rows of other types show when their last log entry happened and its text. The time
            // line stays hidden when create_time is null or empty.
            if (mapsBean.get("create_time") != null && !StringUtils.isEmpty((String) mapsBean.get("create_time"))) {
                holder.setVisible(R.id.tv_time, true);
                String time = (String) mapsBean.get("create_time");
                // The day offset picks the wording. Offset 0 gives just the time, such as 14:05.
                // Offsets 1 and 2 put the yesterday or day-before-yesterday label in front of the
                // time. Any other offset prints the full year-month-day and time.
                if (DateUtils.getDayOffset(time) == 0) {
                    holder.setText(R.id.tv_time, com.norbenia.projectframe.util.DateUtils.format(time, "HH:mm"));
                } else if (1 == DateUtils.getDayOffset(time)) {
                    holder.setText(R.id.tv_time, mContext.getString(R.string.yesterday) + com.norbenia.projectframe.util.DateUtils.format(time, "HH:mm"));
                } else if (2 == DateUtils.getDayOffset(time)) {
                    holder.setText(R.id.tv_time, mContext.getString(R.string.before_yesterday) + com.norbenia.projectframe.util.DateUtils.format(time, "HH:mm"));
                } else {
                    holder.setText(R.id.tv_time, com.norbenia.projectframe.util.DateUtils.format(time, "yyyy-MM-dd HH:mm"));
                }
            }

            if (mapsBean.get("msg") != null && !StringUtils.isEmpty((String) mapsBean.get("msg"))) {
                holder.setVisible(R.id.tv_log, true);
                holder.setText(R.id.tv_log, (String) mapsBean.get("msg"));
            } else {
                holder.setVisible(R.id.tv_log, false);
            }
        }

        // This runs after every branch. When device_status is "0" and the type is not F5P, all
        // detail areas are hidden and tv_online_status shows a help message, so an offline GSK4 or
        // GC1 ends with this text instead of the plain offline label.
        if ("0".equals(deviceStatus) && !DeviceType.F5P.getDeviceTAG().equals(mapsBean.get("device_type"))) {
            holder.setVisible(R.id.ll_switch , false);
            holder.setVisible(R.id.ll_gte_sum , false);
            holder.setVisible(R.id.tv_time , false);
            holder.setVisible(R.id.tv_log , false);
            holder.setVisible(R.id.tv_online_status , true);
            holder.setText(R.id.tv_online_status , mContext.getString(R.string.camera_offline_help));
        }

        // The listener is read at tap time, so setting it after binding still takes effect; with
        // none set, taps do nothing.
        holder.getRootView().setOnClickListener(view -> onItemClick(mapsBean, view));
    }

    private void onItemClick(Map<String, Object> item, View view) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Map<String, Object> item);
    }
}
