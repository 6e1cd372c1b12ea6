/*
 * Draws a filled white disc with an arc on top that shows progress, starting at 12 o'clock and
 * running clockwise. Progress and maximum are both multiplied by UNIT internally, which gives the
 * animator fine integer steps without changing their ratio. setProgress resets the shown value to
 * 0 and animates toward the target over one second with an anticipate-overshoot curve. Each
 * animation frame redraws the view only when the shown value changes. onSizeChanged fits the disc
 * and the arc bounds into a square whose side is the smaller view dimension.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

public class CircleProgressBar extends View {
    /**
     * Because of this factor, any progress or maximum above 214748 overflows int once scaled.
     */
    private static final int UNIT = 10000;
    private Paint mPaint;
    private int width;
    private RectF mRectF;
    private int mCircleStrokeWidth;
    private Paint mArcPaint;
    private int mProgress;
    private int mCurrProgress;
    private int mMaxProgress = 100 * UNIT;
    private int centerPoint;
    private int progressColor;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mCircleStrokeWidth = ScreenUtils.dpToPx(context, 3);

        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.color_white));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mArcPaint = new Paint();
        mArcPaint.setColor(context.getResources().getColor(R.color.default_colorPrimary));
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeWidth(mCircleStrokeWidth);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);

        mRectF = new RectF();


    }


    private void startAnimation() {
        // Because of the anticipate-overshoot curve, the value first dips below the start and then
        // briefly passes the target before settling.
        ValueAnimator animator = ValueAnimator.ofInt(mCurrProgress, mProgress);
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.addUpdateListener(animation -> updateProgress(animation));
        animator.setDuration(1000);
        animator.start();
    }

    private void updateProgress(ValueAnimator animator) {

        int val = (int) animator.getAnimatedValue();
        if (mCurrProgress != val) {
            mCurrProgress = val;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerPoint, centerPoint, centerPoint, mPaint);
        // The sweep is the scaled ratio times 360 degrees; progress 25 of 100 gives 360 × 250000 /
        // 1000000 = 90 degrees.
        canvas.drawArc(mRectF, -90, 360f * mCurrProgress / mMaxProgress, false, mArcPaint);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == h) {
            width = w;
        } else {
            width = Math.min(w, h);
        }
        // The disc and arc are drawn from the top-left corner, so in a non-square view they fill
        // the square at that corner.
        centerPoint = width / 2;
        // Inset the arc bounds by half the stroke so the stroke stays inside the view
        int offset = mCircleStrokeWidth / 2;
        mRectF.top = mRectF.left = offset;
        mRectF.right = width - offset;
        mRectF.bottom = width - offset;
    }

    public void setMaxProgress(int mMaxProgress) {
        this.mMaxProgress = mMaxProgress * UNIT;
    }

    public void setProgress(int progress) {
        this.mProgress = progress * UNIT;
        // Each call animates from zero instead of from the value currently shown.
        mCurrProgress = 0;
        startAnimation();
    }

}
