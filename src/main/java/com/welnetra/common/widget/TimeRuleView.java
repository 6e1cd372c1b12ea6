/*
 * A horizontal 24-hour timeline whose centre line always marks currentTime, a second of the day,
 * with recorded spans shaded behind ticks and hour labels. Every position comes from timeToX,
 * using currentTime and a fixed scale of 120 dp per hour, so changing currentTime scrolls the
 * whole drawing. Dragging moves currentTime opposite to the finger, reporting each change through
 * onTimeChanged and the final value on release through onTimeChangeFinished. setCurrentTime moves
 * it without any callback, and time parts accumulate across setTimePartList calls until
 * clearTimePartList empties them.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 24 小时回放时间尺：中线为当前时间，左右拖动选择时间，有录像的时间段着色
 */
public class TimeRuleView extends View {
    /**
     * Last second of the day, 86399; both setCurrentTime and dragging clamp into 0..MAX_TIME.
     */
    private static final int MAX_TIME = 24 * 3600 - 1;
    /**
     * 每小时所占宽度（dp）
     */
    private static final int HOUR_WIDTH_DP = 120;

    private int currentTime;
    private final List<TimePart> timePartList = new ArrayList<>();
    private OnTimeChangedListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint partPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();
    /**
     * Pixels per second: 120 dp per hour divided by 3600. For example, density 3 gives 0.1 px, so
     * 10-minute ticks are 60 px apart.
     */
    private final float secondWidth;
    private float lastX;
    /**
     * True once a drag in the current gesture has changed the time; it gates onTimeChangeFinished.
     */
    private boolean moved;

    /**
     * 时间段（当天秒数）
     */
    public static class TimePart {
        /**
         * Seconds of the day, drawn as a full-height rectangle from start to end.
         */
        public int start;
        public int end;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int newTime);

        void onTimeChangeFinished(int newTime);
    }

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        secondWidth = HOUR_WIDTH_DP * density / 3600f;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        partPaint.setColor(getResources().getColor(R.color.wave_color));
        centerPaint.setColor(getResources().getColor(R.color.time_scroll_view_center_line));
        centerPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    /**
     * 当天秒数格式化为 HH:mm:ss
     */
    public static String formatTimeHHmmss(int secondOfDay) {
        // For example, 3725 gives 01:02:05.
        return String.format(Locale.US, "%02d:%02d:%02d", secondOfDay / 3600, secondOfDay % 3600 / 60, secondOfDay % 60);
    }

    /**
     * 把当前时间移到中线（不回调）
     */
    public void setCurrentTime(int secondOfDay) {
        // Clamps to 0..MAX_TIME and does not call the listener.
        currentTime = Math.max(0, Math.min(MAX_TIME, secondOfDay));
        invalidate();
    }

    public int getCurrentTime() {
        return currentTime;
    }

    /**
     * 添加有录像的时间段
     */
    public void setTimePartList(List<TimePart> parts) {
        if (parts != null) {
            // Appends to the parts already held; call clearTimePartList first to replace them.
            timePartList.addAll(parts);
        }
        invalidate();
    }

    public void clearTimePartList() {
        timePartList.clear();
        invalidate();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    private float timeToX(int second) {
        // currentTime sits at the horizontal centre and earlier seconds fall to the left, e.g. 60
        // s before it at 0.1 px per second lies 6 px left of centre.
        return getWidth() / 2f + (second - currentTime) * secondWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        for (TimePart part : timePartList) {
            // Parts are drawn first, so ticks, labels and the centre line paint over them.
            canvas.drawRect(timeToX(part.start), 0, timeToX(part.end), height, partPaint);
        }
        canvas.drawLine(0, height, getWidth(), height, linePaint);
        // 每 10 分钟一个刻度，整点标注时间
        for (int second = 0; second <= MAX_TIME + 1; second += 600) {
            float x = timeToX(second);
            // Ticks outside the view are skipped. The loop runs to MAX_TIME + 1, so the end of the
            // day at 24:00 gets its own tick and label.
            if (x < 0 || x > getWidth()) {
                continue;
            }
            boolean hour = second % 3600 == 0;
            // Hour ticks reach a third of the height and 10-minute ticks a sixth, both rising from
            // the bottom edge.
            canvas.drawLine(x, height, x, height - (hour ? height / 3f : height / 6f), linePaint);
            if (hour) {
                canvas.drawText(String.format(Locale.US, "%02d:00", second / 3600), x, height / 2f, textPaint);
            }
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, height, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                moved = false;
                // Keeps parents from taking over the gesture while the ruler is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging right moves to an earlier time, e.g. 30 px right at 0.1 px per second
                // subtracts 300 s. lastX advances on every move, so each step is measured from the
                // previous event.
                int time = Math.max(0, Math.min(MAX_TIME, currentTime - Math.round((event.getX() - lastX) / secondWidth)));
                lastX = event.getX();
                if (time != currentTime) {
                    currentTime = time;
                    moved = true;
                    invalidate();
                    if (listener != null) {
                        listener.onTimeChanged(currentTime);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Fires only if this gesture changed the time, so a plain tap reports nothing.
                if (moved && listener != null) {
                    listener.onTimeChangeFinished(currentTime);
                }
                break;
        }
        // Returning true on ACTION_DOWN keeps the move and up events coming.
        return true;
    }
}
