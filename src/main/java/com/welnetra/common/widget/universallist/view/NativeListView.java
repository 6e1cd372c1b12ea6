/*
 * Puts a plain ListView inside a pull-to-refresh frame and turns two gestures into LoadListener
 * calls. Pulling down calls onRefresh, and a scroll that comes to rest at the bottom of a
 * scrollable list calls onLoadMore. The caller supplies the adapter and the listener together
 * through loadData and fills the adapter itself; nothing here loads data.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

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

    private ListView listView;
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
        listView = new ListView(context);
        addView(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                // Fires only when scrolling stops, the list cannot scroll further down and it can
                // scroll up. The last check keeps a list too short to scroll from calling
                // onLoadMore. If no listener is set, nothing happens.
                if (newState == SCROLL_STATE_IDLE && loadListener != null
                        && !view.canScrollVertically(1) && view.canScrollVertically(-1)) {
                    loadListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh header is closed before onRefresh runs, so the frame does not wait
                // for the caller's load to finish.
                refreshComplete();
                if (loadListener != null) {
                    loadListener.onRefresh();
                }
            }
        });
    }

    public void loadData(ListAdapter adapter, LoadListener listener) {
        // The listener is stored before the adapter is attached, so gestures arriving after this
        // call reach the new listener.
        this.loadListener = listener;
        listView.setAdapter(adapter);
    }
}
