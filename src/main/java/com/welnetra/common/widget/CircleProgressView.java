package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welnetra.common.R;

/**
 * 长按录像按钮：按住开始录像，外圈按已录时长画进度，松开或到最长时长结束
 */
public class CircleProgressView extends View {
    /**
     * In seconds. With 100 ms ticks a full recording is 150 ticks.
     */
    private static final int MAX_TIME = 15;
    private static final long TICK = 100;

    public interface RecordListener {
        void onRecordStart();

        void onRecordProgress(int currentTime);

        void onRecordFinish();
    }

    private RecordListener recordListener;
    private boolean recording;
    private long elapsed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Runnable startRunnable = this::startRecord;
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsed += TICK;
            invalidate();
            // Reports whole seconds 1 to 15 because 100 divides 1000. A TICK that does not, such
            // as 300, would report only at multiples of 3 s.
            if (elapsed % 1000 == 0 && recordListener != null) {
                recordListener.onRecordProgress((int) (elapsed / 1000));
            }
            // At 15000 ms the 15 s progress is reported first, then the recording finishes instead
            // of scheduling another tick.
            if (elapsed >= MAX_TIME * 1000L) {
                finishRecord();
            } else {
                postDelayed(this, TICK);
            }
        }
    };

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
    }

    /**
     * 长按录像的回调
     */
    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    private void startRecord() {
        recording = true;
        elapsed = 0;
        if (recordListener != null) {
            recordListener.onRecordStart();
        }
        postDelayed(tickRunnable, TICK);
    }

    private void finishRecord() {
        removeCallbacks(tickRunnable);
        recording = false;
        invalidate();
        if (recordListener != null) {
            recordListener.onRecordFinish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                elapsed = 0;
                // Recording starts only after the system long-press timeout. A shorter press is
                // treated as a tap.
                postDelayed(startRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startRunnable);
                if (recording) {
                    finishRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP && elapsed == 0) {
                    performClick();
                }
                break;
        }
        // Always consumed, or UP and CANCEL would not reach this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // Stroke width is subtracted to keep the ring inside the view. A 200 px view with a 12 px
        // stroke gives radius 88.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * (recording ? 0.6f : 0.75f), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        if (recording) {
            paint.setColor(getResources().getColor(R.color.default_theme_color));
            rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Starts at the top and sweeps with elapsed time: 7500 ms gives 180 degrees.
            canvas.drawArc(rect, -90, 360f * elapsed / (MAX_TIME * 1000L), false, paint);
        }
    }
}
