/*
 * Loads the devices that can serve as scene conditions from the server and shows them grouped by
 * home. The flow runs from loadData to the result listener, then to ControlApi.dispatchResult, and
 * finally to onDataLoaded, which builds the rows. Each distinct home_name gets a header row tagged
 * "head"=1, followed by its devices tagged "head"=2. The list callback turns that tag into the
 * header or item layout.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SubconditionDeviceAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//选择子条件 产品
public class AddConditionActivity extends BaseActivity {
    private static final String TAG = AddConditionActivity.class.getName();
    private SubconditionDeviceAdapter adapter;
    private UniversalRecycleView recycleView;

    private void initNavBar() {
        CommonNavBar navbar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navbar.setWhiteIcon(R.drawable.select_btn_nav_back, "",
                getString(R.string.add_condition));
        navbar.setOnNavBarClick(this::handleNavClick);
    }

    private void initList() {
        recycleView = (UniversalRecycleView) viewHelper.getView(R.id.condition_list);
        recycleView.setISFirstDeal(false);
        recycleView.isCustomData(true);
        adapter = new SubconditionDeviceAdapter(this,new ListCallback() {
            @Override
            public int getItemViewType(int position, Object item) {
                Map<String, Object> map = (Map<String, Object>) item;
                // Every row must carry "head", because onDataLoaded sets it on both header and
                // device rows.
                return (Integer)map.get("head");
            }

            @Override
            public int getLayoutRes(int viewType) {
                if (1 == viewType) {
                    return R.layout.rv_pre_feed_header_layout;
                }
                return R.layout.add_task_item;
            }
        });

        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_DEVICE_DATA);
        listConfig.setUrl(ControlApi.getInstance().conditionDeviceUrl);
        listConfig.setParams(ControlApi.getInstance().buildTypeParams("1", ""));
        listConfig.setDataKey("data");
        listConfig.setTag(TAG);
        listConfig.setLoadMoreEnabled(false);
        listConfig.setResultListener((apiResponse) -> onListResponse(listConfig, apiResponse));
        showLoading();
        recycleView.loadData(listConfig, adapter);
    }

    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void onListResponse(ListConfig listConfig, ApiResponse response) {
        // The loading shown in initList is dismissed for every response, including failures.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response,
                (result) -> onDataLoaded(response,listConfig,result));
    }

    private void onDataLoaded(ApiResponse response,ListConfig listConfig,FrameConfig.ResultCode result) {
        if (result == FrameConfig.ResultCode.SUCCESS) {
            ArrayList<Map<String, Object>> dataList = MapUtils.getList(response.getResultMap(), "data");
            // An empty result adds nothing but still passes through the adapter.
            if (dataList.isEmpty()) {
                adapter.addData(dataList);
            } else {
                List<Map<String, Object>> lists = new ArrayList<>();
                List<String> home = new ArrayList();
                // Collects home names in order of first appearance, without duplicates, to decide
                // the group order.
                for (int i = 0; i < dataList.size(); i++) {
                    String houseName = (String) dataList.get(i).get("home_name");
                    if (!home.contains(houseName)) {
                        home.add(houseName);
                    }
                }
                if (home.size() == 0) {
                    return;
                }
                // Example: devices A (home X), B (home Y) and C (home X) become header X, A, C,
                // header Y, B. Device maps are tagged in place.
                for (String homeName : home) {
                    Map<String, Object> headMap = new HashMap<>();
                    headMap.put("head", 1);//head ui

                    headMap.put("homeName", homeName);//家庭分组名
                    lists.add(headMap);

                    for (int i = 0; i < dataList.size(); i++) {
                        Map<String, Object> map = dataList.get(i);
                        String houseName = (String) map.get("home_name");
                        if (homeName.equals(houseName)) {
                            map.put("head", 2);
                            lists.add(map);
                        }
                    }
                }
                // Page "1" replaces the list and any other page appends; load-more is disabled, so
                // the first page is the usual case.
                if ("1".equals(listConfig.getPageNum())) {
                    adapter.setData(lists);
                } else {
                    adapter.addData(lists);
                }
            }
        } else {
            // Any non-success result only shows its message; the list is left unchanged.
            showToast(result.getMessage());
        }
    }

    @Override
    protected void initData() {
        // The nav bar is set up in initView and the request is started here.
        initList();
    }

    @Override
    protected void initView() {
        initNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_condition;
    }

    @Override
    public void onClick(View v) {

    }
}
