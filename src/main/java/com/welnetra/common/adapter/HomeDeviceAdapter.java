/*
 * Binds a list of CameraInfo devices into home-screen rows showing name, group, type icon, online
 * dot, share label and a switch button whose role depends on the device type. For lamps and a few
 * other types the row asks the device for its power field asynchronously, while GCAC reads a
 * locally stored flag instead. Tapping the switch either opens a temporary-password screen for
 * door locks or sends a power toggle and repaints the icon on success. Each row's itemView is
 * tagged with the item it currently shows, so late status replies skip rows that now hold another
 * device.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.ui.activity.TempPasswordActivity2;
import com.welnetra.common.ui.activity.TemporaryAuthorizationPwdActivity;

import java.util.ArrayList;

public class HomeDeviceAdapter extends BaseQuickAdapter<CameraInfo,BaseViewHolder> {

    private Context context;
    /**
     * Null until setItemListener is called; while null, row taps are ignored.
     */
    private OnItemClickListener itemListener;

    public HomeDeviceAdapter(Context context) {
        // Starts with an empty list of devices.
        super(R.layout.rv_home_item_view, new ArrayList<CameraInfo>());
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final CameraInfo item) {
        //设置设备名称
        helper.setText(R.id.tv_device_name,item.getCameraName());
        // Records which item this holder currently shows; refreshPowerState compares it by
        // identity when its reply arrives, since a recycled holder may by then be bound to another
        // device.
        helper.itemView.setTag(R.id.iv_switch, item);
        //设备分组
        helper.setText(R.id.tv_device_addr, TextUtils.isEmpty(item.getGroupName()) ? context.getString(R.string.not_group) : item.getGroupName());
        //设置设备类型图标
        ImageLoader.loadUrl(helper.getView(R.id.iv_device_type),item.getIcon());
        //控制开关显示, 如果当前是灯泡类型，请求该设备的状态
        if (DeviceType.isLamp(item.getDeviceType()) || DeviceType.HUA160 == item.getDeviceType()
                || DeviceType.HUA320 == item.getDeviceType()|| DeviceType.HUA007A == item.getDeviceType()) {
            // The icon is reset to off before the asynchronous read, so a recycled row does not
            // keep the previous device's state; it changes only if a successful reply arrives.
            helper.setVisible(R.id.iv_switch, true);
            helper.setImageResource(R.id.iv_switch, R.drawable.home_btn_power_off);
            refreshPowerState(helper, item, "power_switch");
        } else if (DeviceType.GCAC == item.getDeviceType()){
            helper.setVisible(R.id.iv_switch, true);
            helper.setImageResource(R.id.iv_switch, R.drawable.home_btn_power_off);
            // The field name is not used for GCAC, because refreshPowerState reads the stored flag
            // for that type.
            refreshPowerState(helper, item, "air_ole_s");
        } else if (DeviceType.isDoorLock(item.getDeviceType()) && !DeviceType.isDoorbell(item.getDeviceType())
                && !"1".equals(item.getShare())) {
            // V1P locks take this branch but keep the button hidden.
            helper.setVisible(R.id.iv_switch, DeviceType.V1P != item.getDeviceType());
            helper.setImageResource(R.id.iv_switch, R.drawable.home_btn_tp_h);
        } else {
            helper.setVisible(R.id.iv_switch, false);
        }
        // The share label appears only when share equals "1".
        helper.setVisible(R.id.tv_device_share,"1".equals(item.getShare()));
        if ("0".equals(item.getOnline())) {
            // 离线
            helper.setImageResource(R.id.iv_device_status,R.drawable.shape_offline_dot);
        } else if ("1".equals(item.getOnline())) {
            // 在线
            helper.setImageResource(R.id.iv_device_status,R.drawable.shape_online_dot);
        } else if ("2".equals(item.getOnline())) {
            // 休眠
            helper.setImageResource(R.id.iv_device_status,R.drawable.shape_sleep_dot);
        } else {
            // Any online value other than "0", "1" or "2" clears the status dot with resource 0.
            helper.setImageResource(R.id.iv_device_status, 0);
        }
        // Listeners are set again on every bind so they capture the current item and holder.
        helper.setOnClickListener(R.id.iv_switch, v -> onSwitchClick(item, helper,v));
        helper.setOnClickListener(R.id.rl_item_layout, view ->  onItemClick(item, helper,view));
    }

    private void refreshPowerState(BaseViewHolder helper, CameraInfo item, String field) {
        if(item.getDeviceType() == DeviceType.GCAC){
            {
                Logger.debug(item.toString());
                // The key combines "air_center_switch" with the camera id; changePowerSwitch
                // writes it after a successful GCAC toggle.
                item.setPowerSwitch(ProjectContext.security.getBoolean("air_center_switch" + item.getCameraId()) ? 1 : 0);
                helper.setImageResource(R.id.iv_switch, item.getPowerSwitch() == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
            }
        }else {
            // Queries only the given field, such as "power_switch".
            final String command = ControlCommands.buildGetSimpleFields(field);
            ControlApi.getInstance().getDeviceStatus("HomeAdapter", item.getCameraId(), command, controlResult -> {
                ControlApi.getInstance().dispatchResult(controlResult, resultCode -> {
                    // Non-success results are dropped, leaving the icon at off.
                    if (resultCode == FrameConfig.ResultCode.SUCCESS) {
                        final String powerStr = MapUtils.getString(controlResult.getResultMap(), field);
                        Logger.debug("获取设备列表页的状态：KEY="+field+", POWER="+powerStr );
                        final boolean bound = helper.itemView.getTag(R.id.iv_switch) == item;
                        // An empty value shows off but leaves the item's stored powerSwitch
                        // unchanged.
                        if (StringUtils.isEmpty(powerStr)) {
                            if (bound) helper.setImageResource(R.id.iv_switch, R.drawable.home_btn_power_off);
                        } else {
                            // Integer.valueOf throws NumberFormatException if the device returns
                            // non-numeric text.
                            item.setPowerSwitch(Integer.valueOf(powerStr));
                            if (bound) helper.setImageResource(R.id.iv_switch, item.getPowerSwitch() == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                        }
                    }
                });
            });
        }

    }

    private void onSwitchClick(CameraInfo cameraItem, BaseViewHolder helper, View v) {
        if (DeviceType.isDoorLock(cameraItem.getDeviceType())) {
            // I10M series, F3, D3 and V2 locks open TempPasswordActivity2 with the device tag;
            // other locks open TemporaryAuthorizationPwdActivity with only the id.
            if (DeviceType.isI10MSeries(cameraItem.getDeviceType()) || DeviceType.F3 == cameraItem.getDeviceType()
                    || DeviceType.D3 == cameraItem.getDeviceType() || DeviceType.V2 == cameraItem.getDeviceType()) {
                Intent intent = new Intent(context, TempPasswordActivity2.class);
                intent.putExtra("intent_bean", cameraItem.getCameraId());
                intent.putExtra("device_type", cameraItem.getDeviceType().getDeviceTAG());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, TemporaryAuthorizationPwdActivity.class);
                intent.putExtra("intent_bean", cameraItem.getCameraId());
                context.startActivity(intent);
            }
        } else {
            // Toggles the current state: 0 becomes 1, and any non-zero value becomes 0.
            changePowerSwitch(helper, cameraItem, "power_switch", cameraItem.getPowerSwitch() == 0 ? 1 : 0);
        }
    }

    /**
     * 发送开关指令，成功后更新开关图标
     */
    private void changePowerSwitch(BaseViewHolder helper, CameraInfo device, final String field, final int value) {
        if(device.getDeviceType()== DeviceType.GCAC){
            // The air-conditioner command goes to the gateway, with subdev_id naming the device
            // and power_m_s carrying the value; the field argument is unused here.
            final String command = ControlCommands.buildFromPairs(new String[] { "subdev_id", "power_m_s" }, device.getCameraId(), value);
            ControlApi.getInstance().sendData("HomeAdapter", device.getGatewayId(), command, controlResult ->
                    ControlApi.getInstance().dispatchResult(controlResult, code -> {
                        if (code == FrameConfig.ResultCode.SUCCESS) {

                            device.setPowerSwitch(value);
                            // Stores the new state so the next bind can show it without querying
                            // the device.
                            ProjectContext.security.putBoolean("air_center_switch" + device.getCameraId(),1 ==value ? true:false);
                            helper.setImageResource(R.id.iv_switch, device.getPowerSwitch() == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                        } else {
                            // On failure the code's message is shown and the item keeps its
                            // previous state.
                            ToastUtils.show(code.getMessage());
                        }
                    }));
        }else {
            final String command = ControlCommands.buildSimpleField(field, value);
            ControlApi.getInstance().sendData("HomeAdapter",device.getCameraId(), command, controlResult ->
                    ControlApi.getInstance().dispatchResult(controlResult, code -> {
                        if (code == FrameConfig.ResultCode.SUCCESS) {
                            device.setPowerSwitch(value);
                            // The icon follows the sent value, for example value 1 shows the on
                            // image.
                            helper.setImageResource(R.id.iv_switch, value == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                        } else {
                            ToastUtils.show(code.getMessage());
                        }
                    }));
        }
    }

    private void onItemClick(CameraInfo item, BaseViewHolder helper,View v) {
        if (itemListener != null) {
            // The position is read at click time, so it reflects the row's current place in the
            // list.
            itemListener.onItemClick(v, item,helper.getLayoutPosition());
        }
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, CameraInfo item,int position);
    }
}
