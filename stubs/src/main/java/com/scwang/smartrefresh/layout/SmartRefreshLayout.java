// Stand-in for SmartRefreshLayout v1: a frame that refreshes on a downward pull (or autoRefresh) and loads more on an upward pull, without animation.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private final int threshold;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pull needed is fixed at eight touch slops, e.g. 64 px for a slop of 8, rather than
        // scaled from a header's height as in the library.
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The state clears at once with no header animation, where the library animates the header
        // closed.
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (refreshing || loadingMore) {
            return false;
        }
        refreshing = true;
        // Listeners run on the next main-loop turn with no header shown, whereas the library first
        // animates the header open.
        main.post(() -> {
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
            if (multiPurposeListener != null) {
                multiPurposeListener.onRefresh(this);
            }
        });
        return true;
    }

    private boolean autoLoadMore() {
        if (!enableLoadMore || refreshing || loadingMore) {
            return false;
        }
        loadingMore = true;
        main.post(() -> {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
            if (multiPurposeListener != null) {
                multiPurposeListener.onLoadMore(this);
            }
        });
        return true;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            boolean atTop = getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
            boolean atBottom = getChildCount() == 0 || !getChildAt(0).canScrollVertically(1);
            return (dy > threshold && atTop) || (dy < -threshold && atBottom && enableLoadMore);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > threshold) {
                autoRefresh();
            } else if (dy < -threshold) {
                autoLoadMore();
            }
        }
        return true;
    }
}
