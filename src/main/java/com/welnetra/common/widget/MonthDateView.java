/*
 * A month calendar drawn on a fixed grid of 6 rows by 7 columns starting on Sunday. The selected
 * day is filled, and days found in two caller-supplied collections are marked. The selected year,
 * month (0-based) and day are the only calendar state. setSelYearMonth clamps the day, refreshes
 * the optional year-month title view and redraws, and the month-step and touch methods all go
 * through it. Marks are looked up per day by a yyyy-MM-dd key built in onDraw, so map and list
 * keys must use that exact format with two-digit month and day.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：6 行 7 列（周日开头），点击日期选中，左右切换月份，可标记有记录的日期（key 为 yyyy-MM-dd）
 */
public class MonthDateView extends View {
    /**
     * Six rows fit any month: a 31-day month starting on Saturday ends in cell 36, which is in the
     * sixth row.
     */
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    public enum MarkStyle {
        CIRCLE
    }

    public interface DateClick {
        void onClickOnDate();
    }

    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;
    private TextView titleView;
    private DateClick dateClick;
    /**
     * Keys are yyyy-MM-dd strings. Values are drawn with String.valueOf, so any type works. The
     * map is checked before the list, so a day in both gets the counted ring.
     */
    private Map<String, Object> daysHasThingMap = new HashMap<>();
    /**
     * Days here get a small dot, but only when they are absent from the map.
     */
    private List<String> daysHasThingList = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One row's height in pixels (40 dp); column width instead follows the view width.
     */
    private final float rowHeight;
    /**
     * Press position, compared with the release cell so that a drag across cells selects nothing.
     */
    private float downX, downY;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectPaint.setColor(getResources().getColor(R.color.default_theme_color));
        markPaint.setColor(getResources().getColor(R.color.default_theme_color));
        Calendar calendar = Calendar.getInstance();
        // Starts on today's date in the default calendar.
        setSelYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * @param month 从 0 开始
     */
    public void setSelYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        // Clamps the day into the target month, e.g. day 31 carried into a 30-day month by
        // onLeftClick or onRightClick becomes 30.
        mSelDay = Math.max(1, Math.min(day, getDaysOfMonth(year, month)));
        updateTitle();
        invalidate();
    }

    public int getmSelYear() {
        return mSelYear;
    }

    /**
     * 选中的月份，从 0 开始
     */
    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    /**
     * 上一个月
     */
    public void onLeftClick() {
        if (mSelMonth == 0) {
            // January steps back to December of the previous year, keeping the day, which
            // setSelYearMonth then clamps.
            setSelYearMonth(mSelYear - 1, 11, mSelDay);
        } else {
            setSelYearMonth(mSelYear, mSelMonth - 1, mSelDay);
        }
    }

    /**
     * 下一个月
     */
    public void onRightClick() {
        if (mSelMonth == 11) {
            setSelYearMonth(mSelYear + 1, 0, mSelDay);
        } else {
            setSelYearMonth(mSelYear, mSelMonth + 1, mSelDay);
        }
    }

    /**
     * 显示年月（yyyy-MM）的标题
     */
    public void setTextView(TextView titleView) {
        this.titleView = titleView;
        updateTitle();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    /**
     * 标记日期，value 为该日的数量，画在圆圈里
     */
    public void setDaysHasThingMap(MarkStyle style, Map<String, Object> dayToCount) {
        daysHasThingMap = dayToCount != null ? dayToCount : new HashMap<>();
        invalidate();
    }

    /**
     * 标记有记录的日期
     */
    public void setDaysHasThingList(List<String> days) {
        daysHasThingList = days != null ? days : new ArrayList<>();
        invalidate();
    }

    private void updateTitle() {
        if (titleView != null) {
            // Month is shown 1-based with two digits, so month index 0 appears as 01.
            titleView.setText(String.format(Locale.US, "%d-%02d", mSelYear, mSelMonth + 1));
        }
    }

    private static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, including time of day, so only the set year, month and day 1
        // drive getActualMaximum, which accounts for leap years.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 本月 1 号是星期几（周日为 0）
     */
    private int getFirstDayColumn() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mSelYear, mSelMonth, 1);
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so subtracting 1 gives the grid
        // column of day 1.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 坐标对应的日期，不在本月时返回 0
     */
    private int dayAt(float x, float y) {
        if (getWidth() == 0) {
            return 0;
        }
        int column = (int) (x / (getWidth() / (float) COLUMNS));
        int row = (int) (y / rowHeight);
        // Cell index is row * 7 + column; subtracting the first day's column and adding 1 gives
        // the day. For example, first column 3 and a touch in row 1, column 2 gives 7 + 2 - 3 + 1
        // = 7.
        int day = row * COLUMNS + column - getFirstDayColumn() + 1;
        // Touches in blank leading or trailing cells, or below the six rows, give 0. The column
        // check covers x at the very right edge, which would compute column 7.
        return column < COLUMNS && row < ROWS && day >= 1 && day <= getDaysOfMonth(mSelYear, mSelMonth) ? day : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is six rows (240 dp) unless the parent's spec forces another; drawing
        // and hit-testing still use the fixed row height.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float columnWidth = getWidth() / (float) COLUMNS;
        int firstColumn = getFirstDayColumn();
        int days = getDaysOfMonth(mSelYear, mSelMonth);
        for (int day = 1; day <= days; day++) {
            // Grid cell for this day, counted from day 1's column; cell % 7 is the column and cell
            // / 7 the row.
            int cell = firstColumn + day - 1;
            float cx = columnWidth * (cell % COLUMNS) + columnWidth / 2;
            float cy = rowHeight * (cell / COLUMNS) + rowHeight / 2;
            String key = String.format(Locale.US, "%d-%02d-%02d", mSelYear, mSelMonth + 1, day);
            if (day == mSelDay) {
                canvas.drawCircle(cx, cy, rowHeight / 2 - 2, selectPaint);
            }
            textPaint.setColor(day == mSelDay ? Color.WHITE : Color.DKGRAY);
            // Shifts the baseline by half of ascent plus descent so the digits are centred
            // vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            // Map marks take precedence: a ring around the day, with the value drawn in half-size
            // text at the upper right of the cell.
            Object count = daysHasThingMap.get(key);
            if (count != null) {
                markPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, rowHeight / 2 - 2, markPaint);
                markPaint.setStyle(Paint.Style.FILL);
                markPaint.setTextSize(textPaint.getTextSize() / 2);
                markPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(count), cx + rowHeight / 3, cy - rowHeight / 4, markPaint);
            } else if (daysHasThingList.contains(key)) {
                markPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy + rowHeight / 2 - 6, 3, markPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int day = dayAt(event.getX(), event.getY());
                // Selects only if press and release hit the same valid day, so a drag between
                // cells is ignored.
                if (day != 0 && day == dayAt(downX, downY)) {
                    setSelYearMonth(mSelYear, mSelMonth, day);
                    if (dateClick != null) {
                        dateClick.onClickOnDate();
                    }
                }
                break;
        }
        // Consumes every event, so later events of the gesture, including ACTION_UP, keep arriving
        // here.
        return true;
    }
}
