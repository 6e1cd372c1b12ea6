/*
 * Shows a list of records that mixes date header rows with photo rows. ItemTypeResolver classifies
 * each row by its position and map. Type 2 rows load the image at "url" and pass taps to an
 * optional listener with the position and the map. Type 1 rows show "create_time" as a
 * month-and-day header.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class RecordAdapter extends RecyclerAdapter<Map<String, Object>> {

    private RecordClickListener listener;


    public interface RecordClickListener {
        void onItemClick(int position, Map<String, Object> message);
    }



    public RecordAdapter(Context context, ListCallback<Map<String, Object>> callback) {
        super(context, null, callback);
    }

    /**
     * This does nothing when no listener is set. The view argument is not passed on.
     */
    private void handleItemClick(int typePosition, Map<String, Object> message ,View v) {
        if (listener != null) {
            listener.onItemClick(typePosition, message);
        }

    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {
        // The position is captured at bind time, and that value is what the tap later reports.
        int layoutPosition = holder.getItemPosition();
        if (ItemTypeResolver.getItemType(layoutPosition, map) == 2) {
            ImageLoader.loadDefault(holder.getView(R.id.iv_photo), (String) map.get("url"));
            holder.setOnClickListener(R.id.item_view, v -> handleItemClick(layoutPosition, map, v));

        } else if (ItemTypeResolver.getItemType(layoutPosition, map) == 1) {
            // The pattern "MM月dd日" shows only month and day, for example 03月07日.
            holder.setText(R.id.tv_head, DateUtils.format((String) map.get("create_time"),"MM月dd日"));
        }
    }

    public void setListener(RecordClickListener listener) {
        this.listener = listener;
    }
}
