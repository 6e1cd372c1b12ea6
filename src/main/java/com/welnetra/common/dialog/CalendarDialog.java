/*
 * A bottom-anchored dialog shows a month calendar, four radio options and an optional "all" entry,
 * and reports the user's choice through CalendarListener. onCreate inflates the layout, wires the
 * views in initViews, sizes the window and asks ControlApi for per-day alarm counts for the shown
 * month. Tapping a day confirms it straight away. Moving between months re-queries the counts for
 * deviceId. Days with a non-zero count are marked with circles. Setters that reach monthView only
 * affect it once onCreate has run.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.bean.StorageRecordBean;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.MonthDateView;
import android.widget.RadioGroup;
import com.welnetra.common.widget.WeekDayView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CalendarDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private MonthDateView monthView;
    private CalendarListener listener;
    private TextView titleText;

    private WeekDayView weekView;

    private RadioGroup radioGroup;
    private RadioButton radioOne, radioTwo, radioThree,radioFour;
    private String deviceId;
    /**
     * When false, onConfirm dismisses after every date tap, including a rejected future date.
     */
    private boolean keepOpen;
    /**
     * Read by initViews; setShowAll also applies it at once if the view already exists.
     */
    private boolean showAll=false;

    public CalendarDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    /**
     * Runs after setContentView: full screen width, content height, pinned to the bottom, and
     * tapping outside cancels.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        window.setBackgroundDrawableResource(R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth(context);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void initViews() {
        titleText = findViewById(R.id.calendar_month);
        weekView = findViewById(R.id.calendar_week_view);
        monthView = findViewById(R.id.calendar_month_view);
        radioGroup = findViewById(R.id.radio_layout);
        radioOne = findViewById(R.id.radio_btn_one);
        radioTwo = findViewById(R.id.radio_btn_two);
        radioThree = findViewById(R.id.radio_btn_three);
        radioFour=findViewById(R.id.radio_btn_four);

        findViewById(R.id.calendar_close).setOnClickListener(this);
        findViewById(R.id.calendar_left).setOnClickListener(this);
        findViewById(R.id.calendar_right).setOnClickListener(this);
        findViewById(R.id.tv_all).setVisibility(showAll?View.VISIBLE:View.GONE);
        findViewById(R.id.tv_all).setOnClickListener(this);

        weekView.setWeekString(context.getResources().getStringArray(R.array.calendar_title));

        monthView.setTextView(titleText);
        // There is no separate confirm button: a date click goes straight to onConfirm.
        monthView.setDateClick(() -> onConfirm());

        // Any radio change goes through onRadioChecked, which always dismisses the dialog.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onRadioChecked(group, checkedId));
    }

    private void onConfirm() {
        if (listener == null) {
            return;
        }
        // The view's month is zero-based, so a stored month of 0 becomes 1 and formats as "01";
        // day 7 becomes "07".
        DecimalFormat df = new DecimalFormat("00");
        int year = monthView.getmSelYear();
        String month = df.format((double) (monthView.getmSelMonth() + 1));
        String day = df.format((double) monthView.getmSelDay());

        // For a future date the user gets a toast and the listener is not called.
        if(DateUtils.isFutureDate(year+"",month,day)){
            ToastUtils.show(context.getString(R.string.date_after));
        }else{
            listener.onDateSelected(year + "", month, day);
        }
        // This runs after either branch, so the dialog can close even when a date was refused.
        if(!keepOpen){
            dismiss();
        }

    }

    /**
     * Maps the checked button id to a position from 0 to 3; an unmatched id falls back to 0.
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

        checkRadio(position);
        if (listener != null) {
            listener.onRadioSelected(position);
        }
        dismiss();
    }

    /**
     * Positions outside 0 to 3 are ignored. Calling this from outside changes the group's checked
     * button and so can run onRadioSelected and dismiss.
     */
    public void checkRadio(int position) {
        switch (position) {
            case 0:
                radioOne.setChecked(true);
                break;
            case 1:
                radioTwo.setChecked(true);
                break;
            case 2:
                radioThree.setChecked(true);
                break;
            case 3:
                radioFour.setChecked(true);
                break;
        }
    }

    /**
     * Takes a one-based month and converts it to the view's zero-based month. Before onCreate,
     * monthView is null and the call does nothing.
     */
    public void setSelectedDate(int year, int month, int day) {
        if (monthView != null) {
            monthView.setSelYearMonth(year, month - 1, day);
            monthView.invalidate();
        }
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        View view = findViewById(R.id.tv_all);
        if (view != null) {
            view.setVisibility(showAll ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null or empty map leaves existing marks as they are. Keys are the records' day strings;
     * values are counts or "99+".
     */
    public void setDaysWithAlarm(Map<String, Object> mapHasAlarm) {
        if (mapHasAlarm == null || mapHasAlarm.size() <= 0) {
            return;
        }
        monthView.setDaysHasThingMap(MonthDateView.MarkStyle.CIRCLE,mapHasAlarm);
    }

    public void setDaysWithThings(List<String> listHasThings) {
        if (listHasThings == null || listHasThings.size() <= 0) {
            return;
        }
        monthView.setDaysHasThingList(listHasThings);
    }

    /**
     * Before onCreate this only stores the id; onCreate then loads the counts.
     */
    public void setDeviceId(String id) {
        deviceId = id;
        if (monthView != null) {
            loadAlarmCounts(monthView.getmSelYear(), monthView.getmSelMonth());
        }
    }

    private void loadAlarmCounts(int year, int month) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // Adds one to make the month one-based for the query, so stored month 11 is sent as 12.
        ControlApi.getInstance().queryCalendar("getDayCount", deviceId, year, month + 1,
                apiResponse -> onAlarmCountLoaded(apiResponse));
    }

    private void onAlarmCountLoaded(ApiResponse apiResponse) {
        // dispatchResult supplies the result code; only SUCCESS is parsed.
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> {
            parseAlarmCounts(apiResponse, resultCode);
        });
    }

    private void parseAlarmCounts(ApiResponse apiResponse, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> mapHaveAlarm = new HashMap<>();
            List<StorageRecordBean> list = MapUtils.getList(apiResponse.getResultMap(), "data",
                    StorageRecordBean.class);
            if (list != null && list.size() > 0) {
                for (Iterator<StorageRecordBean> iterator = list.iterator(); iterator.hasNext(); ) {
                    StorageRecordBean record = iterator.next();
                    // Zero-count days are dropped so they get no mark.
                    if (record.getAlarmCount() == 0) {
                        iterator.remove();
                        continue;
                    }
                    // Counts above 99 are capped for display: 150 becomes "99+", while 42 stays
                    // the number 42.
                    mapHaveAlarm.put(record.getData(), record.getAlarmCount() > 99 ? "99+"
                            : record.getAlarmCount());
                }

                // If every count was zero the map is empty, and setDaysWithAlarm leaves the
                // current marks unchanged.
                setDaysWithAlarm(mapHaveAlarm);
            }
        }
    }

    public void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Left and right move the view's month first, so the reload below queries the newly shown
        // month.
        int id = v.getId();
        if (id == R.id.calendar_left) {
            monthView.onLeftClick();
        } else if (id == R.id.calendar_right) {
            monthView.onRightClick();
        } else if (id == R.id.tv_all) {
            if (listener != null) listener.onAllSelected();
            dismiss();
        } else if (id == R.id.calendar_close) {
            dismiss();
        }

        // This reload runs after every handled click, including close and "all".
        if (!TextUtils.isEmpty(deviceId)) {
            loadAlarmCounts(monthView.getmSelYear(), monthView.getmSelMonth());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar);

        initViews();
        setupWindow();
        // Returns without a request when no deviceId has been set yet.
        loadAlarmCounts(monthView.getmSelYear(), monthView.getmSelMonth());
    }

    /**
     * onDateSelected gets the month and day as two-digit strings; onRadioSelected gets a position
     * from 0 to 3.
     */
    public interface CalendarListener {
        void onAllSelected();

        void onRadioSelected(int position);

        void onDateSelected(String year, String month, String day);
    }
}
