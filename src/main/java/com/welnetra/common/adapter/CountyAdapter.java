/*
 * Binds each county map into a single-text row showing its "countyname" value, and passes row taps
 * to the listener set through setListener. The listener is read only when a tap happens, so it can
 * be set before or after data arrives.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

/**
 * 区县列表显示
 */
public class CountyAdapter extends RecyclerAdapter<Map<String, Object>> {

    /**
     * Stays null until setListener is called, and taps are ignored until then.
     */
    private CountyClickListener listener;

    public interface CountyClickListener {
        /**
         * Item点击事件
         * @param item 数据
         */
        void onItemClick(Map<String, Object> item);
    }

    public void setListener(CountyClickListener listener) {
        this.listener = listener;
    }


    public CountyAdapter(Context context) {
        super(context, R.layout.rv_text__layout);
    }

    @Override
    protected void convert(final ViewFinder finder, final Map<String, Object> item) {
        finder.setText(R.id.tv_text, (String) item.get("countyname"));
        // Each bind replaces the root view's click handler with one that captures this row's map,
        // so a reused view reports the county it currently shows.
        finder.getRootView().setOnClickListener(v -> onItemClick(item, v));
    }

    /**
     * Item点击事件
     * @param item 数据
     * @param v View
     */
    private void onItemClick(Map<String, Object> item, View v) {
        if (listener != null)
            listener.onItemClick(item);
    }
}
