/*
 * Lists device share invitations in a paged pull-to-refresh list and sends the user's accept or
 * reject reply for one invitation. The list is configured once in initData from inviteListUrl;
 * each adapter button tap goes through sendInviteReply, its reply is turned into a result code by
 * dispatchResult, and a success refreshes the list.
 */
package com.welnetra.common.fragment;

import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AcceptDeviceAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

public class InviteAcceptFragment extends BaseFragment implements AcceptDeviceAdapter.OnAcceptActionListener {


    protected UniversalRVWithPullToRefresh recyclerView;
    private ListConfig listConfig;
    private AcceptDeviceAdapter inviteAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.share_fragment;
    }

    @Override
    protected void initView() {
        viewHelper.setVisible(R.id.view, true);
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);

    }

    @Override
    protected void initData() {
        // Requests the list with the base params, reading items under the data key and paging by
        // the page key; the result listener does nothing, so the adapter alone shows the results.
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setUrl(ControlApi.getInstance().inviteListUrl);
        listConfig.setParams(ControlApi.getInstance().newParams());
        listConfig.setDataKey("data");
        inviteAdapter = new AcceptDeviceAdapter(getActivity());
        inviteAdapter.setListener(this);
        listConfig.setTag("AcceptFragment");
        recyclerView.setISFirstDeal(false);
        listConfig.setPageKey("page");
        listConfig.setResultListener(response -> {
        });
        recyclerView.loadData(listConfig, inviteAdapter);
    }

    /**
     * Sends the status for one invite under the task tag accessInvite; the reply ends in
     * handleInviteResult.
     */
    private void sendInviteReply(String inviteId, String status) {
        ControlApi.getInstance().updateStatus("accessInvite", inviteId, status,response -> {
            handleInviteResponse(response);
        });
    }

    private void handleInviteResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> {
            handleInviteResult(result);
        });
    }

    /**
     * A failure shows the result code's message and leaves the list as it is.
     */
    private void handleInviteResult(ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            recyclerView.setRefresh();
        } else {
            ToastUtils.show(result.getMessage());
        }
    }

    /**
     * The map must contain an id; the accept button sends status 1 and any other view sends 2.
     */
    @Override
    public void onActionClick(View view, Map<String, Object> share) {
        String inviteId = share.get("id").toString();
        String status;
        if (view.getId() == R.id.accept) {
            status = "1";
        }else {
            status = "2";
        }
        sendInviteReply(inviteId, status);
    }
}
