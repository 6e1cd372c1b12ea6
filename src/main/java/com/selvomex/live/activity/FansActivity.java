/*
 * Shows a paged, pull-to-refresh list of accounts that follow a user, or that the user follows,
 * depending on an integer passed in the launching intent. initView reads the intent extras and
 * binds the nav bar and empty-state views. initData then builds the list request and starts
 * loading; it reads actionType and userAccount, so it only works after initView has set them. Each
 * loaded page returns through onFansPageLoaded, which hides the loading indicator and passes the
 * response to handleFansResult to toggle the empty state or show an error toast.
 */
package com.selvomex.live.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;
import com.selvomex.live.adapter.AnchorAdapter;

public class FansActivity extends BaseActivity implements AnchorAdapter.AnchorListener {
    private ListConfig requestConfig;
    private UniversalRVWithPullToRefresh recyclerView;
    private String userAccount;
    private AnchorAdapter adapter;
    private CommonNavBar navBar;
    /**
     * 0 selects the fans list, its title and its empty text; any other value selects the followed
     * list.
     */
    private int actionType = 0;
    private TextView emptyText;
    private LinearLayout noDataLayout;

    private void initNavBar() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // The title depends on actionType, which is why initView reads the extras before calling
        // this.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", actionType == 0 ? getString(R.string.fans_list) : getString(R.string.attention_list));
        navBar.setOnNavBarClick((position) -> onNavBarClick(position));
    }

    private void initRecyclerView() {
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        requestConfig = new ListConfig();
        requestConfig.setUrl(actionType == 0 ? ControlApi.getInstance().getUserFansUrl : ControlApi.getInstance().getUserFollowsUrl);
        requestConfig.setParams(ControlApi.getInstance().buildUserIdParams(userAccount));
        requestConfig.setDataKey("data");
        requestConfig.setTag("FansActivity");
        requestConfig.setLoadMoreEnabled(true);
        requestConfig.setPageKey("page");
        adapter = new AnchorAdapter(this);
        adapter.setListener(this);
        // Runs for each page response, including later pages requested under the "page" key.
        requestConfig.setResultListener((apiResponse) -> onFansPageLoaded(apiResponse));

        showLoading();
        recyclerView.loadData(requestConfig, adapter);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void onFansPageLoaded(ApiResponse apiResponse) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(apiResponse, (code) -> handleFansResult(apiResponse, code));
    }

    private void handleFansResult(ApiResponse apiResponse, FrameConfig.ResultCode code) {
        if (code == FrameConfig.ResultCode.SUCCESS) {
            // The placeholder shows only when this page is empty and the adapter holds nothing, so
            // an empty later page after earlier rows keeps it hidden.
            if (MapUtils.getList(apiResponse.getResultMap(), "data").size() <= 0 && adapter.getData().size() <= 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (actionType == 0) {
                    emptyText.setText(getString(R.string.no_fans));
                } else {
                    emptyText.setText(getString(R.string.no_focus_live));
                }
            } else {
                noDataLayout.setVisibility(View.GONE);
            }
        } else {
            // On failure the placeholder's visibility is left as it was.
            showToast(code.getMessage());
        }
    }

    @Override
    protected void initData() {
        initRecyclerView();
    }

    @Override
    protected void initView() {
        userAccount = getIntent().getStringExtra("user_account");
        // A missing extra defaults to 0, the fans list.
        actionType = getIntent().getIntExtra("ACTION_TYPE", 0);
        initNavBar();
        noDataLayout = (LinearLayout) viewHelper.getView(R.id.ll_no_data);
        emptyText = (TextView) viewHelper.getView(R.id.tv_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fans;
    }

    @Override
    public void onClick(View view) {

    }
}
