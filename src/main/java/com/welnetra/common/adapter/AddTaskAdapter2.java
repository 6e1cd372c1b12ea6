/*
 * Binds each task map to one row, showing either a delay step or a device action. convert picks
 * the mode from the map: first the "minute"/"second" keys, then a "delay" total in seconds, and
 * otherwise a device row with icon, name and feature text. Device rows open AddSubtaskActivity and
 * pass the map, plus its row position, as an extra. Delay rows and the delete icon instead forward
 * the clicked view and row position to the ItemClickListener set through setListener.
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
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.ui.activity.AddSubtaskActivity;
import com.welnetra.common.util.ImageLoader;

import java.io.Serializable;
import java.util.Map;

public class AddTaskAdapter2 extends RecyclerAdapter<Map<String, Object>> {

    /**
     * Used as the Context for the Intent and to start AddSubtaskActivity from a device-row click.
     */
    private Activity activity;

    /**
     * Receives both delete-icon clicks and delay-row clicks; until setListener is called, those
     * clicks do nothing.
     */
    private ItemClickListener listener;
    public AddTaskAdapter2(Activity context) {
        super(context, R.layout.item_add_task);
        this.activity = context;
    }
    @Override
    protected void convert(ViewFinder holder, Map<String, Object> bean) {
        holder.setVisible(R.id.iv_delete,true);
        String icon = (String) bean.get("icon");
        String deviceId = (String) bean.get("id");
        String deviceName = (String) bean.get("device_name");
        String deviceType = (String) bean.get("device_type");
        String sn = (String) bean.get("device_id");

        String briefning = (String) bean.get("brief");
        String select = (String) bean.get("value");
        String unit = (String) bean.get("unit");
        if(bean.get("sub_id") != null){
            int sub_id = (int) bean.get("sub_id");
        }
        // Either key alone is enough and a missing one counts as 0, so a map with only second=30
        // gives the seconds-only label because minutes is 0.
        if(bean.get("minute") != null || bean.get("second")    != null ) {
            int minute = bean.get("minute") != null ? (int) bean.get("minute") : 0;
            int second = bean.get("second") != null ? (int) bean.get("second") : 0;
            if(minute>0){
                holder.setText(R.id.tv_delay,"延时" + minute + "分钟" + second + "秒后");
            }else {
                holder.setText(R.id.tv_delay,"延时" + second + "秒后");
            }
            showDelayItem(holder);
        }else if(bean.get("delay") != null){
            int secondTime = (int) bean.get("delay");
            // A total of 60 or more is split into whole minutes and leftover seconds, so 125 gives
            // 2 minutes and 5 seconds; below 60 the label shows only seconds.
            if(secondTime >= 60){
                int convetTime = (int) Math.floor(secondTime/60);
                int second = ((secondTime)%60);
                holder.setText(R.id.tv_delay,"延时" + convetTime + "分钟" + second + "秒后");
            }else {
                holder.setText(R.id.tv_delay,"延时" + secondTime + "秒后");
            }
            showDelayItem(holder);
        }else {
            holder.setVisible(R.id.ll_task,true);
            holder.setVisible(R.id.tv_delay,false);

            ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_icon),icon);
            holder.setText(R.id.tv_device_name,deviceName);
            // The feature text is the brief followed directly by the optional value and unit, each
            // skipped when empty, so value "26" and unit "%" append "26%".
            holder.setText(R.id.tv_device_features,briefning + (TextUtils.isEmpty(select) ? "" : select) + (TextUtils.isEmpty(unit) ? "" : unit));
            holder.setOnClickListener(R.id.ll_add_task,(v)->{
                openSubtaskPage(bean, holder,v);
            });
        }


        holder.setOnClickListener(R.id.iv_delete,(v)->{
            onDeleteClicked(holder,v);
        });

    }

    /**
     * Delay rows hide the device block, show the fixed delay icon and send ll_add_task clicks to
     * the listener instead of opening the subtask page.
     */
    private void showDelayItem(ViewFinder holder) {
        holder.setVisible(R.id.ll_task,false);
        holder.setVisible(R.id.tv_delay,true);
        holder.setImageResource(R.id.iv_icon,R.drawable.smart_icon_task_delay);
        holder.setOnClickListener(R.id.ll_add_task,(v)->{
            onAddTaskClicked(holder,v);
        });
    }

    private void openSubtaskPage(Map<String, Object> bean, ViewFinder holder, View v) {
        // The position is stored in the map itself so the opened page receives it with the rest of
        // the row data; the map must be Serializable for the cast below.
        bean.put("position",holder.getItemPosition());
        Intent intent = new Intent(activity, AddSubtaskActivity.class);
        intent.putExtra("TASK_DEVICE_INFO", (Serializable) bean);
        activity.startActivity(intent);
    }

    /**
     * The clicked view differs from the one passed for delay-row clicks, which is what
     * distinguishes the two cases in the shared onItemClick call.
     */
    private void onDeleteClicked(ViewFinder holder, View v) {
        if (listener != null){
            listener.onItemClick(v, holder.getPosition());
        }
    }

    private void onAddTaskClicked(ViewFinder holder, View v) {
        if (listener != null){
            listener.onItemClick(v, holder.getPosition());
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
