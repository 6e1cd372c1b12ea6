/*
 * A TextureView that shrinks its measured size to the largest box of a stored width:height ratio
 * fitting the space its parent offers. setAspectRatio stores the ratio and requests layout so
 * onMeasure applies it; until both parts are nonzero, the view takes the full offered size.
 */
package com.galsania.avlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 自适应比例的Texture View
 */
public class AutoFitTextureView extends TextureView {

    // 宽高比例（宽）
    private int mRatioWidth = 0;
    // 宽高比例（高）
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // For example, an offer of 1080x1920 with ratio 3:4 gives 1920*3/4=1440, which exceeds
            // 1080, so width governs and the result is 1080x1440; integer division truncates.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    /**
     * 设置宽高比例
     *
     * @param width  int 宽
     * @param height int 高
     */
    public void setAspectRatio(int width, int height) {
        // Zero passes this check and makes onMeasure fall back to the full offered size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }
}
