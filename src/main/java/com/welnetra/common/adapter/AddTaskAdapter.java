/*
 * Renders the action rows of a task being edited and routes their taps. A row with second or
 * minute, or else delay, shows as a delay entry with a fixed icon; any other row shows the device
 * icon, name, and brief joined with value and unit. The exist key marks device rows whose status
 * is shown: exist 0 offers a link to the home screen, and other values show an offline label when
 * online is 0. Device rows without exist open AddSubtaskActivity with the row map, and delete taps
 * go to the ItemClickListener with the row position.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.AddSubtaskActivity;
import com.welnetra.common.ui.activity.HomeActivity;

import java.io.Serializable;
import java.util.Map;

public class AddTaskAdapter extends RecyclerAdapter<Map<String, Object>> {

    /**
     * Receives delete and delay-row taps; while it is null those taps do nothing.
     */
    private ItemClickListener itemClickListener;
    private Activity activity;

    public AddTaskAdapter(Activity activity, String condition) {
        super(activity, R.layout.item_add_task);
        this.activity = activity;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> entity) {

        // Rows carrying exist hide the delete icon and show the status label instead.
        if (entity.containsKey("exist")) {
            finder.setVisible(R.id.defult_device, true);
            finder.setVisible(R.id.iv_delete, false);
            // exist is compared as text, so both the number 0 and the string 0 match.
            if ("0".equals(String.valueOf(entity.get("exist")))) {
                finder.setVisible(R.id.default_device_bg, true);
                finder.setText(R.id.defult_device, activity.getString(R.string.smart_get_device));
                finder.setTextColor(R.id.defult_device, activity.getResources().getColor(R.color.color_1ea3ff));
                finder.setOnClickListener(R.id.ll_add_task, (v) -> openHome(v));
            } else {
                finder.setVisible(R.id.default_device_bg, false);
                // The offline label shows only when online also reads as 0.
                finder.setVisible(R.id.defult_device, "0".equals(String.valueOf(entity.get("online"))));
                finder.setText(R.id.defult_device, activity.getString(R.string.offline));

            }

        } else {
            finder.setVisible(R.id.iv_delete, true);
            finder.setVisible(R.id.defult_device, false);
        }


        String icon = (String) entity.get("icon");
        String deviceId = (String) entity.get("id");
        // sub_id, second, minute and delay must be Integer when present, because each is cast to
        // int.
        int subId = entity.get("sub_id") != null ? (int) entity.get("sub_id") : 0;
        String deviceName = (String) entity.get("device_name");
        String brief = (String) entity.get("brief");
        String deviceType = (String) entity.get("device_type");
        String serialNumber = (String) entity.get("device_id");
        String value = (String) entity.get("value");
        String unit = (String) entity.get("unit");

        // second and minute take precedence over delay: minute 2 and second 5 show 延时2分钟5秒后, while
        // minute 0 shows only the seconds.
        if (entity.get("second") != null || entity.get("minute") != null) {
            int second = entity.get("second") != null ? (int) entity.get("second") : 0;
            int minute = entity.get("minute") != null ? (int) entity.get("minute") : 0;
            if (minute > 0) {
                finder.setText(R.id.tv_delay, "延时" + minute + "分钟" + second + "秒后");
            } else {
                finder.setText(R.id.tv_delay, "延时" + second + "秒后");
            }
            bindDelayItem(finder);
        }
        else if (entity.get("delay") != null) {
            // delay counts seconds and is split by integer division: 125 gives 2 minutes 5
            // seconds, and 60 gives 延时1分钟0秒后.
            int delay = (int) entity.get("delay");
            if (delay >= 60) {
                int m = (int) Math.floor(delay / 60);
                int s = delay % 60;
                finder.setText(R.id.tv_delay, "延时" + m + "分钟" + s + "秒后");
            } else {
                finder.setText(R.id.tv_delay, "延时" + delay + "秒后");
            }
            bindDelayItem(finder);

        } else {
            finder.setVisible(R.id.ll_task, true);
            finder.setVisible(R.id.tv_delay, false);

            ImageLoader.loadUrl((ImageView) finder.getView(R.id.iv_icon), icon);
            finder.setText(R.id.tv_device_name, deviceName);

            // Empty or null value and unit are skipped, e.g. brief Brightness, value 50, unit %
            // shows Brightness50%.
            String message = brief + (TextUtils.isEmpty(value) ? "" : value) + (TextUtils.isEmpty(unit) ? "" : unit);
            finder.setText(R.id.tv_device_features, message);
            // Rows carrying exist get no edit handler, so tapping them does not open
            // AddSubtaskActivity.
            if (!entity.containsKey("exist")) {
                finder.setOnClickListener(R.id.ll_add_task, (v) -> openAddSubtask(entity, finder, v));
            }
            finder.setOnClickListener(R.id.iv_delete, (v) -> onDeleteClick(finder, v));
        }
    }

    private void openAddSubtask(Map<String, Object> entity, ViewFinder finder, View v) {
        SmartTaskCache.getInstance().setDirty(true);
        Intent intent = new Intent(activity, AddSubtaskActivity.class);
        // The row index is written into the entity itself; AddSubtaskAdapter2.saveSubtask copies
        // this position into the action it saves.
        entity.put("position", finder.getItemPosition());
        intent.putExtra("TASK_DEVICE_INFO", (Serializable) entity);
        activity.startActivity(intent);
    }

    private void openHome(View v) {
        Intent intent_home = new Intent(activity, HomeActivity.class);
        intent_home.putExtra("home_action", 2);
        activity.startActivity(intent_home);
        activity.finish();
    }

    /**
     * Passes the clicked view along with the position, so the listener receives which control was
     * tapped.
     */
    private void onDeleteClick(ViewFinder finder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, finder.getPosition());
        }
    }

    private void onAddTaskClick(ViewFinder finder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, finder.getPosition());
        }
    }

    /**
     * Delay rows hide the device block, show the delay text with a fixed icon, and send row taps
     * to the listener.
     */
    private void bindDelayItem(ViewFinder finder) {
        finder.setVisible(R.id.ll_task, false);
        finder.setVisible(R.id.tv_delay, true);
        finder.setImageResource(R.id.iv_icon, R.drawable.list_smart_task_delay);
        finder.setOnClickListener(R.id.ll_add_task, (v) -> onAddTaskClick(finder, v));
        finder.setOnClickListener(R.id.iv_delete, (v) -> onDeleteClick(finder, v));
        finder.setOnClickListener(R.id.iv_delete, (v) -> onDelayClick(finder, v));
    }

    private void onDelayClick(ViewFinder finder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, finder.getPosition());
        }
    }
}
