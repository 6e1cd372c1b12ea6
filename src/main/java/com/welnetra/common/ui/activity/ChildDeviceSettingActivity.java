/*
 * Lists gateway log entries for a camera in a pull-to-refresh list. initView reads the camera from
 * the intent_bean extra, binds the nav bar and list, then calls initList. initList describes the
 * request and paging in a ListConfig and starts loading behind a loading indicator. Each list
 * response is mapped to a ResultCode, and handleResult dismisses the indicator.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ChildDeviceAdminAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class ChildDeviceSettingActivity extends BaseActivity {
    private CommonNavBar navBar;
    private CameraInfo deviceInfo;
    private UniversalRVWithPullToRefresh listView;
    private ListConfig listParams;
    private ChildDeviceAdminAdapter adapter;

    private void initList() {
        listParams = new ListConfig();
        listParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listParams.setUrl(ControlApi.getInstance().gatewayLogUrl);
        // Params are built from the camera id with both time arguments left empty.
        listParams.setParams(ControlApi.getInstance().buildGatewayTimeParams(deviceInfo.getCameraId(), "", ""));
        // Items are read from the data key of each response, and paging uses the page parameter.
        listParams.setDataKey("data");
        listParams.setTag("ChildDeviceSettingActivity");
        listParams.setPageKey("page");
        adapter = new ChildDeviceAdminAdapter(this);

        listParams.setResultListener((response) -> onListResponse(response));
        // Shown before loading starts and dismissed in handleResult once a response arrives.
        showLoading();
        listView.loadData(listParams, adapter);
    }

    private void onListResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, (result) -> handleResult(result));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Read before initList runs, because the request params need the camera id.
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");

        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", getString(R.string.child_device_admin));
        navBar.setOnNavBarClick((position) -> {
            onNavBarClick(position);
        });

        listView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
        // Called last, since it needs both deviceInfo and listView already assigned.
        initList();
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_child_device_admin;
    }

    @Override
    public void onClick(View v) {
    }

    private void handleResult(ResultCode result) {
        // Loading is dismissed for any result, so a failed load does not leave the indicator
        // showing.
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
        }
    }
}
