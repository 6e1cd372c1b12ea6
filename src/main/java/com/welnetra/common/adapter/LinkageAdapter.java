package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.RecordBundle;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：联动列表
 */
public class LinkageAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    private ItemClickListener longClickListener;

    public LinkageAdapter(Activity aty) {
        super(aty, R.layout.add_link_item);
        new Bundle();
        new RecordBundle();
        new HashMap<>();
        activity = aty;
    }

    @Override
    protected void convert(final ViewFinder holder, Map<String, Object> map) {
        ArrayList<Map<String, Object>> directions = (ArrayList<Map<String, Object>>) map.get("directions");
        final ArrayList<Map<String, Object>> conditions = (ArrayList<Map<String, Object>>) map.get("conditions");
        final String taskId = MapUtils.getString(map, "id");
        String name = MapUtils.getString(map, "name");
        String names  = MapUtils.getString(map, "device_names");
        String cyce = MapUtils.getString(map, "cycle");
        String repeat = MapUtils.getString(map, "repeat");

        String whole = MapUtils.getString(map, "whole");
        String begin = MapUtils.getString(map, "begin_time");
        String end = MapUtils.getString(map, "end_time");
        String fulfill = MapUtils.getString(map, "fulfill");

        String notifiStart  = MapUtils.getString(map, "switch");
        holder.getView(R.id.notifi_switch).setEnabled(true);

        if (notifiStart.equals("0"))
        {((android.widget.Switch) holder.getView(R.id.notifi_switch)).setChecked(false);}
        else
        {((android.widget.Switch) holder.getView(R.id.notifi_switch)).setChecked(true);}

        if (conditions != null && conditions.size() > 0) {
            for (int i = 0; i < conditions.size(); i++) {
                if (i > 0) {
                    holder.setVisible(R.id.iv_condition_more, true);
                    break;
                }
                holder.setVisible(R.id.iv_condition_more, false);
                String icon = (String)conditions.get(i).get("icon");
                ImageLoader.loadUrl((ImageView)holder.getView(R.id.iv_icon_go), icon);
            }
        } else {
            holder.setVisible(R.id.iv_condition_more, false);
            ((ImageView)holder.getView(R.id.iv_icon_go)).setImageDrawable(null);
        }
        holder.setVisible(R.id.iv_device_more, false);
        holder.setVisible(R.id.iv_device_pic1, false);
        holder.setVisible(R.id.iv_device_pic2, false);
        holder.setVisible(R.id.iv_device_pic3, false);
        if (directions != null && directions.size() > 0) {
            for (int i = 0; i < directions.size(); i++) {
                if (i > 2) {
                    holder.setVisible(R.id.iv_device_more, true);
                    break;
                }
                holder.setVisible(R.id.iv_device_more, false);
                String icon = (String)directions.get(i).get("icon");
                if(i==0)
                {
                    holder.setVisible(R.id.iv_device_pic1, true);
                    ImageLoader.loadImage((ImageView)holder.getView(R.id.iv_device_pic1), icon, R.drawable.list_smart_task_delay);

                }
                else if(i==1)
                {
                    holder.setVisible(R.id.iv_device_pic2, true);
                    ImageLoader.loadImage((ImageView)holder.getView(R.id.iv_device_pic2), icon, R.drawable.list_smart_task_delay);
                }
                else
                {
                    holder.setVisible(R.id.iv_device_pic3, true);
                    ImageLoader.loadImage((ImageView)holder.getView(R.id.iv_device_pic3), icon, R.drawable.list_smart_task_delay);
                }

            }
        }
        if ((conditions == null || directions == null || conditions.size() ==0 || directions.size() ==0))
        {
            ((android.widget.Switch) holder.getView(R.id.notifi_switch)).setChecked(false);
            holder.getView(R.id.notifi_switch).setEnabled(false);
        }

        holder.setText(R.id.tv_name_mode, name);
        holder.setOnClickListener(R.id.execute_item, v -> openLinkage(map, v));
        holder.setOnClickListener(R.id.notifi_switch, v -> onNotificationSwitch(holder, map, taskId, v));
        holder.setOnLongClickListener(R.id.execute_item, v -> onItemLongClick(holder, v));
    }

    /**
     * 开启任务编辑
     */
    private void openLinkage(Map<String, Object> map, View v) {
        SmartTaskCache.getInstance().setHome(TaskType.TASK_LINK);
        Intent intent = new Intent(activity, IntelligentLinkageActivity.class);
        intent.putExtra("DATA", (Serializable) map);
        activity.startActivity(intent);
    }

    private void onNotificationSwitch(ViewFinder holder, Map<String, Object> map, String taskId, View view) {
        boolean notifiStart = ((android.widget.Switch) holder.getView(R.id.notifi_switch)).isChecked();
        DialogManager.getInstance().showLoading(activity);
        ControlApi.getInstance().setSwitchValue("MyFragment", notifiStart ? "1" : "0", taskId, call ->
                ControlApi.getInstance().dispatchResult(call, result -> {
                    DialogManager.getInstance().dismissDialog();
                    if (result == ResultCode.SUCCESS) {
                        map.put("switch", notifiStart ? "1" : "0");
                    } else {
                        ((android.widget.Switch) view).setChecked(!notifiStart);
                    }
                    ToastUtils.show(result.getMessage());
                }));
    }
    /**
     * set events of RecyclerView item longClick
     */
    public void setOnItemLongClickListener(ItemClickListener listener) {
        this.longClickListener = listener;
    }

    private boolean onItemLongClick(ViewFinder holder, View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, holder.getPosition());
        }
        return true;
    }

}
