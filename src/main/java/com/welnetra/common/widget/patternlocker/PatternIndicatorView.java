/*
 * A small 3×3 dot map of a pattern. updateState copies the hit cell indices and an error flag.
 * onDraw fills hit dots in the theme colour, or red on error, and outlines the rest in light grey.
 * The cells sit in the top-left square of side min(width, height), with index i at column i % 3
 * and row i / 3.
 */
package com.welnetra.common.widget.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势图案的缩略指示：九个小圆点，已划过的点高亮
 */
public class PatternIndicatorView extends View {
    private final List<Integer> hitList = new ArrayList<>();
    private boolean isError;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternIndicatorView(Context context) {
        this(context, null);
    }

    public PatternIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateState(List<Integer> hitList, boolean isError) {
        this.hitList.clear();
        if (hitList != null) {
            // Copies the elements into its own list, so later changes to the caller's list do not
            // alter the drawing.
            this.hitList.addAll(hitList);
        }
        this.isError = isError;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        int hitColor = isError ? Color.RED : getResources().getColor(R.color.default_theme_color);
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            paint.setStyle(hit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(hit ? hitColor : Color.LTGRAY);
            // Dot radius is a quarter of a cell, e.g. a 90 px view gives 30 px cells and 7.5 px
            // dots, with index 4 centred at (45, 45).
            canvas.drawCircle(cell * (i % 3) + cell / 2, cell * (i / 3) + cell / 2, cell / 4, paint);
        }
    }
}
