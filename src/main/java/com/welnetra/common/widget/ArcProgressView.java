/*
 * Draws a gauge-style arc over a light grey track, with the coloured part covering progress/max of
 * the sweep and the progress number and unit centred inside. Every setter stores its value and
 * calls invalidate, so onDraw recomputes the geometry from the current size on each pass. Text
 * size is given in sp and converted to pixels when set.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welnetra.common.R;

/**
 * 圆弧进度（倒计时）：弧长按 progress/max 绘制，中间显示数值和单位
 */
public class ArcProgressView extends View {
    private int progress;
    private int maxProgress = 100;
    /**
     * Angles are in degrees, clockwise from 3 o'clock: starting at 135 and sweeping 270 leaves a
     * 90-degree gap at the bottom.
     */
    private int startAngle = 135;
    private int sweepAngle = 270;
    private float textSize;
    private String textUnit = "";
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public ArcProgressView(Context context) {
        this(context, null);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.default_main_text));
        setDefaultTextSize(20);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    /**
     * @param textSize sp
     */
    public void setDefaultTextSize(float textSize) {
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        invalidate();
    }

    public void setTextUnit(String textUnit) {
        this.textUnit = textUnit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Fits the largest square centred in the view, inset by the stroke width: a 200x100 view
        // with a 6px stroke gives the rectangle (56, 6)-(144, 94).
        arcRect.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
        arcPaint.setColor(getResources().getColor(R.color.default_theme_color));
        if (maxProgress > 0) {
            // Progress is capped at max, so 30 of 100 fills 81 of 270 degrees and 150 of 100 fills
            // the whole track; a max of 0 or less draws only the track.
            canvas.drawArc(arcRect, startAngle, sweepAngle * Math.min(progress, maxProgress) / (float) maxProgress, false, arcPaint);
        }
        textPaint.setTextSize(textSize);
        // Subtracting half of ascent+descent moves the baseline so the glyphs sit vertically
        // centred; the text shows the raw progress value, even above max.
        canvas.drawText(progress + textUnit, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
