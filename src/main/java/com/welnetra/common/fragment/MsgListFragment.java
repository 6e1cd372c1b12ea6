/*
 * Shows a paged, pull-to-refresh list of messages for one camera. initView finds the list and
 * reads the camera id from the host activity's intent. initData then builds the list request with
 * that id, so initView must run first. Every load result only dismisses the loading view. The list
 * refreshes on each resume and through refreshList.
 */
package com.welnetra.common.fragment;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PasswordListAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class MsgListFragment extends BaseFragment {

    private UniversalRVWithPullToRefresh recycleView;
    private ListConfig listConfig;

    private String cameraId;
    private PasswordListAdapter msgAdapter;



    private void initAdapter() {
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().messageListUrl);
        // The camera id read in initView is built into the request parameters.
        listConfig.setParams(ControlApi.getInstance().buildSensorTypeParams(cameraId, 2, null));
        listConfig.setDataKey("data");
        listConfig.setTag("CyclePassFragment");
        listConfig.setPageKey("page");
        msgAdapter = new PasswordListAdapter(getActivity(), cameraId, 2);
        listConfig.setResultListener(this::onListLoaded);
        showLoading();
        recycleView.loadData(listConfig, msgAdapter, false);
    }

    private void onListLoaded(ApiResponse response) {
        // Whatever the result code, onRefreshDone only dismisses the loading view.
        ControlApi.getInstance().dispatchResult(response, this::onRefreshDone);
    }

    private void onRefreshDone(FrameConfig.ResultCode result) {
        dismissLoading();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg;
    }

    public void refreshList(){
        if (recycleView!=null){
            recycleView.setRefresh();
        }
    }

    @Override
    protected void initData() {
        initAdapter();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (recycleView!=null){
            recycleView.setRefresh();
        }
    }


    @Override
    protected void initView() {
        recycleView = viewHelper.getView(R.id.recycle_view);
        cameraId = getActivity().getIntent().getStringExtra("intent_bean");
    }
}
