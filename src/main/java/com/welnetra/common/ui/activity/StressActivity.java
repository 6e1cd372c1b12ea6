/*
 * Shows a paged list of stress entries for a device, with the list type taken from the "TYPE"
 * extra; type 1 titles the screen as stress password and any other value as stress fingerprint.
 * initView reads the extras and finds the views, and initData then builds the request, so loadData
 * depends on both device and recyclerView having been set first.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.StressAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class StressActivity extends BaseActivity {

    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recyclerView;
    private String sensorId;
    private int type;
    private CameraInfo device;
    private StressAdapter adapter;

    /**
     * The URL follows the child device type when there is one, else the device type. Old-proxy
     * devices are queried by camera id plus the sensor id extra, others by the device-or-child id
     * with no sensor id.
     */
    private void loadData() {
        adapter = new StressAdapter(this, type);
        ListConfig params = new ListConfig();
        params.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        DeviceType deviceType = device.getChildDeviceType() == null ? device.getDeviceType() : device.getChildDeviceType();
        String url = DeviceType.useOldProxy(deviceType)
                ? ControlApi.getInstance().oldProxyUrl : ControlApi.getInstance().proxyUrl;
        params.setUrl(url);

        if (DeviceType.useOldProxy(device.getDeviceOrChildType())) {
            params.setParams(ControlApi.getInstance()
                    .buildSensorTypeParams(device.getCameraId(), type, sensorId));
        } else {
            params.setParams(ControlApi.getInstance()
                    .buildSensorTypeParams(device.getDeviceOrChildId(), type, null));
        }
        params.setDataKey("data");
        params.setTag("StressActivity");
        params.setPageKey("page");
        params.setResultListener(this::onListLoaded);

        recyclerView.loadData(params, adapter);
    }

    private void onListLoaded(ApiResponse result) {
        dismissLoading();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_go_home_plan;
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // The back button reports RESULT_OK to the caller before finishing.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initData() {
        loadData();
    }

    @Override
    protected void initView() {
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        sensorId = getIntent().getStringExtra("intent_sensor_id");
        // A missing "TYPE" extra defaults to 0, which gives the fingerprint title and list type.
        type = getIntent().getIntExtra("TYPE", 0);
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(type == 1 ? R.string.et_stress_password : R.string.stress_finger));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
    }


    @Override
    public void onClick(View v) {

    }
}
