/*
 * Shows one day of radar sensor readings as up to three charts: body, breath and sleep. The device
 * and date come from the intent. The body chart is always filled, while breath, sleep and the
 * breath average are filled and shown only for RB01. The result's "data" map supplies max, min and
 * avg maps plus a "logs" list. The min and max maps set each chart's y-axis range, and the logs
 * list is passed to each filled chart.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.SensorData;
import com.welnetra.common.widget.SensorType;
import com.welnetra.common.widget.StatisticalChartView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RadarSensorChartActivity extends BaseActivity {

    private CameraInfo device;
    /**
     * Read from the "create_date" extra. It is both the nav-bar title and the date that is
     * queried.
     */
    private String createDate;

    private StatisticalChartView breathChart;
    private StatisticalChartView bodyChart;
    private StatisticalChartView sleepChart;

    /**
     * Uses the child type when the device has one, and it decides whether the breath and sleep
     * parts apply.
     */
    private DeviceType deviceType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_radar_sensor_chart;
    }

    @Override
    protected void initData() {
        // device is read in initView, so this relies on initView having run first.
        loadChartData(device.getCameraId());
    }

    @Override
    protected void initView() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        if (device == null) {
            finish();
        }
        deviceType = device.getDeviceOrChildType();
        createDate = getIntent().getStringExtra("create_date");

        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back,"", createDate);
        navBar.setOnNavBarClick(position -> onNavBarClick(position));

        breathChart = (StatisticalChartView) viewHelper.getView(R.id.scv_breath);
        bodyChart = (StatisticalChartView) viewHelper.getView(R.id.scv_body);
        sleepChart = (StatisticalChartView) viewHelper.getView(R.id.scv_sleep);

        breathChart.setType(SensorType.RADAR_BREATH);
        bodyChart.setType(SensorType.RADAR_BODY);
        sleepChart.setType(SensorType.RADAR_SLEEP);

        // Only RB01 shows the breath and sleep sections.
        if (deviceType != DeviceType.RB01) {
            viewHelper.setVisible(R.id.rl_breath, false);
            viewHelper.setVisible(R.id.fl_sleep, false);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void loadChartData(String cameraId) {
        // The spinner is closed in showChartData, at the start of both the success and error
        // branches.
        showLoading();
        ControlApi.getInstance().queryDeviceByDate(
                "RadarSensorChartActivity",
                cameraId,
                createDate,
                response -> onChartDataLoaded(response));
    }

    private void onChartDataLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> showChartData(response, code));
    }

    private void showChartData(ApiResponse response, FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            Map<String, Object> resultMap = MapUtils.getMap(response.getResultMap(), "data");
            Map<String, Object> maxData = MapUtils.getMap(resultMap, "max");
            Map<String, Object> minData = MapUtils.getMap(resultMap, "min");
            Map<String, Object> avgData = MapUtils.getMap(resultMap, "avg");
            List<SensorData> sensorList = MapUtils.getList(resultMap, "logs", SensorData.class);

            // An empty max map or no logs clears all three charts and the breath-average text,
            // then shows the no-data toast.
            if (maxData.isEmpty() || sensorList.size() == 0) {
                if(breathChart != null) breathChart.setData(new ArrayList<SensorData>());
                if(bodyChart != null) bodyChart.setData(new ArrayList<SensorData>());
                if(sleepChart != null) sleepChart.setData(new ArrayList<SensorData>());
                viewHelper.setText(R.id.tv_breath_avg, "");
                showToast(getString(R.string.no_data_tips));
            } else {
                // Axis bounds come from min and max radar_body_value. The (int) cast requires
                // Integer values, and 1.0f* widens them, for example 72 becomes 72.0f.
                bodyChart.setCoordinateMinY(1.0f * (int) minData.get("radar_body_value"));
                bodyChart.setCoordinateY(1.0f * (int) maxData.get("radar_body_value"));
                bodyChart.setData(sensorList);

                if (deviceType == DeviceType.RB01) {
                    // Breath data exists only for RB01, so its average, axis and logs are read
                    // only in this branch.
                    viewHelper.setText(R.id.tv_breath_avg, getString(R.string.radar_record_breath_average, (Integer) avgData.get("radar_breath")));
                    breathChart.setCoordinateMinY(1.0f * (int) minData.get("radar_breath"));
                    breathChart.setCoordinateY(1.0f * (int) maxData.get("radar_breath"));
                    breathChart.setData(sensorList);

                    sleepChart.setCoordinateMinY(1.0f * (int) minData.get("radar_sleep_check"));
                    sleepChart.setCoordinateY(1.0f * (int) maxData.get("radar_sleep_check"));
                    sleepChart.setData(sensorList);
                } else {
                    // Other types still get empty data sets, although initView has hidden these
                    // sections.
                    breathChart.setData(new ArrayList<SensorData>());
                    sleepChart.setData(new ArrayList<SensorData>());
                }
            }
        } else {
            showToast(code.getMessage());
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

}
