/*
 * Binds a device-category list that mixes header rows (category name) with device rows (icon
 * loaded from "pic", plus the "cate_type" text). When a ViewEventListener is set, tapping any row
 * forwards the row view, its map and its position.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.listener.ViewEventListener;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class DeviceTypeAdapter extends RecyclerAdapter<Map<String, Object>>{

    public DeviceTypeAdapter(Context context, ListCallback<Map<String, Object>> listCallback) {
        super(context, null, listCallback);
    }

    private ViewEventListener listener;

    private void onItemClick(ViewFinder finder, Map<String, Object> item, int position, View v) {
        // This runs only from handlers attached while listener was non-null, so the call is not
        // null-checked here.
        listener.onViewEvent(finder.itemView, item, position);
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> item) {
        int position = finder.getItemPosition();
        // View type 1 is a header. Every other type is treated as a device row.
        if (1 == getItemViewType(position)) {
            finder.setText(R.id.tv_head, (String) item.get("cate_name"));
        } else {
            ImageLoader.loadUrl((ImageView) finder.getView(R.id.iv_device_type_icon), (String) item.get("pic"));
            finder.setText(R.id.tv_device_name, (String) item.get("cate_type"));
        }

        // The handler is attached only at bind time. Rows bound before setListener get no click
        // handling until they are bound again.
        if(listener != null){
            finder.itemView.setOnClickListener(v -> onItemClick(finder, item, position, v));
        }
    }

    public void setListener(ViewEventListener listener) {
        this.listener = listener;
    }
}
