/*
 * Lists the user's homes and marks the current one. Rows of view type 2 show only a name and a
 * manage button. Tapping a home row sends an update of the user's home_id field through
 * ControlApi, and dispatchResult turns the reply into a ResultCode. On SUCCESS the adapter records
 * the new id, saves it as the default home in AccountManager, rebinds every row so the mark moves,
 * and calls onHomeSwitched; on failure the message is toasted.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;

import java.util.Map;

public class HomeListAdapter extends RecyclerAdapter<Map<String, Object>> {
    private HomeListListener listener;
    /**
     * The current home is read once, when the adapter is created, from the "default_home_id"
     * setting; a value that is not an integer string, null included, makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int homeId = Integer.valueOf(AccountManager.getInstance().getSetting("default_home_id"));

    public HomeListAdapter(Context context, ListCallback<Map<String, Object>> callback) {
        // Passes null for the layout together with the ListCallback, so this class fixes no single
        // layout.
        super(context, null, callback);
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> item) {
        int viewType = ItemTypeResolver.getItemType(holder.getItemPosition(), item);
        // Type 2 rows get only a name and a manage click; every other type is bound as a home row.
        if(viewType == 2) {
            holder.setText(R.id.tv_name, (String) item.get("name"));
            holder.setOnClickListener(R.id.ll_manager, v -> {
                notifyManageClick(item, v);
            });
        } else {
            // The summary is set only when both counts are present: self 0 shows the shared-home
            // label; otherwise the room_num template gets the counts, for example 3 rooms and 8
            // devices.
            if(item.get("group_num") != null && item.get("device_num") != null) {
                int mRoomNum = (int) item.get("group_num");
                int mDeviceNum = (int) item.get("device_num");
                holder.setText(R.id.tv_home_name, (String) item.get("home_name"));
                holder.setText(R.id.tv_device_sum,(int)item.get("self")==0?mContext.getString(R.string.share_home):mContext.getString(R.string.room_num, String.valueOf(mRoomNum), String.valueOf(mDeviceNum)));
            }
            // The mark is shown only where the row's id equals homeId; this runs even when the
            // counts are missing.
            holder.setVisible(R.id.room_selected, homeId == (int) item.get("id"));
            holder.setOnClickListener(R.id.item_home_lay, v -> {
                onHomeClick(item, v);
            });
        }

    }

    private void notifyManageClick(Map<String, Object> item,View v) {
        if(listener!=null){
            listener.onManageClick(v,item);
        }
    }

    /**
     * @Title onHomeClick
     * @Description 点击切换家庭
     * @Param item
     * @Param v
     */
    private void onHomeClick(Map<String, Object> item, View v) {
        switchHome(item);
    }
    /**
     * @Title onSwitchResult
     * @Description 切换家庭结果
     * @Param item
     * @Param resultCode
     */

    private void onSwitchResult(Map<String, Object> item, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            // homeId is updated before notifyDataSetChanged so that the rebind moves the mark.
            homeId = (int) item.get("id");
            // The last argument is true when self is 0, the same case the list labels as a shared
            // home.
            AccountManager.getInstance().saveDefaultHome(String.valueOf(item.get("id")),
                    (String) item.get("home_name"), String.valueOf(item.get("areaid")),
                    (String) item.get("countyname"), (int) item.get("self")==0);

            notifyDataSetChanged();
            if(listener!=null){
                listener.onHomeSwitched();
            }
        } else {
            ToastUtils.show(resultCode.getMessage());
        }
    }
    /**
     * @Title onSwitchResponse
     * @Description 切换家庭
     * @Param item
     * @Param response
     */

    private void onSwitchResponse(Map<String, Object> item, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> {
            onSwitchResult(item, code);
        });
    }
    /**
     * @Title setHomeId
     * @Description 设置当前家庭
     * @Param  homeId
     */

    public void setHomeId(int homeId) {
        // Does not refresh any rows; the caller must notify the adapter.
        this.homeId = homeId;
    }
    /**
     * @Title setListener
     * @Description 设置监听
     * @Param  listener
     */
    public void setListener(HomeListListener listener) {
        this.listener= listener;
    }
    /**
     * @Title switchHome
     * @Description 切换家庭
     * @Param  item
     */
    private void switchHome(Map<String, Object> item) {
        // Nothing changes locally until the reply comes back through onSwitchResponse.
        ControlApi.getInstance().updateUserField("HomeListAdapter", "home_id", item.get("id"), response -> {
            onSwitchResponse(item, response);
        });

    }

    public interface HomeListListener {
         void onHomeSwitched();
         void onManageClick(View v,Map<String, Object> item);
    }

}
