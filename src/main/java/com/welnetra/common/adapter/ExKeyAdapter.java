/*
 * Shows a button for each string item and passes the tapped button's text to an optional
 * OnExKeyClickListener.
 */
package com.welnetra.common.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;

import java.util.ArrayList;

public class ExKeyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private OnExKeyClickListener listener;
    public ExKeyAdapter() {
        // Starts with an empty list, so the items are supplied later.
        super(R.layout.rv_ex_key_item_view, new ArrayList<>());
    }

    @Override
    protected void convert(final BaseViewHolder helper, String item) {
        helper.setText(R.id.btn_ex_key_name, item);
        helper.setOnClickListener(R.id.btn_ex_key_name,view -> handleItemClick(item,view));
    }

    private void handleItemClick(String item, View view) {
        // With no listener set, taps are dropped.
        if (listener!=null) listener.onExKeyClick(item);
    }

    public void setOnExKeyClickListener(OnExKeyClickListener listener) {
        this.listener = listener;
    }

    public interface OnExKeyClickListener {
        void onExKeyClick(String item);
    }
}
