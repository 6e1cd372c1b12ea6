/*
 * Binds each condition option of one device as a list row and turns a tap into a saved smart-task
 * condition. A tap on a row whose max is empty or zero saves the option directly. Otherwise a
 * number wheel bounded by min, max and sep picks a value first, and that value is written into the
 * row map before saving. Saving copies the option's fields, plus the device's icon, name, id and
 * optional ids from deviceInfo, into a fresh map. It stores that map in the shared SmartTaskCache
 * unless the device already has the same condition, then opens the next screen, chosen by the
 * cache's dirty flag.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.dialog.WheelSelectDialog;
import com.welnetra.common.ui.activity.AddSubconditionActivity;
import com.welnetra.common.ui.activity.AddTaskActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;

import java.util.HashMap;
import java.util.Map;

public class AddSubtaskAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    private String value;
    /**
     * Device the conditions belong to; addCondition reads icon, device_name and device_id from it
     * on every save, and reads id, cnd_id and position only when those keys are present.
     */
    private Map<String, Object> deviceInfo;

    public AddSubtaskAdapter(Activity activity, Map<String, Object> device) {
        super(activity, R.layout.add_subtask_item);
        new Bundle();
        this.activity = activity;
        this.deviceInfo = device;
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {
        String deviceType = MapUtils.getString(map, "device_type");
        String brief = MapUtils.getString(map, "brief");
        String condition = MapUtils.getString(map, "condition");
        String unit = MapUtils.getString(map, "unit");
        String min = MapUtils.getString(map, "min");
        String max = MapUtils.getString(map, "max");
        String sep = MapUtils.getString(map, "sep");

        holder.setText(R.id.tv_device_name, brief);
        holder.setOnClickListener(R.id.add_item, view -> onItemClick(max, map, brief, condition, min, sep, unit, view));
    }

    private void onItemClick(String max, Map<String, Object> map, String brief, String condition, String min, String sep, String unit, View view) {
        // A max of empty or "0" means the option is saved without a value; for example max "0"
        // skips the dialog, while min "0", max "100", sep "5" opens the wheel configured with 0,
        // 100 and 5.
        if (TextUtils.isEmpty(max) || 0 == Float.valueOf(max)) {
            addCondition(map);
        } else {
            showValueDialog(map, brief, condition, Float.valueOf(min), Float.valueOf(max), Float.valueOf(sep), unit);
        }
    }


    private void showValueDialog(Map<String, Object> map, String brief, String condition, float min, float max, float sep, String unit) {
        WheelSelectDialog dialog = new WheelSelectDialog(activity);
        dialog.setTitle(brief);
        dialog.setUnit(unit);
        dialog.setNumberWheelStyle(min, max, sep);
        dialog.setListener((pos, option) -> onValueSelected(map, pos, option));
        dialog.show();
    }

    private void onValueSelected(Map<String, Object> map, int pos, String option) {
        // The chosen option is written into the bound row map itself, so addCondition reads it
        // back from there and it stays on that row afterwards.
        value = String.valueOf(option);
        map.put("value", value);
        addCondition(map);
    }

    public void addCondition(Map<String, Object> map) {
        // A new map is built rather than saving the row map, so the cached condition holds only
        // the listed keys, and value and unit are left out when empty.
        Map<String, Object> cacheMap = new HashMap<String, Object>();
        cacheMap.put("device_type", MapUtils.getString(map, "device_type"));
        cacheMap.put("brief", MapUtils.getString(map, "brief"));
        cacheMap.put("condition", MapUtils.getString(map, "condition"));

        if (!TextUtils.isEmpty(MapUtils.getString(map, "value"))) {
            cacheMap.put("value", MapUtils.getString(map, "value"));
        }

        if (!TextUtils.isEmpty(MapUtils.getString(map, "unit"))) {
            cacheMap.put("unit", MapUtils.getString(map, "unit"));
        }
        cacheMap.put("icon", deviceInfo.get("icon"));
        cacheMap.put("device_name", deviceInfo.get("device_name"));
        cacheMap.put("device_id", deviceInfo.get("device_id"));

        if(deviceInfo.containsKey("id")){
            cacheMap.put("id", deviceInfo.get("id"));
        }

        if(deviceInfo.containsKey("cnd_id")){
            cacheMap.put("cnd_id", deviceInfo.get("cnd_id"));
        }

        if(deviceInfo.containsKey("position")){
            cacheMap.put("position", deviceInfo.get("position"));
        }

        // A saved condition counts as a duplicate when both its device_id and its condition equal
        // this one's; a duplicate only shows a toast and nothing is saved.
        boolean isRepeat = false;
        for (Map<String, Object> savedCondition : SmartTaskCache.getInstance().getConditions()) {
            if (savedCondition.get("device_id").equals(deviceInfo.get("device_id")) && savedCondition.get("condition").equals(MapUtils.getString(map, "condition"))) {
                isRepeat = true;
            }
        }

        if (isRepeat) {
            ((AddSubconditionActivity) activity).showToast(activity.getString(R.string.has_condition));
        } else {
            SmartTaskCache.getInstance().saveCondition(cacheMap);
        }

        // Navigation happens whether or not the condition was saved: a dirty cache leads to
        // IntelligentLinkageActivity, otherwise AddTaskActivity.
        Intent intent = new Intent(mContext, SmartTaskCache.getInstance().dirty ? IntelligentLinkageActivity.class : AddTaskActivity.class);
        activity.startActivity(intent);
    }

}
