/*
 * Lists the user's homes in a pull-to-refresh list without paging, followed by one "manage" footer
 * row. initData reads the nickname, then initList configures a ListConfig for homeListApi and
 * starts the load. Each response passes through dispatchResult into onHomeListResult, which tags
 * home rows with "head" 1 and the footer with "head" 2 so the adapter callback picks the row or
 * footer layout. After the room manager returns OK, the adapter gets the stored default home id
 * and the list refreshes; a home switch from the adapter closes the screen with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.HomeListAdapter;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeListActivity extends BaseActivity implements HomeListAdapter.HomeListListener {
    private UniversalRVWithPullToRefresh listView;
    private HomeListAdapter homeAdapter;
    private ListConfig listParams;
    private String nickname;

    private CommonNavBar navBar;

    private void initList() {
        listView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        listView.setISFirstDeal(false);
        listView.isCustomData(true);
        homeAdapter = new HomeListAdapter(this, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int viewType) {
                // viewType comes from the "head" value: 1 selects the home row layout and any
                // other value, such as the footer's 2, the footer layout.
                if (1 == viewType) {
                    return R.layout.rv_home_item;
                }
                return R.layout.room_rv_footview;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> item) {
                // Every item must carry "head" as an Integer; onHomeListResult sets it on each row
                // it adds.
                return (int) item.get("head");
            }
        });
        homeAdapter.setListener(this);

        listParams = new ListConfig();
        listParams.setUrl(ControlApi.getInstance().homeListApi);
        listParams.setParams(ControlApi.getInstance().newParams());
        listParams.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listParams.setDataKey("data");
        listParams.setTag("LockActivity");
        // With load-more off, only the first page arrives; addData in onHomeListResult covers any
        // later page.
        listParams.setLoadMoreEnabled(false);
        listParams.setResultListener(response -> onHomeListResponse(response));
        showLoading();
        listView.loadData(listParams, homeAdapter);
    }

    private void onHomeListResponse(ApiResponse response) {
        // Loading is dismissed before dispatch so it ends whatever the result.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, result -> onHomeListResult(response, result));

    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Repeated quick taps are dropped so the settings screen opens once.
            if (TimeUtil.isFastClick())
                return;
            startActivity(new Intent(this, LockSettingsActivity.class));
        }
    }

    @Override
    public void onHomeSwitched() {
        setResult(RESULT_OK);
        finish();
    }

    private void onHomeListResult(ApiResponse response, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            ArrayList<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "data");
            // The heading counts rows before the footer is added; three homes show "3".
            viewHelper.setText(R.id.tv_home_num, getString(R.string.home_sum,
                    nickname, String.valueOf(list.size())));
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    // Each row is marked as a home row and deselected.
                    list.get(i).put("head", 1);
                    list.get(i).put("selected", false);
                }
            }
            // first page: append the manage footer and replace the data
            if ("1".equals(listParams.getPageNum())) {
                // Example: three homes become four rows, with this footer last.
                Map<String, Object> footData = new HashMap<>();
                footData.put("head", 2);
                footData.put("name", getString(R.string.home_manage));
                list.add(footData);
                listView.setAdapter();
                homeAdapter.setData(list);
            } else {
                homeAdapter.addData(list);
            }
        } else {
            showToast(result.getMessage());
        }
    }

    @Override
    public void onManageClick(View view, Map<String, Object> item) {
        Intent mIntent = new Intent(this, RoomManagerActivity.class);
        mIntent.putExtra("opera_type", 1);
        startActivityForResult(mIntent, 1);
    }

    @Override
    protected void initData() {
        // Read before initList because the heading uses it when the response arrives.
        nickname = AccountManager.getInstance().getSetting("nickname");
        initList();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", getString(R.string.sel_home));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // Request code 1 is the room manager opened from onManageClick; the
                // default_home_id setting must be a numeric string or parseInt throws.
                homeAdapter.setHomeId(Integer.parseInt(AccountManager.getInstance().getSetting("default_home_id")));
                listView.setRefresh();
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }
}
