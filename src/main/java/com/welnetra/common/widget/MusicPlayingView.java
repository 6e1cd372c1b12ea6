/*
 * A playing indicator drawn as four bottom-aligned bars; start and stop toggle a single flag and
 * redraw. The width is split into one slot per entry of PLAYING_HEIGHTS, with a half-slot-wide bar
 * centred in each. While playing, each bar takes its own fraction of the view height; otherwise
 * all bars share the stopped fraction.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 正在播放标识：几根竖条，播放时高低错落，停止时齐平
 */
public class MusicPlayingView extends View {
    /**
     * Fractions of the view height, one per bar; the array length sets the bar count.
     */
    private static final float[] PLAYING_HEIGHTS = {0.6f, 1f, 0.4f, 0.8f};
    private static final float STOPPED_HEIGHT = 0.25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;

    public MusicPlayingView(Context context) {
        this(context, null);
    }

    public MusicPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setPointColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        playing = true;
        invalidate();
    }

    public void stop() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = PLAYING_HEIGHTS.length;
        float slot = getWidth() / (float) count;
        float barWidth = slot / 2;
        for (int i = 0; i < count; i++) {
            float height = getHeight() * (playing ? PLAYING_HEIGHTS[i] : STOPPED_HEIGHT);
            // Centres the bar in its slot, e.g. width 80 gives slot 20 and bar width 10, so bar 1
            // spans x 25 to 35.
            float left = slot * i + (slot - barWidth) / 2;
            canvas.drawRect(left, getHeight() - height, left + barWidth, getHeight(), paint);
        }
    }
}
