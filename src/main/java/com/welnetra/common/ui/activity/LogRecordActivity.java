/*
 * Shows a device's log records as a paged, pull-to-refresh list grouped by day, with a date filter
 * and, for radar sensors, a record-state filter. initList binds a ListConfig (URL, request params,
 * paging keys) to the list. Each loaded page returns through onPageLoadRequest to handleLogResult,
 * which tags each row and inserts date header rows before adding them to the adapter. The spinner
 * and the calendar dialog both update shared state (filterIndex, selectedDateMillis). applyFilter
 * then rebuilds the request params on listConfig, and changeData reloads the list. A
 * selectedDateMillis of 0 stands for all dates.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.FallRecordAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogRecordActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener, SmartSpinner.SpinnerListener, CalendarDialog.CalendarListener {
    protected UniversalRVWithPullToRefresh recycleView;
    protected FallRecordAdapter adapter;
    private CalendarDialog datePicker;
    private SmartSpinner smartSpinner;
    /**
     * Read in initParams from the device. It chooses the nav bar text, the list URL, the spinner
     * options and how applyFilter maps a spinner position to request params.
     */
    private DeviceType deviceType;
    private ListConfig listConfig;
    private CameraInfo device;
    /**
     * Start-of-day timestamp of the chosen date, or 0 when all dates are shown, both at start and
     * after onAllSelected.
     */
    private long selectedDateMillis;
    /**
     * Must stay in "y-m-d" form so onClick can split it into three ints for the calendar;
     * onDateSelected keeps that form. It starts as DateUtils.getToday() so the dialog has a day to
     * open on even while all dates are listed.
     */
    private String selectedDate;
    /**
     * Last spinner position, kept so that a date change reapplies the same filter. Positions -1
     * and 0 both mean no state filter, and applyFilter stores either one as -1.
     */
    private int filterIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_log_record;
    }

    @Override
    protected void initParams() {
        super.initParams();
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        deviceType = device.getDeviceOrChildType();

    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        // Radar sensors get a log title with no right text. Other devices get help text on the
        // right, which onItemClick opens as HelpActivity.
        if (DeviceType.isRadarSensor(deviceType)) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back,"",getString(R.string.log));
        }else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.water_purifier_help_title), getString(R.string.water_purifier_title));
        }
        navBar.setOnNavBarClick(this);
        recycleView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        smartSpinner = (SmartSpinner) viewHelper.getView(R.id.smart_spinner);
        smartSpinner.setActivity(this);
        smartSpinner.setShowAsPup(viewHelper.getView(R.id.lines));
        smartSpinner.setListener(this);
        viewHelper.setOnClickListener(R.id.tv_select_date, this);
        datePicker = new CalendarDialog(this);
        datePicker.setShowAll(true);
        datePicker.setListener(this);
        viewHelper.setText(R.id.tv_select_date, getString(R.string.all_date));

    }

    @Override
    protected void initData() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        if (device == null) return;
        smartSpinner.setData(buildFilterOptions());
        // Loading starts with all dates, while selectedDate still holds today for presetting the
        // calendar.
        selectedDateMillis = 0;
        selectedDate = DateUtils.getToday();
        initList();
    }

    private void initList() {
        recycleView.setISFirstDeal(false);
        recycleView.isCustomData(true);
        adapter = new FallRecordAdapter(this, deviceType, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int viewType) {
                // Type 1, a date header row, uses the header layout; any other type uses the
                // record layout.
                return 1 == viewType ? R.layout.rv_radar_msg_header_view : R.layout.rv_radar_msg_item_view;
            }

            // mIsHead："1" 为日期头，"2" 为记录
            @Override
            public int getItemViewType(int position, Map<String, Object> item) {
                return Integer.parseInt((String) item.get("mIsHead"));
            }
        });

        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        // Radar sensors and other devices read from different endpoints, but both start with
        // start-time params built from the current selectedDateMillis.
        if (DeviceType.isRadarSensor(deviceType)) {
            listConfig.setUrl(ControlApi.getInstance().radarLogUrl);
        } else {
            listConfig.setUrl(ControlApi.getInstance().logRecordUrl);
        }

        listConfig.setParams(ControlApi.getInstance().buildStartTimeParams(device.getCameraId(), String.valueOf(selectedDateMillis)));
        listConfig.setDataKey("data");
        listConfig.setTag(LogRecordActivity.class.getSimpleName());
        listConfig.setPageKey("page");
        listConfig.setLoadMoreEnabled(true);
        // Each loaded page is routed to onPageLoadRequest, and handleLogResult builds the adapter
        // rows from it.
        listConfig.setResultListener(apiResponse -> {
            onPageLoadRequest(apiResponse);
        });
        showLoading();
        recycleView.loadData(listConfig, adapter);
    }

    private void onPageLoadRequest(ApiResponse apiResponse) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(apiResponse, code -> handleLogResult(apiResponse, code));
    }

    private void handleLogResult(ApiResponse apiResponse, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            List<Object> recordList = MapUtils.getList(apiResponse.getResultMap(), "data");
            // An empty page returns early, adding nothing and skipping the page-1 clear below.
            if (recordList.isEmpty()) return;
            List<Map<String, Object>> listMap = new ArrayList<>();
            for (int i = 0; i < recordList.size(); i++) {
                Map<String, Object> map = (Map<String, Object>) recordList.get(i);
                map.put("mIsHead", "2");
                // A header goes before a record whenever that record's day differs from the row
                // before it. For example, page 1 with records on days A, A, B gives header A, r1,
                // r2, header B, r3. A next page that starts on day B adds no header first, while
                // one that starts on day C adds header C first.
                if (1 == recycleView.getPage() && i == 0) {
                    //刷新
                    adapter.clearData();
                    //第一页，插入第一条数据之前
                    HashMap<String, Object> headerMap = new HashMap<>();
                    headerMap.put("create_time", ((Map<String, Object>) recordList.get(i)).get("create_time"));
                    headerMap.put("mIsHead", "1");
                    listMap.add(headerMap);
                } else if (i == 0) {//加载更多（插入第一条)
                    //获取adapter中最后一条数据日期
                    Map<String, Object> lastRecordMap = (Map<String, Object>) adapter.getData().get(adapter.getData().size() - 1);

                    // The adapter's last row may be either a record or a header. Both kinds carry
                    // create_time, so either one gives the day to compare against.
                    String currentDate = DateUtils.format((String) map.get("create_time"), "yyyy-MM-dd");
                    String previousDate = DateUtils.format((String) lastRecordMap.get("create_time"), "yyyy-MM-dd");

                    if (!currentDate.equals(previousDate)) {
                        HashMap<String, Object> headerMap = new HashMap<>();
                        headerMap.put("create_time", map.get("create_time"));
                        headerMap.put("mIsHead", "1");
                        listMap.add(headerMap);
                    }
                } else {//不是第一条：与前一条日期不同时插入日期头
                    // Within a page, each record after the first is compared with the previous
                    // record of the same page, not with the adapter's rows.
                    Map<String, Object> lastMap = (Map<String, Object>) recordList.get(i - 1);//前一条记录
                    String currentDate = DateUtils.format((String) map.get("create_time"), "yyyy-MM-dd");
                    String previousDate = DateUtils.format((String) lastMap.get("create_time"), "yyyy-MM-dd");
                    if (!currentDate.equals(previousDate)) {
                        HashMap<String, Object> headerMap = new HashMap<>();
                        headerMap.put("create_time", ((Map<String, Object>) recordList.get(i)).get("create_time"));
                        headerMap.put("mIsHead", "1");
                        listMap.add(headerMap);
                    }
                }
                // Each record is added after any header it needed, so a header always precedes the
                // rows of its day.
                listMap.add(map);
            }
            // addData appends the rows. On page 1 the adapter was cleared before the first record,
            // so a refresh replaces the old rows instead of adding to them.
            adapter.addData(listMap);
        } else {
            showToast(code.getMessage());
        }
    }

    private void applyFilter(int position) {
        // The position is stored first so that onDateSelected and onAllSelected can rebuild the
        // same filter. This method only sets params; its callers call changeData to reload the
        // list.
        filterIndex = position;
        if (DeviceType.isRadarSensor(deviceType)) {
            // Position 0, all records, and -1 both request by start time only.
            if (position == -1 || position == 0) {
                if (filterIndex != -1) {
                    filterIndex = -1;
                }
                listConfig.setParams(ControlApi.getInstance().buildStartTimeParams(device.getCameraId(), String.valueOf(selectedDateMillis)));
                return;
            }
            // Spinner order comes from buildFilterOptions. Position 1 sends "0" as the first state
            // argument, while positions not handled elsewhere send their own index; for example,
            // position 3 sends "3".
            if (position == 1) {
                listConfig.setParams(ControlApi.getInstance().buildRadarParams(device.getCameraId(), String.valueOf(selectedDateMillis), "0", null, null));
                return;
            }
            // For RB01, positions 4 and 5 set the second state argument to "0" and "1", and
            // positions 6 to 8 set the third to "0", "1" and "2". For example, position 7 gives
            // (id, millis, null, null, "1"). Positions 2 and 3 fall through to the index case.
            if (deviceType == DeviceType.RB01) {
                if (position == 4) {
                    listConfig.setParams(ControlApi.getInstance().buildRadarParams(device.getCameraId(), String.valueOf(selectedDateMillis), null, "0", null));
                    return;
                }
                if (position == 5) {
                    listConfig.setParams(ControlApi.getInstance().buildRadarParams(device.getCameraId(), String.valueOf(selectedDateMillis), null, "1", null));
                    return;
                }
                if (position == 6) {
                    listConfig.setParams(ControlApi.getInstance().buildRadarParams(device.getCameraId(), String.valueOf(selectedDateMillis), null, null, "0"));
                    return;
                }
                if (position == 7) {
                    listConfig.setParams(ControlApi.getInstance().buildRadarParams(device.getCameraId(), String.valueOf(selectedDateMillis), null, null, "1"));
                    return;
                }
                if (position == 8) {
                    listConfig.setParams(ControlApi.getInstance().buildRadarParams(device.getCameraId(), String.valueOf(selectedDateMillis), null, null, "2"));
                    return;
                }
                listConfig.setParams(ControlApi.getInstance().buildRadarParams(device.getCameraId(), String.valueOf(selectedDateMillis), position + "", null, null));
                return;
            }
            // Other radar types, including RF01 with its two extra options at positions 4 and 5,
            // send the index as the first argument.
            listConfig.setParams(ControlApi.getInstance().buildRadarParams(device.getCameraId(), String.valueOf(selectedDateMillis), position + "", null, null));
        } else {
            // Non-radar devices have only the "all" option, so the request is always by start time
            // only.
            listConfig.setParams(ControlApi.getInstance().buildStartTimeParams(device.getCameraId(), String.valueOf(selectedDateMillis)));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_select_date) {
            datePicker.show();
            // selectedDate must be "y-m-d" with numeric parts. The dialog is preset to that day,
            // which is today until a date is picked.
            String[] arr = selectedDate.split("-");
            datePicker.setSelectedDate(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
            datePicker.setDeviceId(device.getDeviceOrChildId());
        }
    }

    /**
     * Option order defines the positions that applyFilter decodes. Index 0 is all records and 1 to
     * 3 are radar states shared by all radar sensors; then RF01 adds two options and RB01 adds
     * five.
     */
    public List<String> buildFilterOptions() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.all_recording));
        if (DeviceType.isRadarSensor(deviceType)) {
            list.add(getString(R.string.radar_state_unmanned));
            list.add(getString(R.string.radar_state_man_active));
            list.add(getString(R.string.radar_state_man_still));
            if (deviceType == DeviceType.RF01) {
                list.add(getString(R.string.radar_state_drop_alarm));
                list.add(getString(R.string.radar_state_drop_maybe));
            } else if (deviceType == DeviceType.RB01) {
                list.add(getString(R.string.radar_state_leave_bed));
                list.add(getString(R.string.radar_state_go_bed));
                list.add(getString(R.string.radar_state_awake));
                list.add(getString(R.string.radar_state_l_sleep));
                list.add(getString(R.string.radar_state_d_sleep));
            }
        }
        return list;
    }


    @Override
    public void onDateSelected(String y, String m, String d) {
        selectedDate = y + "-" + m + "-" + d;
        viewHelper.setText(R.id.tv_select_date, selectedDate);
        // Midnight of the picked day becomes the start time. The current filter is then reapplied
        // and the list reloaded with the new params.
        selectedDateMillis = DateUtils.toTimestamp(selectedDate + " 00:00:00");
        applyFilter(filterIndex);
        recycleView.changeData(listConfig);
    }

    @Override
    public void onBackPressed() {
        // Both back paths set RESULT_OK, so the caller sees the same result whether the system
        // back or the nav bar back button was used.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }
    }

    @Override
    public void onRadioSelected(int position) {

    }

    @Override
    public void onItemSelected(String selected, int position) {
        applyFilter(position);
        recycleView.changeData(listConfig);
    }

    @Override
    public void onAllSelected() {
        // Clearing the date resets the start time to 0 but keeps selectedDate, so the calendar
        // reopens on the last picked day.
        viewHelper.setText(R.id.tv_select_date, getString(R.string.all_date));
        selectedDateMillis = 0;
        applyFilter(filterIndex);
        recycleView.changeData(listConfig);
    }
}
