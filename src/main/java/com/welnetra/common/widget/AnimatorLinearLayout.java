/*
 * A LinearLayout that expands and collapses its own height when its first child is touched. On the
 * first layout pass with a measured first child, it records that child's height as the collapsed
 * height and its own height as the expanded height, and attaches a touch listener to the child.
 * Each ACTION_DOWN on the child flips an open flag. If automatic animation is on, it then runs a
 * 300 ms accelerating ValueAnimator between the two heights and writes each frame's value into the
 * layout params height.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.norbenia.projectframe.util.Logger;

/**
 * 展开收缩view
 */
public class AnimatorLinearLayout extends LinearLayout {

    private static final String TAG = "AnimatorLinearLayout";

    /**
     * Toggled on every ACTION_DOWN on the first child, so true means the last toggle was toward
     * the expanded height.
     */
    private boolean isClick = false;
    private boolean isAutoAnimator = true;

    /**
     * 最小的高度就是childViewHeight,最大的高度就是moveHeight
     */
    private int childViewHeight, moveHeight;
    private Context context;

    public AnimatorLinearLayout(Context context) {
        this(context,null);
    }

    public AnimatorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

         Logger.log(TAG , "onLayout");

        View childView = getChildAt(0);
        if (null != childView) {

            // Zero doubles as "not yet recorded", so both heights are captured once. Later passes,
            // including the relayouts the animation triggers, keep the first values; a child that
            // measured 0 is captured again on the next pass.
            if (childViewHeight == 0) {
                childViewHeight = childView.getMeasuredHeight();
                moveHeight = getMeasuredHeight();
            }
             Logger.log(TAG , "onMeasure childViewHeight: " + childViewHeight + "  moveHeight: " + moveHeight);

            // The listener is set again on every layout pass and replaces the previous one on the
            // same child.
            childView.setOnTouchListener((view, event) -> childTouchEvent(view,event));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int linearLayoutWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int linearLayoutHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int linearLayoutWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int linearLayoutHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        final int childCount = getChildCount();

        if (childCount == 0) {
            setMeasuredDimension(0, 0);
        }else{

            // With an AT_MOST height the layout wraps to the sum of its children's measured
            // heights, e.g. children of 40 and 60 px give 100. Otherwise it takes the spec size;
            // the width is always the spec size.
            if( MeasureSpec.AT_MOST == linearLayoutHeightMode) {
                int allHeight=0;
                for (int i = 0,size=getChildCount(); i < size; i++) {
                    final View v=getChildAt(i);
                    allHeight+=v.getMeasuredHeight();
                }

                setMeasuredDimension(linearLayoutWidthSize ,allHeight);

            }else{
                setMeasuredDimension(linearLayoutWidthSize ,linearLayoutHeightSize);
            }
        }

    }



    private boolean childTouchEvent(View view,MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick =  !isClick;
                if(isAutoAnimator)open2CloseAnimator(isClick);
                // Consuming ACTION_DOWN keeps the child receiving the rest of the gesture; every
                // other action returns false.
                return true;
        }
        return false;
    }

    public void open2CloseAnimator(boolean open) {

        if (open) {
            createValueAnimator(childViewHeight, moveHeight);
        } else {
            createValueAnimator(moveHeight, childViewHeight);
        }
    }

    private void createValueAnimator(int start, int end) {
        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(animation -> onAnimationUpdate(animation));
        va.setDuration(300);
        va.start();
    }

    private void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        Logger.log(TAG , "Animator value: " + value  );

        ViewGroup.LayoutParams lp = getLayoutParams();
        // The float is truncated, e.g. 123.7 becomes 123, and setLayoutParams requests a relayout
        // on every frame.
        lp.height = (int) value;
        setLayoutParams(lp);
    }

    /**
     * When false, touches still flip the open flag but no animation runs, so callers must drive
     * open2CloseAnimator themselves.
     */
    public void setAutoAnimator(boolean autoAnimator){
        this.isAutoAnimator = autoAnimator;
    }
}
