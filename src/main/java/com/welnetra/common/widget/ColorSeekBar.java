/*
 * A horizontal seek bar view that draws a rounded track, a filled progress segment and a thumb,
 * using a drawable, a rectangle or a circle for the thumb. Progress is stored as a fraction in
 * [0,1] in barProgress and mapped to the barMin..barMax range by getProgress and setProgress. The
 * constructors read XML attributes, then create paints, then build evenly spaced gradient stops
 * and the ColorGradient that picks the thumb colour. onDraw records strokeX and canvasWidth, and
 * touch handling reads them, so touches are mapped using the last drawn frame. On a press,
 * dragging is allowed only near the thumb; moves and single taps set progress and report start,
 * change and stop to the listener.
 */
package com.welnetra.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.util.ColorGradient;

public class ColorSeekBar extends View {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * Bundle keys for saved state: the superclass state is nested under the first and the progress
     * fraction is stored under the second.
     */
    private final String KEY_STATE_PRESENT = "present_state";
    private final String KEY_PROGRESS_PRESENT = "present_progress";
    private final int DEFAULT_STROKE_SIZE = 16;
    /**
     * Height in dp that onMeasure applies when the parent does not give an exact height.
     */
    private final int DEFAULT_BAR_HEIGHT = 30;

    /**
     * Both paddings are copied from the view in onMeasure, so the track runs from paddingStart to
     * width - paddingEnd.
     */
    private float paddingStart;
    private float paddingEnd;

    /**滑动条相关属性*/
    private float barProgress = 0;
    /**
     * Bounds of the user-facing value; the stored fraction converts as value = fraction * (max -
     * min) + min, so max must differ from min.
     */
    private float barMin;
    private float barMax;
    private int barColor; //进度条颜色

    /**滑块相关属性*/
    private int barStrokeShape;// 滑块形状
    /**
     * Together with barStrokeWidth, this sets the thumb size; a circular thumb uses half the
     * smaller of the two as its radius.
     */
    private int barStrokeHeight;// 滑块高
    private int barStrokeWidth; // 滑块宽
    private int barStrokeColor; // 滑块颜色
    private Drawable barStrokePic; //静态图片作为滑块
    private boolean barStrokeColorChange; //根据滑块的位置，改变滑块的颜色
    /**
     * Height of the filled progress segment; its rounded ends use half of it as their radius.
     */
    private int barColumnSize; //进度条的高度

    /**背景*/
    private int barBgHeight; //进度条背景的高度
    private int barBgColor; //进度条背景的颜色
    /**
     * When true, the track is drawn as a gradient and the progress fill is made transparent.
     */
    private boolean barBgUseMultiColor; //进度条背景是否为多颜色渐变
    /**
     * The length of this array sets how many gradient stops initData builds.
     */
    private int[] barBgColors; //进度条背景的所有颜色，从xml获取

    /**触摸相关*/
    private boolean mCanDrag = false;
    /**
     * Thumb centre X from the most recent drawStroke; judgeCanDrag measures the press distance
     * from it.
     */
    private float strokeX;
    private GestureDetector mDetector;
    private OnProgressChangeListener mOnProgressChangeListener;
    /**
     * Becomes true once a drag move has updated progress in the current gesture;
     * onStopTrackingTouch on up or cancel fires only then.
     */
    private boolean touchMoved = false;
    /**
     * Last value reported during a drag, used to skip repeated reports; it starts at -1 and is not
     * reset between gestures.
     */
    private float lastProgress = -1;

    private Paint barPaint;
    private Paint barBgPaint;
    private Paint barStrokePaint;

    /**
     * One stop per background colour, evenly spaced from 0 to 1.
     */
    private float barBgColorPositions[]; //进度条背景颜色对应的所有位置

    private int barBorderSize; //边框的宽度
    private int barBorderColor; //边框的颜色
    private Paint barBorderPaint; //边框画笔

