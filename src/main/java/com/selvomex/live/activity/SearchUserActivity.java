/*
 * Searches users by keyword in a paged pull-to-refresh list. initView must run before initData,
 * because initData hands the list config to recyclerView, which initView looks up. The first load
 * uses an empty account keyword. Submitting from the keyboard's search action puts new params on
 * the same config and reloads through changeData. handleSearchResponse receives the responses,
 * closes any dialog and shows a toast when a successful response has no rows.
 */
package com.selvomex.live.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.EditTextWithDel;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.AnchorAdapter;

import java.util.ArrayList;
import java.util.Map;

// 搜索用户信息
public class SearchUserActivity extends BaseActivity implements AnchorAdapter.AnchorListener {
    private static final String TAG = SearchUserActivity.class.getName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_anchor;
    }

    protected UniversalRVWithPullToRefresh recyclerView;
    private AnchorAdapter adapter;
    private ListConfig listConfig;
    private EditTextWithDel search;

    @Override
    protected void initData() {
        // 显示列表数据，初始化列表控件
        adapter = new AnchorAdapter(this);
        adapter.setListener(this);
        // 设置上啦更多
        listConfig = new ListConfig();
        listConfig.setUrl(ControlApi.getInstance().searchUserUrl);
        // The first load uses an empty keyword; onSearchSubmit later replaces these params on this
        // same config object.
        listConfig.setParams(ControlApi.getInstance().buildAccountParams(""));
        listConfig.setDataKey("data");
        listConfig.setTag(TAG);
        listConfig.setLoadMoreEnabled(true);
        listConfig.setPageKey("page");
        listConfig.setResultListener(response -> handleSearchResponse(response));
        recyclerView.loadData(listConfig, adapter, false);
    }

    private void handleSearchResponse(ApiResponse response) {
        // Closes any dialog shown through the shared DialogManager before the result is examined.
        DialogManager.getInstance().dismissDialog();
        ControlApi.getInstance().dispatchResult(response, resultCode -> checkSearchResult(response, resultCode));
    }

    @Override
    protected void initView() {
        viewHelper.setOnClickListener(R.id.tv_cancel, this);
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
        search = (EditTextWithDel) viewHelper.getView(R.id.search);
        // Focus goes to the search box as soon as the screen opens.
        search.requestFocus();
        search.setOnEditorActionListener((v, actionId, event) -> onSearchSubmit(v, actionId, event));
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_cancel == v.getId()) {
            finish();
        }
    }

    private boolean onSearchSubmit(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; returning false lets other actions get their default
        // handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        String keyword = v.getText().toString().trim();
        // Blank or whitespace-only input is rejected with a toast and leaves the list unchanged.
        if (TextUtils.isEmpty(keyword)) {
            showToast(getString(R.string.input_keyword_tips));
            return false;
        }
        listConfig.setParams(ControlApi.getInstance().buildAccountParams(keyword));
        // changeData reloads the list with the updated config; returning true consumes the action.
        recyclerView.changeData(listConfig);
        return true;
    }

    private void checkSearchResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            ArrayList<Map<String, Object>> list = MapUtils.getList(response.getResultMap(), "data");
            // A successful response whose data list is empty shows the not-found toast.
            if (list.size() == 0) {
                showToast("查询不到该用户信息！");
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

}
