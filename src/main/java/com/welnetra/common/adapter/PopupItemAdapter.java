/*
 * Lists plain strings, one per row, and reports a row tap to an optional ItemClickListener with
 * the clicked view and the row's position.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.listener.ItemClickListener;

public class PopupItemAdapter extends RecyclerAdapter<String> {
    private ItemClickListener listener;

    public PopupItemAdapter(Context context) {
        super(context, R.layout.popup_rv_item_view);
    }

    @Override
    protected void convert(ViewFinder holder, String item) {
        holder.setText(R.id.tv_name, item);
        holder.setOnClickListener(R.id.rl_item, v -> {
            onRowClick(holder, v);
        });
    }

    private void onRowClick(ViewFinder holder, View v) {
        // The position is read when the tap happens, so it reflects the row's current layout; with
        // no listener set, the tap is ignored.
        if (null != listener) listener.onItemClick(v, holder.getLayoutPosition());
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
