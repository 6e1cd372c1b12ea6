/*
 * Draws a seven-column week grid: a header row of day labels, horizontal lines every `time` hours
 * down the day, and a filled bar in a day's column for each planned span, then maps taps back to
 * those bars. Plan data lives in mPlanMap, keyed by the day index as a decimal string, with start
 * and end as minutes since midnight in decimal strings. onLayout has to run before drawing or
 * touch handling, because it derives the column width and the pixels-per-minute scale that onDraw
 * and onClick share. A tap on a bar reports its day and minute range to the registered listener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.norbenia.projectframe.annotation.Field;
import com.welnetra.common.util.ScreenUtils;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanWeekView extends View {

    private int viewWidth;
    private PlanWeekListener mViewClickListerner;
    private String TAG = PlanWeekView.class.getName();
    private Scroller scroller;
    /**
     * CLICK is set on touch down, MOVE once a drag passes the 20-pixel threshold, and NONE after
     * the finger lifts.
     */
    private enum TouchState {CLICK, MOVE, NONE}

    private String[] weekLabels;

    private Paint planPaint = new Paint();
    private Paint weekTextPaint = new Paint();
    private Paint timeTextPaint = new Paint();

    //columnW:每列的宽度，rowH:每行的高度
    private float columnW;
    private float rowH;
    /**
     * Pixels per minute (hourH / 60), which turns minutes since midnight into a y offset below the
     * header row.
     */
    private float minH;
    /**
     * Pixels per hour (rowH / time), so with time = 2 each hour takes half a row.
     */
    private float hourH;

    private Paint timeLinePaint = new Paint();
    /**
     * onLayout sets this to 0, but every x computation still adds it.
     */
    private float weekMaignLeft;
    private Rect rect = new Rect();

    private Context mContext;

    /**
     * Keys are day indexes as strings ("0", "1", ...); values are that day's spans in list order.
     */
    private Map<String, List<PlanItem>> mPlanMap = new HashMap<>();
    /**
     * Hours covered by one grid row; drawTimeText draws 24 / time + 1 lines, so 2 gives 13 lines.
     */
    private int time = 2;
    private int mLastX;
    private int mLastY;
    private TouchState type = TouchState.NONE;
    /**
     * Day and minute range of the last tapped bar, filled by onClick just before the listener
     * call.
     */
    private int clickWeek;
    private int clickStartTime;
    private int clickEndTime;
    private int timeTextH;

    public PlanWeekView(Context context) {
        this(context, null);
    }

    public PlanWeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlanWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // drawWeek and onClick both iterate over this array, so its length sets how many columns
        // are labelled and how many respond to taps.
        weekLabels = getResources().getStringArray(R.array.alarm_plan);
        weekTextPaint.setAntiAlias(true);
        weekTextPaint.setColor(getResources().getColor(R.color.default_TextColor));
        weekTextPaint.setTextSize(getResources().getDimension(R.dimen.s12));
        weekTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setColor(getResources().getColor(R.color.color_white));
        timeTextPaint.setTextSize(getResources().getDimension(R.dimen.s11));

        timeLinePaint.setAntiAlias(true);
        timeLinePaint.setStrokeWidth(1);
        timeLinePaint.setColor(getResources().getColor(R.color.default_LineColor));

        planPaint.setAntiAlias(true);
        planPaint.setColor(getResources().getColor(R.color.default_colorPrimary));

        scroller = new Scroller(context);

    }

    private void drawTimeText(Canvas canvas) {
        // With time = 2 this draws lines at y = rowH, 2 * rowH, ... 13 * rowH, the first under the
        // header and the last at hour 24, each spanning seven columns.
        for (int i = 0; i < (24 / time + 1); i++) {
            canvas.drawLine(weekMaignLeft, rowH + (rowH * i), weekMaignLeft + columnW * 7, rowH + (rowH * i), timeLinePaint);
        }

        Rect rect = new Rect();
        // Measures a sample "00:00" label and keeps its height in timeTextH.
        weekTextPaint.getTextBounds(String.format("%02d:00", 0), 0, String.format("%02d:00", 0).length(), rect);
        timeTextH = rect.height();
    }

    private void drawWeek(Canvas canvas) {
        for (int i = 0; i < weekLabels.length; i++) {
            String text = weekLabels[i];
            // 画基准线
            float startX = columnW * i;
            // Centres the label vertically in the header row: ascent is negative, so subtracting
            // half of (ascent + descent) moves the baseline down from rowH / 2.
            float startY = rowH / 2 - (weekTextPaint.ascent() + weekTextPaint.descent()) / 2;
            canvas.drawText(text, startX, startY, weekTextPaint);
            Logger.log(TAG, "星期坐标点startX=" + columnW * i + weekMaignLeft + ";;;;stopX=" + startY);
        }

    }

    public void setPlanData(Map<String, List<PlanItem>> planMap) {
        // Replaces rather than merges; clearData has already requested a redraw if it removed
        // anything, so an empty map just leaves the grid blank.
        clearData();
        if (planMap.isEmpty())
            return;
        mPlanMap.putAll(planMap);
        postInvalidate();
    }

    public void clearData() {
        if (null == mPlanMap || mPlanMap.isEmpty()) {
            return;
        }
        mPlanMap.clear();
        // postInvalidate lets callers use this off the UI thread.
        postInvalidate();
    }

    public void drawPlan(Canvas canvas) {
        if (mPlanMap.isEmpty())
            return;

        getTextWidth(timeTextPaint, "00:00-00:00");

        for (Map.Entry<String, List<PlanItem>> entry : mPlanMap.entrySet()) {
            String week = entry.getKey();
            List<PlanItem> timeTexts = entry.getValue();
            int size = timeTexts.size();
            for (int i = 0; i < size; i++) {
                PlanItem planItem = timeTexts.get(i);
                int startHour = Integer.parseInt(planItem.start_time) / 60;
                int startMinute = Integer.parseInt(planItem.start_time) % 60;
                int endHour = Integer.parseInt(planItem.end_time) / 60;
                int endMinute = Integer.parseInt(planItem.end_time) % 60;

                // The key is the day index, so day 3 at a 1080 px width (columnW 154) starts at x
                // = 462.
                int startX = (int) (Integer.parseInt(week) * columnW + weekMaignLeft);
                // Minutes map linearly below the header: if rowH is 78 px and time is 2, minH is
                // 0.65, so start_time "90" gives y = 78 + 58.5, cast to 136.
                int startY = (int) (rowH + Integer.parseInt(planItem.start_time) * minH);
                int stopY = (int) (rowH + Integer.parseInt(planItem.end_time) * minH);

                // The bar is inset 10 px on each side so adjacent days stay visually separate.
                rect.set(startX + 10, startY, (int) (startX + columnW) - 10, stopY);
                canvas.drawRect(rect, planPaint);
                Logger.log(TAG, "事件坐标点startY=" + startY + ";;;;stopY=" + stopY);

            }

        }
    }

    /**
     * Sums each character's width rounded up to a whole pixel, so the total can exceed the
     * measured text width by up to one pixel per character; null or empty text gives 0.
     */
    public static int getTextWidth(Paint mPaint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            mPaint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Labels, then grid lines, then bars, so the bars paint over the lines.
        super.onDraw(canvas);
        //画星期文字
        drawWeek(canvas);
        drawTimeText(canvas);
        drawPlan(canvas);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getWidth();
        Logger.log(TAG, ";;;;Width=" + viewWidth + "");
        weekMaignLeft = 0 * viewWidth / 7;
        // viewWidth / 7 is integer division before the float assignment, so columns can leave a
        // few pixels unused: 1080 / 7 gives 154, covering 1078 px.
        columnW = viewWidth / 7;

        //每行的高度
        rowH = ScreenUtils.dpToPx(39.0f);
        //每行代表 time 小时，算出每小时的高度
        hourH = rowH / time;
        //每分钟为多少像素
        minH = hourH / 60.f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        switch (event.getAction()) {

            // Returning true makes the view receive the following move and up events; any scroll
            // still running is stopped first.
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                mLastX = eventX;
                mLastY = eventY;
                type = TouchState.CLICK;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only motion of more than 20 px leftward or upward counts as a drag; rightward or
                // downward motion keeps CLICK, so the up event still reports a tap.
                if (mLastX - eventX > 20 || mLastY - eventY > 20) {
                    type = TouchState.MOVE;
                    int dx = mLastX - eventX;
                    int finalx = scroller.getFinalX();
                    int finaly = scroller.getFinalY();
                    Logger.log(TAG, "finalx:" + finalx + ";;;finaly=" + finaly);
                    if (dx > 0) {  //向左滑动
                        Logger.log(TAG, "向左滑动:");
                        // When the scroll target already lies past the seventh column's right edge
                        // relative to the view width, further leftward drags go to the default
                        // handling instead of extending the scroll.
                        if (finalx > (int) (7 * columnW + weekMaignLeft - viewWidth)) {
                            return super.onTouchEvent(event);
                        }
                    }
                    // Extends the scroll from the previous target by dx, so successive moves
                    // accumulate; only mLastX is reset, so the 20 px test on y stays measured from
                    // the down point.
                    scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, 0);
                    mLastX = eventX;
                    postInvalidate();
                    return true;

                }
                break;
            case MotionEvent.ACTION_UP:
                if (TouchState.MOVE == type) {
                    int finalx = scroller.getFinalX();
                    if (finalx < 0) {
                        scroller.setFinalX(0);
                    }
                    // Clamps the target to 0 .. 7 * columnW - viewWidth, both checks using the
                    // value read before clamping; at a 1080 px width the upper bound is 1078 -
                    // 1080 = -2.
                    if (finalx > (int) (7 * columnW - viewWidth)) {
                        scroller.setFinalX((int) (7 * columnW - viewWidth));
                    }
                } else {
                    Logger.log(TAG, "点击事件Y=" + mLastY + ";;;getY=" + getY() + "");
                    Logger.log(TAG, "点击事件X=" + mLastX + ";;;getX=" + getX() + "");
                    // Hit-tests with the down coordinates, not the up ones.
                    onClick(mLastX, mLastY);
                }
                type = TouchState.NONE;
                return false;

        }
        return super.onTouchEvent(event);
    }

    private void onClick(float eventX, float eventY) {

        int scrollX = scroller.getFinalX();
        int index = -1;
        // Column bounds are inclusive at both ends, so a point on a shared edge resolves to the
        // lower day index; x is shifted by the scroll target, y is not.
        for (int i = 0, len = weekLabels.length; i < len; i++) {
            float startX = columnW * i + weekMaignLeft;
            float stopX = startX + columnW;
            Logger.log(TAG, "遍历事件坐标点startX=" + startX + ";;;;stopX=" + stopX);
            if (eventX + scrollX <= stopX && eventX + scrollX >= startX) {
                index = i;
                Logger.log(TAG, "week:" + i);
                break;
            }
        }

        if (-1 == index)
            return;

        if (mPlanMap.isEmpty())
            return;
        // Looks the day up as a decimal string, matching the keys drawPlan parses.
        if (!mPlanMap.containsKey(index + ""))
            return;
        List<PlanItem> timeTexts = mPlanMap.get(index + "");
        if (null == timeTexts || timeTexts.isEmpty())
            return;
        for (PlanItem planItem : timeTexts) {
            int startY = (int) (rowH + Integer.parseInt(planItem.start_time) * minH);
            int stopY = (int) (rowH + Integer.parseInt(planItem.end_time) * minH);
            Logger.log(TAG, "遍历事件坐标点startY=" + startY + ";;;;stopY=" + stopY);

            // The first bar in list order whose span contains the tap wins, so overlapping bars
            // report only the earlier entry.
            if (eventY <= stopY && eventY >= startY) {
                clickWeek = index;
                clickStartTime = Integer.parseInt(planItem.start_time);
                clickEndTime = Integer.parseInt(planItem.end_time);
                Logger.log(TAG, "星期" + index + "；时间是" + planItem.start_time + "-" + planItem.end_time);
                if (null == mViewClickListerner)
                    return;
                mViewClickListerner.onPlanClick(clickWeek, clickStartTime, clickEndTime);
                return;
            }

        }
    }


    public void setViewClickListerner(PlanWeekListener listener) {
        mViewClickListerner = listener;
    }

    /**
     * Receives the day index and the start and end minutes of the tapped bar.
     */
    public interface PlanWeekListener {
        void onPlanClick(int week, int startTime, int endTime);
    }

    /**
     * Start and end are minutes since midnight as decimal strings; drawPlan and onClick parse them
     * with Integer.parseInt, so non-numeric text throws while drawing or on a tap.
     */
    public static class PlanItem implements Serializable {
        @Field("start_time")
        public String start_time;
        @Field("end_time")
        public String end_time;

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

    }

}
