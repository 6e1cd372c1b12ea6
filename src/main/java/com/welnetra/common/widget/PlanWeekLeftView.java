/*
 * Draws a fixed-size left column of hour labels and one vertical divider for a week plan view.
 * onMeasure and onLayout set the row height rowH, and onLayout also records the view height.
 * onDraw then places labels and the divider using those values, so drawing relies on layout having
 * run first.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;

public class PlanWeekLeftView extends View {
    private String TAG = PlanWeekLeftView.class.getName();
    private Paint timeTextPaint = new Paint();// 绘制时间的画笔
    private Paint timeLinePaint = new Paint();// 绘制时间竖向分隔线 的画笔
    private float rowH;// 每一行的高度
    private int viewHeight, viewWidth;
    private int time = 2;// 间隔多少个小时
    private Context mContext;

    public PlanWeekLeftView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Only this constructor sets the paints' color, text size, centered alignment and stroke
     * width; the other two leave both paints at their defaults.
     */
    public PlanWeekLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setColor(getResources().getColor(R.color.default_UnClick1));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setTextSize(getResources().getDimension(R.dimen.s11));
        timeLinePaint.setAntiAlias(true);
        timeLinePaint.setStrokeWidth(1);
        timeLinePaint.setColor(getResources().getColor(R.color.default_LineColor));
    }

    public PlanWeekLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    private void drawTimeText(Canvas canvas) {
        // With time = 2 the loop draws 24 / 2 + 1 = 13 labels, 00:00 through 24:00, and label i
        // has its baseline at rowH * (i + 1).
        for (int i = 0; i < 24 / time + 1; i++) {
            canvas.drawText(String.format("%02d:00", i * time),
                    ScreenUtils.dpToPx(48.0F) - getTextWidth(timeTextPaint, "00:00") + 15, rowH * (i + 1),
                    timeTextPaint);
        }
    }

    private void drawTimeVercatilLine(Canvas canvas) {
        // The line runs at x = 48dp, the measured width, from the first label's baseline down to
        // the height recorded in onLayout.
        canvas.drawLine(ScreenUtils.dpToPx(48.0F), rowH, ScreenUtils.dpToPx(48.0F), viewHeight, timeLinePaint);// 最左侧的纵向的线
    }

    /**
     * Each character's width is rounded up before summing, so the total can slightly exceed the
     * real text width; null or empty input returns 0.
     */
    public static int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeText(canvas);
        drawTimeVercatilLine(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = getHeight();
        viewWidth = getWidth();
        rowH = ScreenUtils.dpToPx(39.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        rowH = ScreenUtils.dpToPx(39.0F);
        // The parent's specs are overridden: the height of 14 rows is one row more than the 13
        // label baselines need.
        setMeasuredDimension(ScreenUtils.dpToPx(48.0F), (int) rowH * 14); // 设置左视图的宽高
    }

}
