/*
 * Binds each CameraInfo to a home-screen row showing its name, group label, icon and online
 * styling, plus a switch button whose job depends on device type. For socket and lamp devices,
 * each bind sends an asynchronous power_switch status query; the reply sets the icon and the
 * cached value in CameraInfo. onSwitchClick reads that cached value to send the opposite one. Door
 * locks that are not shared use the same button to open a temporary-password screen instead. Row
 * taps go to the optional ItemClickListener along with the row's layout position.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.ui.activity.TempPasswordActivity2;
import com.welnetra.common.ui.activity.TemporaryAuthorizationPwdActivity;

import java.util.Map;

public class HomeDeviceAdapter2 extends RecyclerAdapter<CameraInfo> {
    private ItemClickListener listener;
    private Context context;

    public HomeDeviceAdapter2(Context context) {
        super(context, R.layout.rv_home_item_view);
        this.context = context;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    protected void convert(ViewFinder holder, CameraInfo cameraInfo) {


        holder.setText(R.id.tv_device_name, cameraInfo.getCameraName());

        // An empty or null group name falls back to the not_group string.
        holder.setText(R.id.tv_device_addr, TextUtils.isEmpty(cameraInfo.getGroupName()) ? context.getString(R.string.not_group) : cameraInfo.getGroupName());

        ImageLoader.loadUrl(holder.getView(R.id.iv_device_type), cameraInfo.getIcon());


        // Socket and lamp rows show the switch and fetch live power state on every bind, so each
        // scroll-in issues a status request.
        if (DeviceType.isSocketSeries(cameraInfo.getDeviceType()) || DeviceType.isLampSeries(cameraInfo.getDeviceType())) {
            holder.setVisible(R.id.iv_switch, true);
            refreshPowerState(holder, cameraInfo);


        } else {
            holder.setVisible(R.id.iv_switch, false);
        }

        // Runs after the socket/lamp branch and can override it: an unshared lock (share is not
        // "1") always gets a visible switch with the temporary-password icon. A shared lock keeps
        // whatever visibility the earlier branch set.
        if (DeviceType.isDoorLock(cameraInfo.getDeviceType()) && !DeviceType.isDoorbell(cameraInfo.getDeviceType())) {
            if (!"1".equals(cameraInfo.getShare())) {
                holder.setVisible(R.id.iv_switch, true);
                holder.setImageResource(R.id.iv_switch, R.drawable.home_btn_tp_h);
            }
        }

        holder.setVisible(R.id.tv_device_share, "1".equals(cameraInfo.getShare()));

        // I9 devices always use the main text colour and get no online dot, whatever their online
        // value.
        if (DeviceType.I9 == cameraInfo.getDeviceType()) {
            holder.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_addr, mContext.getResources().getColor(R.color.default_main_text));
            holder.setTextColor(R.id.tv_device_share, mContext.getResources().getColor(R.color.default_main_text));
        } else {
            // Online "0" means a grey dot and dimmed text, "1" a green dot and normal text, "2" a
            // grey dot but normal text. Any other value sets neither dot nor colour here.
            if ("0".equals(cameraInfo.getOnline())) {
                holder.setDrawables(R.id.tv_device_name, R.drawable.shape_offline_dot, 0, 0, 0);
                holder.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.default_main_text_alpha));
                holder.setTextColor(R.id.tv_device_addr, mContext.getResources().getColor(R.color.default_main_text_alpha));
                holder.setTextColor(R.id.tv_device_share, mContext.getResources().getColor(R.color.default_main_text_alpha));
            } else if ("1".equals(cameraInfo.getOnline())) {
                holder.setDrawables(R.id.tv_device_name, R.drawable.shape_online_dot, 0, 0, 0);
                holder.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.default_main_text));
                holder.setTextColor(R.id.tv_device_addr, mContext.getResources().getColor(R.color.default_main_text));
                holder.setTextColor(R.id.tv_device_share, mContext.getResources().getColor(R.color.default_main_text));
            } else if ("2".equals(cameraInfo.getOnline())) {
                holder.setDrawables(R.id.tv_device_name, R.drawable.shape_offline_dot, 0, 0, 0);
                holder.setTextColor(R.id.tv_device_name, mContext.getResources().getColor(R.color.default_main_text));
                holder.setTextColor(R.id.tv_device_addr, mContext.getResources().getColor(R.color.default_main_text));
                holder.setTextColor(R.id.tv_device_share, mContext.getResources().getColor(R.color.default_main_text));
            }

        }

        // Listeners are attached on every bind, so they capture the cameraInfo currently bound to
        // this holder.
        holder.setOnClickListener(R.id.rl_item_layout, (v) -> onItemClick(holder, v));
        holder.setOnClickListener(R.id.iv_switch, (v) -> onSwitchClick(cameraInfo, holder, v));
    }

    /**
     * Only codes equal to SUCCESS change anything. An empty power_switch shows the off icon and
     * leaves the cached value alone. Otherwise the string is parsed with Integer.valueOf, where 0
     * shows off and any other number shows on. A non-numeric string throws NumberFormatException.
     */
    private void refreshPowerState(ViewFinder holder, CameraInfo cameraInfo) {
        String getField = ControlCommands.buildGetSimpleFields("power_switch");
        ControlApi.getInstance().getDeviceStatus("HomeAdapter", cameraInfo.getCameraId(),
                getField, response -> ControlApi.getInstance().dispatchResult(response, resultCode -> {
                    if (resultCode == ResultCode.SUCCESS) {
                        Map<String, Object> result = response.getResultMap();
                        String powerSwitch = MapUtils.getString(result, "power_switch");
                        if (StringUtils.isEmpty(powerSwitch)) {
                            holder.setImageResource(R.id.iv_switch, R.drawable.home_btn_power_off);
                        } else {
                            cameraInfo.setPowerSwitch(Integer.valueOf(powerSwitch));
                            holder.setImageResource(R.id.iv_switch, cameraInfo.getPowerSwitch() == 0 ?
                                    R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                        }
                    }
                }));
    }

    private void onItemClick(ViewFinder holder, View v) {
        if (listener != null) {
            listener.onItemClick(v, holder.getLayoutPosition());
        }
    }

    /**
     * Door locks never toggle power. I10M-series locks open TempPasswordActivity2 with the camera
     * id and device tag, and other locks open TemporaryAuthorizationPwdActivity with only the id.
     * Every other device sends the inverse of the cached state, where 0 sends 1 and any other
     * value sends 0.
     */
    private void onSwitchClick(CameraInfo cameraInfo, ViewFinder holder, View view) {

        if (DeviceType.isDoorLock(cameraInfo.getDeviceType())) {
            if (DeviceType.isI10MSeries(cameraInfo.getDeviceType())) {
                Intent intent = new Intent(mContext, TempPasswordActivity2.class);
                intent.putExtra("intent_bean", cameraInfo.getCameraId());
                intent.putExtra("device_type", cameraInfo.getDeviceType().getDeviceTAG());
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, TemporaryAuthorizationPwdActivity.class);
                intent.putExtra("intent_bean", cameraInfo.getCameraId());
                mContext.startActivity(intent);
            }
        } else {
            setPower(holder, cameraInfo, "power_switch",
                    cameraInfo.getPowerSwitch() == 0 ? 1 : 0);

        }
    }

    /**
     * The cache and icon change only after a SUCCESS reply, so the button shows confirmed state.
     * For example, a cached 0 sends 1, and on success it stores 1 and shows power_on. Any other
     * result toasts the code's message and leaves both untouched.
     */
    private void setPower(ViewFinder holder, CameraInfo cameraInfo, String key, int value) {
        String setField = ControlCommands.buildSimpleField(key, value);
        ControlApi.getInstance().sendData("HomeAdapter", cameraInfo.getCameraId(), setField,
                response -> ControlApi.getInstance().dispatchResult(response, resultCode -> {
                    if (resultCode == ResultCode.SUCCESS) {
                        cameraInfo.setPowerSwitch(value);
                        holder.setImageResource(R.id.iv_switch, value == 0 ? R.drawable.home_btn_power_off : R.drawable.home_btn_power_on);
                    } else {
                        ToastUtils.show(resultCode.getMessage());
                    }
                }));
    }

}
