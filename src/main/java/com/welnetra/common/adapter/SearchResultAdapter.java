/*
 * Binds search results. Each map's "icon" URL is loaded into the image through ImageLoader, and
 * its "cate_type" text names the entry. Row taps pass the bound map to the listener set with
 * setListener, and taps are dropped while no listener is set.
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

/**
 * 搜索结果显示
 */
public class SearchResultAdapter extends RecyclerAdapter<Map<String, Object>> {

    private ItemClickListener listener;

    public interface ItemClickListener {
        /**
         * Item点击事件
         * @param item 数据
         */
        void onItemClick(Map<String, Object> item);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public SearchResultAdapter(Context context) {
        super(context, R.layout.rv_search_item_view);
    }

    @Override
    protected void convert(final ViewFinder finder, final Map<String, Object> item) {

        ImageLoader.loadUrl((ImageView) finder.getView(R.id.iv_device_image), (String) item.get("icon"));
        finder.setText(R.id.tv_device_name, (String)item.get("cate_type"));
        // A new handler is attached on every bind and captures this row's map, so a reused row
        // reports the result it currently displays.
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
