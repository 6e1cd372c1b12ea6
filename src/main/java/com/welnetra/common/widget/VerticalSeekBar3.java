/*
 * Draws a vertical ruler-style progress control: a filled strip on the left, a column of tick
 * lines, a bitmap marker at the current value, and the numeric progress beside the marker. The
 * marker bitmap is decoded in every constructor, before measuring, because onMeasure uses its
 * height to work out tick spacing and each draw step offsets by it. onDraw turns progress into the
 * marker's y position, and the tick lines are then colored relative to that position. Dragging
 * sets progress from the touch y, and the listener hears about touch start, each accepted progress
 * value and touch stop.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welnetra.common.R;

/**
 * 竖直刻度seekbar
 *
 */
public class VerticalSeekBar3 extends View {

    /**
     * Number of intervals; drawLine draws mTickMarkCount + 1 lines, and onDraw divides max by this
     * count (100 / 25 = 4 progress units per tick).
     */
    private int mTickMarkCount = 25;
    private Paint mLinePaint, mLeftPaint;
    /**
     * 两个刻度之间的距离
     */
    float mTickDiliver, tickMarkY;

    /**
     * mTickMarkWidth and mTickMarkHeight are the marker bitmap's pixel size, used to inset the
     * ruler by half the marker height at top and bottom.
     */
    int height,mTickMarkWidth,mTickMarkHeight;

    /**
     * 刻度线起始位置坐标
     */
    float startX,startY, stopX,stopY;

    TextPaint mTxtPaint;
    private Bitmap bitmap;

    private SeekBarListener mOnSeekBarChangeListener;

    public interface SeekBarListener {

        /**
         * Notification that the progress level has changed.
         */
        void onProgressRefresh(int progress);

        /**
         * Notification that the user has started a touch gesture.
         */
        void onStartTrackingTouch();

        /**
         * Notification that the user has finished a touch gesture.
         */
        void onStopTrackingTouch();
    }

    public VerticalSeekBar3(Context context) {
        super(context);
        initPaint();
    }

    public VerticalSeekBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VerticalSeekBar3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // Must run before measuring, since onMeasure and every draw step read the bitmap's height.
        getTickMarkWidthHeight();

        mLeftPaint = new Paint();
        mLeftPaint.setAntiAlias(true);
        mLeftPaint.setColor(getResources().getColor(R.color.default_theme_color));

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(getResources().getColor(R.color.default_about_hint));

