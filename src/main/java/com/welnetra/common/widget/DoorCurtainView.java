/*
 * Draws curtain panels whose covered width follows offset, and lets the user drag to change it.
 * setOffSet clamps the value and redraws. onTouchEvent turns the finger's x position into a new
 * offset using the mapping onDraw uses for panel edges, so the edge follows the finger, and it
 * reports each change to the listener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;

/**
 * 窗帘示意：offset 为关闭的比例（1 全关，0 全开）；openStyle 0 双开，1 左侧单开，2 右侧单开。拖动可改变开合
 */
public class DoorCurtainView extends View {

    public interface DoorCurtainListener {
        void onOffsetChanged(float offset);
    }

    private float offset = 1;
    private int openStyle;
    private DoorCurtainListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoorCurtainView(Context context) {
        this(context, null);
    }

    public DoorCurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.wave_color));
    }

    public void setOffSet(float offset, int openStyle) {
        this.offset = Math.max(0, Math.min(1, offset));
        this.openStyle = openStyle;
        invalidate();
    }

    public void setListener(DoorCurtainListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (openStyle == 1) {
            canvas.drawRect(0, 0, width * offset, height, paint);
        } else if (openStyle == 2) {
            canvas.drawRect(width * (1 - offset), 0, width, height, paint);
        } else {
            canvas.drawRect(0, 0, width / 2f * offset, height, paint);
            // The double style draws two panels, each up to half the width: width 400 at offset
            // 0.5 covers 0-100 and 300-400.
            canvas.drawRect(width - width / 2f * offset, 0, width, height, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        // DOWN itself changes nothing, but returning true below keeps the move and up events
        // coming.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX() / getWidth();
            float newOffset;
            if (openStyle == 1) {
                newOffset = x;
            } else if (openStyle == 2) {
                newOffset = 1 - x;
            } else {
                // For the double style, a finger at 0.25 of the width gives 1 - 0.5 = 0.5, putting
                // the left panel's edge under the finger; the centre gives 1 (closed) and either
                // side edge gives 0.
                newOffset = Math.abs(x - 0.5f) * 2;
                newOffset = 1 - newOffset;
            }
            setOffSet(newOffset, openStyle);
            if (listener != null) {
                // The listener receives the clamped value, on every move as well as on release.
                listener.onOffsetChanged(offset);
            }
        }
        return true;
    }
}
