package com.welnetra.common.util;

import android.Manifest;

import com.welnetra.common.R;

/**
 * 固定的选项表：情景图标（按序号存到服务器）、第三方登录要的权限、门铃提醒方式、默认房间名
 */
public class ResConstants {
    /**
     * 与 HomeLinkAdapter 按 "icon" 序号显示的图标同序
     */
    public static final int[] iconResIds = {
            R.drawable.list_scenario_athome_b,
            R.drawable.list_scenario_outhome_b,
            R.drawable.list_scenario_getup_b,
            R.drawable.list_scenario_gotobed_b,
            R.drawable.list_scenario_recreation_b,
            R.drawable.list_scenario_drink_b,
            R.drawable.list_scenario_trip_b,
            R.drawable.list_scenario_av_b,
            R.drawable.list_scenario_gotobed_b,
            R.drawable.list_scenario_av_b,
            R.drawable.list_scenario_outhome_b,
            R.drawable.list_scenario_av_b,
    };

    /**
     * Listed in one array so they can be requested in a single call.
     */
    public static final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * 门铃提醒方式，SceneSelectAdapter 按文字对应 "0"/"1"/"2"
     */
    public static final String[] reminderModes = {"不提醒", "接收消息提醒", "接收电话呼叫"};

    /**
     * Fixed text rather than string resources, so these names do not follow the app language.
     */
    public static final String[] roomNames = {"客厅", "主卧", "次卧", "厨房", "餐厅", "书房", "卫生间", "阳台"};
}
