/*
 * Draws a centered icon bitmap with up to three concentric rings that grow from just outside the
 * icon toward the view edge and fade out as they grow, repeating every 2 seconds. onSizeChanged
 * reads the bitmap width, derives the smallest and largest ring radius and builds the looping
 * animator. Each animation frame sets the radius and alpha used by onDraw. start() has no effect
 * until the view has been sized. Detaching cancels the animation and recycles the bitmap;
 * reattaching decodes the bitmap again and restarts the loop if it was running.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

public class CallView extends View {
    private static final String TAG = "CallView";

    private Context context;
    private int width;
    private int height;
    private Paint paint;
    private int radius;
    private int maxRadius;
    private int minRadius;
    private Bitmap devBitmap;
    private ValueAnimator animator;
    private int bitWidth;
    private int mStartAlpha = 150;
    private int alphaValue;
    /**
     * Kept so onAttachedToWindow can decode the same image again after onDetachedFromWindow
     * recycled it.
     */
    private int imageRes = R.drawable.call_icon_lock;
    /**
     * Records whether the loop was running at detach, so reattaching resumes it only in that case.
     */
    private boolean animating;


    public CallView(Context context) {
        this(context, null);
    }

    public CallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        init(context);
    }


    private void init(Context context) {
        devBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.call_icon_lock);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dpToPx(context, 1));
        paint.setColor(ContextCompat.getColor(context, R.color.default_TextColor_White));

    }




    private void initAnimator() {
        // Built from minRadius and maxRadius, so it can only be created once onSizeChanged has
        // computed them.
        animator = ValueAnimator.ofInt(minRadius, maxRadius);
        animator.addUpdateListener(animation -> updateRadius(animation));
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (devBitmap.isRecycled()) {
            devBitmap = BitmapFactory.decodeResource(getResources(), imageRes);
        }
        if (animating && animator != null) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Read before cancel(), because a cancelled animator no longer reports itself as started.
        animating = animator != null && animator.isStarted();
        if (animator != null) {
            animator.cancel();
        }
        devBitmap.recycle();
    }

    private void updateRadius(ValueAnimator animator) {
        radius = (int) animator.getAnimatedValue();
        // Alpha falls linearly from 150 at radius 0 to 0 at maxRadius. The multiplication runs
        // before the integer division, so with maxRadius 200 and radius 100 the result is 150 -
        // 15000 / 200 = 75.
        alphaValue = mStartAlpha - mStartAlpha * radius / maxRadius;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAlpha(alphaValue);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        // Trailing rings 30dp and 60dp inside the expanding ring
        if (minRadius+ScreenUtils.dpToPx(context, 30)<=radius) {
            canvas.drawCircle(width / 2, height / 2, radius-ScreenUtils.dpToPx(context, 30), paint);
        }
        if (minRadius+ScreenUtils.dpToPx(context, 60)<=radius) {
            canvas.drawCircle(width / 2, height / 2, radius-ScreenUtils.dpToPx(context, 60), paint);
        }

        canvas.drawBitmap(devBitmap, (width - bitWidth) / 2, (height - devBitmap.getHeight()) / 2, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width=w;
        this.height=h;
        bitWidth = devBitmap.getWidth();
        // The smallest ring sits 6dp outside the icon's half-width; a 90px-wide bitmap at 3x
        // density gives 45 + 18 = 63px.
        minRadius = (bitWidth >> 1) + ScreenUtils.dpToPx(context, 6);
        // Taken from the width alone, so the rings reach 12dp short of the left and right edges.
        maxRadius = (width >> 1) - ScreenUtils.dpToPx(context, 12);
        radius = minRadius;
        initAnimator();
    }


    public void setImageRes(int mImageRes) {
        imageRes = mImageRes;
        devBitmap = BitmapFactory.decodeResource(getResources(), mImageRes);
    }

    public void start() {
        // The animator is still null before the first onSizeChanged.
        if (animator!=null){
            animator.start();
        }
    }
}
