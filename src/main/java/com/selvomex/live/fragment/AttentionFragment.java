/*
 * Shows live rooms of followed hosts in a two-column pull-to-refresh grid, and switches to a
 * recommendation grid when the first attention page comes back empty. Each onResume starts a
 * favourites query, whose result is kept in favourList, and then the paged attention request. The
 * attention handler uses favourList to choose the empty-state text before switching to
 * recommendations. Both grids are fed through the one LiveItemAdapter, and both request configs
 * use TAG and read rows from the "data" key of the result map.
 */
package com.selvomex.live.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.fragment.BaseFragment;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;
import com.selvomex.live.R;
import com.selvomex.live.adapter.LiveItemAdapter;

import java.util.List;
import java.util.Map;

public class AttentionFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {
    private static final String TAG = AttentionFragment.class.getName();
    /**
     * Followed hosts from the last successful favour query; null until one succeeds, and left
     * unchanged when a query fails.
     */
    private List<Map> favourList;
    private UniversalRVWithPullToRefresh refreshList;
    private UniversalRecycleView recommendList;
    private LinearLayout noAttentionLayout;
    private TextView emptyText;
    /**
     * Created once in initView and passed to both refreshList and recommendList.
     */
    private LiveItemAdapter adapter;
    /**
     * Config of the current attention request, whose load-more flag handleAttentionResult flips;
     * showRecommend builds its own local config, so this field keeps pointing at the attention
     * request.
     */
    private ListConfig pageRequest;

    @Override
    protected void initView() {
        refreshList = viewHelper.getView(R.id.recycle_list);
        recommendList = viewHelper.getView(R.id.recommend_list);
        noAttentionLayout = viewHelper.getView(R.id.ll_no_attention);
        emptyText = viewHelper.getView(R.id.tv_focus_text);

        adapter = new LiveItemAdapter(getActivity());
        viewHelper.setOnClickListener(R.id.tv_change_batch, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attention;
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
     * @Description: 查询用户收藏列表
     */
    private void loadFavourites() {
        String user_id = ProjectContext.security.getString("user_id");
        // Asynchronous; the reply arrives in onFavourLoaded, which stores favourList only on
        // success.
        ControlApi.getInstance().queryUserDetail("favour", user_id, this::onFavourLoaded);
    }

    /**
     * @Description: 显示推荐列表
     */
    private void showRecommend() {
        refreshList.setVisibility(View.GONE);
        ListConfig pageRequest = new ListConfig();
        pageRequest.setUrl(ControlApi.getInstance().tencRoomUrl);
        pageRequest.setParams(ControlApi.getInstance().buildRecommendParams("1", ""));
        pageRequest.setDataKey("data");
        pageRequest.setTag(TAG);
        pageRequest.setLoadMoreEnabled(false);
        pageRequest.setPageKey("page");
        adapter.setHeaderBinding(this);
        pageRequest.setResultListener(this::onRecommendLoadMore);
        recommendList.loadData(pageRequest, adapter, new GridLayoutManager(getActivity(), 2), true);
    }

    /**
     * @Description: 加载关注的直播列表
     */
    private void loadAttentionList() {
        // Starts with the attention grid alone; handleAttentionResult shows the recommendation
        // grid again only when the first page is empty.
        recommendList.setVisibility(View.GONE);
        refreshList.setVisibility(View.VISIBLE);
        pageRequest = new ListConfig();
        pageRequest.setUrl(ControlApi.getInstance().tencRoomUrl);
        pageRequest.setParams(ControlApi.getInstance().buildRecommendParams("", "1"));
        pageRequest.setDataKey("data");
        pageRequest.setTag(TAG);
        pageRequest.setLoadMoreEnabled(true);
        pageRequest.setPageKey("page");
        adapter.setHeaderBinding(this);
        refreshList.recyclerView.setISFirstDeal(false);
        pageRequest.setResultListener(this::onAttentionPageLoaded);
        refreshList.loadData(pageRequest, adapter, new GridLayoutManager(getActivity(), 2));
    }

    private void onFavourLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleFavourResult(response, resultCode));
    }

    private void onRecommendLoadMore(ApiResponse response) {
        // Hides the loading indicator for every response, before its result code is checked.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleRecommendResult(response, resultCode));
    }


    private void onAttentionPageLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleAttentionResult(response, resultCode));
    }

    private void handleFavourResult(ApiResponse response, ResultCode resultCode) {
        switch (resultCode) {
            case SUCCESS:
                favourList = MapUtils.getList(response.getResultMap(), "data");
                break;
            default:
                break;
        }
    }

    private void handleAttentionResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            List<Map> resultList = MapUtils.getList(response.getResultMap(), "data");
            // A page of 1 to 9 rows turns load-more off, while 10 or more rows, and also 0 rows,
            // turn it on: 7 rows disable it and 12 rows enable it.
            if (resultList.size() > 0 && resultList.size() < 10) {
                pageRequest.setLoadMoreEnabled(false);
            } else {
                pageRequest.setLoadMoreEnabled(true);
            }
            if (resultList.size() > 0) {//有关注的主播在播
                noAttentionLayout.setVisibility(View.GONE);
            } else {//没有关注的主播在播
                // An empty page after the first returns here and leaves the layout as it is; the
                // empty state and recommendations appear only when the first page is empty.
                if (refreshList.getPage() > 1) {
                    return;
                }
                recommendList.setVisibility(View.VISIBLE);
                noAttentionLayout.setVisibility(View.VISIBLE);
                // Uses favourList from the favour query started just before in onResume: a
                // non-empty list gives the text for followed hosts who are not live, otherwise the
                // text for following no one.
                if (favourList != null && favourList.size() > 0) {//关注主播没有开直播
                    emptyText.setText("关注主播没有开直播~");
                } else {//未关注任何人
                    emptyText.setText("你还没有关注任何人");
                }
                showRecommend();
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void handleRecommendResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            List<Map> resultList = MapUtils.getList(response.getResultMap(), "data");
            // A recommendation page of 1 to 9 rows resets recommendList to page 1.
            if (resultList.size() > 0 && resultList.size() < 10) {
                recommendList.setPage(1);
            }
            if (resultList.size() == 0) {
                // An empty recommendation result is skipped while the attention grid is past its
                // first page; otherwise the no-data view is shown exactly when the result is
                // empty.
                if (refreshList.getPage() > 1) {
                    return;
                }
            }
            viewHelper.setVisible(R.id.ll_no_data, resultList.size() == 0);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_change_batch) {
            // Advances the adapter's batch and redraws it at once, then reloads the recommendation
            // grid's page.
            adapter.changeBatch();
            adapter.notifyDataSetChanged();
            recommendList.reloadPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so favourites and the attention list are queried again each time;
        // the isAdded check skips the attention load, which calls getActivity, when the fragment
        // is not attached.
        loadFavourites();
        if (isAdded()) {
            loadAttentionList();
        }
    }
}
