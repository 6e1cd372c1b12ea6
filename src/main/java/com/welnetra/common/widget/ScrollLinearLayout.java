/*
 * A LinearLayout that the user drags up and down by touch, moving its own top edge between 74dp
 * and 212dp from its parent's top. onInterceptTouchEvent records where a press starts and takes
 * over the gesture when isScroll allows a move. onTouchEvent then shifts the view by the finger's
 * travel, stopping it at either limit. The ScrollListener is told when an edge is reached: 0 for
 * the top limit and 1 for the bottom one.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.ViewCompat;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.util.ScreenUtils;

/**
 * 滑动高度的LinearLayout
 */

public class ScrollLinearLayout extends LinearLayoutCompat {
    private static final String TAG = "ScrollLinearLayout";
    /**
     * Y of the last ACTION_DOWN in this view's coordinates; motion deltas are measured from it,
     * and ACTION_UP resets it to 0.
     */
    private float mOffsetY;// 默认为0，按下时更新
    private ScrollListener listener;

    private Context context;

    public ScrollLinearLayout(Context context) {
        this(context, null);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * True only while the top lies within the 74dp to 212dp band and dy does not push it further
     * past an edge. At 212dp a downward or zero dy is refused, and at 74dp an upward or zero dy is
     * refused, so a still press exactly at a limit is not taken.
     */
    private boolean isScroll(float dy) {
        if (ScreenUtils.dpToPx(context, 74) <= getTop() && getTop() <= ScreenUtils.dpToPx(context, 212)) {
            if (getTop() == ScreenUtils.dpToPx(context, 212) && dy >= 0) {
                return false;
            } else if (getTop() == ScreenUtils.dpToPx(context, 74) && dy <= 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN and other actions keep dy at 0, so they are judged by position alone.
        float dy = 0f;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mOffsetY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            dy = ev.getY() - mOffsetY;
        }
        return isScroll(dy);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mOffsetY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mOffsetY;
            if (!isScroll(dy)) {
                return false;
            }
            // If the move would overshoot a limit, the view is shifted by exactly the gap to it
            // instead. For example, top 250px, limit 222px, dy -40: the offset is -28, and the top
            // lands on 222.
            if (getTop() + dy < ScreenUtils.dpToPx(context, 74)) {
                Logger.log(TAG, "onTouchEvent  scroll top");
                ViewCompat.offsetTopAndBottom(ScrollLinearLayout.this, (ScreenUtils.dpToPx(context, 74) - getTop()));
                if (listener != null) {
                    listener.onScrolledToEdge(0);
                }
            } else if (getTop() + dy > ScreenUtils.dpToPx(context, 212)) {
                Logger.log(TAG, "onTouchEvent  scroll bottom");
                ViewCompat.offsetTopAndBottom(ScrollLinearLayout.this, (ScreenUtils.dpToPx(context, 212) - getTop()));
                if (listener != null) {
                    listener.onScrolledToEdge(1);
                }
            } else {
                Logger.log(TAG, "onTouchEvent  dy: " + dy);
                ViewCompat.offsetTopAndBottom(ScrollLinearLayout.this, (int) dy);
            }
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            mOffsetY = 0;
        }
        // DOWN, UP and other actions report consumption only while the top is strictly inside the
        // band.
        return isScroll(0);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }


    /**
     * direction is 0 at the upper limit and 1 at the lower limit.
     */
    public interface ScrollListener {
        void onScrolledToEdge(int direction);
    }
}
