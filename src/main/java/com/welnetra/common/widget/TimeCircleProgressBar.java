/*
 * Draws a circular countdown made of a filled disc, a centred label and a ring. The ring sweeps
 * clockwise from the top as a ValueAnimator moves mCurrProgress, counted in milliseconds, up to
 * maxProgress times UNIT. setProgress converts its argument to milliseconds and starts a linear
 * animation whose duration equals the remaining milliseconds, so the ring fills in real time. Each
 * value change lowers the shown seconds through setTime once a second of wall-clock time has
 * passed, then redraws. A natural end notifies the OnFinishListener, while onPause and detaching
 * cancel without notifying.
 */
package com.welnetra.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.ScreenUtils;

public class TimeCircleProgressBar extends View {

    private static final String TAG = "TimeCircleProgressBar";

    private Context mContext;

    private Paint mPaint;
    private Paint mArcPaint;
    private Paint textPaint;

    private RectF mRectF;

    private int progressBgColor;
    private int progressColor;

    private int mCircleStrokeWidth;

    private Rect textRect;

    private String text;

    /**
     * Full length in the units setProgress takes; it is multiplied by UNIT, so values above
     * 2147483 overflow int.
     */
    private int maxProgress = 100;
    private static final int UNIT = 1000;

    private int width;
    private int centerPoint;

    private OnFinishListener listener;

    /**
     * Elapsed progress in milliseconds, used as the animator's start value and as the numerator of
     * the ring's sweep.
     */
    private int mCurrProgress;


    public interface OnFinishListener {
        void onFinished(View view);
    }

    public TimeCircleProgressBar(Context context) {
        this(context, null);
    }

    public TimeCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TimeCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initAttrs(context, attrs);
    }

    /**
     * Runs on every animator frame; frames that repeat the previous value are ignored, so neither
     * the countdown nor a redraw happens for them.
     */
    private void updateProgress(ValueAnimator anim) {
        int val = (int) anim.getAnimatedValue();
        if (mCurrProgress != val) {
            mCurrProgress = val;

            long currTime = System.currentTimeMillis();
            // Throttles the countdown to one decrement per TIME_SECOND of wall-clock time,
            // independent of how many frames arrive.
            if (TIME_SECOND <= (currTime - lastTime)) {
                lastTime = currTime;
                time -= 1;
                setTime(time);
            }
            invalidate();
        }
    }

    private void canvasArc(Canvas canvas) {
        mArcPaint.setColor(progressBgColor);
        canvas.drawArc(mRectF, -90, 360, false, mArcPaint);

        mArcPaint.setColor(progressColor);
        // Sweep is the fraction done times 360 degrees, drawn over the grey full ring; for example
        // 40000 of 100000 gives 144 degrees from twelve o'clock.
        canvas.drawArc(mRectF, -90, ((float) mCurrProgress) / (maxProgress * UNIT) * 360, false, mArcPaint);

    }

    private void canvasText(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            // Centres the label with the bounds cached by setText or setTime; half the text height
            // below the centre serves as the baseline.
            canvas.drawText(text, centerPoint - textRect.width() / 2, centerPoint + textRect.height() / 2, textPaint);
        }
    }

    private void init(Context context, int bgColor, int progressBgColor, int progressColor, float textSize) {
        mCircleStrokeWidth = ScreenUtils.dpToPx(context, 2f);
        this.progressBgColor = progressBgColor;
        this.progressColor = progressColor;

        mPaint = new Paint();
        mPaint.setColor(bgColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mArcPaint = new Paint();
        mArcPaint.setColor(progressBgColor);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(mCircleStrokeWidth);

        textPaint = new Paint();
        textPaint.setColor(progressColor);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(textSize);

        mRectF = new RectF();

        textRect = new Rect();
    }

    private void initAttrs(Context context, AttributeSet attrs) {

        // Each attribute falls back to a resource colour or a 12 dp size when the layout omits it;
        // the array is recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeCircleProgressBar);

        init(context, typedArray.getColor(R.styleable.TimeCircleProgressBar_pb_bg_color, context.getResources().getColor(R.color.color_white)),
                typedArray.getColor(R.styleable.TimeCircleProgressBar_pb_progress_bg_color, context.getResources().getColor(R.color.default_TextColor_alpha)),
                typedArray.getColor(R.styleable.TimeCircleProgressBar_pb_color, context.getResources().getColor(R.color.default_colorPrimary)),
                typedArray.getDimension(R.styleable.TimeCircleProgressBar_pb_text_size, ScreenUtils.dpToPx(context, 12f)));

        typedArray.recycle();
    }

    private ValueAnimator animator;

    private boolean isPlaying = false;

    public boolean isPlaying() {
        return isPlaying;
    }

    private long lastTime;

    private void startAnimation() {
        isPlaying = true;
        // Starting from mCurrProgress lets a paused bar resume where it stopped instead of
        // restarting from zero.
        animator = ValueAnimator.ofInt(mCurrProgress, maxProgress * UNIT);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(valueAnimator -> updateProgress(valueAnimator));
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after onAnimationCancel too, so this flag keeps a
            // cancelled run from reporting completion.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.log(TAG, "onAnimationCancel");
                isPlaying = false;
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.log(TAG, "onAnimationEnd");
                isPlaying = false;
                if (!cancelled && listener != null) {
                    listener.onFinished(TimeCircleProgressBar.this);
                }
            }
        });
        // Remaining milliseconds become the duration, so the value advances about one per
        // millisecond; maxProgress 100 and setProgress(40) give 60000 ms.
        int duration = (maxProgress * UNIT) - mCurrProgress;

        animator.setDuration(duration);
        animator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The disc is painted first so the label and ring stay visible on top of it.
        canvas.drawCircle(centerPoint, centerPoint, centerPoint, mPaint);
        canvasText(canvas);
        canvasArc(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == h) {
            width = w;
        } else {
            width = Math.min(w, h);
        }

        centerPoint = width / 2;
        // Insets the arc bounds by half the stroke so the stroke stays inside the view; a 100 px
        // width with a 4 px stroke gives 2 to 98.
        int padding = mCircleStrokeWidth / 2;
        mRectF.left = mRectF.top = padding;
        mRectF.right = mRectF.bottom = width - padding;
    }

    /**
     * 外部调用暂停播放
     */
    public void onPause() {
        // mCurrProgress is kept, so a later setProgress call or startAnimation continues from
        // here.
        if (animator != null) {
            isPlaying = false;
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animator is also dropped so nothing references it after the view leaves the window.
        if (animator != null) {
            animator.cancel();
            isPlaying = false;
            animator = null;
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Seconds left on the label, lowered by updateProgress.
     */
    private int time;

    private static final int TIME_SECOND = 1000;

    public void setText(String text) {
        this.text = text;
        // Text must be non-null; its bounds are cached for centring in canvasText.
        textPaint.getTextBounds(text, 0, text.length(), textRect);
    }

    public void setTime(int time) {
        this.time = time;
        // The label is rebuilt from the seconds each time, and its bounds are remeasured for
        // centring.
        this.text = DateUtils.formatSeconds(time);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
    }

    public void setProgress(int progress) {
        // 单位 毫秒
        this.mCurrProgress = progress * UNIT;
        // Progress is in the same units as maxProgress and the animation starts at once.
        startAnimation();
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }
}
