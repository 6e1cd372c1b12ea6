/*
 * Shows a pull-to-refresh list filled from ControlApi's lockPasswordUrl, with rows drawn by
 * PasswordListAdapter. Request parameters are built from the "intent_bean" string in the host
 * activity's intent, so initView must read that extra before initData builds the config. A loading
 * indicator is shown before the first load and dismissed once any page result is dispatched,
 * whatever its code. The list refreshes each time the fragment resumes or refresh is called.
 */
package com.welnetra.common.fragment;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PasswordListAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class MessageFragment2 extends BaseFragment {
    private UniversalRVWithPullToRefresh refreshView;
    private PasswordListAdapter adapter;
    private ListConfig listConfig;
    private String intentBean;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    protected void initView() {
        refreshView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        intentBean = getActivity().getIntent().getStringExtra("intent_bean");
    }

    @Override
    protected void initData() {
        setupList();
    }

    /**
     * Results are read from the "data" key and paged with the "page" parameter, and an empty
     * result shows the NO_LIST_DATA empty state.
     */
    private void setupList() {
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().lockPasswordUrl);
        listConfig.setParams(ControlApi.getInstance().buildSensorTypeParams(intentBean, 0, null));
        listConfig.setDataKey("data");
        listConfig.setTag("TempPassFragment");
        listConfig.setPageKey("page");
        adapter = new PasswordListAdapter(getActivity(), intentBean, 0);
        listConfig.setResultListener(response -> onPageLoaded(response));
        showLoading();
        refreshView.loadData(listConfig, adapter, false);
    }

    private void onPageLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onRequestFinished(resultCode));
    }

    private void onRequestFinished(ResultCode resultCode) {
        dismissLoading();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshView is null until initView runs, so an earlier resume or refresh call does
        // nothing.
        if (refreshView != null) {
            refreshView.setRefresh();
        }
    }

    public void refresh() {
        if (refreshView != null) {
            refreshView.setRefresh();
        }
    }
}