        mTxtPaint = new TextPaint();
        mTxtPaint.setTextAlign(Paint.Align.LEFT);
        mTxtPaint.setAntiAlias(true);
        mTxtPaint.setColor(Color.WHITE);
        mTxtPaint.setStrokeWidth(12);
        mTxtPaint.setTextSize(30);
    }

    public void getTickMarkWidthHeight(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled = false keeps the decoded bitmap at its resource pixel size with no density
        // scaling.
        options.inScaled = false;
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.desk_bg_hight, options);
        mTickMarkWidth = bitmap.getWidth();
        mTickMarkHeight = bitmap.getHeight();
    }

    int max = 100;

    int progress;

    /**
     * 画当前刻度
     * @param canvas
     */
    private void drawTickMark(Canvas canvas){
        Log.i("----","drawTickMark-tickMarkY="+tickMarkY);
        // Left edge at the horizontal center and top at tickMarkY, so the marker's vertical center
        // lies on the current tick line.
        canvas.drawBitmap(bitmap,getMeasuredWidth()/2,tickMarkY,null);
    }

    /**
     * 画刻度线
     * @param canvas
     */
    private void drawLine(Canvas canvas){
        for (int i = 0; i <= mTickMarkCount; i++) {
            startY = stopY = i * mTickDiliver + mTickMarkHeight / 2;

            startX = getMeasuredWidth() / 4 ;
            stopX = startX + (i % 5 == 0 ?  getMeasuredWidth() / 4 :getMeasuredWidth() / 6);

            Log.i("----","drawLine-startY="+startY);

            // Lines at or below the marker's center use the theme color and lines above use the
            // hint color, filling the ruler from the bottom up to the current value.
            canvas.drawLine(startX, startY, stopX, stopY, stopY >= tickMarkY + mTickMarkHeight / 2 ? mLeftPaint : mLinePaint);
        }
    }

    /**
     * 刻度对应的数字进度
     * @param canvas
     */
    private void drawProgressTxt(Canvas canvas){
        float txtHeight = mTxtPaint.getFontSpacing();
        float txtWidth = mTxtPaint.measureText(progress + "");
        // Text starts a third of the marker width right of center, with its baseline one font
        // spacing below the marker's top.
        canvas.drawText(progress + "", getMeasuredWidth() / 2  + mTickMarkWidth / 3, tickMarkY + txtHeight, mTxtPaint);
    }

    /**
     * 左侧背景色
     * @param canvas
     */
    private void drawRecf(Canvas canvas){
        mLeftPaint.setStyle(Paint.Style.FILL);
        // The strip is width/6 wide and uses the same vertical inset as the tick lines.
        canvas.drawRect(0, mTickMarkHeight / 2, getMeasuredWidth() / 6, getMeasuredHeight() - mTickMarkHeight / 2, mLeftPaint);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer math snaps progress to whole ticks: with max/count = 4, progress 37 gives 63/4 =
        // 15 ticks from the top, times a spacing of 38 gives 570.
        tickMarkY = (max - progress) / (max / mTickMarkCount) * mTickDiliver;
        Log.i("----","onDraw-progress="+progress+";tickMarkX="+tickMarkY);

        drawRecf(canvas);//画背景色
        drawLine(canvas);//画刻度
        drawTickMark(canvas);//画当前刻度
        drawProgressTxt(canvas);//刻度对应的进度值
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped and the measured sizes are swapped back, so width is
        // resolved from widthMeasureSpec and height from heightMeasureSpec.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        //两个刻度的距离 =总长度 /总刻度个数
        height = getMeasuredHeight();
        // Both operands are int, so spacing is truncated: height 1000 and marker 50 give 950/25 =
        // 38.
        mTickDiliver = (height-  mTickMarkHeight) /  mTickMarkCount;
        Log.i("----","getMeasuredHeight()="+getMeasuredHeight()+";mTickDiliver="+mTickDiliver);
    }

    public void setMax(int max){
    }

    public void setProgress(int progress) {
        // Out-of-range values are dropped with no redraw or callback, which also covers touches
        // above or below the view.
        if(progress > max || progress < 0){
            return ;
        }
        this.progress = progress;
        Log.i("----","setProgress-progress="+this.progress);
        invalidate();
        // The listener is told on every accepted call, including programmatic ones and repeats of
        // the same value.
        onProgressRefresh(progress);
    }

    public int getProgress() {
        return progress;
    }

    void onStartTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch();
        }
    }

    void onStopTrackingTouch() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch();
        }
    }

    void onProgressRefresh(int progress) {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressRefresh(progress);
        }
    }

    /**
     * 设置进度变化接口回调
     * @param onSeekBarChangeListener
     */
    public void setOnSeekBarChangeListener(final SeekBarListener onSeekBarChangeListener) {
        mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // A press alone does not change progress; only moves do.
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTrackingTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                final float motionY = event.getY();
                // y maps linearly over the full view height with the top as max: y 0 gives 100,
                // half height gives 50, and y past the bottom gives a negative value that
                // setProgress rejects.
                setProgress(max - (int) (max * motionY / getHeight()));
                break;
            case MotionEvent.ACTION_UP:
                onStopTrackingTouch();
                setPressed(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                onStopTrackingTouch();
                setPressed(false);
                break;
        }
        // Consuming every event while enabled keeps the move and up events of the same gesture
        // coming to this view.
        return true;
    }
}
