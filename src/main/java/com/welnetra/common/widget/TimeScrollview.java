/*
 * Draws a scrollable 24-hour time axis as a custom Android view, painting recorded ranges, event
 * ranges, hour and minute ticks with labels, and a centre marker. Horizontal position maps to time
 * of day through the pixel-per-second width mSecondW, which starts so one screen spans 12 hours
 * and changes with a two-finger pinch. Drags feed a Scroller whose final X is converted back to a
 * second of the day, split into hour, minute and second fields and reported to the listener. A
 * Handler message loop started by startScrollview advances the selection until stopScrollview or
 * removeResources removes pending messages.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 时间轴
 */
public class TimeScrollview extends View {
    private String TAG = TimeScrollview.class.getName();
    /**
     * Ranges hold seconds from midnight; drawTimeRect multiplies them by mSecondW to get content
     * X.
     */
    private List<TimeRange> mVideoTimes = new ArrayList<>();  //时间轴logo数据

    /**
     * Drawn by drawEventLine with a 3-pixel stroke, plus a vertical line at each range start.
     */
    private List<TimeRange> mEventVideoTimes = new ArrayList<>();  //事件logo数据

    private int eventSecond;

    private TimeScrollListener mOnScrollListener;
    private int mScreenW;
    private int mScreenH;
    /**
     * Equals 24 * 3600 * mSecondW and is recomputed by initTimeScrollValues after every zoom step.
     */
    private float mTimeScrollTotalW;        // 时间轴总宽度

    private Paint mCriclePaint;             //绘制滑动中小圆圈
    private Paint mCenterLinePaint;             //绘制中间线
    private Paint mEventLinePaint;             //绘制事件线
    private Paint mTopLinePaint;            //绘制上面线
    private Paint mLinePaint;               //绘制下面小线

    private Paint mBgPaint;                 //绘制背景
    private Paint mTimeBgPaint;             //绘制时间段背景
    private Paint mTimeTextPaint;           // 绘制刻度文字

    private float mHourW;                   // 每个小时的宽度
    /**
     * Example: on a 1080 px screen showing 12 hours, 1080 / 12 / 3600 gives 0.025 px per second
     * and an hour width of 90 px.
     */
    private float mSecondW;                 // 每秒钟的宽度
    /**
     * With 0.025 px per second this is 1080 / 0.025 = 43200 seconds; half of it is the time
     * between the left edge and the centre line.
     */
    private int mSecondNum;                 //一页屏幕能够显示多少秒数

    private Rect mRect;
    private Scroller mScroller;
    /**
     * X of the previous touch event; the difference to the current X is the scroll distance of a
     * drag step.
     */
    private float lastX = 0;
    /**
     * Time of the last accepted ACTION_DOWN, used to ignore a new press within 200 ms.
     */
    private long firClick;
    /**
     * Finger spacing at the previous zoom step; the ratio to the new spacing scales mSecondW.
     */
    private float oldDist;
    /**
     * When false, onTouchEvent returns false for every event.
     */
    private boolean isScroll = true;
    /**
     * Hours one screen shows at the widest zoom; also the reference for the smallest mSecondW and
     * for tick density.
     */
    private float currentShowHours = 12f;

    /**
     * Set by startScrollview, cleared by stopScrollview, and read after each zoom step to decide
     * whether to restart the auto-advance loop.
     */
    private boolean isScrolling;

    private Context mContext;

    public TimeScrollview(Context context) {
        super(context);
        mContext = context;
        initPaint();
    }

