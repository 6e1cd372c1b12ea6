package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新、滑到底部加载更多的列表，数据由调用方自己加载
 */
public class NativeListView extends PtrClassicFrameLayout {

    public interface LoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private RecyclerView recyclerView;
    private LoadListener loadListener;

    public NativeListView(Context context) {
        super(context);
        init(context);
    }

    public NativeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && loadListener != null
                        && !view.canScrollVertically(1) && view.canScrollVertically(-1)) {
                    loadListener.onLoadMore();
                }
            }
        });
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshComplete();
                if (loadListener != null) {
                    loadListener.onRefresh();
                }
            }
        });
    }

    public void loadData(RecyclerView.Adapter adapter, LoadListener listener) {
        this.loadListener = listener;
        recyclerView.setAdapter(adapter);
    }
}
