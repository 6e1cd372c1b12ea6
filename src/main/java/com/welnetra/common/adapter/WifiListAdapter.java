/*
 * Binds Wi-Fi scan results to list rows, showing the SSID and a signal icon. There are four
 * strength levels, in a locked set for secured networks and an open set otherwise. Unless the
 * device type is Q2P, networks outside the 2.4 GHz band are shown in a dimmed colour.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.adapter.list.CommonListAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.util.StringUtils;

public class WifiListAdapter extends CommonListAdapter<ScanResult> {

    private DeviceType wifiType;

    public WifiListAdapter(Context context, DeviceType wifiType) {
        super(context, R.layout.adapter_dialog_wifi_list);
        this.wifiType = wifiType;
    }

    @Override
    protected void convert(ViewFinder finder, ScanResult scanResult) {
        finder.setText(R.id.tv_wifi_name, scanResult.SSID);
        // For Q2P every network uses the normal colour. For other types, any network that is not
        // 2.4 GHz is dimmed.
        if (DeviceType.Q2P == wifiType) {
            finder.setTextColorRes(R.id.tv_wifi_name, R.color.default_TextColor);
        } else {
            finder.setTextColorRes(R.id.tv_wifi_name, is2GHz(scanResult.frequency) ? R.color.default_TextColor : R.color.default_UnClick1);
        }
        int level = scanResult.level;
        // An empty capabilities string, or exactly "[ESS]", selects the open-network icons.
        // Anything else selects the lock icons.
        if (!StringUtils.isEmpty(scanResult.capabilities) && !"[ESS]".equals(scanResult.capabilities)) {
            // Level buckets in dBm: below -100, -100 to -71, -70 to -41, and -40 or above. For
            // example, -65 falls in the third bucket.
            if (level < -100) {
                finder.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_one);
            } else if (-100 <= level && level < -70) {
                finder.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_two);
            } else if (-70 <= level && level < -40) {
                finder.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_three);
            } else {
                finder.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_lock_four);
            }
        } else {
            if (level < -100) {
                finder.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_no_one);
            } else if (-100 <= level && level < -70) {
                finder.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_no_two);
            } else if (-70 <= level && level < -40) {
                finder.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_no_three);
            } else {
                finder.setImageResource(R.id.iv_wifi_status, R.drawable.icon_wifi_no_four);
            }
        }
    }

    /**
     * 是否是2.4G频率
     */
    private boolean is2GHz(int frequency) {
        // Both bounds are exclusive. For example, 2412 MHz returns true and 5180 MHz returns
        // false.
        return frequency > 2400 && frequency < 2500;
    }
}
