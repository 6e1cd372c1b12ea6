/*
 * Lists a radar sensor's health report records page by page and lets the user open one in the
 * chart screen or delete records. initData builds a ListConfig carrying the device's camera id and
 * hands it, with a HealthReportAdapter, to the pull-to-refresh list. Each page's response comes
 * back through onListResponse to onRecordsResult, which fills the adapter. Deleting one record
 * (long press) or all of them (nav bar right text) goes through ControlApi.deleteDeviceLogs and
 * ends with setRefresh to reload the list. deviceBean, read from the intent in initView, feeds
 * every request and the chart screen.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.HealthReportAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadarSensorStatisticActivity extends BaseActivity {
    private Activity activity;
    private Context context;
    private UniversalRVWithPullToRefresh refreshList;
    private CameraInfo deviceBean;
    private HealthReportAdapter adapter;
    private List<Map<String, Object>> dataList;
    /**
     * Set after a single-record delete so that the next successful list response clears the
     * adapter even when the page it reports is not 1; onRecordsResult resets it.
     */
    private boolean needRefresh;

    @Override
    protected void initView() {
        activity = this;
        context = this;
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.msg_clear), getString(R.string.radar_sensor_health));
        navBar.setOnNavBarClick(this::onNavBarClick);
        refreshList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.rv_health_log);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            showLoading();
            // Passes null where the per-row delete below passes the row's create_date.
            ControlApi.getInstance().deleteDeviceLogs("RadarSensorChartActivity", deviceBean.getDeviceOrChildId(), null, this::onClearResponse);
        }
    }

    /**
     * Unwraps the clear-all response into a ResultCode; unlike onDeleteResponse it leaves
     * needRefresh unchanged.
     */
    private void onClearResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> onDeleteResult(resultCode));
    }

    /**
     * Runs on success and failure alike: hides the loading dialog, reloads the list and shows the
     * server's message.
     */
    private void onDeleteResult(ResultCode resultCode) {
        dismissLoading();
        if (refreshList != null) refreshList.setRefresh();
        showToast(resultCode.getMessage());
    }

    @Override
    protected void initData() {
        loadList();
    }

    /**
     * Called from initData; refreshList must already be set by initView, and the adapter built
     * here is the one every later callback reads.
     */
    private void loadList() {
        refreshList.setISFirstDeal(false);
        refreshList.isCustomData(true);
        adapter = new HealthReportAdapter(this, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int position) {
                return R.layout.rv_multiplex_msg_item;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> item) {
                return 1;
            }
        }, new HealthReportAdapter.OnHealthItemListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the chart only for a row that carries create_date; that date string and
                // the same device bean are what the chart screen receives.
                if (!adapter.getData().isEmpty() && adapter.getData().get(position).get("create_date") != null) {
                    Intent intent = new Intent(context, RadarSensorChartActivity.class);
                    intent.putExtra("intent_bean", deviceBean);
                    intent.putExtra("create_date", (String) adapter.getData().get(position).get("create_date"));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                DialogManager.getInstance().showMessage(activity,
                        getString(R.string.global_confirm_delete), getString(R.string.global_cancel),
                        getString(R.string.global_confirm),
                        true, new DialogManager.ClickListener() {
                            @Override
                            public void onButtonClick(DialogManager.ButtonPosition button) {
                                // Only the RIGHT dialog button deletes; position was captured at
                                // the long press and the row is read again now, after the dialog
                                // closes.
                                if (button == DialogManager.ButtonPosition.RIGHT) {
                                    if (!adapter.getData().isEmpty() && adapter.getData().get(position).get("create_date") != null) {
                                        showLoading();
                                        ControlApi.getInstance().deleteDeviceLogs("RadarSensorChartActivity", deviceBean.getDeviceOrChildId(), (String) adapter.getData().get(position).get("create_date"), RadarSensorStatisticActivity.this::onDeleteResponse);
                                    }
                                }
                            }
                        });
            }
        });
        // Requests go to radarUrl with device_id set to the camera id; the response's data key
        // holds the rows and the page key drives load-more paging.
        ListConfig config = new ListConfig();
        config.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        config.setUrl(ControlApi.getInstance().radarUrl);
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", deviceBean.getCameraId());
        config.setParams(params);
        config.setDataKey("data");
        config.setTag("RadarSensorChartActivity");
        config.setPageKey("page");
        config.setLoadMoreEnabled(true);
        // Each page's response is routed to onListResponse, where onRecordsResult decides when to
        // clear the adapter and what to append.
        config.setResultListener(this::onListResponse);
        refreshList.loadData(config, adapter);
    }

    private void onListResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> onRecordsResult(response, resultCode));
    }

    private void onDeleteResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> {
            dismissLoading();
            if (refreshList != null) {
                needRefresh = true;
                refreshList.setRefresh();
            }
            showToast(resultCode.getMessage());
        });
    }

    /**
     * On success, page 1 or a pending needRefresh replaces the adapter contents and any other page
     * appends. If the reload after a delete returns an empty data list, the adapter has already
     * been cleared and the early return leaves it empty. On failure the adapter keeps its rows and
     * only the message is shown.
     */
    private void onRecordsResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            if (1 == refreshList.getPage() || needRefresh) {
                needRefresh = false;
                adapter.clearData();
            }
            dataList = MapUtils.getList(response.getResultMap(), "data");
            if (dataList.isEmpty()) {
                return;
            }
            adapter.addData(dataList);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_radar_sensor_statistic;
    }

    @Override
    public void onClick(View v) {

    }
}
