/*
 * Shows a four-column grid of sensor types that can be added under the device passed as
 * "intent_bean". The level sent with the category request depends on whether that device is a
 * gateway. On success, the nested "type" lists of every category are merged into one flat list for
 * the adapter. A tapped item opens one of three screens: a browser guide for gateways and light
 * groups, a custom-control screen for the ICUS type, or the add-style screen for every other type.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SensorAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectSensorActivity extends BaseActivity implements SensorAdapter.OnSensorClickListener {
    private CommonNavBar navBar;
    private CameraInfo deviceBean;
    private UniversalRVWithPullToRefresh recyclerView;
    private SensorAdapter adapter;
    private ListConfig dataProvider;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_sensor;
    }

    @Override
    protected void initView() {
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        initNavBar();
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0,
                getString(R.string.add_sensor));
        navBar.setOnNavBarClick(navBarPosition -> {
            handleNavBarClick(navBarPosition);
        });
    }

    private void handleNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        switch (navBarPosition) {
            case LEFT_FIRST:
                finish();
                break;
            case RIGHT_TEXT:
                break;
        }
    }

    @Override
    protected void initData() {
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        recyclerView.setISFirstDeal(false);
        recyclerView.isCustomData(true);
        dataProvider = new ListConfig();
        dataProvider.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        dataProvider.setUrl(ControlApi.getInstance().deviceCateUrl);
        // Gateways ask for level "2" and all other device types ask for level "3".
        String level = DeviceType.isGateway(deviceBean.getDeviceType()) ? "2" : "3";
        dataProvider.setParams(ControlApi.getInstance().buildLevelParams(level));
        dataProvider.setDataKey("data");
        adapter = new SensorAdapter(this);
        adapter.setListener(this);
        dataProvider.setTag("SelectSensorActivity");
        dataProvider.setAutoLoad(false);
        dataProvider.setResultListener(response -> onSensorsResponse(response));
        showLoading();
        // Lays the items out four per row.
        recyclerView.loadData(dataProvider, adapter, new GridLayoutManager(this, 4));
    }

    private void onSensorsResponse(ApiResponse response) {
        dismissLoading();
        // Passes the original response along so the success path can read its result map.
        ControlApi.getInstance().dispatchResult(response, resCode -> onSensorsLoaded(response, resCode));
    }

    private void onSensorsLoaded(ApiResponse apiResponse, FrameConfig.ResultCode resultCode) {
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            List<Map<String, Object>> data = MapUtils.getList(apiResponse.getResultMap(), "data");
            List<Map<String, Object>> list = new ArrayList<>();
            // Flattens the categories, so data [{type:[a,b]}, {type:[c]}] becomes [a,b,c]; a
            // category without a "type" list makes addAll throw NullPointerException.
            for (Map<String, Object> map : data) {
                List<Map<String, Object>> type = (List<Map<String, Object>>) map.get("type");
                list.addAll(type);
            }
            // Clears the old rows first, so a repeated load or refresh replaces the grid instead
            // of appending to it.
            adapter.clearData();
            adapter.setData(list);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSensorClick(Map<String, Object> item) {
        Intent intent = new Intent();
        // Gateways and light groups open the guide page in the browser
        if (DeviceType.isGateway(deviceBean.getDeviceType()) || DeviceType.isLightGroup(deviceBean.getDeviceType())) {
            intent.setClass(this, BrowserActivity.class);
            intent.putExtra("intent_device_Id", deviceBean.getCameraId());
            intent.putExtra("intent_string",
                    item.get("guide_pic") + "&pid=" + deviceBean.getCameraId());
            startActivity(intent);
            return;
        }
        // Compares the item's device_type with the ICUS tag string; only an exact match opens the
        // custom-control screen.
        if (DeviceType.ICUS.getDeviceTAG().equals(item.get("device_type"))) {
            intent.setClass(this, CustomControlActivity.class);
            intent.putExtra("intent_device_Id", deviceBean.getCameraId());
        } else {
            intent.setClass(this, SelAddStyleActivity.class);
        }
        intent.putExtra("intent_bean", deviceBean);
        // The item map is cast to Serializable, which throws ClassCastException unless the
        // adapter's map implementation is serializable.
        intent.putExtra("DEVICE_ITEM", (Serializable) item);
        startActivity(intent);
    }
}
