/*
 * Charts history for one device. Codes 1 to 6 chart one sensor's readings for a chosen day, and
 * DATA_TYPE 7 charts daily water output for a month. initView reads the bean and code, picks one
 * of two chart views and sets its type, and initData fetches the chart for the current time. The
 * calendar dialog and the previous/next arrows turn a chosen day or month into a midnight
 * timestamp in seconds and call requestChartData. That method uses the calendar query for water
 * and the by-date query otherwise. Replies land in handleWaterMonthData or handleChartData, which
 * set the chart axes and data, and in water mode a confirm dialog can reset the device's
 * statistics.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.CalendarDialog;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.StatisticalChartView;
import com.welnetra.common.widget.SensorType;
import com.welnetra.common.widget.SensorData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AirStatisticalChartActivity extends BaseActivity implements CalendarDialog.CalendarListener, DialogManager.ClickListener {
    private CommonNavBar navBar;
    private StatisticalChartView chartView;
    private CalendarDialog calendarDialog;
    /**
     * Steps the arrows have moved from the current time, counted in days, or in months when
     * dataType is 7. It starts at 0 and is never left pointing past now. Calendar picks do not
     * change it.
     */
    private int dateOffset;
    private CameraInfo deviceBean;
    /**
     * DATA_TYPE extra read in initView. Values 1 to 6 pick a sensor, 7 switches to the monthly
     * water view, and any other value falls back to PM2.5.
     */
    int dataType = 0;
    /**
     * Set in initData. The data-clear button and onButtonClick both use it, so it must be set
     * before either runs.
     */
    private DialogManager dialog;

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void onWaterMonthResponse(ApiResponse apiResponse) {
        // dispatchResult hands a ResultCode to handleWaterMonthData together with the raw
        // response.
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleWaterMonthData(apiResponse, resultCode));
    }

    private void onChartResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleChartData(apiResponse, resultCode));
    }

    /**
     * The clear result only ends loading and toasts its message, on success and failure alike. The
     * chart is not reloaded.
     */
    private void onClearResponse(ResultCode resultCode) {
        dismissLoading();
        showToast(resultCode.getMessage());
    }

    /**
     * Expects "data" to hold max, min, all and a logs list. The month total and the clear button
     * are shown before the logs are checked, so an empty month still shows both beside an empty
     * chart.
     */
    private void handleWaterMonthData(ApiResponse apiResponse, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> data = MapUtils.getMap(apiResponse.getResultMap(), "data");
            String maxNum = MapUtils.getString(data, "max");
            String minNum = MapUtils.getString(data, "min");
            String totalMonthWaterNum = MapUtils.getString(data, "all");
            viewHelper.setVisible(R.id.ll_water_month, true);
            viewHelper.setVisible(R.id.tv_data_clear, true);
            viewHelper.setText(R.id.tv_water_month, getResources().getString(R.string.water_purifier_water_month_count, totalMonthWaterNum));

            List<SensorData> sensorDataList = MapUtils.getList(data, "logs", SensorData.class);
            // With no max or no log entries there is nothing to plot, so the chart is emptied and
            // a no-data toast is shown.
            if (TextUtils.isEmpty(maxNum) || sensorDataList.size() == 0) {
                if (chartView != null)
                    chartView.setData(new ArrayList());
                showToast(getString(R.string.no_data_tips));
                return;
            }
            chartView.setType(SensorType.WATER);

            String year, month;
            // Year and month come from the first log's date split on '-'. Three or more parts give
            // year and month, two parts are read as month then day with the fixed year literal,
            // and fewer parts fall back to that year and month 1. Non-numeric parts make parseInt
            // throw.
            String dateString = sensorDataList.get(0).getDate();
            String[] split = dateString.split("-");
            if (split.length >= 3) {
                year = split[0];
                month = split[1];
            } else if (split.length == 2) {
                year = "2020";
                month = split[0];
            } else {
                year = "2020";
                month = "1";
            }
            chartView.setWaterMonth(Integer.parseInt(month));
            chartView.setCoordinateMinX(1);

            // The X axis runs from day 1 to the month's length, as returned by
            // DateUtils.getDaysInMonth.
            chartView.setCoordinateX(DateUtils.getDaysInMonth(Integer.parseInt(year), Integer.parseInt(month)));

            chartView.setCoordinateMinY(Float.parseFloat(minNum));
            // The Y maximum is never below 10: max "4" gives 10 and max "25" gives 25. minNum must
            // also parse as a float.
            if (Float.parseFloat(maxNum) < 10) {
                chartView.setCoordinateY(10);
            } else {
                chartView.setCoordinateY(Float.parseFloat(maxNum));
            }
            chartView.setData(sensorDataList);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * Reads the max and min maps and the logs list at the top level of the result, not under
     * "data". An empty max map clears the chart and shows a no-data toast.
     */
    private void handleChartData(ApiResponse apiResponse, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> maxMap = MapUtils.getMap(apiResponse.getResultMap(), "max");
            Map<String, Object> minMap = MapUtils.getMap(apiResponse.getResultMap(), "min");
            if (maxMap.isEmpty()) {
                if (chartView != null)
                    chartView.setData(new ArrayList());
                showToast(getString(R.string.no_data_tips));
                return;
            }
            ArrayList<SensorData> sensorDataList = MapUtils.getList(apiResponse.getResultMap(), "logs", SensorData.class);
            // The Y maximum is the chosen sensor's key in max, and only temperature also sets the
            // minimum from min. A missing or non-numeric value makes Float.parseFloat throw.
            switch (dataType) {
                case 1:
                    chartView.setType(SensorType.PM25);
                    chartView.setCoordinateY(Float.parseFloat((String) maxMap.get("sensor_pm25")));
                    break;
                case 2:
                    chartView.setType(SensorType.CO2);
                    chartView.setCoordinateY(Float.parseFloat((String) maxMap.get("sensor_co2")));
                    break;
                case 3:
                    chartView.setType(SensorType.HCHO);
                    chartView.setCoordinateY(Float.parseFloat((String) maxMap.get("sensor_hcho")));

                    break;
                case 4:
                    chartView.setType(SensorType.TVOC);
                    chartView.setCoordinateY(Float.parseFloat((String) maxMap.get("sensor_voc")));
                    break;
                case 5:
                    chartView.setType(SensorType.TEMPERA);
                    chartView.setCoordinateMinY(Float.parseFloat((String) minMap.get("sensor_t")));
                    chartView.setCoordinateY(Float.parseFloat((String) maxMap.get("sensor_t")));
                    break;
                case 6:
                    chartView.setType(SensorType.HUMID);
                    chartView.setCoordinateY(Float.parseFloat((String) maxMap.get("sensor_h")));
                    break;
                default:
                    chartView.setType(SensorType.PM25);
                    chartView.setCoordinateY(Float.parseFloat((String) maxMap.get("sensor_pm25")));
                    break;
            }
            chartView.setData(sensorDataList);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onWaterClearResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> onClearResponse(resultCode));
    }

    private void requestChartData(String cameraId, long startTimeStamp) {
        showLoading();
        // Water mode queries by year and month, not by timestamp. The seconds value is formatted
        // by DateUtils.timestampToDate and split on '-', and month defaults to 1 when there is no
        // second part.
        if (dataType == 7) {
            String ym = DateUtils.timestampToDate(String.valueOf(startTimeStamp));
            String[] ymd = ym.split("-");
            if (ymd.length > 0) {
                int year = Integer.parseInt(ymd[0]);
                int month = ymd.length > 1 ? Integer.parseInt(ymd[1]) : 1;
                ControlApi.getInstance().queryCalendar("AirStatisticalChartActivity", cameraId, year, month, (ApiResponse apiResponse) -> onWaterMonthResponse(apiResponse));
            } else {
                Logger.log("AirStatisticalChartActivity: startTimeStamp=" + startTimeStamp + " ymd[]=" + Arrays.toString(ymd));
            }
        } else {
            // Other types send the start timestamp in seconds as a string, and the reply goes to
            // onChartResponse.
            ControlApi.getInstance().queryDeviceByDate("AirStatisticalChartActivity", cameraId, String.valueOf(startTimeStamp), (ApiResponse apiResponse) -> onChartResponse(apiResponse));
        }
    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        // Water mode labels only year-month. Both modes still build a full date at midnight and
        // convert it to seconds for the request.
        if (dataType == 7) {
            viewHelper.setText(R.id.device_calendar, year + "-" + month);
        } else {
            viewHelper.setText(R.id.device_calendar, year + "-" + month + "-" + day);
        }
        String dateStr = year + "-" + month + "-" + day + " 00:00:00";
        long date = DateUtils.parseDateToSeconds(dateStr, "yyyy-MM-dd HH:mm:ss");
        requestChartData(deviceBean.getCameraId(), date);
    }

    @Override
    public void onClick(View view) {
        Date date;
        String dateStr;
        int id = view.getId();
        if (id == R.id.device_calendar) {
            calendarDialog.show();
            calendarDialog.setListener(this);
        } else if (id == R.id.ib_last_date) {
            // Steps back one month in water mode or one day otherwise, counted from the current
            // time plus dateOffset. The label and the request both use the resulting date.
            dateOffset--;
            if (dataType == 7) {
                date = DateUtils.addMonths(new Date(System.currentTimeMillis()), dateOffset);
                viewHelper.setText(R.id.device_calendar, DateUtils.format(date, "yyyy-MM"));
            } else {
                date = DateUtils.addDays(new Date(System.currentTimeMillis()), dateOffset);
                viewHelper.setText(R.id.device_calendar, DateUtils.format(date, "yyyy-MM-dd"));
            }
            dateStr = DateUtils.format(date, "yyyy-MM-dd");
            long startTimeStamp = DateUtils.parseDateToSeconds(dateStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            requestChartData(deviceBean.getCameraId(), startTimeStamp);
        } else if (id == R.id.ib_next_date) {
            dateOffset++;
            // A step that would land after now is undone. For example, dateOffset 0 becomes 1, now
            // plus one day or month is in the future, so the offset returns to 0 and a toast is
            // shown.
            if (dataType == 7) {
                date = DateUtils.addMonths(new Date(System.currentTimeMillis()), dateOffset);
                if (date.getTime() > System.currentTimeMillis()) {
                    dateOffset--;
                    ToastUtils.show(getString(R.string.date_after));
                    return;
                }
                viewHelper.setText(R.id.device_calendar, DateUtils.format(date, "yyyy-MM"));
            } else {
                date = DateUtils.addDays(new Date(System.currentTimeMillis()), dateOffset);
                if (date.getTime() > System.currentTimeMillis()) {
                    dateOffset--;
                    ToastUtils.show(getString(R.string.date_after));
                    return;
                }
                viewHelper.setText(R.id.device_calendar, DateUtils.format(date, "yyyy-MM-dd"));
            }
            // The request uses midnight of the stepped date, even in water mode where the label
            // shows only year-month.
            dateStr = DateUtils.format(date, "yyyy-MM-dd");
            long startTimeStamp = DateUtils.parseDateToSeconds(dateStr + " 00:00:00", "yyyy-MM-dd HH:mm:ss");
            requestChartData(deviceBean.getCameraId(), startTimeStamp);
        } else if (id == R.id.tv_data_clear) {

            // Any dialog already open on the shared DialogManager is closed first, so the
            // confirmation is the only one shown. Its buttons report to onButtonClick.
            if (dialog.isShowing())
                dialog.dismissDialog();

            dialog.showStyledMessage(this, "", "数据清零后全部的用水量统计都会被删除，是否清零？",
                    "取消", "清零", false, this);
        }
    }

    @Override
    public void onButtonClick(DialogManager.ButtonPosition buttonPosition) {
        // Only RIGHT (the confirm label) resets the device, and its reply goes through
        // onWaterClearResponse to onClearResponse. The dialog is closed for either button.
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            showLoading();
            ControlApi.getInstance().resetDevice("WaterClear", deviceBean.getCameraId(), apiResponse -> AirStatisticalChartActivity.this.onWaterClearResponse(apiResponse));
        }
        if (dialog.isShowing())
            dialog.dismissDialog();
    }

    @Override
    public void onAllSelected() {}

    @Override
    public void onRadioSelected(int position) {}

    @Override
    protected void initData() {
        dialog = DialogManager.getInstance();
        // The current time is divided by 1000 to match the seconds from parseDateToSeconds used by
        // the date controls. In water mode requestChartData reduces it to the current month.
        long startTimeStamp = DateUtils.getCurrentTime() / 1000;
        requestChartData(deviceBean.getCameraId(), startTimeStamp);
    }

    @Override
    protected void initView() {
        // deviceBean and dataType are set here, so initView must run before initData and before
        // any click.
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        dataType = getIntent().getIntExtra("DATA_TYPE", 0);
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // Water mode uses the month/day chart view and hides the hour view, and all other types do
        // the reverse. The view kept here is the only chartView the reply handlers update.
        if (dataType == 7) {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", getString(R.string.water_purifier_water_output_title));
            chartView = (StatisticalChartView) viewHelper.getView(R.id.sc_view_month_day);
            viewHelper.setVisible(R.id.sc_view_month_day, true);
            viewHelper.setVisible(R.id.sc_view_hour, false);
        } else {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", getString(R.string.history_record));
            chartView = (StatisticalChartView) viewHelper.getView(R.id.sc_view_hour);
            viewHelper.setVisible(R.id.sc_view_month_day, false);
            viewHelper.setVisible(R.id.sc_view_hour, true);
        }
        navBar.setOnNavBarClick(navBarPosition -> AirStatisticalChartActivity.this.onNavBarClick(navBarPosition));
        calendarDialog = new CalendarDialog(this);
        viewHelper.setOnClickListener(R.id.device_calendar, this);
        viewHelper.setOnClickListener(R.id.ib_last_date, this);
        viewHelper.setOnClickListener(R.id.ib_next_date, this);
        viewHelper.setOnClickListener(R.id.tv_data_clear, this);
        // The label starts as today, and case 7 below replaces it with the current month. The type
        // set here is set again by each reply handler.
        viewHelper.setText(R.id.device_calendar, DateUtils.getToday());
        switch (dataType) {
            case 1:
                chartView.setType(SensorType.PM25);
                break;
            case 2:
                chartView.setType(SensorType.CO2);
                break;
            case 3:
                chartView.setType(SensorType.HCHO);
                break;
            case 4:
                chartView.setType(SensorType.TVOC);
                break;
            case 5:
                chartView.setType(SensorType.TEMPERA);
                break;
            case 6:
                chartView.setType(SensorType.HUMID);
                break;
            case 7:
                chartView.setType(SensorType.WATER);
                viewHelper.setText(R.id.device_calendar, DateUtils.getCurrentMonth());
                break;
            default:
                chartView.setType(SensorType.PM25);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_air_statistical_chart;
    }
}
