/*
 * Shows a device's log entries in a pull-to-refresh list that pages through the server using the
 * "page" and "data" keys, and lets the user filter by start day or clear all logs. setupList
 * builds one ListConfig whose params carry the camera id and a start timestamp, where 0 means all
 * dates. The calendar callbacks rewrite those params in place and call changeData to reload. Each
 * loaded page passes through onLogsRequested into onLogsLoaded, which puts date header rows
 * between the entries before handing them to the adapter. Clearing goes through a confirm dialog
 * and a delete request, and finishes the activity on success.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ChatTextAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceLogsActivity extends BaseActivity implements CalendarDialog.CalendarListener {
    private CalendarDialog datePicker;
    protected UniversalRVWithPullToRefresh recycleView;
    private CommonNavBar navBar;
    /**
     * Read from the "intent_bean" extra in initParams; setupList and every param rebuild
     * dereference it, so the extra must be present.
     */
    private CameraInfo deviceBean;
    private ChatTextAdapter logAdapter;
    private ListConfig listConfig;
    /**
     * Start-of-day timestamp sent as the start-time param; 0 stands for all dates and is set by
     * initData and onAllSelected.
     */
    private long selectedTimestamp;
    /**
     * Kept as hyphen-joined year, month and day so onClick can split it back into three numbers
     * for the picker; onAllSelected leaves it unchanged, so the picker reopens on the last chosen
     * day.
     */
    private String selectedDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_logs;
    }

    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }


    @Override
    protected void initData() {
        selectedTimestamp = 0;
        this.selectedDate = DateUtils.getToday();
        // Needs recycleView, assigned in initView, and deviceBean, assigned in initParams, to be
        // set before this runs.
        setupList();
    }


    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, getString(R.string.msg_clear),
                getString(R.string.msg_record));
        navBar.setBG(R.color.windows_bg);
        navBar.setLeftRightTextColor(R.color.color_333333);
        navBar.setOnNavBarClick(position -> onNavClick(position));
        recycleView = viewHelper.getView(R.id.recycle_view);
        viewHelper.setOnClickListener(R.id.tv_select_date, this);
        datePicker = new CalendarDialog(this);
        datePicker.setShowAll(true);
        datePicker.setListener(this);
        viewHelper.setText(R.id.tv_select_date, getString(R.string.all_date));
    }

    private void setupList() {
        recycleView.setISFirstDeal(false);
        recycleView.isCustomData(true);
        logAdapter = new ChatTextAdapter(this, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int viewType) {
                // View type 1 is a date header; any other value is a log row.
                return 1 == viewType ? R.layout.device_log_header_view : R.layout.device_log_content_view;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> bean) {
                // Every row must carry "mIsHead" as a String holding an integer, which
                // onLogsLoaded sets to "1" for headers and "2" for entries; a missing key or a
                // non-number throws here.
                return Integer.parseInt(((String) bean.get("mIsHead")));
            }
        });
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA2);
        listConfig.setUrl(ControlApi.getInstance().gatewayLogAltUrl);
        // The timestamp is still 0 here, so the first load is unfiltered.
        listConfig.setParams(ControlApi.getInstance().buildStartTimeParams((deviceBean.getCameraId()),String.valueOf(selectedTimestamp)));
        listConfig.setDataKey("data");
        listConfig.setPageKey("page");
        listConfig.setAutoLoad(true);
        listConfig.setResultListener(response -> onLogsRequested(response));
        // Dismissed in onLogsRequested when the result arrives.
        showLoading();
        recycleView.loadData(listConfig, logAdapter);
    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        selectedDate = year + "-" + month + "-" + day;
        viewHelper.setText(R.id.tv_select_date, selectedDate);
        // Appending midnight makes the filter start at the beginning of the chosen day.
        selectedTimestamp = DateUtils.toTimestamp(selectedDate + " 00:00:00");
        // The same ListConfig instance is reused; only its params change before changeData reloads
        // the list.
        listConfig.setParams(ControlApi.getInstance().buildStartTimeParams((deviceBean.getCameraId()),String.valueOf(selectedTimestamp)));
        recycleView.changeData(listConfig);
    }

    @Override
    public void onAllSelected() {
        viewHelper.setText(R.id.tv_select_date, getString(R.string.all_date));
        selectedTimestamp = 0;
        listConfig.setParams(ControlApi.getInstance().buildStartTimeParams((deviceBean.getCameraId()),String.valueOf(selectedTimestamp)));
        recycleView.changeData(listConfig);
    }

    @Override
    public void onRadioSelected(int strings) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_date) {
            datePicker.show();
            // Assumes selectedDate has exactly three numeric hyphen-separated parts; otherwise the
            // indexing or parseInt throws.
            String[] array = selectedDate.split("-");
            datePicker.setSelectedDate(Integer.parseInt(array[0]), Integer.parseInt(array[1]), Integer.parseInt(array[2]));
            datePicker.setDeviceId((deviceBean.getDeviceOrChildId()));
        }
    }

    private void onDeleteResponse(ApiResponse response) {
        // Only SUCCESS leads anywhere, to finish() in onDeleteDone; other results show nothing,
        // unlike the log load.
        ControlApi.getInstance().dispatchResult(response, resultCode -> onDeleteDone(resultCode));
    }

    private void onLogsRequested(ApiResponse response) {
        // Runs before dispatch so the spinner from setupList goes away on success and failure
        // alike.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, resultCode -> onLogsLoaded(response, resultCode));
    }

    private void onNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            showClearDialog();
        }
    }

    // Inserts a date header row ("mIsHead" = "1") before each log entry that starts a new day.
    private void onLogsLoaded(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            List<Map<String, Object>> all = MapUtils.getList(response.getResultMap(), "data");
            // An empty page returns before touching the adapter, so its current rows stay.
            if (all.isEmpty()) {
                return;
            }
            List<Map<String, Object>> rawList = new ArrayList<>();
            for (int index = 0; index < all.size(); index++) {
                Map<String, Object> entry = all.get(index);
                // Marks the server's map in place as a content row.
                entry.put("mIsHead", "2");
                // The first entry of page 1 always gets a header and wipes the adapter, so a fresh
                // load or filter change starts the list over.
                if (1 == recycleView.getPage() && index == 0) {
                    logAdapter.clearData();
                    Map<String, Object> temp = new HashMap<>();
                    temp.put("create_time", all.get(index).get("create_time"));
                    temp.put("mIsHead", "1");
                    rawList.add(temp);
                } else {
                    // The first entry of a later page is compared with the adapter's last row;
                    // headers and entries both hold create_time, so a day that spans the page
                    // break gets no second header.
                    if (index == 0) {
                        Map<String, Object> last = logAdapter.getData().get(logAdapter.getData().size() - 1);
                        // Dates are compared after formatting to yyyy-MM-dd, so entries that
                        // differ only in time of day share one header.
                        String currentDate = DateUtils.format((String) entry.get("create_time"), "yyyy-MM-dd");
                        String lastDate = DateUtils.format((String) last.get("create_time"), "yyyy-MM-dd");
                        if (!currentDate.equals(lastDate)) {
                            Map<String, Object> temp = new HashMap<>();
                            temp.put("create_time", entry.get("create_time"));
                            temp.put("mIsHead", "1");
                            rawList.add(temp);
                        }
                    } else {
                        // Within a page each entry is compared with the one before it. Example:
                        // page 1 with days A, A, B becomes header A, entry, entry, header B,
                        // entry; if page 2 then starts on day B, no header is added before it.
                        Map<String, Object> previous = all.get(index - 1);
                        String currentDate = DateUtils.format((String) entry.get("create_time"), "yyyy-MM-dd");
                        String previousDate = DateUtils.format((String) previous.get("create_time"), "yyyy-MM-dd");
                        if (!currentDate.equals(previousDate)) {
                            Map<String, Object> temp = new HashMap<>();
                            temp.put("create_time", all.get(index).get("create_time"));
                            temp.put("mIsHead", "1");
                            rawList.add(temp);
                        }
                    }
                }
                rawList.add(entry);
            }
            // Headers and entries are handed over together in display order.
            logAdapter.setData(rawList);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onDeleteDone(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            finish();
        }
    }

    private void deleteLogs() {
        ControlApi.getInstance().deleteDeviceLogs("", (deviceBean.getCameraId()), null, response -> onDeleteResponse(response));
    }

    private void onClearConfirm(DialogManager.ButtonPosition position) {
        // Only the RIGHT position starts the delete; any other position does nothing.
        if (position == DialogManager.ButtonPosition.RIGHT) {
            deleteLogs();
        }
    }

    private void showClearDialog() {
        DialogManager.getInstance().showMessage(this, getResources().getString(R.string.msg_clear_content), getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure), false, position -> onClearConfirm(position));
    }
}
