/*
 * A calendar panel that inflates dialog_calendar and wires up its month grid (MonthDateView),
 * weekday header, previous and next month buttons, and a four-button range selector. Tapping a day
 * reports it to the OnDateChangeListener as a year plus a zero-padded month and day, unless the
 * date is in the future; checking a range button reports its index from 0 to 3. Once a camera id
 * is set, the panel asks ControlApi for per-day alarm counts in the shown month, and again after
 * each month change. Days with a nonzero count are marked on the grid.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.StorageRecordBean;
import com.welnetra.common.control.ControlApi;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 日历控件
 */

public class ZCalendarView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "ZCalendarView";
    private TextView mCalendarMonth;
    private WeekDayView mCalendarWeekView;
    private MonthDateView mCalendarMonthView;
    private OnDateChangeListener onChangeDateListener;
    private RadioGroup mRadioLayout;
    private RadioButton mRadioBtnOne, mRadioBtnTwo, mRadioBtnThree, mRadioBtnFour;
    /**
     * Camera whose alarm counts are queried; while it is empty, getDayCount and onClick skip the
     * network request.
     */
    private String cameraId;

    public interface OnDateChangeListener {
        void onDateSelected(String year, String month, String day);
        void onRangeSelected(int position);
    }

    public ZCalendarView(Context context) {
        this(context, null);
    }

    public ZCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZCalendarView(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dialog_calendar, this, true);

        mCalendarMonth = (TextView) findViewById(R.id.calendar_month);
        mCalendarWeekView = (WeekDayView) findViewById(R.id.calendar_week_view);
        mCalendarMonthView = (MonthDateView) findViewById(R.id.calendar_month_view);

        mRadioLayout = (RadioGroup) findViewById(R.id.radio_layout);
        mRadioBtnOne = (RadioButton) findViewById(R.id.radio_btn_one);
        mRadioBtnTwo = (RadioButton) findViewById(R.id.radio_btn_two);
        mRadioBtnThree = (RadioButton) findViewById(R.id.radio_btn_three);
        mRadioBtnFour = (RadioButton) findViewById(R.id.radio_btn_four);

        findViewById(R.id.calendar_left).setOnClickListener(this);
        findViewById(R.id.calendar_right).setOnClickListener(this);

        // The header labels are set from the same resource array that WeekDayView already loads in
        // its constructor.
        mCalendarWeekView.setWeekString(context.getResources().getStringArray(R.array.calendar_title));
        mCalendarMonthView.setTextView(mCalendarMonth);
        mCalendarMonthView.setDateClick(() -> notifyDateSelected(context));
        this.mRadioLayout.setOnCheckedChangeListener((group, checkedId) -> {
            onRadioChecked(group, checkedId);
        });
    }


    private void notifyDateSelected(Context context) {
        if (onChangeDateListener == null)
            return;
        // The grid's month is zero-based, so 1 is added before formatting. Example: selected month
        // 0 and day 5 give "01" and "05".
        DecimalFormat formater = new DecimalFormat("00");
        int year = mCalendarMonthView.getmSelYear();
        String month = formater.format(mCalendarMonthView.getmSelMonth() + 1);
        String day = formater.format(mCalendarMonthView.getmSelDay());
        // A future date gets a toast instead of a callback.
        if (DateUtils.isFutureDate(year+"", month, day)) {
            //点击日期在当前时间之后，不能查询
            ToastUtils.show(context.getString(R.string.date_after));
        } else {
            onChangeDateListener.onDateSelected(year + "", month, day);
        }
    }

    /**
     * An unknown id maps to position 0. setSelection checks the button that is already checked,
     * which fires no new change, so this method is not re-entered.
     */
    private void onRadioChecked(RadioGroup group, int checkedId) {
        int position = 0;
        if (checkedId == R.id.radio_btn_one) {
            position = 0;
        } else if (checkedId == R.id.radio_btn_two) {
            position = 1;
        } else if (checkedId == R.id.radio_btn_three) {
            position = 2;
        } else if (checkedId == R.id.radio_btn_four) {
            position = 3;
        }
        setSelection(position);
        if (this.onChangeDateListener != null)
            this.onChangeDateListener.onRangeSelected(position);
    }

    /**
     * With the listener cleared, later day taps and range changes are ignored.
     */
    public void removeListener() {
        this.onChangeDateListener=null;
    }


    /**
     * 获取日历中每天告警个数
     *
     * @param year         查询年份
     * @param month        查询月份（从0开始）
     */
    private void getDayCount(int year, int month) {
        // Converts the grid's zero-based month to one-based before logging and querying.
        month += 1;
        Logger.debug(TAG, year + "--" + month);
        if (TextUtils.isEmpty(cameraId))
            return;
        // The response arrives through a callback. loadAlarmData hands it to dispatchResult, which
        // calls back with a ResultCode that handleAlarmResponse checks.
        ControlApi.getInstance().queryCalendar("getDayCount", this.cameraId, year, month, (apiResponse -> {
            loadAlarmData(apiResponse);
        }));
    }

    private void loadAlarmData(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, (resultCode -> {
            handleAlarmResponse(apiResponse, resultCode);
        }));
    }

    private void handleAlarmResponse(ApiResponse apiResponse, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            // Maps each yyyy-MM-dd date to that day's alarm count. Records with zero alarms are
            // removed from the list and skipped. A count of 150 is stored as the string "99+", and
            // a count of 7 as the integer 7.
            Map<String, Object> dayCountMap = new HashMap<>();
            List<StorageRecordBean> cloudLists = MapUtils.getList(apiResponse.getResultMap(), "data", StorageRecordBean.class);
            if (cloudLists != null && cloudLists.size() > 0) {
                Iterator<StorageRecordBean> iterator = cloudLists.iterator();
                while (iterator.hasNext()) {
                    StorageRecordBean bean = iterator.next();
                    if (bean.getAlarmCount() == 0) {
                        iterator.remove();
                        continue;
                    }
                    // getStart() is in seconds and is scaled to milliseconds. Only the date part
                    // before the space becomes the key, so when two records fall on the same day,
                    // the one later in the list wins.
                    String dayCountTime = DateUtils.format(bean.getStart() * 1000L, "yyyy-MM-dd HH:mm:ss");
                    String[] countString = dayCountTime.split(" ");
                    dayCountMap.put(countString[0], bean.getAlarmCount() > 99 ? "99+" : bean.getAlarmCount());
                }
                // setBusinessMap ignores an empty map, which happens when every record had zero
                // alarms.
                setBusinessMap(dayCountMap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.calendar_left) {
            mCalendarMonthView.onLeftClick();

        } else if (i == R.id.calendar_right) {
            mCalendarMonthView.onRightClick();
        }
        // Month navigation runs even without a camera id; only the alarm query is skipped. The
        // year and month are read after the click handler has moved the grid.
        if (TextUtils.isEmpty(cameraId))
            return;
        getDayCount(mCalendarMonthView.getmSelYear(), mCalendarMonthView.getmSelMonth());
    }

    /**
     * 设置有数据的日期列表
     */
    public void setCalendarInfo(List<String> list) {
        // A null or empty list is ignored and does not clear days marked earlier.
        if (list != null && list.size() > 0) {
            mCalendarMonthView.setDaysHasThingList(list);
        }
    }

    /**
     * 设置其他日期的状态
     */
    public void setBusinessMap(Map<String, Object> dayInfoMap) {
        if (dayInfoMap != null && dayInfoMap.size() > 0) {
            mCalendarMonthView.setDaysHasThingMap(MonthDateView.MarkStyle.CIRCLE, dayInfoMap);
        }
    }

    public void setChangeDateListener(OnDateChangeListener listener) {
        this.onChangeDateListener = listener;
    }

    /**
     * 设置时间选择是否显示
     *
     * @param isVisible true 显示，false 隐藏
     */
    public void setRadioLayoutVisibility(boolean isVisible) {
        this.mRadioLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置时间周期
     */
    public void setTime(String[] time) {
        // With fewer than four labels, every button keeps its current text.
        if (time.length >= 4) {
            mRadioBtnOne.setText(time[0]);
            mRadioBtnTwo.setText(time[1]);
            mRadioBtnThree.setText(time[2]);
            mRadioBtnFour.setText(time[3]);
        }
    }

    /**
     * Positions outside 0 to 3 do nothing. Checking a different button fires onRadioChecked, which
     * reports onRangeSelected to the listener.
     */
    public void setSelection(int position) {
        switch (position) {
            case 0:
                mRadioBtnOne.setChecked(true);
                break;
            case 1:
                mRadioBtnTwo.setChecked(true);
                break;
            case 2:
                mRadioBtnThree.setChecked(true);
                break;
            case 3:
                mRadioBtnFour.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Setting the id queries the shown month at once; an empty id makes getDayCount return without
     * a query.
     */
    public void setCameraID(String cameraId) {
        this.cameraId = cameraId;
        getDayCount(mCalendarMonthView.getmSelYear(),mCalendarMonthView.getmSelMonth());
    }
}
