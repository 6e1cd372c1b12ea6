/*
 * Loads live rooms into a two-column pull-to-refresh grid each time the fragment resumes.
 * loadLiveList shows a loading dialog, builds a fresh paged request config and adapter, and hands
 * them to the list. The list's result listener closes the dialog and dispatches the response to
 * handleLiveResult, which sets the load-more flag and the no-data view from the row count.
 */
package com.selvomex.live.fragment;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.fragment.BaseFragment;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.LiveItemAdapter;

import java.util.List;
import java.util.Map;

public class LiveFragment extends BaseFragment implements ItemClickListener {
    private static final String TAG = LiveFragment.class.getName();
    private UniversalRVWithPullToRefresh refreshList;
    private LiveItemAdapter adapter;
    /**
     * Config of the latest request; replaced on every resume and updated by handleLiveResult.
     */
    private ListConfig pageRequest;

    @Override
    protected void initView() {
        refreshList = viewHelper.getView(R.id.recycle_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * @Description: 加载直播列表
     */
    private void loadLiveList() {
        DialogManager.getInstance().showLoading(getActivity());
        pageRequest = new ListConfig();
        pageRequest.setUrl(ControlApi.getInstance().tencRoomUrl);
        pageRequest.setParams(ControlApi.getInstance().buildRecommendParams("1", "0"));
        pageRequest.setDataKey("data");
        pageRequest.setTag(TAG);
        pageRequest.setPageKey("page");
        // A new adapter is created on each call, replacing the one from the previous resume.
        adapter = new LiveItemAdapter(getActivity());
        adapter.setHeaderBinding(this);
        pageRequest.setResultListener(this::onLiveListLoaded);
        refreshList.loadData(pageRequest, adapter, new GridLayoutManager(getActivity(), 2));
    }

    private void onLiveListLoaded(ApiResponse response) {
        // Closes the loading dialog opened in loadLiveList for every response, before the result
        // code is checked.
        DialogManager.getInstance().dismissDialog();
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleLiveResult(response, resultCode));
    }

    private void handleLiveResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            List<Map> resultList = MapUtils.getList(response.getResultMap(), "data");
            if (resultList.size() == 0) {
                // An empty page after the first returns early, leaving the no-data view and the
                // load-more flag as the previous page set them.
                if (refreshList.getPage() > 1) {
                    return;
                }
            }
            // For example, 6 rows disable load-more and 20 rows enable it; 0 rows enable it here,
            // but the check below turns it off again once the no-data view is shown.
            if (resultList.size() > 0 && resultList.size() < 10) {
                pageRequest.setLoadMoreEnabled(false);
            } else {
                pageRequest.setLoadMoreEnabled(true);
            }
            viewHelper.setVisible(R.id.ll_no_data, resultList.size() == 0);
            if (resultList.size() == 0) {
                pageRequest.setLoadMoreEnabled(false);
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLiveList();
    }
}
