// Stand-in for warkiz IndicatorSeekBar 2.x: a seek bar with a min/max range and optional ticks the value snaps to.
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private float min = 0;
    private float max = 100;
    private float progress = 0;
    private int ticksCount = 0;
    private Drawable thumbDrawable;
    private OnSeekChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Only max, min, progress and ticks count are read; the library's other isb_
            // attributes, such as colours, sizes and tick or indicator settings, are ignored in
            // this stub, while the library applies them.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
            max = ta.getFloat(R.styleable.IndicatorSeekBar_isb_max, max);
            min = ta.getFloat(R.styleable.IndicatorSeekBar_isb_min, min);
            progress = ta.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min);
            ticksCount = ta.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
            ta.recycle();
        }
        progress = adjust(progress);
        paint.setStrokeWidth(4);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(float max) {
        this.max = Math.max(min, max);
        progress = adjust(progress);
        invalidate();
    }

    public void setMin(float min) {
        this.min = Math.min(min, max);
        progress = adjust(progress);
        invalidate();
    }

    public void setThumbDrawable(Drawable drawable) {
        thumbDrawable = drawable;
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setProgress(float progress) {
        float last = this.progress;
        this.progress = adjust(progress);
        if (this.progress != last) { // as the library: listeners hear of a change only
            notifySeeking(false);
        }
        invalidate();
    }

    /** Clamps to [min, max] and, with two or more ticks, snaps to the nearest tick. */
    private float adjust(float value) {
        value = Math.max(min, Math.min(max, value));
        if (ticksCount >= 2) {
            value = min + tickIndex(value) * tickStep();
        }
        return value;
    }

    private float tickStep() {
        return (max - min) / (ticksCount - 1);
    }

    private int tickIndex(float value) {
        return tickStep() == 0 ? 0 : Math.round((value - min) / tickStep());
    }

    private void notifySeeking(boolean fromUser) {
        if (listener == null) {
            return;
        }
        SeekParams params = new SeekParams(this);
        params.progress = getProgress();
        params.progressFloat = progress;
        params.fromUser = fromUser;
        if (ticksCount >= 2) {
            params.thumbPosition = tickIndex(progress);
            params.tickText = String.valueOf(params.progress);
        }
        listener.onSeeking(params);
    }

    private float trackStart() {
        return getPaddingLeft();
    }

    private float trackLength() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void seekTo(float x) {
        float fraction = Math.max(0, Math.min(1, (x - trackStart()) / trackLength()));
        float value = adjust(min + fraction * (max - min));
        if (value != progress) {
            progress = value;
            notifySeeking(true);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { // a bar of a thumb's height where it is wrapped
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(32 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a grey track, its filled part and the thumb are drawn; the library also shows tick
        // marks, tick texts and its indicator when they are configured, and this stub never does.
        float cy = getHeight() / 2f;
        float thumbX = trackStart() + (max == min ? 0 : (progress - min) / (max - min)) * trackLength();
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), cy, trackStart() + trackLength(), cy, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(trackStart(), cy, thumbX, cy, paint);
        if (thumbDrawable != null) {
            int w = thumbDrawable.getIntrinsicWidth() / 2;
            int h = thumbDrawable.getIntrinsicHeight() / 2;
            thumbDrawable.setBounds((int) thumbX - w, (int) cy - h, (int) thumbX + w, (int) cy + h);
            thumbDrawable.draw(canvas);
        } else {
            canvas.drawCircle(thumbX, cy, cy / 2, paint);
        }
    }
}
