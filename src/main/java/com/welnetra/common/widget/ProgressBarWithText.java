/*
 * A ProgressBar that paints a caller-supplied label over its bar. The constructor reads the text
 * colour from the ProgressBarWithText styled attributes, defaulting to opaque black. It fixes the
 * size at 15sp and builds one anti-aliased paint. setText stores the label and placement and
 * triggers a redraw, and onDraw paints the label after the bar itself.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.welnetra.common.R;

public class ProgressBarWithText extends ProgressBar {

    private int mTextColor;
    /*
     * 默认TextSize sp
     */
    private int mTextSize;

    private Paint mTextPaint;
    private int mTextX = 0;
    private int mTextY;

    private String text;

    private ProgressTextPosition mTextOffset = ProgressTextPosition.CENTER;

    public ProgressBarWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ProgressBarWithText, defStyle, 0);

        mTextColor = typedArray.getColor(
                R.styleable.ProgressBarWithText_textColor,
                0xFF000000);
        typedArray.recycle();
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                15, getResources().getDisplayMetrics());

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
    }

    /**
     * Null or empty text hides the label on the next draw.
     */
    public void setText(String text, ProgressTextPosition offset) {
        this.text = text;
        this.mTextOffset = offset;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(TextUtils.isEmpty(text)){
            return;
        }

        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();

        // Pixel width of the filled part, e.g. progress 50 of max 100 on a 400px view gives 200; a
        // label wider than that is not drawn at all.
        mTextX = (int) Math.ceil((getProgress() / (float)getMax()) *
                getMeasuredWidth());

        if (textWidth > mTextX) {
            return;
        }

        // Subtracting the bounds centre, not half the size, accounts for bounds being measured
        // from the baseline, so the glyphs sit centred both ways.
        int textStartX = getWidth() / 2 - bounds.centerX();
        int textStartY = getHeight() / 2 - bounds.centerY();

        // CENTER has no case and keeps the centred start; the vertical position is the same for
        // every placement.
        switch (mTextOffset) {
        case BAR_LEFT:
            // Starts the label so it ends about 15px before the fill edge, e.g. fill 200 and width
            // 60 gives x 125.
            textStartX = (int) Math.ceil((getProgress() / (float)getMax()) *
                    getMeasuredWidth() - textWidth - 15);
            break;
        case BAR_RIGHT:
            textStartX = (int) Math.ceil((getProgress() / (float)getMax()) *
                    getMeasuredWidth() + textWidth + 15);
            break;
        }

        canvas.drawText(text, textStartX,
                textStartY,
                mTextPaint);
    }


    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTextY = getMeasuredHeight();
    }

    public enum ProgressTextPosition {
        BAR_LEFT, //进度条左边
        BAR_RIGHT, //进度条右边
        CENTER //进度条中间
    }
}
