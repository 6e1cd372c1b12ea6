/*
 * Renders the category title strip. Each map's "cate_name" becomes a title, and the row at
 * selectedPosition shows its indicator image with size-14 text while the others hide it and use
 * size 12. Tapping a title selects it, redraws every row, and asks the hosting DeviceListActivity
 * to scroll to the header index stored under "position".
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.DeviceListActivity;

import java.util.Map;

/**
 * 设备分类标题
 */
public class DeviceTitleAdapter extends RecyclerAdapter<Map<String, Object>> {

    /**
     * 选中位置，默认为0
     */
    private int selectedPosition = 0;

    public DeviceTitleAdapter(Context context) {
        super(context, R.layout.device_title_item_view);
    }

    @Override
    protected void convert(final ViewFinder finder, final Map<String, Object> item) {
        finder.setText(R.id.tv_title, (String) item.get("cate_name"));
        // The highlight follows the row index, not the data, so calling setSelectedPosition(2)
        // highlights the third title.
        if (selectedPosition == finder.getItemPosition()) {
            finder.setVisible(R.id.img_title, true);
            setTitleTextSize(finder, R.id.tv_title, 14);
        } else {
            finder.setVisible(R.id.img_title, false);
            setTitleTextSize(finder, R.id.tv_title, 12);
        }
        // The adapter's context must be a DeviceListActivity, or the cast in this handler throws.
        finder.itemView.setOnClickListener(v -> {
            setSelectedPosition(finder.getItemPosition());
            ((DeviceListActivity) mContext).scrollToHeader((Integer) item.get("position"));
        });
    }

    /**
     * 设置选中的位置
     * @param position
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // A full refresh is needed so that the previously selected row also loses its highlight.
        notifyDataSetChanged();
    }

    public void setTitleTextSize(ViewFinder finder, int viewId, float size) {
        TextView textView = finder.getView(viewId);
        textView.setTextSize(size);
    }
}
