/*
 * A loading animation that draws a filled sine wave rising through the background bitmap's area,
 * then draws that bitmap and a foreground bitmap centred over it. A repeating two-second
 * ValueAnimator sweeps waveOffset from 0 to the background height and invalidates on each frame,
 * while each onDraw also shifts the wave's phase so the crests drift sideways as the level rises.
 * onSizeChanged computes the centred bounds and the angular speed that onDraw relies on. Detaching
 * cancels the animator, and reattaching restarts it if it had been running.
 */
package com.welnetra.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

/**
 * 设备加载自定义控件
 *
 */
public class WaveView extends View {

    private static final String TAG = "WaveView";

    private Context mContext;
    private int width, height;
    /**
     * Bounds of the background bitmap centred in the view, set in onSizeChanged; the wave is drawn
     * between bitmapLeft and bitmapRight and filled up from bitmapBottom.
     */
    private float bitmapLeft, bitmapTop, bitmapRight, bitmapBottom;

    private Paint paint, wavePaint;
    private Bitmap bgBitmap, fontBitmap;
    private Path mPath;

    private int amplitude;//wave amplitude
    /**
     * Height in pixels that the wave level has risen above bitmapBottom, driven by the animator.
     */
    private float waveOffset;
    /**
     * Horizontal shift of the sine in radians. It drops by waveSpeed / 100 = 0.06 on every draw,
     * so the drift speed follows the frame rate rather than elapsed time.
     */
    private float phase;
    /**
     * Radians per pixel, chosen so one full sine period spans the background bitmap's width.
     */
    private double angularSpeed;
    private float waveSpeed = 6.0f;
    /**
     * Phase added as a multiple of PI; a value of 1 shifts the sine by half a period.
     */
    private double startPeriod;
    private ValueAnimator valueAnimator;
    /**
     * Remembers across a detach whether the animator was running, so onAttachedToWindow restarts
     * it only in that case.
     */
    private boolean resumeOnAttach;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initAnimation();
    }

    private void init(Context context) {
        this.mContext = context;

        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_bg_loading4);
        fontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cam_bg_loading1);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.wave_color));

        // 3 dp in pixels: how far the wave rises above and dips below its current level.
        amplitude = ScreenUtils.dpToPx(mContext, 3.0f);
        startPeriod = 1;
        mPath = new Path();
    }

    private void initAnimation() {

        // Built and started in the constructor, before the view is attached; its range depends on
        // bgBitmap, so init must run first.
        valueAnimator = ValueAnimator.ofFloat(0f, bgBitmap.getHeight());
        valueAnimator.setDuration(2000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> updateWaveOffset(animation));
        valueAnimator.start();
    }

    private void updateWaveOffset(ValueAnimator animation) {
        waveOffset = (float) animation.getAnimatedValue();
        invalidate();
    }

    public void cancel() {
        if (valueAnimator != null)
            valueAnimator.cancel();
    }

    public void start() {
        if (valueAnimator != null)
            valueAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Read before cancel(), because cancelling makes isStarted() false.
        resumeOnAttach = valueAnimator != null && valueAnimator.isStarted();
        cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters: the wave is drawn first and each bitmap covers it, so the wave shows
        // only through the transparent parts of the bitmaps.
        canvasWave(canvas);
        canvasBackground(canvas);
        //绘制前景图片
        canvas.drawBitmap(fontBitmap, (width - fontBitmap.getWidth()) / 2, (height - fontBitmap.getHeight()) / 2, paint);
    }

    /*绘制背景*/
    private void canvasBackground(Canvas canvas) {
        canvas.drawBitmap(bgBitmap, bitmapLeft, bitmapTop, paint);
    }

    /*绘制 波*/
    private void canvasWave(Canvas canvas) {
        //波动
        phase -= waveSpeed / 100.0f;
        mPath.reset();
        float y;
        mPath.moveTo(bitmapLeft, bitmapBottom);
        // One path vertex per pixel column. With waveOffset 0 the line stays within one amplitude
        // of bitmapBottom; at the end of the sweep it sits around bitmapTop.
        for (float x = bitmapLeft; x <= bitmapRight; x++) {
            y = (float) (amplitude * Math.sin(x * angularSpeed + phase + startPeriod * Math.PI) + waveOffset);
            mPath.lineTo(x, bitmapBottom - y);
        }
        // Closing along the bottom edge turns the wave line into a shape filled down to
        // bitmapBottom.
        mPath.lineTo(bitmapRight, bitmapBottom);
        mPath.lineTo(bitmapLeft, bitmapBottom);
        mPath.close();
        canvas.drawPath(mPath, wavePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is always the foreground bitmap's size, whatever the specs allow.
        int measuredWidth = fontBitmap.getWidth();
        int measuredHeight = fontBitmap.getHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Integer division centres the bitmap. Example: view width 200 and bitmap width 120 give
        // left 40 and right 160.
        bitmapLeft = (width - bgBitmap.getWidth()) / 2;
        bitmapRight = (width + bgBitmap.getWidth()) / 2;

        bitmapTop = (height - bgBitmap.getHeight()) / 2;
        bitmapBottom = (height + bgBitmap.getHeight()) / 2;
        angularSpeed = 2 * Math.PI / bgBitmap.getWidth();
    }
}
