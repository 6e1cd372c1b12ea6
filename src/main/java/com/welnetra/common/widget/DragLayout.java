/*
 * Lays children out in a two-column grid of equal cells, lets the user drag one child onto another
 * to swap them, and can show a single child across the whole layout. onInterceptTouchEvent picks
 * the child under the first touch and takes over the gesture once the finger passes the touch
 * slop. onTouchEvent then moves that child by translation and, on release, swaps it with the child
 * beneath and reports the swap using the tags set in onViewAdded.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 多画面布局：子视图按两列网格排列，拖动一个画面到另一个画面上交换位置，双击某个画面全屏/还原
 */
public class DragLayout extends FrameLayout {
    private static final int COLUMNS = 2;
    private static final long ANIM_DURATION = 300;

    public interface OnItemMoveListener {
        void onItemMove(int from, int to);
    }

    private OnItemMoveListener listener;
    /**
     * Non-null while one child is full screen; while set, no drag can start.
     */
    private View fullScreenChild;
    /**
     * Child picked on ACTION_DOWN; it and dragging are reset when the gesture ends.
     */
    private View dragChild;
    private float downX, downY;
    private boolean dragging;
    private final int touchSlop;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child.getTag() == null) {
            // Only a view without a tag gets one, so the insertion index set here survives the
            // re-adding in swapChildren and stays tied to the view, not to its grid position.
            child.setTag(indexOfChild(child));
        }
    }

    /**
     * 某个画面铺满布局，再次调用还原网格
     */
    public void onFullScreen(View child) {
        // Passing the current full-screen child switches back to the grid; passing another child
        // switches directly to it.
        fullScreenChild = fullScreenChild == child ? null : child;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setVisibility(fullScreenChild == null || fullScreenChild == view ? VISIBLE : GONE);
        }
        requestLayout();
    }

    /**
     * 坐标下的画面
     */
    public View getTargetView(float x, float y) {
        // Searches from the last child, which is drawn on top, so overlapping bounds resolve to
        // the topmost visible view.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * 在 container 的 (left, top) 处放一张 targetView 的截图，用于切换动画
     */
    public View addView(Context context, View container, View targetView, int left, int top) {
        ImageView imageView = new ImageView(context);
        // A zero-sized target gets no bitmap, but the empty ImageView is still added and returned.
        if (targetView.getWidth() > 0 && targetView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
            targetView.draw(new Canvas(bitmap));
            imageView.setImageBitmap(bitmap);
        }
        ((ViewGroup) container).addView(imageView, new LayoutParams(targetView.getWidth(), targetView.getHeight()));
        imageView.setX(left);
        imageView.setY(top);
        return imageView;
    }

    /**
     * 在 container 的 (left, top) 处放一个与被拖动条目同样文字的 TextView
     */
    public View addTextView(Context context, View container, TextView dragedView, int left, int top) {
        TextView textView = new TextView(context);
        textView.setText(dragedView.getText());
        textView.setTextColor(dragedView.getCurrentTextColor());
        textView.setBackground(dragedView.getBackground());
        ((ViewGroup) container).addView(textView, new LayoutParams(dragedView.getWidth(), dragedView.getHeight()));
        textView.setX(left);
        textView.setY(top);
        return textView;
    }

    /**
     * 把 view 移动并缩放到 (l, t, r, b)，结束后从 container 移除并恢复 dragedView 的显示
     */
    public void transScaleAnimation(View container, View view, View dragedView, int l, int t, int r, int b) {
        // A top-left pivot keeps the scaled view's corner at (x, y), so moving to (l, t) and
        // scaling by (r-l)/width lines it up with the target rect: a 200px-wide snapshot sent to a
        // 400px-wide rect scales by 2.
        view.setPivotX(0);
        view.setPivotY(0);
        // Scale is based on the layout-params size; a non-positive value such as MATCH_PARENT or
        // WRAP_CONTENT leaves that axis unscaled.
        float width = view.getLayoutParams().width;
        float height = view.getLayoutParams().height;
        view.animate()
                .x(l).y(t)
                .scaleX(width > 0 ? (r - l) / width : 1)
                .scaleY(height > 0 ? (b - t) / height : 1)
                .setDuration(ANIM_DURATION)
                .withEndAction(() -> {
                    ((ViewGroup) container).removeView(view);
                    if (dragedView != null) {
                        dragedView.setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int count = getChildCount();
        // In full-screen mode only that child is positioned; the hidden children keep their
        // previous bounds.
        if (fullScreenChild != null) {
            fullScreenChild.layout(0, 0, width, height);
            return;
        }
        // Rows round up and are at least 1, which avoids a zero divisor for an empty layout: 5
        // children in a 1080x900 layout make 3 rows of 540x300 cells, and child 4 lands at (0,
        // 600).
        int rows = Math.max(1, (count + COLUMNS - 1) / COLUMNS);
        int cellWidth = width / COLUMNS;
        int cellHeight = height / rows;
        for (int i = 0; i < count; i++) {
            int cellLeft = cellWidth * (i % COLUMNS);
            int cellTop = cellHeight * (i / COLUMNS);
            getChildAt(i).layout(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int count = getChildCount();
        int rows = Math.max(1, (count + COLUMNS - 1) / COLUMNS);
        // Every child, hidden or not, is measured exactly: the full-screen child to the whole
        // size, the rest to one cell.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            boolean full = child == fullScreenChild;
            child.measure(MeasureSpec.makeMeasureSpec(full ? width : width / COLUMNS, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(full ? height : height / rows, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                dragChild = fullScreenChild == null ? getTargetView(downX, downY) : null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger is farther than the touch slop from the down point, returning
                // true takes the rest of the gesture from the child, so later events arrive in
                // onTouchEvent.
                if (dragChild != null && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging || dragChild == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragChild.setTranslationX(event.getX() - downX);
                dragChild.setTranslationY(event.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Translation is reset before hit testing, and getTargetUnder uses layout bounds;
                // only ACTION_UP swaps, while a cancel just drops the child back into its cell.
                dragChild.setTranslationX(0);
                dragChild.setTranslationY(0);
                View target = getTargetUnder(event.getX(), event.getY());
                if (event.getAction() == MotionEvent.ACTION_UP && target != null) {
                    swapChildren(dragChild, target);
                }
                dragging = false;
                dragChild = null;
                requestLayout();
                break;
        }
        return true;
    }

    private View getTargetUnder(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Unlike getTargetView, this skips the dragged child and does not check visibility.
            if (child != dragChild && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * 交换两个画面的位置，并按它们的标记（加入时的序号）回调
     */
    private void swapChildren(View from, View to) {
        int fromIndex = indexOfChild(from);
        int toIndex = indexOfChild(to);
        if (fromIndex < 0 || toIndex < 0) {
            return;
        }
        // The higher index is removed first so the lower one stays valid, and the view meant for
        // the lower slot is inserted first: from 1 and to 3 on [0,1,2,3] give [0,2], then
        // [0,to,2], then [0,to,2,from].
        removeViewAt(Math.max(fromIndex, toIndex));
        removeViewAt(Math.min(fromIndex, toIndex));
        View first = fromIndex < toIndex ? to : from;
        View second = fromIndex < toIndex ? from : to;
        addView(first, Math.min(fromIndex, toIndex));
        addView(second, Math.max(fromIndex, toIndex));
        if (listener != null && from.getTag() instanceof Integer && to.getTag() instanceof Integer) {
            // The listener gets the views' tags, which are their insertion indices and can differ
            // from their current grid positions after earlier swaps.
            listener.onItemMove((Integer) from.getTag(), (Integer) to.getTag());
        }
    }
}

