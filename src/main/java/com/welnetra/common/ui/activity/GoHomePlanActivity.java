/*
 * Lists the go-home plans of one device in a pull-to-refresh list and opens AddGoHomePlanActivity
 * to add or edit a plan. initView reads the device and optional sensor id from the intent and
 * finds the views. loadPlans, run from initData, uses device, navBar and recyclerList, so initView
 * must run first. Tapping a row and tapping the add button both start the editor with request code
 * 100. An OK result for that code refreshes the list.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GoHomePlanAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

public class GoHomePlanActivity extends BaseActivity implements GoHomePlanAdapter.OnPlanItemClickListener {
    private CommonNavBar navBar;
    private GoHomePlanAdapter planAdapter;
    private UniversalRVWithPullToRefresh recyclerList;
    private CameraInfo device;
    private String sensorId;

    @Override
    protected void initData() {
        loadPlans();
    }

    private void loadPlans() {
        this.planAdapter = new GoHomePlanAdapter(this);
        this.planAdapter.setListener(this);
        com.welnetra.common.widget.universallist.config.ListConfig generalConfig = new com.welnetra.common.widget.universallist.config.ListConfig();
        generalConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA_GOBACK);
        generalConfig.setUrl(ControlApi.getInstance().lockPlanUrl);
        // Prefers the child device id and falls back to the camera id when it is null or empty.
        // For a camera with an empty child id, the camera id is sent.
        generalConfig.setParams(ControlApi.getInstance().buildSensorParams(TextUtils.isEmpty(device.getChildDeviceId()) ? device.getCameraId() : device.getChildDeviceId(), null));
        generalConfig.setDataKey("data");
        generalConfig.setTag("GoHomePlanActivity");
        generalConfig.setPageKey("page");
        // The listener only dismisses the loading indicator, so that indicator is cleared however
        // the request turns out.
        generalConfig.setResultListener(this::onPlansLoaded);
        // Posting to the nav bar's queue shows the loader on a later UI-thread pass, not
        // synchronously inside initData.
        this.navBar.post(this::showLoading);
        this.recyclerList.loadData(generalConfig, this.planAdapter);
    }

    private void onPlansLoaded(ApiResponse apiResponse) {
        dismissLoading();
    }

    @Override
    protected void initView() {
        // loadPlans reads this object's ids without a check, so callers must supply the
        // "intent_bean" extra.
        this.device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        this.sensorId = getIntent().getStringExtra("intent_sensor_id");
        this.navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        this.navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.list_icon_add, getString(R.string.go_home_plan));
        this.navBar.setOnNavBarClick(new CommonNavBar.OnNavBarClickListener() {
            @Override
            public void onItemClick(CommonNavBar.NavBarPosition navBarPostion) {
                GoHomePlanActivity.this.onNavBarClick(navBarPostion);
            }
        });
        this.recyclerList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_go_home_plan;
    }

    @Override
    public void onItemClick(Map<String, Object> map, int position) {
        Intent intent  = new Intent(this, AddGoHomePlanActivity.class);
        intent.putExtra("intent_bean", this.device);
        // The cast requires the adapter's row map to be a Serializable implementation. Otherwise
        // it throws ClassCastException.
        intent.putExtra("ITEM", (Serializable) map);
        // The sensor id is forwarded only when present, so the editor receives the same extras
        // this screen got.
        if (!StringUtils.isEmpty(this.sensorId)) {
            intent.putExtra("intent_sensor_id", this.sensorId);
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View view) {
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPostion) {
        if (navBarPostion == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Only the left back button reports RESULT_OK, so the caller can tell the user left
            // through the nav bar.
            setResult(RESULT_OK);
            finish();
        } else if (navBarPostion == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Ignores rapid repeat taps so the add button does not start several editors.
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, AddGoHomePlanActivity.class);
            intent.putExtra("intent_bean", this.device);
            if (!StringUtils.isEmpty(this.sensorId)) {
                intent.putExtra("intent_sensor_id", this.sensorId);
            }
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results fall into the empty branch and leave the list unchanged.
        if (resultCode != RESULT_OK) {
        } else if (requestCode == 100) {
            this.recyclerList.setRefresh();
        }
    }
}
