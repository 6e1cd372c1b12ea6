/*
 * Builds a calendar widget by inflating a layout into this LinearLayout, then wiring its parts:
 * the week-day header gets its titles from a string array, and the month date grid receives the
 * month label.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.R;

public class CalendarView extends LinearLayout {

    private WeekDayView mWeekDayView;
    private MonthDateView mMonthDateView;
    private TextView mCalendarMonth;

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this view makes the inflated children its own, so the lookups below only
        // succeed after this call.
        LayoutInflater.from(context).inflate(R.layout.dialog_calendar, this, true);
        mWeekDayView = findViewById(R.id.calendar_week_view);
        mMonthDateView = findViewById(R.id.calendar_month_view);
        mCalendarMonth = findViewById(R.id.calendar_month);

        mWeekDayView.setWeekString(context.getResources().getStringArray(R.array.calendar_title));
        // Hands the month label to the date grid.
        mMonthDateView.setTextView(mCalendarMonth);
    }
}
