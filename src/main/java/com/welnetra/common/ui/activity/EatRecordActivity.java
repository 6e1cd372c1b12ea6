/*
 * Shows a camera's feeding records as a paged pull-to-refresh list grouped under per-day headers.
 * initView binds the views and calls initRecordList, which builds the list request from the camera
 * read in initParams. Each page response goes through onRecordsResponse to handleRecordResult,
 * which tags each record as a type-2 row, inserts a type-1 header row wherever the calendar day
 * changes, and appends the rows to recordAdapter. The adapter callback then picks the header or
 * the record layout from that type.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.FoodRecordAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投喂器进食记录
 */
public class EatRecordActivity extends BaseActivity {

    protected CommonNavBar navBar;
    protected UniversalRVWithPullToRefresh recordList;
    private ListConfig listConfig;
    /**
     * Camera passed in under "intent_bean"; its id is the only value given to the request
     * parameters.
     */
    private CameraInfo cameraBean;
    private FoodRecordAdapter recordAdapter;

    private void initRecordList() {
        recordAdapter = new FoodRecordAdapter(this, new ListCallback() {
            @Override
            public int getLayoutRes(int position) {

                // 1 is the type getItemViewType returns for date-header rows, so 1 selects the
                // header layout and any other value selects the record layout.
                return 1 == position
                        ? R.layout.rv_pre_feed_header_layout
                        : R.layout.eat_record_rv_item_view;
            }

            @Override
            public int getItemViewType(int position, Object entity) {
                // Each row built by handleRecordResult carries "mIsHead" as "1" for a header or
                // "2" for a record; a row without it would make Integer.valueOf throw.
                return Integer.valueOf(((Map<String, String>) entity).get("mIsHead"));
            }
        });

        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setUrl(ControlApi.getInstance().eatRecordUrl);
        // Reads cameraBean, so the intent must have supplied it before the list is set up; a null
        // bean throws here.
        listConfig.setParams(ControlApi.getInstance().buildSensorParams(cameraBean.getCameraId(), null));
        listConfig.setDataKey("data");
        listConfig.setTag("EatRecordActivity");
        listConfig.setCacheEnabled(true);
        recordList.setISFirstDeal(false);
        recordList.isCustomData(true);
        listConfig.setPageKey("page");
        // Each loaded page comes back through onRecordsResponse, where the record rows and day
        // headers are built.
        listConfig.setResultListener(this::onRecordsResponse);
        recordList.loadData(listConfig, recordAdapter);
    }

    private void onRecordsResponse(ApiResponse resultData) {

        // Hides the loading indicator before the result is dispatched, whatever the outcome.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(resultData, resultCode -> handleRecordResult(resultData, resultCode));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {

            setResult(RESULT_OK);
            finish();
            // Called right after finish so the bottom slide-out animation replaces the default
            // exit transition.
            overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
        }
    }

    @Override
    protected void initData() {

    }

    private void handleRecordResult(final ApiResponse resultData, ResultCode resultCode) {

        if (resultCode == ResultCode.SUCCESS) {

            // Records sit two levels deep, under "data" inside "data"; if the inner list is
            // missing, nothing is added.
            Map result = MapUtils.getMap(resultData.getResultMap(), "data");
            final List<Map> list = MapUtils.getList(result, "data");
            if (list != null) {
                List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

                for (int i = 0; i < list.size(); i++) {

                    Map hash = list.get(i);
                    // Writes the type straight into the response map, so the record map itself
                    // becomes the adapter row.
                    hash.put("mIsHead", "2");
                    // On page 1 the adapter is cleared when the first record arrives, so a refresh
                    // replaces the old rows; an empty first page leaves the old rows in place.
                    if (1 == recordList.getPage()) {

                        if (i == 0) {

                            recordAdapter.clearData();
                            Map<String, Object> dateHeader = new HashMap<String, Object>();
                            dateHeader.put("create_time", list.get(i).get("create_time"));
                            dateHeader.put("mIsHead", "1");
                            listMap.add(dateHeader);
                        } else {

                            // Only the yyyy-MM-dd part is compared, so records on day A at 09:00,
                            // day A at 18:00 and day B at 08:00 give header A, two rows, header B,
                            // one row.
                            Map lastHash = list.get(i - 1);
                            String curDate = DateUtils.format((String) hash.get("create_time"), "yyyy-MM-dd");
                            String lastDate = DateUtils.format((String) lastHash.get("create_time"), "yyyy-MM-dd");
                            if (!curDate.equals(lastDate)) {

                                Map<String, Object> dateHeader = new HashMap<String, Object>();
                                dateHeader.put("create_time", list.get(i).get("create_time"));
                                dateHeader.put("mIsHead", "1");
                                listMap.add(dateHeader);
                            }
                        }
                    } else if (i != 0) {

                        // On later pages the first record gets no header, and the comparison runs
                        // only between records of the same page, so a day that continues from the
                        // previous page is not headed again.
                        Map lastHash = list.get(i - 1);
                        String curDate = DateUtils.format((String) hash.get("create_time"), "yyyy-MM-dd");
                        String lastDate = DateUtils.format((String) lastHash.get("create_time"), "yyyy-MM-dd");
                        if (!curDate.equals(lastDate)) {

                            Map<String, Object> dateHeader = new HashMap<String, Object>();
                            dateHeader.put("create_time", list.get(i).get("create_time"));
                            dateHeader.put("mIsHead", "1");
                            listMap.add(dateHeader);
                        }
                    }
                    // A header is always added before the record it introduces.
                    listMap.add(hash);
                }
                recordAdapter.addData(listMap);
            }

        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.record_food));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recordList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        initRecordList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_food_record;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initParams() {
        super.initParams();
        // The camera whose feeding records are requested.
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }
}
