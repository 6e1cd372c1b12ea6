package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.RecordBundle;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class AddTimeTaskAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Activity activity;
    private Bundle bundle = new Bundle();
    private ItemClickListener longClickListener;
    private RecordBundle model = new RecordBundle();

    public AddTimeTaskAdapter(Activity context) {
        super(context, R.layout.add_time_task_item);
        activity = context;

    }

    private void startTaskEdit(Map map, View v) {
        SmartTaskCache.getInstance().setHome(TaskType.TASK_TIME);
        Intent intent = new Intent(activity, AddTimeTaskActivity.class);
        intent.putExtra("DATA", (Serializable) map);
        activity.startActivity(intent);
    }

    private void onNotifiSwitchChanged(com.norbenia.projectframe.base.ViewFinder viewHolder, Map<String, Object> newData, String id, View view) {
        boolean isOpen = ((Switch) viewHolder.getView(R.id.notifi_switch)).isChecked();
        DialogManager.getInstance().showLoading(activity);
        ControlApi.getInstance().setSwitchValue("MyFragment", isOpen ? "1" : "0", id, b -> ControlApi.getInstance().dispatchResult(b, e -> {
            DialogManager.getInstance().dismissDialog();
            if (e == ResultCode.SUCCESS) {
                newData.put("switch", isOpen ? "1" : "0");
            } else {
                ((Switch) view).setChecked(!isOpen);
            }
            ToastUtils.show(e.getMessage());
        }));
    }

    private boolean onItemLongClicked(com.norbenia.projectframe.base.ViewFinder holder, View v) {
        if (longClickListener != null)
            longClickListener.onItemLongClick(v, holder.getPosition());
        return true;
    }

    public void setItemLongClickListener(ItemClickListener listener) {
        longClickListener = listener;
    }

    @Override
    protected void convert(com.norbenia.projectframe.base.ViewFinder viewHolder, final Map<String, Object> newData) {
        ArrayList<Map> deviceMaps = (ArrayList<Map>) newData.get("directions");
        String id = MapUtils.getString(newData, "id");
        String name = MapUtils.getString(newData, "name");
        String deviceNames = MapUtils.getString(newData, "device_names");
        String time = MapUtils.getString(newData, "trigger_time");
        String cycle = MapUtils.getString(newData, "cycle");
        String repeat = MapUtils.getString(newData, "repeat");
        String status = MapUtils.getString(newData, "switch");

        viewHolder.getView(R.id.notifi_switch).setEnabled(true);

        if (status.equals("0")) {
            ((Switch) viewHolder.getView(R.id.notifi_switch)).setChecked(false);
        } else {
            ((Switch) viewHolder.getView(R.id.notifi_switch)).setChecked(true);
        }

        viewHolder.setVisible(R.id.iv_device_pic1, false);
        viewHolder.setVisible(R.id.iv_device_pic2, false);
        viewHolder.setVisible(R.id.iv_device_pic3, false);
        viewHolder.setVisible(R.id.iv_device_more, false);
        if (deviceMaps != null && deviceMaps.size() > 0) {
            for (int i = 0; i < deviceMaps.size(); i++) {
                if (i > 2) {
                    viewHolder.setVisible(R.id.iv_device_more, true);
                    break;
                }
                String deviceIcon = (String) deviceMaps.get(i).get("icon");
                if (i == 0) {
                    ImageLoader.loadWithPlaceholder((ImageView) viewHolder.getView(R.id.iv_device_pic1), deviceIcon, R.drawable.list_smart_task_delay, R.drawable.list_smart_task_delay);
                    viewHolder.setVisible(R.id.iv_device_pic1, true);
                } else if (i == 1) {
                    ImageLoader.loadWithPlaceholder((ImageView) viewHolder.getView(R.id.iv_device_pic2), deviceIcon, R.drawable.list_smart_task_delay, R.drawable.list_smart_task_delay);
                    viewHolder.setVisible(R.id.iv_device_pic2, true);
                } else {
                    ImageLoader.loadWithPlaceholder((ImageView) viewHolder.getView(R.id.iv_device_pic3), deviceIcon, R.drawable.list_smart_task_delay, R.drawable.list_smart_task_delay);
                    viewHolder.setVisible(R.id.iv_device_pic3, true);
                }
            }
        }

        if (deviceMaps == null || deviceMaps.size() == 0) {
            ((Switch) viewHolder.getView(R.id.notifi_switch)).setChecked(false);
            viewHolder.getView(R.id.notifi_switch).setEnabled(false);
        }

        viewHolder.setText(R.id.tv_name_mode, name);
        viewHolder.setOnClickListener(R.id.task_item, v -> startTaskEdit(newData, v));
        viewHolder.setOnClickListener(R.id.notifi_switch, v -> onNotifiSwitchChanged(viewHolder, newData, id, v));
        viewHolder.setOnLongClickListener(R.id.task_item, v -> onItemLongClicked(viewHolder, v));
    }
}
