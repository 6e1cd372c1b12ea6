/*
 * Lists the devices available for a smart task action, grouped under home headers, and offers a
 * delay-only action. The delay dialog reports minutes and seconds, which goToTaskEditor stores in
 * SmartTaskCache before opening the editor screen that matches the cache's current task type and
 * finishing. The device list loads through UniversalRecycleView in custom-data mode, and
 * groupTasksByHome rebuilds the response into header and device rows whose "head" value the
 * adapter's ListCallback uses to choose a layout.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SubtaskDeviceAdapter;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.dialog.DurationDialog;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddTaskActivity extends BaseActivity implements DurationDialog.DurationSelectListener {

    private static final String TAG = AddTaskActivity.class.getName();
    private String deviceId;
    private UniversalRecycleView taskList;
    private SubtaskDeviceAdapter adapter;
    private String categoryName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_task;
    }

    @Override
    protected void initParams() {
        super.initParams();
        deviceId = this.getIntent().getStringExtra("device_id");
    }

    @Override
    protected void initView() {
        initNavBar();
        viewHelper.getView(R.id.ev_delay).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initTaskList();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ev_delay) {
            DurationDialog dialog = new DurationDialog(this, "0");
            dialog.show();
            // The listener is attached after show(); the user's choice arrives in
            // onDurationSelected.
            dialog.setListener(this);
        }
    }

    @Override
    public void onDurationSelected(String tag, int minute, int second) {
        // Total delay in seconds, e.g. 2 minutes and 30 seconds gives 150.
        int delay = minute * 60 + second;
        goToTaskEditor(delay, minute, second);
    }

    private void goToTaskEditor(int delay, int minute, int second) {
        Map<String, Object> map = new HashMap<>();
        map.put("delay", delay);
        map.put("minute", minute);
        map.put("second", second);
        // Stores the delay as the pending action in the shared cache, so it outlives this screen,
        // which finishes right after.
        SmartTaskCache.getInstance().saveAction(map);
        Intent intent = new Intent();
        // Picks the editor by the task type the cache holds; device_id is passed along whichever
        // target is chosen.
        if (TaskType.TASK_ONEKEY == SmartTaskCache.getInstance().getHome()) {
            intent.setClass(this, OneClickExecutionActivity.class);
        } else if (TaskType.TASK_TIME == SmartTaskCache.getInstance().getHome()) {
            intent.setClass(this, AddTimeTaskActivity.class);
        } else if (TaskType.TASK_LINK == SmartTaskCache.getInstance().getHome()) {
            intent.setClass(this, IntelligentLinkageActivity.class);
        } else if (TaskType.TASK_SCENESWITCH == SmartTaskCache.getInstance().getHome()) {
            intent.setClass(this, SceneSwitchTaskActivity.class);
        }
        intent.putExtra("device_id", deviceId);
        startActivity(intent);
        finish();
    }

    private void initNavBar() {
        CommonNavBar navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.add_task));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void initTaskList() {
        taskList = viewHelper.getView(R.id.task_list);
        // Custom-data mode: rows are supplied by groupTasksByHome rather than taken straight from
        // the response.
        taskList.setISFirstDeal(false);
        taskList.isCustomData(true);
        adapter = new SubtaskDeviceAdapter(this, categoryName, new ListCallback() {
            @Override
            public int getItemViewType(int viewType, Object itemData) {
                Map<String, Object> homeMap = (Map<String, Object>) itemData;
                // 1 marks a home header row and 2 a device row, the values written by
                // groupTasksByHome.
                return (int) homeMap.get("head");
            }

            @Override
            public int getLayoutRes(int viewType) {
                return 1 == viewType ? R.layout.rv_pre_feed_header_layout : R.layout.add_task_item;
            }
        });
        DialogManager.getInstance().showLoading(this);
        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_DEVICE_DATA);
        listConfig.setUrl(ControlApi.getInstance().taskDeviceListApi);
        listConfig.setParams(ControlApi.getInstance().buildTypeParams("0", deviceId));
        listConfig.setDataKey("data");
        listConfig.setTag(TAG);
        listConfig.setLoadMoreEnabled(false);
        listConfig.setResultListener(response -> onTaskLoaded(listConfig, response));
        showLoading();
        taskList.loadData(listConfig, adapter);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Keeps the cached task conditions when dirty is set; otherwise clears them on
            // leaving.
            if (!SmartTaskCache.getInstance().dirty) {
                SmartTaskCache.getInstance().clearConditions();
            }
            finish();
        }
    }

    private void onTaskLoaded(ListConfig listConfig, ApiResponse response) {
        dismissLoading();
        // The response and config are captured so groupTasksByHome can read the data and the page
        // number once the result code is known.
        ControlApi.getInstance().dispatchResult(response, result -> groupTasksByHome(response, listConfig, result));
    }

    private void groupTasksByHome(ApiResponse response, ListConfig listConfig, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            //region 按home分配数据到各个组 拼装list集合
            ArrayList<Map<String, Object>> resultList = MapUtils.getList(response.getResultMap(), "data");
            if (!resultList.isEmpty()) {
                List<Map<String, Object>> mList = new ArrayList<>();
                List<String> homeNames = new ArrayList<>();
                // First pass collects distinct home names in first-seen order.
                for (int i = 0; i < resultList.size(); i++) {
                    String homeName = (String) resultList.get(i).get("home_name");
                    if (!homeNames.contains(homeName)) {
                        homeNames.add(homeName);
                    }
                }
                if (homeNames.size() == 0) return;
                // Second pass emits a header followed by every device of that home, so [A in X, B
                // in Y, C in X] becomes [header X, A, C, header Y, B]. The "head" value is written
                // into the response maps themselves.
                for (String homeName : homeNames) {
                    Map<String, Object> homeItem = new HashMap<>();
                    homeItem.put("head", 1);
                    homeItem.put("homeName", homeName);
                    mList.add(homeItem);
                    for (int i = 0; i < resultList.size(); i++) {
                        Map<String, Object> item = resultList.get(i);
                        if (homeName.equals(item.get("home_name"))) {
                            item.put("head", 2);
                            mList.add(item);
                        }
                    }
                }
                // Page "1" replaces the adapter's rows; any other page appends.
                if ("1".equals(listConfig.getPageNum())) {
                    adapter.setData(mList);
                } else {
                    adapter.addData(mList);
                }
            } else {
                // An empty result appends nothing, leaving the rows already shown.
                adapter.addData(resultList);
            }
            //endregion

        } else {
            showToast(result.getMessage());
        }
    }
}