    public TimeScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
    }

    public TimeScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPaint();
    }

    /**
     * Must run before the first draw: creates all paints and sets the scale so one screen width
     * covers currentShowHours hours.
     */
    private void initPaint() {
        mScroller = new Scroller(mContext);
        mRect = new Rect();
        mBgPaint = new Paint();
        mTimeBgPaint = new Paint();
        mEventLinePaint = new Paint();
        mTimeTextPaint = new Paint();
        mTopLinePaint = new Paint();
        mLinePaint = new Paint();
        mCriclePaint = new Paint();
        mCenterLinePaint = new Paint();

        mTopLinePaint.setAntiAlias(true);
        mTopLinePaint.setColor(getResources().getColor(R.color.time_scroll_view_TopLine));
        mTopLinePaint.setTextAlign(Paint.Align.CENTER);

        mCenterLinePaint.setAntiAlias(true);
        mCenterLinePaint.setColor(getResources().getColor(R.color.time_scroll_view_center_line));
        mCenterLinePaint.setTextAlign(Paint.Align.CENTER);

        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(getResources().getColor(R.color.time_scroll_view_Line));
        mLinePaint.setTextAlign(Paint.Align.CENTER);

        mTimeTextPaint.setAntiAlias(true);
        mTimeTextPaint.setColor(getResources().getColor(R.color.time_scroll_view_TopLine));
        mTimeTextPaint.setTextAlign(Paint.Align.CENTER);
        mTimeTextPaint.setTextSize(getResources().getDimension(R.dimen.s12));

        mTimeBgPaint.setAntiAlias(true);
        mTimeBgPaint.setColor(getResources().getColor(R.color.time_scroll_view_TimeBg));

        mEventLinePaint.setAntiAlias(true);
        mEventLinePaint.setStrokeWidth(3);
        mEventLinePaint.setColor(getResources().getColor(R.color.time_scroll_view_EventLine));

        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(getResources().getColor(R.color.time_scroll_view_Bg));

        mCriclePaint.setAntiAlias(true);
        mCriclePaint.setColor(getResources().getColor(R.color.time_scroll_view_Cricle));

        // Uses the device screen width, not the view's measured width, so every offset and tick
        // position is in screen-width units.
        mScreenW = ScreenUtils.getScreenWidth(mContext);
        mSecondW = mScreenW / currentShowHours / 3600;
        initTimeScrollValues();
    }

    /**
     * Call after any change to mSecondW so the hour width, total width and seconds-per-screen used
     * by drawing and offset maths stay consistent.
     */
    private void initTimeScrollValues() {
        mHourW = mSecondW * 3600;
        mTimeScrollTotalW = mSecondW * 3600 * 24;
        mSecondNum = (int) (mScreenW / mSecondW);
        Logger.debug(TAG, "屏幕宽：" + mScreenW + "时间轴长度：" + mTimeScrollTotalW + "每秒宽度：" + mSecondW + "一屏显示秒数---" + mSecondNum);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // All vertical positions are fractions of this height; it is 0 until the first layout.
        mScreenH = getHeight();
        Logger.debug(TAG, "onLayout---屏幕宽：" + mScreenW + "时间轴长度：" + mTimeScrollTotalW + "每秒宽度：" + mSecondW + "一屏显示秒数---" + mSecondNum);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layers are drawn back to front: background, recorded ranges, event ranges over them,
        // ticks and labels, and the centre marker last so it stays on top.
        drawTimeScrollBg(canvas);
        drawTimeRect(canvas);
        drawEventLine(canvas);
        drawTimeScroll(canvas);
        drawMidLine(canvas);
    }

    private void drawEventLine(Canvas canvas) {
        if (mEventVideoTimes.isEmpty())
            return;
        for (TimeRange timeRange : mEventVideoTimes) {
            // Coordinates are in content space; the framework has already translated the canvas by
            // the scroll position.
            int left = (int) (timeRange.startSecond * mSecondW);
            int right = (int) (timeRange.endSecond * mSecondW);
            // The top fifth of the height is left free; the marker circles are drawn there.
            mRect.set(left, (int) (mScreenH * 0.2), right, mScreenH);
            canvas.drawRect(mRect, mEventLinePaint);
            canvas.drawLine(left, (int) (mScreenH * 0.2), left, mScreenH, mEventLinePaint);
        }
    }

    private void drawMidLine(Canvas canvas) {
        // The line is placed at the Scroller's target X plus half the screen width, i.e. the
        // centre of the destination position.
        int finalX = mScroller.getFinalX();
        canvas.drawLine(finalX + mScreenW / 2, 0, finalX + mScreenW / 2, mScreenH, mCenterLinePaint);
        // An outer 4 dp circle in the centre-line colour with a 2 dp circle in the circle colour
        // on top forms a ring at the line's top.
        canvas.drawCircle(finalX + mScreenW / 2, ScreenUtils.dpToPx(4), ScreenUtils.dpToPx(4), mCenterLinePaint);
        canvas.drawCircle(finalX + mScreenW / 2, ScreenUtils.dpToPx(4), ScreenUtils.dpToPx(2), mCriclePaint);
    }

    private void drawTimeRect(Canvas canvas) {
        if (mVideoTimes.isEmpty())
            return;
        for (TimeRange timeRange : mVideoTimes) {
            int left = (int) (timeRange.startSecond * mSecondW);
            int right = (int) (timeRange.endSecond * mSecondW);
            mRect.set(left, (int) (mScreenH * 0.2), right, mScreenH);
            canvas.drawRect(mRect, mTimeBgPaint);
        }
    }

    private void drawTimeScrollBg(Canvas canvas) {
        // Extends half a screen before 00:00 and a screen past 24:00 so the band still fills the
        // view at either scroll limit.
        mRect.set(-mScreenW / 2, (int) (mScreenH * 0.2), (int) mTimeScrollTotalW + 1 + mScreenW, mScreenH);
        canvas.drawRect(mRect, mBgPaint);
    }

    private void drawTimeScroll(Canvas canvas) {
        canvas.drawLine(-mScreenW / 2, mScreenH, mTimeScrollTotalW + mScreenW / 2, mScreenH, mTopLinePaint);
        // The base, widest-zoom pixel width per second; the ratio mSecondW / mSecW selects how
        // dense the ticks and labels are.
        float mSecW = mScreenW / currentShowHours / 3600;
        // Runs to 24 inclusive to draw the closing hour tick; parts guarded by i < 24 stop
        // anything past 24:00. The half-hour tick below is drawn at every zoom level.
        for (int i = 0; i <= 24; i++) {												// 绘制刻度和时间
            canvas.drawLine(i * mHourW, (float) (mScreenH - mScreenH * 0.1), i * mHourW, mScreenH, mTopLinePaint);
            if (i < 24) {
                canvas.drawLine((float) (i + 0.5) * mHourW, (float) (mScreenH - mScreenH * 0.05), (float) (i + 0.5) * mHourW, mScreenH, mLinePaint);
            }
            // At 5x or more, labels every ten minutes; e.g. 0.125 px per second gives a 450 px
            // hour and 75 px between labels.
            if (mSecondW >= 5 * mSecW) {
                canvas.drawText(formatString(i, 0, 0), i * mHourW, (float) (mScreenH - mScreenH * 0.15), mTimeTextPaint);
                for (int j = 1; j < 6; j++) {
                    if (i < 24) {
                        canvas.drawText(formatString(i, j * 10, 0), i * mHourW + mHourW / 6f * j, (float) (mScreenH - mScreenH * 0.15), mTimeTextPaint);
                        canvas.drawLine(i * mHourW + mHourW / 6f * j, (float) (mScreenH - mScreenH * 0.05), i * mHourW + mHourW / 6f * j, mScreenH, mLinePaint);
                    }
                }
            } else if (mSecondW >= 2 * mSecW && mSecondW < 5 * mSecW) {
                canvas.drawText(formatString(i, 0, 0), i * mHourW, (float) (mScreenH - mScreenH * 0.15), mTimeTextPaint);
                if (i < 24) {
                    canvas.drawText(formatString(i, 30, 0), (float) (i + 0.5) * mHourW, (float) (mScreenH - mScreenH * 0.15), mTimeTextPaint);

                    canvas.drawLine((float) (i + 0.5) * mHourW, (float) (mScreenH - mScreenH * 0.05), (float) (i + 0.5) * mHourW, mScreenH, mLinePaint);
                    canvas.drawLine((float) (i + 0.25) * mHourW, (float) (mScreenH - mScreenH * 0.05), (float) (i + 0.25) * mHourW, mScreenH, mLinePaint);
                    canvas.drawLine((float) (i + 0.75) * mHourW, (float) (mScreenH - mScreenH * 0.05), (float) (i + 0.75) * mHourW, mScreenH, mLinePaint);
                }
            } else if (mSecondW > mSecW && mSecondW < 2 * mSecW) {
                canvas.drawText(formatString(i, 0, 0), i * mHourW, (float) (mScreenH - mScreenH * 0.15), mTimeTextPaint);
                if (i < 24) {
                    canvas.drawLine((float) (i + 0.5) * mHourW, (float) (mScreenH - mScreenH * 0.05), (float) (i + 0.5) * mHourW, mScreenH, mLinePaint);
                }
            } else if (mSecondW <= mSecW) {
                if (i % 2 == 0) {
                    canvas.drawText(formatString(i, 0, 0), i * mHourW, (float) (mScreenH - mScreenH * 0.15), mTimeTextPaint);
                }
            }
        }
    }

    /**
     * Produces two-digit hour and minute, e.g. (9, 30, 0) gives "09:30"; seconds are not part of
     * the label.
     */
    private String formatString(int hour, int minute, int second) {
        DecimalFormat df = new DecimalFormat("00");
        return df.format(hour) + ":" + df.format(minute);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.info(TAG, "Action()=" + event.getAction());
        // Returning false leaves the gesture unconsumed by this view.
        if (!isScroll) return false;
        float x = event.getX();
        // Masking removes the pointer index bits so multi-touch actions match the constants below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN means this view receives no further events of
                // that gesture.
                if (System.currentTimeMillis() - firClick < 200) {
                    Logger.log("ACTION_DOWN: System.currentTimeMillis()");
                    return false;
                }
                // Stops a running animation so the drag continues from its final X.
                if (mScroller != null && !mScroller.isFinished()) {
                    Logger.log("ACTION_DOWN: !mScroller.isFinished()");
                    mScroller.abortAnimation();

                }
                firClick = System.currentTimeMillis();
                lastX = x;
                mode = TouchMode.DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                // On API 22 and below, moves under 2 px go to the base class and do not scroll.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && Math.abs(event.getX() - lastX) < 2) {
                    return super.onTouchEvent(event);
                }
                if (mode == TouchMode.DRAG) {
                    // Moving the finger right gives a negative distance, which scrolls toward
                    // earlier times.
                    float scrollDis = lastX - x;
                    int startX = mScroller.getFinalX();
                    // Limits: -W/2 puts 00:00 under the centre line, 24 * hourW - W/2 puts 24:00
                    // there; further drags past a limit in the same direction are ignored.
                    if (scrollDis < 0 && startX < -mScreenW / 2) {
                        return super.onTouchEvent(event);
                    } else if (scrollDis > 0 && startX > mHourW * 24 - mScreenW / 2) {
                        return super.onTouchEvent(event);
                    } else {
                        if (mOnScrollListener != null) {
                            int finalx = mScroller.getFinalX();
                            Logger.debug(TAG, "getFinalX" + finalx);
                            // Centre second = half a screen of seconds plus final X converted to
                            // seconds. Example: final X 0, 1080 px, 0.025 px/s gives 21600 + 0 =
                            // 21600, i.e. 06:00.
                            int sec = (mSecondNum / 2) + (int) Math.rint(finalx / mHourW * 3600);
                            Logger.debug(TAG, "sec" + sec);
                            // The re-targeting and time report run only when a listener is set;
                            // the reported time is from before this step's drag distance is
                            // applied.
                            scrollView(sec, mVideoTimes != null && mVideoTimes.size() > 0);
                            getTime(sec);
                            mOnScrollListener.onScrolling(ACTION_SCROLL_USER, currentHour, currentMin, currentSecond);
                            Logger.debug(TAG, "MotionEvent" + currentHour + "---" + currentMin + "---" + currentSecond);
                        }
                        // Each step starts at the previous target X, so successive moves
                        // accumulate into one position.
                        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), (int) (scrollDis), 0);
                        lastX = x;
                        Logger.log("ACTION_MOVE:  mScroller.startScroll");
                        // Pending auto-advance messages are dropped during a drag, while
                        // isScrolling keeps its value.
                        if (mHandler != null)
                            mHandler.removeMessages(0);
                        postInvalidate();
                    }
                } else if (mode == TouchMode.ZOOM) {
                    // Reads the first two pointers; zoom mode is only entered by a second finger
                    // going down.
                    float x1 = event.getX(0);
                    float x2 = event.getX(1);
                    float y1 = event.getY(0);
                    float y2 = event.getY(1);
                    float currentDist = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

                    // Spreading more than 1 px scales up only while mSecondW is at most W / 600,
                    // i.e. ten minutes per screen; for 1080 px that is 1.8 px per second.
                    if (currentDist > oldDist + 1) {
                        if (mSecondW <= mScreenW / 10 / 60f)
                            mSecondW = mSecondW * (currentDist / oldDist);
                    }
                    // Pinching more than 1 px scales down only while mSecondW is at least the
                    // 12-hours-per-screen base.
                    if (currentDist < oldDist - 1) {
                        if (mSecondW >= mScreenW / currentShowHours / 3600)
                            mSecondW = mSecondW * (currentDist / oldDist);
                    }
                    oldDist = currentDist;
                    initTimeScrollValues();
                    // Recentres on the last selected time using the new scale so the chosen second
                    // stays under the centre line.
                    int sec = currentHour * 3600 + currentMin * 60 + currentSecond;
                    int x_scroll = getOffsetX(sec);
                    smoothScrollTo(x_scroll, 0);
                    if (isScrolling) startScrollview();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                //两个手指按下，进入缩放模式
                oldDist = spacing(event);
                mode = TouchMode.ZOOM;
                stopScrollview();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                // Lifting either finger ends the zoom; with mode NONE, later moves of the
                // remaining finger are ignored.
                mode = TouchMode.NONE;
                break;
            case MotionEvent.ACTION_UP:
                int finalX = mScroller.getFinalX();
                // Pulls any overshoot back to the scroll limits before the final time is computed.
                if (finalX < -mScreenW / 2) {
                    mScroller.setFinalX(-mScreenW / 2);
                }
                if (finalX > mHourW * 24 - mScreenW / 2) {
                    mScroller.setFinalX((int) (mHourW) * 24 - mScreenW / 2);
                }
                if (mOnScrollListener != null) {
                    int getfinalx = mScroller.getFinalX();
                    Logger.debug(TAG, "getFinalX" + getfinalx);
                    // Same final-X-to-second conversion as during a drag.
                    int sec = (mSecondNum / 2) + (int) Math.rint(getfinalx / mHourW * 3600);
                    Logger.debug(TAG, "sec" + sec);
                    boolean hastimes = mVideoTimes != null && mVideoTimes.size() > 0;
                    scrollView(sec, hastimes);
                    getTime(sec);
                    // A plain drag ends in DRAG; after a pinch the pointer-up already set NONE, so
                    // that path reports ACTION_ZOOM_FINISH.
                    if (mode == TouchMode.DRAG)
                        mOnScrollListener.onScrollFinished(ACTION_SCROLL_FINISH, currentHour, currentMin, currentSecond);
                    else
                        mOnScrollListener.onScrollFinished(ACTION_ZOOM_FINISH, currentHour, currentMin, currentSecond);
                    Logger.debug(TAG, "ACTION_UP--" + currentHour + "---" + currentMin + "---" + currentSecond);
                    postInvalidate();
                }
                mode = TouchMode.NONE;
                break;
        }
        // Every other handled event is consumed.
        return true;
    }

    /**
     * 两指之间的距离
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance between the first two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the Scroller animation; scrollTo moves the content and invalidate keeps the
        // loop going until the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());// 滚动偏移量
            invalidate();
        }
    }

    /**
     * 获取时间在当天中的秒数
     */
    public int getSeconds(long millisTime) {
        // The substrings assume two-digit hour, minute and second at positions 0, 3 and 6 of the
        // formatted string.
        String str = DateUtils.formatTime(millisTime);
        int hour = Integer.parseInt(str.substring(0, 2));
        int min = Integer.parseInt(str.substring(3, 5));
        int second = Integer.parseInt(str.substring(6, str.length()));
        return hour * 60 * 60 + min * 60 + second;
    }

    /**
     * Passing false disables all touch handling.
     */
    public void setisScroll(boolean isRecord) {
        isScroll = isRecord;
    }

    /**
     * Appends to existing event ranges; call clearEventData first to replace them.
     */
    public void addEventVideoTimes(List<TimeRange> mVideoTimes) {
        this.mEventVideoTimes.addAll(mVideoTimes);
        postInvalidate();
    }

    /**
     * Appends, then centres the first range of the passed list, which need not be the earliest
     * range.
     */
    public void addVideoTimes(List<TimeRange> mVideoTimes) {
        this.mVideoTimes.addAll(mVideoTimes);
        postInvalidate();
        //跳转到有时间数据的某个时间
        if (mVideoTimes != null && mVideoTimes.size() > 0) {
            scrollTime(mVideoTimes.get(0).startSecond);
            // Updates the selected time fields without notifying the listener.
            getTime(mVideoTimes.get(0).startSecond);
        }
    }

    int count = 2;

    //有数据的情况下，自动跳到第一个有时间的点
    public void scrollTime(long second) {
        // Centres the given second under the centre line.
        int offset = getOffsetX((int) second);
        smoothScrollTo(offset, 0);
    }

    public void clearData() {
        if (mVideoTimes != null) mVideoTimes.clear();
        postInvalidate();
    }

    public void clearEventData() {
        if (mEventVideoTimes != null) mEventVideoTimes.clear();
        postInvalidate();
    }

    /**
     * 平滑滚动指定距离
     */
    private void smoothScrollBy(int dx, int dy) {
        // Starts from the current target, not the current animated position, so calls made
        // mid-animation add up.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        postInvalidate();
    }

    /**
     * 平滑滚动到指定位置
     */
    private void smoothScrollTo(int x, int y) {
        // Converts an absolute target into a distance from the current target.
        int dx = x - mScroller.getFinalX();
        int dy = y - mScroller.getFinalY();
        smoothScrollBy(dx, dy);
    }

    /**
     * Both outer branches compute second * mSecondW - W/2; e.g. second 0 gives -540 on 1080 px
     * (00:00 centred), second 21600 at 0.025 px/s gives 0.
     */
    private int getOffsetX(int selectSecond) {
        int offset;
        if (selectSecond > mSecondNum / 2) {
            offset = (int) (selectSecond * mSecondW - mScreenW / 2);
        } else if (selectSecond < mSecondNum / 2) {
            offset = (int) -(mScreenW / 2 - selectSecond * mSecondW);
        } else {
            offset = 0;
        }
        Logger.debug(TAG, "时间轴初始偏移量" + offset);
        return offset;
    }

    private int currentHour;
    private int currentMin;
    private int currentSecond;

    /**
     * Splits seconds of the day, e.g. 3725 into 1 h, 2 min, 5 s.
     */
    private void getTime(int second) {
        currentHour = second / 3600;
        currentMin = (second - currentHour * 3600) / 60;
        currentSecond = second - currentHour * 3600 - currentMin * 60;
        Logger.debug(TAG, "getTime" + currentHour + "---" + currentMin + "---" + currentSecond);
    }

    /**
     * Each message scrolls to arg1, then posts the next message for second arg2 + step, delayed by
     * step seconds, so the axis advances at real-time pace.
     */
    Handler mHandler = new Handler() {  //while循环
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                int offX = msg.arg1;
                int sce = msg.arg2;
                int movesce = 1;
                // Below 1 px per second the step is the whole-second count in about one pixel,
                // e.g. 0.025 px/s gives 40 s per message.
                if (mSecondW < 1) {
                    float tep_w = 1 % mSecondW;
                    if (tep_w < 5) {
                        movesce = (int) (1 / mSecondW);
                    } else {
                        movesce = (int) (1 / mSecondW) + 1;
                    }
                }
                smoothScrollTo(offX, 0);
                int newS = sce + movesce;
                int newX = getOffsetX(newS);
                Logger.debug(TAG, "每次偏移量,移动时间间隔" + newX + "---" + movesce);
                android.os.Message nextMsg = new android.os.Message();
                nextMsg.what = 0;
                nextMsg.arg1 = newX;
                nextMsg.arg2 = newS;
                mHandler.sendMessageDelayed(nextMsg, movesce * 1000);
                // The fields hold the new second before the listener hears of it; the scroll to it
                // happens when the next message runs.
                getTime(newS);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolling(ACTION_SCROLL, currentHour, currentMin, currentSecond);
                }
            }
        }
    };

    /**
     * NONE ignores moves, DRAG scrolls, ZOOM rescales.
     */
    private enum TouchMode {
        //无操作,拖拽,缩放
        NONE, DRAG, ZOOM
    }

    private TouchMode mode = TouchMode.NONE;

    /**
     * Action codes passed to the listener: 1 drag ended, 2 drag step, 3 auto-advance step, 0
     * gesture ended after a pinch.
     */
    public static int ACTION_SCROLL_FINISH = 1;
    public static int ACTION_SCROLL_USER = 2;
    public static int ACTION_SCROLL = 3;
    public static int ACTION_ZOOM_FINISH = 0;

    /**
     * Only scrolls; the selected time fields and listener are not updated.
     */
    public void scrollToTime(int hour, int min, int second) {
        int curSecond = hour * 3600 + min * 60 + second;
        smoothScrollTo(getOffsetX(curSecond), 0);
    }

    public void eventTime(int hour, int min, int second) {
        eventSecond = hour * 3600 + min * 60 + second;
        postInvalidate();
    }

    public void scrollView(int position, boolean hasDate) {
        smoothScrollTo(getOffsetX(position), 0);
    }

    /**
     * Centres the current wall-clock time of day.
     */
    public void scrollCurrentTime() {
        long millis = System.currentTimeMillis();
        int curSecond = getSeconds(millis);
        int offset = getOffsetX(curSecond);
        smoothScrollTo(offset, 0);
    }

    /**
     * Formats the last time set by getTime as HH:mm:ss.
     */
    public String getSelTime() {
        DecimalFormat df = new DecimalFormat("00");
        return new StringBuffer().append(df.format(currentHour)).append(":").append(df.format(currentMin)).append(":").append(df.format(currentSecond)).toString();
    }

    /**
     * 开始滚动
     */
    public void startScrollview() {
        // Clearing first leaves a single loop; the start second is derived from the target X as in
        // onTouchEvent and the first message runs immediately.
        stopScrollview();
        isScrolling = true;
        int finalx = mScroller.getFinalX();
        Logger.debug(TAG, "getFinalX" + finalx);
        int sec = (mSecondNum / 2) + (int) Math.rint(finalx / mHourW * 3600);
        if (mHandler != null) mHandler.removeMessages(0);
        android.os.Message msg = new android.os.Message();
        msg.what = 0;
        msg.arg1 = getOffsetX(sec);
        msg.arg2 = sec;
        mHandler.sendMessage(msg);
    }

    /**
     * 停止滚动
     */
    public void stopScrollview() {
        isScrolling = false;
        if (mHandler != null) mHandler.removeMessages(0);
    }

    /**
     * 释放资源
     */
    public void removeResources() {
        // Removes pending messages without changing isScrolling.
        if (mHandler != null) mHandler.removeMessages(0);
    }

    public void setScrollListener(TimeScrollListener sl) {
        mOnScrollListener = sl;
    }

    /**
     * onScrolling receives codes 2 and 3; onScrollFinished receives 1 or 0.
     */
    public interface TimeScrollListener {
        public void onScrollFinished(int action, int selectHour, int selectMin, int selectSecond);

        public void onScrolling(int action, int selectHour, int selectMin, int selectSecond);
    }

    /**
     * Start and end are seconds from midnight, drawn at second * mSecondW.
     */
    public static class TimeRange {
        public int startSecond;
        public int endSecond;
    }
}
