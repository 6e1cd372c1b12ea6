/*
 * Wraps a paging list view in a pull-to-refresh frame and forwards most configuration and loading
 * calls to it. init creates the inner list, so every constructor calls it before anything else
 * touches recyclerView. A pull gesture starts a page-1 reload, or hands off to a registered
 * RefreshListener. The header closes when the inner list reports a page-1 response through its
 * completion callback. If a request is still pending, the header closes at once instead.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;

import java.util.Map;

/**
 * 带下拉刷新
 */

public class UniversalRVWithPullToRefresh extends PtrClassicFrameLayout {

    boolean isNet = true;
    private RefreshListener listener;
    /**
     * Becomes true once a refresh starts, either from setRefresh or from a pull gesture.
     * getRefresh reports it.
     */
    private boolean isRefresh;


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public UniversalRecycleView recyclerView;

    public void setDelScroll(boolean delScroll) {
        recyclerView.setDelScroll(delScroll);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.listener = refreshListener;
    }


    public boolean getRefresh() {
        return isRefresh;
    }

    public void setISFirstDeal(boolean isFirstDeal){
        recyclerView.setISFirstDeal(isFirstDeal);
    }

    public void isCustomData(boolean isCustomData) {
        recyclerView.isCustomData(isCustomData);
    }

    /**
     * 是否自动处理结果
     *
     * @param isAutoDeal true自动处理  false不处理
     */
    public void isAutoDeal(boolean isAutoDeal) {
        recyclerView.isAutoDeal(isAutoDeal);
    }


    public void setEmpty(EmptyLayout.EmptyType emptyview) {

        recyclerView.setEmptyAdapter(emptyview);

    }

    /**
     * Reloads from page 1 without the pull gesture. The header still closes through the callback
     * wired in init once page 1 returns.
     */
    public void setRefresh() {
        isRefresh = true;
        recyclerView.loadRefresh();
    }

    /**
     * Reached only after a page-1 response. The integer value is ignored and the header is simply
     * closed.
     */
    private void onPullRefreshComplete(Integer value) {
        refreshComplete();
    }


    public UniversalRVWithPullToRefresh(Context context) {
        super(context);
        init(context);
    }


    public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public UniversalRVWithPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        recyclerView = new UniversalRecycleView(context);
        // Closing the header waits for the data to arrive rather than for the gesture to finish.
        recyclerView.setPullToRefreshCompleteListener(value -> {
            onPullRefreshComplete(value);
        });
        addView(recyclerView);
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // While a request is in flight the inner view reports false, so a second pull only
                // closes the header and never starts an overlapping request.
                boolean canLoad = recyclerView.getCanLoad();
                if (!canLoad) {
                    refreshComplete();
                    return;
                }
                isRefresh = true;
                // A registered listener replaces the built-in reload. It must then start a load
                // itself, for example with setRefresh, because the header closes only after a
                // page-1 response.
                if (listener != null) {
                    listener.onRefresh();
                } else {
                    recyclerView.loadRefresh();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void changeData(ListConfig requestParam) {
        recyclerView.changeData(requestParam);
    }

    public void addItemDecoration(GridSpacingItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void loadData(ListConfig requestParam, RecyclerAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        // This overload always requests the first page immediately.
        recyclerView.loadData(requestParam, adapter, layoutManager, true);
    }

    public void loadData(ListConfig requestParam, RecyclerAdapter adapter, RecyclerView.LayoutManager layoutManager, boolean autoRefresh) {
        recyclerView.loadData(requestParam, adapter, layoutManager, autoRefresh);
    }

    public void loadData(ListConfig requestParam, RecyclerAdapter<Map<String, Object>> adapter) {
        recyclerView.loadData(requestParam, adapter);
    }

    public void loadData(ListConfig requestParam, RecyclerAdapter<Map<String, Object>> adapter, boolean autoRefresh) {
        recyclerView.loadData(requestParam, adapter, autoRefresh);
    }

    public void setIsShowERRorPage(boolean isShow) {
        recyclerView.setIsShowErrorPage(isShow);
    }

    public void loadMore() {
        recyclerView.loadMore();
    }

    public ListConfig getParams() {
        return recyclerView.getParams();
    }

    /**
     * Reports whether no request is pending, which is the same flag that guards loading more.
     */
    public boolean isLoadMore() {
        return recyclerView.getCanLoad();
    }


    /**
     * The 1-based page number of the latest request.
     */
    public int getPage() {
        return recyclerView.getPage();
    }


    public interface RefreshListener {
        void onRefresh();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        recyclerView.addItemDecoration(decor);
    }

    public void setAdapter() {
        recyclerView.setAdapter();
    }
}
