/*
 * Shows the devices of one room group in a two-column grid over the group's background image and
 * opens the matching control screen for a tapped device. The group map from the "ITEM" extra
 * supplies the title, background and group_id; initList configures the pull-to-refresh list to
 * fetch that group's devices for the default home, and each response runs through
 * ControlApi.dispatchResult into onListResult, which fills the RoomAdapter. onResume asks the list
 * to refresh, so the grid reloads whenever the screen returns. Taps arrive in onItemClick, which
 * picks a screen by device type.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.RoomAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoomActivity extends BaseActivity implements RoomAdapter.OnItemClickListener {

    private CommonNavBar navBar;
    private Map<String,Object> group;
    private UniversalRVWithPullToRefresh roomList;
    private ListConfig listConfig;
    private RoomAdapter adapter;

    @Override
    protected void initView() {

        // Required: group is dereferenced here for the title and later for group_bg_pic and
        // group_id.
        group = (Map<String,Object>) getIntent().getSerializableExtra("ITEM");
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back_white,"", (String) group.get("group_name"));
        // The transparent nav bar and status bar let the background image show behind them.
        navBar.setBG(ContextCompat.getColor(this, R.color.transparent));
        navBar.setTitleColor(R.color.color_white);
        navBar.setOnNavBarClick(navBarPosition ->onNavBarClick(navBarPosition));
    }

    /**
     * 导航栏点击
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initData() {

        ImageView iv_bg = viewHelper.getView(R.id.iv_room_bg);
        // The background comes from the group's group_bg_pic value, loaded through ImageLoader.
        ImageLoader.loadImage(iv_bg,(String) group.get("group_bg_pic"));

        initList();


    }

    /**
     * 初始化列表
     */
    private void initList() {
        roomList = viewHelper.getView(R.id.recycle_view);
        roomList.setISFirstDeal(false);
        roomList.isCustomData(true);
        roomList.setDelScroll(false);
        listConfig = new ListConfig();
        listConfig.setHost(ControlApi.getInstance().apiHost);
        listConfig.setUrl(ControlApi.getInstance().lockUsersNewUrl);
        // Parameters combine this group's id, passed through String.valueOf so a numeric id also
        // works, with the account's default_home_id setting.
        listConfig.setParams(ControlApi.getInstance().buildHomeGroupParams(String.valueOf(group.get("group_id")), AccountManager.getInstance().getSetting("default_home_id")));
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        listConfig.setDataKey("data");
        listConfig.setTag("RoomActivity");
        // Load-more is off, so the list is fetched as a single page.
        listConfig.setLoadMoreEnabled(false);
        adapter = new RoomAdapter(this);
        adapter.setOnItemClickListener(this);
        listConfig.setResultListener(response -> {
            onListResponse(response);
        });
        // The indicator is hidden in onListResponse before the result is dispatched, whether it
        // succeeded or not.
        showLoading();
        roomList.loadData(listConfig, adapter, new GridLayoutManager(this, 2), false);
    }

    private void onListResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, resultCode -> onListResult(response, resultCode));

    }

    private void onListResult(ApiResponse response, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            ArrayList<CameraInfo> list = (ArrayList<CameraInfo>) MapUtils.getList(response.getResultMap(), "data",CameraInfo.class);
            // A first page with devices replaces the adapter contents; any other page, or an empty
            // first page, is appended. For example page "1" with 3 devices calls setData with 3
            // items, while page "1" with 0 devices appends nothing and leaves the current items
            // shown.
            if ("1".equals(listConfig.getPageNum()) && !list.isEmpty()) {
                adapter.setData(list);
            } else {
                adapter.addData(list);
            }
        } else {
            // On failure the ResultCode message is shown and the adapter keeps its data.
            showToast(resultCode.getMessage());
        }
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // The transparent status bar color is applied after the base setup runs.
        setStatusBarColor(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View v, CameraInfo c, int index) {
        // Taps inside TimeUtil's fast-click window are ignored so one device screen opens per tap.
        if (TimeUtil.isFastClick()) {
            return;
        }
        // Gateway sub-devices and LOCK devices are repackaged as a gateway-addressed CameraInfo:
        // the gateway id becomes cameraId, the tapped device's own id becomes childDeviceId,
        // typeId is the GW5 tag and the device type goes into childDeviceType. Target screens get
        // this wrapper plus a DEVICE_ITEM map with name and online status.
        if (DeviceType.isGatewayChildDevice(c.getDeviceType()) || DeviceType.LOCK == c.getDeviceType()) {
            CameraInfo camera = new CameraInfo();
            DeviceType deviceType = c.getDeviceType();
            // Sets the name on the DeviceType value returned by c.getDeviceType(), which is then
            // stored as the wrapper's child type.
            deviceType.setCameraName(c.getCameraName());
            camera.setCameraId(c.getGatewayId());
            camera.setTypeId(DeviceType.GW5.getDeviceTAG());
            camera.setChildDeviceId(c.getCameraId());
            camera.setChildDeviceType(deviceType);
            camera.setGroupId(c.getGroupId());
            camera.setLevel(c.getLevel());
            camera.setGatewayId(c.getGatewayId());
            HashMap<String, Object> deviceItem = new HashMap<>();
            deviceItem.put("device_name", c.getCameraName());
            deviceItem.put("device_status", c.getOnline());
            Intent intent = new Intent();
            // Checks run in order and the first match wins: specific types first, then a non-empty
            // template opens BrowserActivity, and anything left falls to SensorActivity.
            if (DeviceType.GC1 == deviceType) {
                intent.setClass(this, SmartSocketActivity.class);
                intent.putExtra("intent_bean", camera);
                intent.putExtra("DEVICE_ITEM", deviceItem);
                startActivity(intent);
            } else if (DeviceType.isSwitchDevice(deviceType)) {
                intent.setClass(this, SmartSwitchActivity.class);
                intent.putExtra("intent_bean", camera);
                intent.putExtra("DEVICE_ITEM", deviceItem);
                startActivity(intent);
            } else if (DeviceType.isI9PSeries(deviceType)) {
                Intent lockIntent = new Intent(this, LockDetailActivity.class);
                lockIntent.putExtra("intent_bean", camera);
                lockIntent.putExtra("DEVICE_ITEM", deviceItem);
                startActivity(lockIntent);
            }  else if (DeviceType.GCM == deviceType) {
                Intent curtainIntent = new Intent(this, DoorCurtainActivity.class);
                curtainIntent.putExtra("intent_bean", camera);
                curtainIntent.putExtra("DEVICE_ITEM", deviceItem);
                startActivity(curtainIntent);
            } else if (DeviceType.GRM == deviceType) {
                Intent shutterIntent = new Intent(this, RollerShutterActivity.class);
                shutterIntent.putExtra("intent_bean", camera);
                shutterIntent.putExtra("DEVICE_ITEM", deviceItem);
                startActivity(shutterIntent);
            } else if (DeviceType.GSK6 == deviceType) {
                Intent multiSwitchIntent = new Intent(this, SmartMultiSwitchActivity.class);
                multiSwitchIntent.putExtra("intent_bean", camera);
                multiSwitchIntent.putExtra("DEVICE_ITEM", deviceItem);
                startActivity(multiSwitchIntent);
            } else if (DeviceType.GCAC == deviceType) {
                Intent centerAcIntent = new Intent(this, CenterACActivity.class);
                centerAcIntent.putExtra("intent_bean", camera);
                centerAcIntent.putExtra("DEVICE_ITEM", deviceItem);
                startActivity(centerAcIntent);
            } else if (!StringUtils.isEmpty(c.getTemplate())) {
                Intent templateIntent = new Intent(this, BrowserActivity.class);
                templateIntent.putExtra("intent_string", c.getTemplate());
                templateIntent.putExtra("intent_bean", camera);
                templateIntent.putExtra("intent_device_Id", c.getCameraId());
                // Template screens are started for a result with request code 1 and also get the
                // tapped device's id under intent_device_Id.
                startActivityForResult(templateIntent, 1);
            } else {
                intent.setClass(this, SensorActivity.class);
                intent.putExtra("intent_bean", camera);
                intent.putExtra("DEVICE_ITEM", deviceItem);
                startActivity(intent);
            }
        } else if (c.getIsRemote() != null && 1 == Integer.valueOf(c.getIsRemote())) {
            Intent intent = new Intent(this, CustomRemoteActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        }else if(!StringUtils.isEmpty(c.getTemplate())) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", c.getTemplate());
            intent.putExtra("intent_bean", c);
            intent.putExtra("intent_device_Id", c.getCameraId());
            startActivityForResult(intent, 1);
        } else if (DeviceType.S1 == c.getDeviceType()) {
            Intent intent = new Intent(this, StationCameraListActivity.class);
            // This screen and the F3, BLE lock and I9 screens below receive the CameraInfo under
            // "intent_string" rather than "intent_bean".
            intent.putExtra("intent_string", c);
            startActivity(intent);
        } else if (DeviceType.isF3Series(c.getDeviceType())) {
            Intent intent = new Intent(this, LockActivity.class);
            intent.putExtra("intent_string", c);
            startActivityForResult(intent, 1);
        }  else if (DeviceType.isBleLockSeries(c.getDeviceType())) {
            Intent intent = new Intent(this, LockBleActivity.class);
            intent.putExtra("intent_string", c);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isI9Series(c.getDeviceType())) {
            Intent intent = new Intent(this, LockActivity.class);
            intent.putExtra("intent_string", c);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isCHSeries(c.getDeviceType())) {
            Intent intent = new Intent(this, ClothesHangerActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isI9PSeries(c.getDeviceType())) {
            Intent intent = new Intent(this, LockDetailActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        }  else if (DeviceType.isCHMSeries(c.getDeviceType())) {
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isGateway(c.getDeviceType())) {
            // OneKey gateways get SmartGateway2Activity, all other gateways SmartGatewayActivity.
            Intent intent = new Intent(this, DeviceType.OneKey == c.getDeviceType() ? SmartGateway2Activity.class : SmartGatewayActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        }else if (DeviceType.IR01 == c.getDeviceType()) {
            Intent intent = new Intent(this,  InfraredActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        } else if(DeviceType.HUA6 == c.getDeviceType()){
            Intent intent = new Intent(this,  AirDetectionActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isInfraredEle(c.getDeviceType())) {
            Intent intent = new Intent(this, InfraredEleActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isInfraredDevice(c.getDeviceType())) {
            Intent intent = new Intent(this, InfraredDeviceActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        } else if (DeviceType.HUA160 == c.getDeviceType() || DeviceType.HUA320 == c.getDeviceType()) {
            Intent intent = new Intent(this, WindMachineActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        }  else if (DeviceType.WP1 == c.getDeviceType()) {
            Intent intent = new Intent(this, WaterPurifierActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        }else if (DeviceType.HUA007A == c.getDeviceType()) {
            Intent intent = new Intent(this, WindControlMachineActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isRadarSensor(c.getDeviceType())) {
            Intent intent = new Intent(this, RadarSensorActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        }  else {
            // Any type not matched above falls back to the generic device info screen.
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            intent.putExtra("intent_bean", c);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on every resume, so changes made in a device screen show up on return.
        roomList.setRefresh();
    }
}