    /**
     * View width captured in onDraw; touch mapping divides by it, and it is 0 until the first
     * draw.
     */
    private float canvasWidth;
    /**
     * Built from the same colours and stops as the background, so the thumb colour matches the
     * gradient at the same fraction.
     */
    private ColorGradient colorPickUtil; //获取给定位置所对应的颜色

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    /**
     * The order matters: initAttrs sets the sizes and colours that initPaints and initData read.
     */
    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttrs(attrs);
        initPaints();
        initData();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttrs(attrs);
        initPaints();
        initData();
    }


    /**
     * Converts dp to pixels for the current density, truncated; for example, 30 dp at density 2.0
     * gives 60 px.
     */
    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getContext().getResources().getDisplayMetrics());
    }

    /**
     * 画进度的条
     * @param canvas 画布
     * @param cy 中点的Y坐标
     */
    private void drawBar(final Canvas canvas, final float cy) {
        // Half the fill height is used for the end caps; a 6 px fill gives a 3 px radius.
        float radius = barColumnSize * 1.0f / 2.0f;
        //如果背景是多颜色的渐变的，进度条的颜色就设置为透明，否则就设置为设置的颜色
        if (barBgUseMultiColor) {
            // A transparent fill lets the gradient show through, so only the thumb marks the
            // progress.
            barPaint.setColor(Color.TRANSPARENT);
        } else {
            barPaint.setColor(barColor);
        }
        //画进度条左端的半圆
        canvas.drawCircle(paddingStart, cy, radius, barPaint);
        //画进度条中间的矩形
        canvas.drawRect(paddingStart, cy - radius,
                (canvas.getWidth() - paddingStart - paddingEnd) * barProgress + paddingStart, cy + radius, barPaint);
        //根据进度条的位置(barProgress)画进度条右侧的半圆
        canvas.drawCircle((canvas.getWidth() - paddingStart - paddingEnd) * barProgress + paddingStart, cy, radius, barPaint);
    }

    /**
     * 画进度条背景，有多色、单色的区别
     * @param canvas 画布
     * @param cy 中点的y坐标
     */
    private void drawBg(final Canvas canvas, final float cy) {
        // Circles of half the track height at both ends round the caps.
        float radius = barBgHeight * 1.0f / 2.0f;
        //进度条背景设置为要绘制的渐变颜色
        if (barBgUseMultiColor) {
            // A new gradient is built on each draw, so it follows width changes; CLAMP extends the
            // end colours over the rounded caps.
            LinearGradient gradient = new LinearGradient(paddingStart, cy - radius,
                    canvas.getWidth() - paddingEnd, cy + radius, barBgColors, barBgColorPositions, Shader.TileMode.CLAMP);
            barBgPaint.setShader(gradient);
        } else {
            barBgPaint.setColor(barBgColor);
        }
        canvas.drawCircle(paddingStart, cy, radius, barBgPaint);
        canvas.drawRect(paddingStart, cy - radius, canvas.getWidth() - paddingEnd, cy + radius, barBgPaint);
        canvas.drawCircle(canvas.getWidth() - paddingEnd, cy, radius, barBgPaint);
    }

    /**
     * 画滑动条的滑块
     * @param canvas 画布
     * @param cy 中点的Y坐标
     */
    private void drawStroke(final Canvas canvas, final float cy) {
        // For example, width 500, paddings 20 and 20, and progress 0.25 give 460 * 0.25 + 20 =
        // 135.
        strokeX = (canvas.getWidth() - paddingStart - paddingEnd) * barProgress + paddingStart;
        if (barStrokePic != null) {
            // Intrinsic sizes are -1 for drawables without a natural size, so a 16 px fallback is
            // used below.
            int picH = barStrokePic.getIntrinsicHeight();
            int picW = barStrokePic.getIntrinsicWidth();

            if (picH == -1) {
                picH = 16;
            }
            if (picW == -1) {
                picW = 16;
            }
            // The drawable is rasterized on every draw; opaque drawables use the cheaper RGB_565
            // config, and all others keep alpha.
            Bitmap bitmap = Bitmap.createBitmap(picW,
                    picH, barStrokePic.getOpacity() != PixelFormat.OPAQUE ?
                            Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas newCanvas = new Canvas(bitmap);
            barStrokePic.setBounds(0, 0, picW, picH);
            barStrokePic.draw(newCanvas);
            // The bitmap's top-left corner is offset by half its size so it is centred on
            // (strokeX, cy).
            canvas.drawBitmap(bitmap,strokeX - (picW * 1.0f / 2.0f), cy - (picH * 1.0f / 2.0f), barStrokePaint);
        } else {
            //多颜色且开启变色时，根据滑动条的位置改变滑块的颜色
            if (barBgUseMultiColor && barStrokeColorChange) {
                // The colour is picked at the current fraction and written back to barStrokeColor,
                // so it persists if the option is turned off.
                barStrokeColor = colorPickUtil.getColorAt(barProgress,1.0f);
            }
            barStrokePaint.setColor(barStrokeColor);
            // A shape value of 0 draws a rectangle; any other value draws a circle.
            if (barStrokeShape == 0) {  // 画矩形的滑块
                float height = barStrokeHeight * 1.0f / 2.0f;
                float width = barStrokeWidth * 1.0f / 2.0f;
                canvas.drawRect(strokeX - width, cy - height,
                        strokeX + width, cy + height, barStrokePaint);
            } else {    // 画圆形的滑块
                // For example, height 8 and width 12 give a radius of 4.
                float radius = barStrokeHeight < barStrokeWidth ? barStrokeHeight : barStrokeWidth;
                radius *= 1.0f / 2.0f;
                canvas.drawCircle(strokeX, cy, radius, barStrokePaint);
            }
        }
    }

    /**
     * 根据资源ID获取进度条背景的所有颜色
     * @param typedArray 配置文件
     * @return 所有的颜色
     */
    private int[] getColors(TypedArray typedArray) {
        // Falls back to the built-in colour array when the attribute is absent.
        int arrResId = typedArray.getResourceId(R.styleable.ColorSeekBar_bar_bg_colors, 0);
        if (arrResId == 0) {
            arrResId = R.array.seekbar_bg_colors;
        }
        TypedArray ta = mContext.getResources().obtainTypedArray(arrResId);
        int[] colors = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            // Entries that are not colours become the fallback colour.
            colors[i] = ta.getColor(i, mContext.getColor(R.color.color_dddddd));
        }
        ta.recycle();
        return colors;
    }

    /**
     * 返回给定X坐标与滑块中点的偏移度（绝对值）
     * @param touchX X坐标
     * @return 偏移度
     */
    private float getDistance(final float touchX) {
        return Math.abs(touchX - strokeX);
    }

    private void initAttrs(AttributeSet attrs) {
        //配置文件
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.ColorSeekBar);
        // The defaults passed here are raw pixels, not dp.
        barBgHeight = ta.getDimensionPixelSize(R.styleable.ColorSeekBar_bar_bg_height, 6);
        barBgColor = ta.getColor(R.styleable.ColorSeekBar_bar_bg_color, mContext.getResources().getColor(R.color.color_1ea3ff));
        barBgColors = getColors(ta);
        barBgUseMultiColor = ta.getBoolean(R.styleable.ColorSeekBar_bar_bg_use_multi, false);
        barColumnSize = ta.getDimensionPixelSize(R.styleable.ColorSeekBar_bar_progress_height, 6);
        barColor = ta.getColor(R.styleable.ColorSeekBar_bar_progress_color, mContext.getColor(R.color.color_ffffff));
        barMax = ta.getFloat(R.styleable.ColorSeekBar_bar_progress_max, 100.0f);
        barMin = ta.getFloat(R.styleable.ColorSeekBar_bar_progress_min, 0.0f);
        // The min and max must be read first; for example, min 0, max 100 and progress 40 give
        // 0.4, and the result is not clamped here.
        barProgress = (ta.getFloat(R.styleable.ColorSeekBar_bar_progress, barMin) - barMin) / (barMax - barMin);
        barStrokeShape = ta.getInt(R.styleable.ColorSeekBar_bar_stroke_shape, 0);
        barStrokeHeight = ta.getDimensionPixelSize(R.styleable.ColorSeekBar_bar_stroke_height, 8);
        barStrokeWidth = ta.getDimensionPixelSize(R.styleable.ColorSeekBar_bar_stroke_width, 8);
        barStrokeColor = ta.getColor(R.styleable.ColorSeekBar_bar_stroke_color, mContext.getColor(R.color.color_ffffff));
        barStrokePic = ta.getDrawable(R.styleable.ColorSeekBar_bar_stroke_pic);
        barStrokeColorChange = ta.getBoolean(R.styleable.ColorSeekBar_bar_stroke_color_change, false);
        barBorderSize = ta.getDimensionPixelSize(R.styleable.ColorSeekBar_bar_border_size, 0);
        barBorderColor = ta.getColor(R.styleable.ColorSeekBar_bar_border_color, mContext.getColor(R.color.color_dddddd));

        ta.recycle();
    }

    private void initData() {
        // Taps are handed to SingleTapListener through this detector.
        mDetector = new GestureDetector(mContext, new SingleTapListener());
        int length = barBgColors.length;
        barBgColorPositions = new float[length];
        for (int i = 0; i < length; i++) {
            // For example, 3 colours give stops at 0, 0.5 and 1.
            barBgColorPositions[i] = 1.0f / (length - 1 ) * i;
        }
        colorPickUtil = new ColorGradient(barBgColors, barBgColorPositions);
    }

    /**
     * onDraw calls this on every frame; the null checks make each paint get built once, so later
     * changes to sizes or colours set here do not reach it.
     */
    private void initPaints() {
        if (barBgPaint == null) {
            barBgPaint = new Paint();
            barBgPaint.setAntiAlias(true);
            barBgPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        if (barPaint == null) {
            barPaint = new Paint();
            barPaint.setAntiAlias(true);
            barPaint.setStrokeCap(Paint.Cap.ROUND);
            barPaint.setStrokeWidth(barColumnSize);
        }

        if (barStrokePaint == null) {
            barStrokePaint = new Paint();
            barStrokePaint.setAntiAlias(true);
            barStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        if (barBorderPaint == null) {
            barBorderPaint = new Paint();
            barBorderPaint.setAntiAlias(true);
            barBorderPaint.setStyle(Paint.Style.STROKE);
            barBorderPaint.setStrokeWidth(barBorderSize);
            barBorderPaint.setColor(barBorderColor);
        }
    }

    /**
     * 判断滑块是否可以滑动
     * @param event 按下事件
     */
    private void judgeCanDrag(MotionEvent event) {
        float distance = getDistance(event.getX());
        // The allowed distance is ten thumb widths; with width 8, a press within 80 px of the
        // thumb centre allows dragging.
        if (distance > barStrokeWidth * 10) {
            mCanDrag = false;
        } else {
            mCanDrag = true;
        }
    }

    /**
     * Reverses the normalization; fraction 0.4 with range 0..100 returns 40.
     */
    public float getProgress() {
        return barProgress * (barMax - barMin) + barMin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initPaints();
        canvasWidth = getWidth();
        // The vertical centre shared by all three layers.
        float y = getHeight() * 1.0f / 2.0f;
        canvas.save();
        // Layers are drawn back to front: track, then fill, then thumb.
        drawBg(canvas, y);
        drawBar(canvas, y);
        drawStroke(canvas, y);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reads start and end padding, so the track insets follow layout direction.
        paddingStart = getPaddingStart() * 1.0f;
        paddingEnd = getPaddingEnd() * 1.0f;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A wrap_content or unspecified height becomes a fixed 30 dp, while exact heights are
        // kept.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = dp2px(DEFAULT_BAR_HEIGHT);
            heightMode = MeasureSpec.EXACTLY;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        Parcelable parcelable = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Restores the fraction, not the value, and does not notify the listener.
            barProgress = bundle.getFloat(KEY_PROGRESS_PRESENT);
            parcelable = bundle.getParcelable(KEY_STATE_PRESENT);
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Nests the superclass state so that onRestoreInstanceState can unwrap it.
        bundle.putParcelable(KEY_STATE_PRESENT, super.onSaveInstanceState());
        bundle.putFloat(KEY_PROGRESS_PRESENT, barProgress);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is ignored; this view consumes every event.
        super.onTouchEvent(event);
        int pointerActionType = event.getActionMasked();
        switch (pointerActionType) {
            case MotionEvent.ACTION_MOVE:
                //按下位置不在滑块附近则不执行滑动
                if (!mCanDrag) {
                    // Even when dragging is not allowed, moves still reach the detector, which
                    // needs them to track whether the gesture is still a tap.
                    mDetector.onTouchEvent(event);
                    invalidate();
                    return true;
                }

                //触摸位置相对于View的X坐标
                barProgress = Math.max(0.0f, Math.min(1.0f,
                        (event.getX() - paddingStart) / (canvasWidth - paddingStart - paddingEnd)));
                //通知改变回调
                if (mOnProgressChangeListener != null && getProgress() != lastProgress){
                    // Reported as a user change only when the value differs from lastProgress.
                    mOnProgressChangeListener.onProgressChanged(this,getProgress(),true);
                    lastProgress = getProgress();
                }
                //开始拖动标志
                touchMoved = true;
                // Lets the detector see movement so a drag is not also treated as a tap.
                mDetector.onTouchEvent(event);
                invalidate();
                return true;
            // Plain taps get their stop callback from SingleTapListener rather than here.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnProgressChangeListener != null && touchMoved) {
                    mOnProgressChangeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Reset at the start of each gesture.
                touchMoved = false;
                //判断是否可以拖动
                judgeCanDrag(event);
                if (mOnProgressChangeListener != null) {
                    // Fires on every press, even one too far from the thumb to drag.
                    mOnProgressChangeListener.onStartTrackingTouch(this);
                }
                break;
        }
        // Down and up events reach the detector here, so onSingleTapUp can run during this call.
        mDetector.onTouchEvent(event);
        invalidate();
        return true;
    }

    /**
     *  @param max 设置滑动条的进度上限
     */
    public void setMax(final float max) {
        // Only the bound changes while the stored fraction stays the same; with fraction 0.5,
        // raising max from 100 to 200 makes getProgress return 100 with the thumb unmoved.
        barMax = max;
        postInvalidate();
    }

    /**
     * @param min 设置滑动条的进度下限
     */
    public void setMin(final float min) {
        // As with setMax, the thumb stays put and getProgress is rescaled.
        barMin = min;
        postInvalidate();
    }

    /**
     * 设置滑动条监听事件
     * @param listener 进度改变监听事件
     */
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mOnProgressChangeListener = listener;
    }

    /**
     * 设置进度值: progress
     */
    public void setProgress(final float progress) {
        float mProgress = progress;
        // Clamps to [min, max]; 150 with range 0..100 becomes 100.
        if (mProgress < barMin) {
            mProgress = barMin;
        }
        if (mProgress > barMax) {
            mProgress = barMax;
        }
        //当前的进度值
        barProgress = (mProgress - barMin) * 1.0f / (barMax - barMin);
        //根据当前的进度获取滑动条应该有的颜色
        if (barBgUseMultiColor && barStrokeColorChange) {
            // Updates the thumb colour immediately instead of waiting for the next drawStroke.
            barStrokeColor = colorPickUtil.getColorAt(barProgress,1.0f);
        }
        if (mOnProgressChangeListener != null) {
            // Reports the clamped value with fromUser false, even if it did not change.
            mOnProgressChangeListener.onProgressChanged(this,mProgress,false);
        }
        // postInvalidate allows this setter to be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * 单击监听
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Uses the same mapping as dragging; a tap at x 250 with width 500 and paddings 20 and
            // 20 gives 230 / 460 = 0.5.
            barProgress = Math.max(0.0f, Math.min(1.0f,
                    (e.getX() - paddingStart) / (canvasWidth - paddingStart - paddingEnd)));//触摸位置相对于View的X坐标
            // Taps report change and stop without checking lastProgress.
            if (mOnProgressChangeListener != null) {
                mOnProgressChangeListener.onProgressChanged(ColorSeekBar.this,getProgress(),true);
                mOnProgressChangeListener.onStopTrackingTouch(ColorSeekBar.this);
            }
            return true;
        }
    }

    /**滑动进度回调*/
    public interface OnProgressChangeListener {
        /**
         * 滑动停止回调
         * @param seekBar 滑动的View
         */
        void onStopTrackingTouch(final ColorSeekBar seekBar);
        /**
         * 滑动开始回调
         * @param seekBar 滑动的View
         */
        void onStartTrackingTouch(final ColorSeekBar seekBar);
        /**
         * 滑动改变回调
         * @param colorSeekBar 滑动的View
         * @param progress  进度
         * @param fromUser  {@code true}动作是用户动作
         */
        void onProgressChanged(final ColorSeekBar colorSeekBar, final float progress, final boolean fromUser);
    }
}
