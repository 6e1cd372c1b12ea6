/*
 * Shows a paged, pull-to-refresh list of a lock's open records, grouped under date header rows,
 * and lets the user narrow the list to one day. initData takes the device from the host activity's
 * intent and gives the list widget a ListConfig whose query comes from rangeParams. Each loaded
 * page returns through onRecordsLoaded and dispatchResult to handleRecordResult, which inserts
 * header rows and appends to the adapter. The day picker and the spinner both rewrite the config's
 * params from the current startTime and endTime and call changeData to reload. recordList must be
 * found by initView before initData builds the list.
 */
package com.welnetra.common.fragment;

import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.welnetra.common.R;
import com.welnetra.common.adapter.UserListAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.CalendarDialog;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartSpinner;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockRecordFragment extends BaseFragment implements View.OnClickListener, CalendarDialog.CalendarListener, SmartSpinner.SpinnerListener {

    protected UniversalRVWithPullToRefresh recordList;
    protected UserListAdapter adapter;
    private CameraInfo deviceBean;
    private SmartSpinner spinner;

    /**
     * Built once in initRecordList and reused; later filter changes only replace its params.
     */
    private ListConfig listRequest;

    /**
     * Both zero means no date limit; otherwise they hold the first and last second of the chosen
     * day as DateUtils.toTimestamp gives them.
     */
    private long startTime;
    private long endTime;
    private CalendarDialog datePicker;

    @Override
    protected void initData() {
        if (getActivity() == null) {
            return;
        }
        // Without a CameraInfo under "intent_bean" the list is never set up and no records load.
        deviceBean = (CameraInfo) getActivity().getIntent().getSerializableExtra("intent_bean");
        if (deviceBean == null) {
            return;
        }
        // Zero for both asks for records of all dates, matching the "all dates" label set in
        // initView.
        startTime = 0;
        endTime = 0;
        initRecordList();
    }

    private void initRecordList(){
        recordList.setISFirstDeal(false);
        recordList.isCustomData(true);
        adapter =  new UserListAdapter(getActivity(), new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int position) {
                // An argument of 1 selects the header layout, and 1 is the view type
                // getItemViewType returns for header rows; any other value gets the record layout.
                return 1 ==  position ? R.layout.rv_lock_msg_header_view :
                        R.layout.rv_lock_open_record_item_view;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> item) {
                // Parses the "mIsHead" flag written by handleRecordResult: "1" for a date header,
                // "2" for a record row.
                return Integer.valueOf((String) item.get("mIsHead"));
            }
        });
        listRequest = new ListConfig();
        listRequest.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listRequest.setUrl(ControlApi.getInstance().lockRecordUrl);
        listRequest.setParams(rangeParams());
        listRequest.setDataKey("data");
        listRequest.setTag("LockRecordFragment");
        listRequest.setPageKey("page");
        // With load-more on, recordList.getPage() can be above 1, and handleRecordResult then
        // joins new rows to those already shown.
        listRequest.setLoadMoreEnabled(true);
        listRequest.setResultListener(response -> onRecordsLoaded(response));
        // The indicator shown here is hidden in onRecordsLoaded, whatever the result.
        showLoading();
        recordList.loadData(listRequest, adapter);
    }

    private void onRecordsLoaded(ApiResponse response) {
    dismissLoading();
        // The callback gets the ResultCode from dispatchResult, and handleRecordResult checks it
        // before reading the response.
        ControlApi.getInstance().dispatchResult(response, code -> handleRecordResult(response, code));
    }

    private void handleRecordResult(ApiResponse response, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS){
            List list = MapUtils.getList(response.getResultMap(), "data");
            // An empty or missing page returns before the adapter is cleared or added to.
            if (list == null || list.isEmpty()){
                return;
            }
            // A date header row is inserted wherever the day of create_time changes
            List<Map<String, Object>> showList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> item = (Map<String, Object>) list.get(i);
                // Marks each returned map as a record row; the maps from the response are changed
                // in place.
                item.put("mIsHead", "2");
                // The first item of page 1 clears the adapter, so a refresh or a new date filter
                // replaces the rows, and that page always opens with a header.
                if (1 == recordList.getPage() && i == 0) {
                    adapter.clearData();
                    Map<String, Object> header = new HashMap();
                    header.put("create_time", ((Map<String, Object>) list.get(i)).get("create_time"));
                    header.put("mIsHead", "1");
                    showList.add(header);
                } else {
                    if (i == 0) {
                        // The first item of a later page compares its day with the last row
                        // already in the adapter. That row may be a header, since headers also
                        // carry create_time, so a day that runs across two pages gets only one
                        // header.
                        Map<String, Object> itemlast = (Map<String, Object>) adapter.getData().get(adapter.getData().size() - 1);
                        if (!DateUtils.format((String) item.get("create_time"),
                                "yyyy-MM-dd").equals(DateUtils.format((String) itemlast.get("create_time"), "yyyy-MM-dd"))){
                            Map<String, Object> header = new HashMap();
                            header.put("create_time", item.get("create_time"));
                            header.put("mIsHead", "1");
                            showList.add(header);
                        }
                    } else {
                        // Other items compare with the previous item of the same page; records on
                        // day A, day A, day B become header A, record, record, header B, record.
                        Map<String, Object> itemLast = (Map<String, Object>) list.get(i - 1);
                        if (!DateUtils.format((String) item.get("create_time"),
                                "yyyy-MM-dd").equals(DateUtils.format((String) itemLast.get("create_time"), "yyyy-MM-dd"))){
                            Map<String, Object> header = new HashMap();
                            header.put("create_time", ((Map<String, Object>) list.get(i)).get("create_time"));
                            header.put("mIsHead", "1");
                            showList.add(header);
                        }
                    }
                }
                showList.add(item);
            }
            // Headers and records go in as one batch, in display order.
            adapter.addData(showList);
        } else{
            showToast(code.getMessage());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_record;
    }

    @Override
    protected void initView() {
        recordList = viewHelper.getView(R.id.recycle_view);
        spinner = viewHelper.getView(R.id.smart_spinner);
        spinner.setActivity(getActivity());
        spinner.setShowAsPup(viewHelper.getView(R.id.lines));
        spinner.setListener(this);
        viewHelper.setOnClickListener(R.id.tv_select_date, this);
        datePicker = new CalendarDialog(getActivity());
        datePicker.setListener(this);
        datePicker.setShowAll(true);
        viewHelper.setText(R.id.tv_select_date, getString(R.string.all_date));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_date){
            datePicker.show();
        }
    }

    /** The record query for the chosen days: by the gateway and the lock when the lock hangs on one. */
    private Map<String, Object> rangeParams() {
        // An empty gateway id or child device id falls back to the camera id, so a lock with no
        // gateway is queried by its own id in both places.
        return ControlApi.getInstance().buildGatewayRangeParams(
                TextUtils.isEmpty(deviceBean.getGatewayId())? deviceBean.getCameraId()
                        :deviceBean.getGatewayId(),
                TextUtils.isEmpty(deviceBean.getChildDeviceId())? deviceBean.getCameraId()
                        :deviceBean.getChildDeviceId(),
                String.valueOf(startTime), String.valueOf(endTime));
    }

    @Override
    public void onRadioSelected(int index) {

    }

    @Override
    public void onItemSelected(String date, int index) {
        // Reloads with the current range; the spinner choice is not part of the query, and
        // startTime and endTime stay as they were.
        listRequest.setParams(rangeParams());
        recordList.changeData(listRequest);
    }

    @Override
    public void onAllSelected() {
        viewHelper.setText(R.id.tv_select_date, getString(R.string.all_date));
        // Resetting both to zero drops the date limit before the reload.
        startTime = 0;
        endTime = 0;
        listRequest.setParams(rangeParams());
        recordList.changeData(listRequest);
    }

    @Override
    public void onDateSelected(String year, String month, String day) {
        String date = year + "-" + month + "-" + day;
        viewHelper.setText(R.id.tv_select_date, date);
        // The range covers the chosen day from 00:00:00 through 23:59:59, as DateUtils parses
        // those strings.
        startTime = DateUtils.toTimestamp(date + " 00:00:00");
        endTime = DateUtils.toTimestamp(date + " 23:59:59");
        listRequest.setParams(rangeParams());
        recordList.changeData(listRequest);
    }
}
