/*
 * A seek bar laid out, drawn and touched along its vertical axis, with the bottom as zero
 * progress. onMeasure swaps the width and height specs, and onDraw rotates the canvas a quarter
 * turn so the superclass's horizontal drawing stands upright. Touch handling turns the y
 * coordinate into progress. setProgress calls onSizeChanged, which reports getProgress() to the
 * OnSlideChangeListener; onTouchEvent also sends onSlideProgress during moves and onSlideStop on
 * release. When isInScrollingContainer is set, a press only records its y position, and dragging
 * starts once a move passes the touch slop.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class Vertical_SeekBar extends AppCompatSeekBar {

    /**
     * Returned by isInScrollingContainer(); when true, ACTION_DOWN defers tracking until the
     * finger moves past mScaledTouchSlop.
     */
    private boolean isInScrollingContainer = false;
    private int maxProgress = 100;
    /**
     * Touch slop in pixels, assigned only in the three-argument constructor; with the other
     * constructors it keeps its default of 0.
     */
    private int mScaledTouchSlop;
    /**
     * Y position of an ACTION_DOWN inside a scrolling container, compared with later moves to
     * decide when dragging begins.
     */
    private float mTouchDownY;
    /**
     * Set true by onStartTrackingTouch and false by onStopTrackingTouch; chooses between tracking
     * and the slop check in ACTION_MOVE and ACTION_UP.
     */
    private boolean mIsDragging;
    private OnSlideChangeListener listener;

    public Vertical_SeekBar(Context context) {
        super(context);
    }

    public Vertical_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Vertical_SeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean isInScrollingContainer() {
        return isInScrollingContainer;
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 degrees turns the x axis to point up, and translating by -height along
        // it moves the origin to the bottom edge, so the bar's start is drawn at the bottom and
        // its end at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // The superclass measures with the specs swapped, treating the view's height as the bar's
        // length, and the result is swapped back so the view reports its rotated size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are passed swapped so the superclass lays the bar out along the view's
        // height. The method also acts as the progress notification: setProgress and onTouchEvent
        // call it with zero old sizes to push getProgress() to the listener.
        super.onSizeChanged(h, w, oldh, oldw);
        int progress = getProgress();

        if (listener != null)
            listener.onSlideProgress(this,progress);
    }

    void onStartTrackingTouch() {
        mIsDragging = true;
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Sets the progress from the touch event's y-coordinate.
     * <p/>
     * A vertical bar runs from bottom to top: below the bottom padding the
     * progress is 0, above the top padding it is the maximum.
     */
    private void trackTouchEvent(MotionEvent event) {
        // available is the track length between the paddings. Example: height 200 with padding 10
        // at top and bottom gives 180; a touch at y 55 becomes 180 - 55 + 10 = 135, a scale of
        // 0.75, so with max 100 the progress is 75.
        int height = getHeight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int available = height - top - bottom;

        float scale;
        float progress = 0;
        int y = (int) event.getY();
        if (y > height - bottom) {
            scale = 0.0f;
        } else if (y < top) {
            scale = 1.0f;
        } else {
            // The offset is added only for touches inside the padded track; touches beyond either
            // padding give exactly 0 or max.
            progress = mTouchProgressOffset;
            y = available - y + top;
            scale = (float) y / (float) available;
        }
        float max = getMax();
        progress += scale * max;
        setProgress((int) progress);

    }

    /**
     * Progress offset that trackTouchEvent adds to touches inside the track; it is package-private
     * and starts at 0.
     */
    float mTouchProgressOffset;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the gesture can go to other views; every other path
        // returns true to keep receiving the gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a scrolling container the press is only recorded, so the parent can still
                // take a scroll. Otherwise tracking starts at once and the parent is asked not to
                // intercept later events.
                if (isInScrollingContainer()) {
                    mTouchDownY = event.getY();
                } else {
                    setPressed(true);
                    invalidate();
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    attemptClaimDrag();
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    final float y = event.getY();
                    // Dragging starts only after the finger has moved more than the slop away from
                    // mTouchDownY.
                    if (Math.abs(y - mTouchDownY) > mScaledTouchSlop) {
                        setPressed(true);
                        invalidate();
                        onStartTrackingTouch();
                        trackTouchEvent(event);
                        attemptClaimDrag();
                    }
                }
                // After the padding-aware tracking, progress is set again from the raw y over the
                // full height, ignoring paddings. Example: max 100, height 200 and y 50 give 100 -
                // 25 = 75.
                setProgress(getMax()-(int) (((getMax()) * event.getY() / getHeight())));
                int slideProgress = getProgress();
                if (listener != null) {
                    listener.onSlideProgress(this,slideProgress);
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                // A release without a prior drag still runs one start, track and stop cycle, so
                // the release position sets the progress.
                if (mIsDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    onStartTrackingTouch();
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                }
                if (listener != null) {
                    listener.onSlideStop(this,getProgress());
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                // The progress is recomputed from the raw y after onSlideStop has been sent, and
                // the setProgress override reports it once more through onSizeChanged.
                setProgress(getMax()-(int) (((getMax()) * event.getY() / getHeight())));
                getProgress();
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Each progress change made through this method reaches the listener's onSlideProgress
        // through onSizeChanged.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public void setInScrollingContainer(boolean isInScrollingContainer) {
        this.isInScrollingContainer = isInScrollingContainer;
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onSlideProgress follows progress changes; onSlideStop fires once per ACTION_UP with the
     * progress reached before the final raw-y adjustment.
     */
    public interface OnSlideChangeListener {
        void onSlideStop(Vertical_SeekBar view, int progress);
        void onSlideProgress(Vertical_SeekBar view, int progress);
    }
}
