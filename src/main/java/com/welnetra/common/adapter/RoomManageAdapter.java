/*
 * Shows room or home entries stored as string-keyed maps through a base RecyclerAdapter. The type
 * passed to the constructor selects both the row layout and which keys convert reads. Type 0 binds
 * a room row with a URL-loaded image, a name and a device count. Any other type binds a home row
 * with room and device counts. Clicks go to an optional listener set after construction, along
 * with the item map and its position.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class RoomManageAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Context context;
    /**
     * Must stay consistent with the layout chosen in the constructor, because convert uses it to
     * decide which view ids exist.
     */
    private int viewType;
    private OnManageItemClickListener clickListener;

    public interface OnManageItemClickListener {
        void onItemClick(View view, Map<String, Object> item, int position);
    }

    public RoomManageAdapter(Context context, int type) {
        super(context, type == 0 ? R.layout.rv_room_manager_item_view : R.layout.rv_home_manage_item);
        this.context = context;
        this.viewType = type;
    }

    public void setOnItemClickListener(OnManageItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void convert(ViewFinder viewFinder, Map<String, Object> item) {
        if (viewType == 0) {
            ImageLoader.loadUrl((ImageView) viewFinder.getView(R.id.room_icon), (String)item.get("pic"));
            viewFinder.setText(R.id.room_name, (String)item.get("group_name"));
            // The count is converted with String.valueOf, so a missing key yields the text "null"
            // rather than an exception.
            viewFinder.setText(R.id.room_sum, context.getString(R.string.device_sum, String.valueOf(item.get("group_device_cnt"))));
            viewFinder.getRootView().setOnClickListener(v -> {
                if (clickListener != null) {
                    // The position is queried when the click happens, not when the row is bound.
                    clickListener.onItemClick(v, item, viewFinder.getItemPosition());
                }
            });
        } else {
            // Both counts must be present before the casts below, since unboxing a null would
            // throw; otherwise this row gets no text and no click listener.
            if (item.get("group_num") != null && item.get("device_num") != null) {
                // The stored values must be Integer objects; other number types such as Long or
                // Double make this cast fail.
                int num = (int)item.get("group_num");
                int deviceNum = (int)item.get("device_num");
                viewFinder.setText(R.id.tv_home_name, (String) item.get("home_name"));
                viewFinder.setText(R.id.tv_device_sum, context.getString(R.string.room_num, String.valueOf(num), String.valueOf(deviceNum)));
                viewFinder.getRootView().setOnClickListener(v -> {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, item, viewFinder.getItemPosition());
                    }
                });
            }
        }
    }

}
