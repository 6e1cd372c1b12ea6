/*
 * A square 3×3 pattern pad that records cells in the order the finger passes over them and reports
 * progress through a PatternChangeListener. onSizeChanged computes the nine cell centres and the
 * hit radius. onTouchEvent resets on press and adds newly hit cells through updateHitState on each
 * event. On release it reports the list and schedules cleanRunnable to wipe it after one second.
 * updateStatus lets the caller recolour the current pattern red after checking it, and the next
 * press or the delayed reset clears that flag.
 */
package com.welnetra.common.widget.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势锁：按下开始，划过的格子依次加入，抬起时回调完成，一秒后自动清除
 */
public class PatternLockerView extends View {
    /**
     * Delay in ms between release and the automatic reset of the drawn pattern.
     */
    private static final long CLEAN_DELAY = 1000;

    private final List<Integer> hitList = new ArrayList<>();
    /**
     * Cell centres by index 0..8, filled in onSizeChanged.
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float radius;
    /**
     * Current finger position for the trailing line; (0, 0) means no line and is set on release.
     */
    private float endX, endY;
    private boolean isError;
    private PatternChangeListener listener;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Held in a field so the same instance can be removed on the next press, cancelling a pending
     * reset.
     */
    private final Runnable cleanRunnable = this::clearHitState;

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        normalPaint.setStyle(Paint.Style.STROKE);
        normalPaint.setStrokeWidth(density);
        normalPaint.setColor(Color.LTGRAY);
        hitPaint.setStrokeWidth(2 * density);
    }

    public void setOnPatternChangedListener(PatternChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 按校验结果显示正确/错误颜色
     */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Uses the smaller measured side so the grid is square; if one side is 0, the other side
        // is used.
        int size = Math.min(width, height) > 0 ? Math.min(width, height) : Math.max(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cell = Math.min(w, h) / 3f;
        // Hit radius is a quarter of a cell, e.g. 300 px gives 100 px cells, a 25 px radius, and
        // the centre of index 5 at (250, 150).
        radius = cell / 4;
        for (int i = 0; i < 9; i++) {
            centerX[i] = cell * (i % 3) + cell / 2;
            centerY[i] = cell * (i / 3) + cell / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // When disabled, events are not consumed and no pattern is drawn.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press cancels any pending reset and starts a fresh pattern, so a delayed
                // reset cannot wipe it mid-gesture.
                removeCallbacks(cleanRunnable);
                hitList.clear();
                isError = false;
                updateHitState(event);
                if (listener != null) {
                    listener.onStart(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int size = hitList.size();
                updateHitState(event);
                // onChange fires only when this move added a cell, and it gets a copy of the list.
                if (size != hitList.size() && listener != null) {
                    listener.onChange(this, new ArrayList<>(hitList));
                }
                break;
            case MotionEvent.ACTION_UP:
                updateHitState(event);
                // Zeroing the end point drops the trailing line after release, since onDraw treats
                // (0, 0) as no line.
                endX = 0;
                endY = 0;
                // A release with no cell hit reports nothing and schedules no reset.
                if (!hitList.isEmpty()) {
                    if (listener != null) {
                        listener.onComplete(this, new ArrayList<>(hitList));
                    }
                    postDelayed(cleanRunnable, CLEAN_DELAY);
                }
                break;
        }
        invalidate();
        return true;
    }

    private void updateHitState(MotionEvent event) {
        endX = event.getX();
        endY = event.getY();
        for (int i = 0; i < 9; i++) {
            // A cell is added once, when the touch point lies within the radius of its centre.
            if (!hitList.contains(i) && Math.hypot(endX - centerX[i], endY - centerY[i]) <= radius) {
                hitList.add(i);
            }
        }
    }

    /**
     * Runs through postDelayed; it resets the pattern and the error colour, then tells the
     * listener.
     */
    private void clearHitState() {
        hitList.clear();
        isError = false;
        if (listener != null) {
            listener.onClear(this);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colour is chosen on each draw, so updateStatus and clearHitState take effect on the next
        // invalidate.
        hitPaint.setColor(isError ? Color.RED : getResources().getColor(R.color.default_theme_color));
        // Connects hit cells in the order they were hit.
        for (int i = 1; i < hitList.size(); i++) {
            int from = hitList.get(i - 1);
            int to = hitList.get(i);
            canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], hitPaint);
        }
        // Draws the line from the last hit cell to the finger while a gesture is active.
        if (!hitList.isEmpty() && (endX != 0 || endY != 0)) {
            int last = hitList.get(hitList.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], endX, endY, hitPaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            canvas.drawCircle(centerX[i], centerY[i], radius, hit ? hitPaint : normalPaint);
            if (hit) {
                // Hit cells are drawn with hitPaint, whose colour follows isError, plus an inner
                // circle a third of the radius.
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, hitPaint);
            }
        }
    }
}
