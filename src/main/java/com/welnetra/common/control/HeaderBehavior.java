/*
 * A CoordinatorLayout behavior that makes its view depend on the sibling with id app_bar and, on
 * layout, slides the view below the parent's first child while pulling the parent's last child up
 * by the view's height. Nested scrolling is accepted only for vertical-only gestures. The
 * pre-scroll callback logs dx and dy but consumes nothing. Dependency changes are only logged. The
 * layout offsets are the only place where this behavior actually moves views.
 */
package com.welnetra.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;

public class HeaderBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public HeaderBehavior() {
        super();
    }

    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull View dependency) {
        // Only a dependency with id app_bar is matched here; any other view falls through to the
        // base behavior.
        if (dependency != null && dependency.getId() == R.id.app_bar) {
            return true;
        }
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull View dependency) {
        Logger.log("HeaderBehavior","onDependentViewChanged");
        // Returning true reports that the child changed, although no view is moved here.
        return true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Axes is a bit mask, so a gesture flagged both horizontal and vertical fails this
        // equality and is not accepted.
        return  axes == View.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        // The parent's default layout runs first, so the offsets below are applied on top of the
        // normal positions.
        parent.onLayoutChild(child,layoutDirection);
        View topView = parent.getChildAt(0);
        View bottomView = parent.getChildAt(parent.getChildCount() -1);

        // place the child below the first view and move the last view up by the child's height
        ViewCompat.offsetTopAndBottom(child,topView.getBottom());
        // For example, with a first child whose bottom is 200 px and a child measuring 120 px, the
        // child drops by 200 px and the last child rises by 120 px.
        ViewCompat.offsetTopAndBottom(bottomView,-child.getMeasuredHeight());
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dx, int dy, int[] consumed, int type) {
        // Consumed is left untouched, so the scrolling target keeps the whole dy.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        Logger.log("HeaderBehavior","onNestedPreScroll dx: " + dx  + "  dy: " + dy);

    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
    }
}
