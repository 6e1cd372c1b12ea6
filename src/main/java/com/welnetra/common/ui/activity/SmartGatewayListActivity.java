/*
 * Lists the child devices of a gateway in a two-column pull-to-refresh grid and sends a tap to the
 * screen that fits the device's type. initParams reads the gateway CameraInfo, initView binds the
 * nav bar and grid, and initData builds the list request from the gateway's camera id. The same
 * CameraInfo object is changed on a tap to carry the chosen child's id, type, template and gateway
 * id before it is passed on. onResume clears the child id and type again, so after returning here
 * the object describes only the gateway. The right nav button opens SelectSensorActivity with the
 * gateway info.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.net.NetResultType;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.HomeDeviceAdapter3;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.GridSpacingItemDecoration;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.Map;

public class SmartGatewayListActivity extends BaseActivity implements HomeDeviceAdapter3.OnHomeItemClickListener {


    private CommonNavBar navBar;
    private CameraInfo cameraInfo;
    private HomeDeviceAdapter3 deviceAdapter;
    private UniversalRVWithPullToRefresh recycleView;
    private ListConfig listConfig;

    private void initList() {
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().gatewayLogUrl);
        // The gateway's camera id goes in the first slot, with the other two empty.
        listConfig.setParams(ControlApi.getInstance().buildGatewayTimeParams(cameraInfo.getCameraId(), "", ""));
        listConfig.setDataKey("data");
        listConfig.setTag("SmartGatewayActivity");
        listConfig.setPageKey("page");
        deviceAdapter = new HomeDeviceAdapter3(this);
        deviceAdapter.setListener(this);
        listConfig.setResultListener(this::onDevicesResponse);
        showLoading();
        // The span of 2 must match the two columns of the GridLayoutManager below. The 9dp gap is
        // converted to pixels for the current screen.
        recycleView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dpToPx(this, 9.0F), true));
        recycleView.loadData(listConfig, deviceAdapter, new GridLayoutManager(this, 2), false);

    }

    private void onDevicesResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onDevicesLoaded);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            Intent it = new Intent(this, SelectSensorActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            startActivity(it);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_gateway_list;
    }


    @Override
    protected void initData() {
        initList();

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_add_device, getString(R.string.gateway_device_management));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recycleView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
    }

    @Override
    protected void initParams() {
        super.initParams();
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The grid refreshes on every resume, the first one included, so changes made in the child
        // screens show when the user comes back.
        recycleView.setRefresh();
        if (cameraInfo != null) {
            // Clears the child selection made in onItemClick, so the next tap starts from plain
            // gateway info.
            cameraInfo.setChildDeviceId("");
            cameraInfo.setChildDeviceType(null);
        }
    }

    @Override
    public void onDateReturn(ApiResponse apiResponse) {
        super.onDateReturn(apiResponse);
        // Any successful network result delivered to this screen also triggers a grid refresh.
        if (apiResponse.getNetResultType() == NetResultType.NET_CONNECT_SUCCESS) {
            recycleView.setRefresh();
        }
    }

    private void onDevicesLoaded(ResultCode code) {
        dismissLoading();
        // Success needs nothing further here, because the recycle view fills the adapter itself;
        // this handler only closes the loading indicator.
        if (code == ResultCode.SUCCESS) {
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(Map<String, Object> item) {
        DeviceType deviceType = DeviceType.getDeviceType((String) item.get("device_type"));
        deviceType.setCameraName((String) item.get("device_name"));
        // These setters change the shared cameraInfo that every branch below passes as
        // intent_bean, except the F5P branch.
        cameraInfo.setChildDeviceId((String) item.get("device_id"));
        cameraInfo.setChildDeviceType(deviceType);
        cameraInfo.setTemplate((String) item.get("template"));
        // cameraInfo still identifies the gateway here, so its camera id becomes the child's
        // gateway id.
        cameraInfo.setGatewayId(cameraInfo.getCameraId());
        Intent it = new Intent();
        // The order of checks is the routing priority. A non-empty template wins over any type, so
        // a GC1 socket with a template opens BrowserActivity rather than SmartSocketActivity. Any
        // type matched by no branch falls through to SensorActivity.
        if (!StringUtils.isEmpty(cameraInfo.getTemplate())) {
            it = new Intent(this, BrowserActivity.class);
            it.putExtra("intent_string", cameraInfo.getTemplate());
            it.putExtra("intent_bean", cameraInfo);
            it.putExtra("intent_device_Id", cameraInfo.getChildDeviceId());
            startActivity(it);
        } else if (DeviceType.isSwitchDevice(DeviceType.getDeviceType((String) item.get("device_type")))) {
            it.setClass(this, SmartSwitchActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            it.putExtra("DEVICE_ITEM", (Serializable) item);
            startActivity(it);
        } else if (DeviceType.GC1.getDeviceTAG().equals(item.get("device_type"))) {
            it.setClass(this, SmartSocketActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            it.putExtra("DEVICE_ITEM", (Serializable) item);
            startActivity(it);
        } else if (DeviceType.isI9PSeries(DeviceType.getDeviceType((String) item.get("device_type")))) {
            it = new Intent(this, LockDetailActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            it.putExtra("DEVICE_ITEM", (Serializable) item);
            startActivity(it);
        } else if (DeviceType.GCM.getDeviceTAG().equals(item.get("device_type"))) {
            it = new Intent(this, DoorCurtainActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            it.putExtra("DEVICE_ITEM", (Serializable) item);
            startActivity(it);
        } else if (DeviceType.GRM.getDeviceTAG().equals(item.get("device_type"))) {
            it = new Intent(this, RollerShutterActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            it.putExtra("DEVICE_ITEM", (Serializable) item);
            startActivity(it);
        } else if (DeviceType.GSK6.getDeviceTAG().equals(item.get("device_type"))) {
            it.setClass(this, SmartMultiSwitchActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            it.putExtra("DEVICE_ITEM", (Serializable) item);
            startActivity(it);
        } else if(DeviceType.F5P.getDeviceTAG().equals(item.get("device_type"))){
            MapUtils.toBean(item, CameraInfo.class);
            // F5P devices get a CameraInfo converted from the item map itself instead of the
            // gateway object, and no DEVICE_ITEM extra.
            it = new Intent(this, DeviceInfoActivity.class);
            it.putExtra("intent_bean", MapUtils.toBean(item, CameraInfo.class));
            startActivity(it);
        } else if (DeviceType.GCAC.getDeviceTAG().equals(item.get("device_type"))) {
            it = new Intent(this, CenterACActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            it.putExtra("DEVICE_ITEM", (Serializable) item);
            startActivity(it);
        } else {
            // Fallback for every type not matched above.
            it.setClass(this, SensorActivity.class);
            it.putExtra("intent_bean", cameraInfo);
            it.putExtra("DEVICE_ITEM", (Serializable) item);
            startActivity(it);
        }
    }
}
