/*
 * Shows one-key scenes as rows with a name, up to three device icons and an execute button. Each
 * bind resets the icon and button state first, since recycled rows keep what the previous item
 * set. The execute button runs the scene by id through ControlApi behind a loading dialog and
 * reports the result by toast. Tapping the row marks the shared SmartTaskCache as a one-key task
 * and opens the scene detail with the row map. A long press is handed to an optional listener
 * along with the row position.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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
import com.welnetra.common.ui.activity.OneClickExecutionActivity;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneKeyExecuteAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    private List<Integer> positions;
    private ItemClickListener longClickListener;


    public OneKeyExecuteAdapter(Activity activity, List<Integer> positions) {
        super(activity, R.layout.add_execute_item);
        new Bundle();
        new RecordBundle();
        this.activity = activity;
        this.positions = positions;
    }

    @Override
    protected void convert(final ViewFinder holder, Map<String, Object> mDataBean) {
        // directions holds the scene's entries as maps; only their icon values are read here.
        ArrayList list = (ArrayList) mDataBean.get("directions");
        final String id = MapUtils.getString(mDataBean, "id");
        final String execName = MapUtils.getString(mDataBean, "name");

        final String image1 = MapUtils.getString(mDataBean, "icon");
        final String instuction = MapUtils.getString(mDataBean, "quick");
        final String device_names = MapUtils.getString(mDataBean, "device_names");
        // Defaults are restored on every bind: the button is enabled and all icon slots and the
        // more marker are hidden, and the branches below switch them on or off again.
        holder.setEnabled(R.id.tv_go_home, true);
        holder.setVisible(R.id.iv_device_more, false);
        holder.setVisible(R.id.iv_device_pic1, false);
        holder.setVisible(R.id.iv_device_pic2, false);
        holder.setVisible(R.id.iv_device_pic3, false);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Example: five directions load icons for indexes 0, 1 and 2, then index 3 shows
                // the more marker and the loop stops, so at most three icons are ever shown.
                if (i > 2) {
                    holder.setVisible(R.id.iv_device_more, true);
                    break;
                }
                String iconPic = (String) ((Map) list.get(i)).get("icon");
                if (i == 0) {
                    ImageLoader.loadWithPlaceholder((ImageView) holder.getView(R.id.iv_device_pic1), iconPic, R.drawable.list_smart_task_delay, R.drawable.list_smart_task_delay);
                    holder.setVisible(R.id.iv_device_pic1, true);
                } else if (i == 1) {
                    ImageLoader.loadWithPlaceholder((ImageView) holder.getView(R.id.iv_device_pic2), iconPic, R.drawable.list_smart_task_delay, R.drawable.list_smart_task_delay);
                    holder.setVisible(R.id.iv_device_pic2, true);
                } else {
                    ImageLoader.loadWithPlaceholder((ImageView) holder.getView(R.id.iv_device_pic3), iconPic, R.drawable.list_smart_task_delay, R.drawable.list_smart_task_delay);
                    holder.setVisible(R.id.iv_device_pic3, true);
                }
            }
        } else {
            // A null or empty directions list leaves the execute button disabled for this row.
            holder.setEnabled(R.id.tv_go_home, false);
        }
        holder.setText(R.id.tv_name_mode, execName);

        holder.setOnClickListener(R.id.tv_go_home, view -> executeScene(id, view));
        holder.setOnClickListener(R.id.onkey_item, view -> openExecution(mDataBean, view));
        holder.setOnLongClickListener(R.id.onkey_item, view -> onItemLongClick(holder, view));
    }


    private void executeScene(String id, View view) {
        DialogManager.getInstance().showLoading(activity);
        // The loading dialog is dismissed in the result callback on both success and failure; a
        // failed result shows its own message as the toast.
        ControlApi.getInstance().runMission("MyFragment", id, response -> ControlApi.getInstance().dispatchResult(response, result -> {
            DialogManager.getInstance().dismissDialog();
            if (result == ResultCode.SUCCESS) {
                ToastUtils.show("执行成功");
            } else {
                ToastUtils.show(result.getMessage());
            }
        }));

    }

    private void openExecution(Map<String, Object> mDataBean, View view) {
        // The cache is set to the one-key type before the activity starts, and the row map goes
        // along as the DATA extra, which needs the map to be Serializable for the cast.
        SmartTaskCache.getInstance().setHome(TaskType.TASK_ONEKEY);
        Intent intent = new Intent(activity, OneClickExecutionActivity.class);
        intent.putExtra("DATA", (Serializable) mDataBean);
        activity.startActivity(intent);
    }

    private boolean onItemLongClick(ViewFinder holder, View view) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(view, holder.getPosition());
        }
        // Returns true so the long press is consumed even when no listener is set, which keeps a
        // normal click from firing after it.
        return true;
    }


    public void setOnItemLongClickListener(ItemClickListener listener) {
        this.longClickListener = listener;
    }
}
