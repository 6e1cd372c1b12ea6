/*
 * Shows the current home's devices in a two-column grid and opens a screen chosen by device type
 * when an item is tapped. fetchDevices queries the home group for the stored default home id, and
 * the reply goes through ControlApi.dispatchResult into onDevicesLoaded. onDevicesLoaded stops any
 * pull-to-refresh, fills the adapter, then refreshes links for online cameras of certain types on
 * a background thread. The isFirstLoad flag, set again on resume and before reloads started by
 * onDateReturn, decides whether an empty result installs the empty view or the list is simply
 * replaced. onItemClick builds a gateway-centered CameraInfo for gateway children and locks; other
 * devices are passed on as they are.
 */
package com.welnetra.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.welnetra.common.R;
import com.welnetra.common.adapter.HomeDeviceAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.LinkController;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.ui.activity.AirDetectionActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CenterACActivity;
import com.welnetra.common.ui.activity.ClothesHangerActivity;
import com.welnetra.common.ui.activity.CustomRemoteActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.DeviceScanCodeActivity;
import com.welnetra.common.ui.activity.DoorCurtainActivity;
import com.welnetra.common.ui.activity.InfraredActivity;
import com.welnetra.common.ui.activity.InfraredDeviceActivity;
import com.welnetra.common.ui.activity.InfraredEleActivity;
import com.welnetra.common.ui.activity.LockActivity;
import com.welnetra.common.ui.activity.LockBleActivity;
import com.welnetra.common.ui.activity.LockDetailActivity;
import com.welnetra.common.ui.activity.RadarSensorActivity;
import com.welnetra.common.ui.activity.RollerShutterActivity;
import com.welnetra.common.ui.activity.SensorActivity;
import com.welnetra.common.ui.activity.SmartDeskActivity;
import com.welnetra.common.ui.activity.SmartGateway2Activity;
import com.welnetra.common.ui.activity.SmartGatewayActivity;
import com.welnetra.common.ui.activity.SmartMultiSwitchActivity;
import com.welnetra.common.ui.activity.SmartSocketActivity;
import com.welnetra.common.ui.activity.SmartSwitchActivity;
import com.welnetra.common.ui.activity.StationCameraListActivity;
import com.welnetra.common.ui.activity.WaterPurifierActivity;
import com.welnetra.common.ui.activity.WindControlMachineActivity;
import com.welnetra.common.ui.activity.WindMachineActivity;
import com.welnetra.common.widget.universallist.view.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DeviceFragment 设备列表
 */
public class DeviceListFragment extends BaseFragment implements HomeDeviceAdapter.OnItemClickListener {

    /**
     * True until a successful reply has been handled. While it is true, an empty list installs the
     * add-device empty view and a non-empty one is given to setNewData. onResume and onDateReturn
     * set it back to true.
     */
    protected boolean isFirstLoad = true;
    private RecyclerView recyclerView;
    /**
     * Only assigned in showEmptyView, from the adapter's current empty view.
     */
    private View emptyView;
    private HomeDeviceAdapter deviceAdapter;

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        // Must run after setEmptyView has installed rv_empt_layout, because ll_empty and home_add
        // are looked up inside that layout. onDevicesLoaded keeps this order.
        emptyView = deviceAdapter.getEmptyView();
        LinearLayout llEmpty = emptyView.findViewById(R.id.ll_empty);
        // In a shared home the panel is hidden with INVISIBLE, so it keeps its layout space;
        // otherwise it is shown.
        if (AccountManager.getInstance().isShareHome()) {
            llEmpty.setVisibility(View.INVISIBLE);
        } else {
            llEmpty.setVisibility(View.VISIBLE);
        }
        ((ImageView) emptyView.findViewById(R.id.home_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device scan screen with the from_home extra set to true.
                Intent scanIntent = new Intent(getActivity(), DeviceScanCodeActivity.class);
                scanIntent.putExtra("from_home", true);
                startActivity(scanIntent);
            }
        });
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        recyclerView = viewHelper.getView(R.id.recycle_view);
        // Spacing is 9 dp converted to pixels for this screen. The span count of 2 here must match
        // the GridLayoutManager span count on the next line, so change both together.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dpToPx(getActivity(), 9.0F), true));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        deviceAdapter = new HomeDeviceAdapter(getActivity());
        // Item taps reach onItemClick through this adapter-specific listener.
        deviceAdapter.setItemListener(this);
        recyclerView.setAdapter(deviceAdapter);
        // Binding the adapter to the RecyclerView lets onDevicesLoaded later set the empty view
        // from a layout id.
        deviceAdapter.bindToRecyclerView(recyclerView);
        // The adapter's built-in click callback does nothing; taps are handled through
        // setItemListener above.
        deviceAdapter.setOnItemClickListener((adapter, view, viewType) -> {});
    }

    /**
     * 加载设备列表
     */
    private void onDevicesResponse(@Nullable RefreshLayout refreshLayout, ApiResponse apiResponse) {
        // dispatchResult calls back with a ResultCode for the reply. The refresh layout is carried
        // along so it can be closed whatever the result.
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> onDevicesLoaded(refreshLayout, apiResponse, resultCode));
    }

    /**
     * 处理设备加载结果
     */
    private void onDevicesLoaded(@Nullable RefreshLayout refreshLayout, ApiResponse apiResponse, ResultCode resultCode) {
        // onDateReturn passes null, so there is no refresh indicator to stop in that case.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        if (resultCode == ResultCode.SUCCESS) {
            // Reads the data entry of the result map as a list of CameraInfo.
            ArrayList<CameraInfo> deviceList = MapUtils.getList(apiResponse.getResultMap(), "data", CameraInfo.class);
            // On the first load after resume, an empty list clears the data and installs the empty
            // layout before showEmptyView configures it, while a non-empty list is set as new
            // data. Later loads only replace the data.
            if (isFirstLoad) {
                if (deviceList.isEmpty()) {
                    // Clearing first keeps items from before onResume out of the grid when the
                    // home is now empty.
                    deviceAdapter.replaceData(new ArrayList<>());
                    deviceAdapter.setEmptyView(com.welnetra.common.R.layout.rv_empt_layout);
                    showEmptyView();
                } else {
                    deviceAdapter.setNewData(deviceList);
                }
            } else {
                deviceAdapter.replaceData(deviceList);
            }
            // Cleared after any successful reply, empty or not. The empty layout is therefore
            // installed at most once per reset of the flag.
            isFirstLoad = false;
            // Receives the same list that was just handed to the adapter.
            checkOnlineCameras(deviceList);
        } else {
            // On failure the grid is left as it was and isFirstLoad stays unchanged, so the next
            // success still takes whichever path the flag selects.
            showToast(resultCode.getMessage());
        }
    }

    /**
     * 检查在线摄像头
     */
    private void checkOnlineCameras(List<CameraInfo> deviceList) {
        // A null or empty list posts no background work.
        if (deviceList != null && !deviceList.isEmpty()) {
            // The loop runs off the main thread and makes one updateLinkWithCallback call per
            // matching device.
            BackgroundThread.post(() -> {
                for (int i = 0; i < deviceList.size(); i++) {
                    CameraInfo data = deviceList.get(i);
                    // A device qualifies only when its type is in one of the listed series, or is
                    // OD or TMC1, and its online field is the string 1. For example, a Q-series
                    // camera whose online value is 0 is skipped.
                    if ((DeviceType.isQSeries(data.getDeviceType()) || DeviceType.isQT2(data.getDeviceType())
                            || DeviceType.isA5Series(data.getDeviceType()) || DeviceType.isG3Series(data.getDeviceType()) || DeviceType.isCHMSeries(data.getDeviceType()) || DeviceType.OD == data.getDeviceType() || DeviceType.TMC1 == data.getDeviceType())
                            && "1".equals(data.getOnline())) {
                        // The null callback means no result comes back to this fragment.
                        LinkController.getInstance().updateLinkWithCallback(data.getCameraId(), null);
                    }
                }
            });
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initView() {
        initRecyclerView();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }
    /**
     * 刷新设备列表
     */
    protected void fetchDevices(@Nullable RefreshLayout refreshLayout) {
        // The home id is read from the default_home_id entry of ProjectContext.security, and
        // DeviceFragment is the tag given to queryHomeGroup. The lambda captures refreshLayout so
        // the same instance reaches onDevicesLoaded.
        ControlApi.getInstance().queryHomeGroup("DeviceFragment", ProjectContext.security.getString("default_home_id"), apiResponse -> onDevicesResponse(refreshLayout, apiResponse));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the flag is set here; no fetch starts. The next reply after returning to this
        // screen takes the first-load path.
        isFirstLoad = true;
    }

    @Override
    public void onDateReturn(ApiResponse apiResponse) {
        super.onDateReturn(apiResponse);
        // Null replies are dropped after the base class has handled them.
        if (apiResponse == null) return;
        // The task id decides the action. A network-restored event reloads unless
        // TimeUtil.isFastClick reports a recent call. A network-failure event only hides the
        // loading indicator. Every other task id reloads without that check.
        if ("NetWorkStateSucc".equals(apiResponse.getTaskId())) {
            if (!TimeUtil.isFastClick()) {
                isFirstLoad = true;
                fetchDevices(null);
            }
        } else if ("NetWorkStateFail".equals(apiResponse.getTaskId())) {
            dismissLoading();
        } else {
            isFirstLoad = true;
            fetchDevices(null);
        }
    }

    @Override
    public void onItemClick(View view, CameraInfo data, int position) {
        // Taps that TimeUtil.isFastClick treats as too close to an earlier one are ignored, so one
        // tap cannot open two screens.
        if (TimeUtil.isFastClick()) {
            return;
        }
        // Gateway children and locks are opened through their gateway. The new CameraInfo uses the
        // gateway id as its camera id and the GW5 tag as its type id, with the tapped device as
        // child id and child type. Group, share, level and gateway id are copied over.
        if (DeviceType.isGatewayChildDevice(data.getDeviceType()) || DeviceType.LOCK == data.getDeviceType()) {
            CameraInfo cameraInfo = new CameraInfo();
            DeviceType deviceType = data.getDeviceType();
            // The device name is written onto the DeviceType object itself before that object is
            // attached as the child type.
            deviceType.setCameraName(data.getCameraName());
            cameraInfo.setCameraId(data.getGatewayId());
            cameraInfo.setTypeId(DeviceType.GW5.getDeviceTAG());
            cameraInfo.setChildDeviceId(data.getCameraId());
            cameraInfo.setChildDeviceType(deviceType);
            cameraInfo.setGroupId(data.getGroupId());
            cameraInfo.setShare(data.getShare());
            cameraInfo.setLevel(data.getLevel());
            cameraInfo.setGatewayId(data.getGatewayId());
            // Name and online status travel in the DEVICE_ITEM map for every child branch except
            // the template one.
            HashMap<String, String> info = new HashMap<>();
            info.put("device_name", data.getCameraName());
            info.put("device_status", data.getOnline());
            Intent intent = new Intent();
            // Branches are checked in order, the first match wins, and tags are compared as
            // strings. For example, a GC1 child opens SmartSocketActivity with request code 2.
            if (DeviceType.GC1.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                intent.setClass(getActivity(), SmartSocketActivity.class);
                intent.putExtra("intent_bean", cameraInfo);
                intent.putExtra("DEVICE_ITEM", info);
                startActivityForResult(intent, 2);
            } else if (DeviceType.isSwitchDevice(deviceType)) {
                intent.setClass(getActivity(), SmartSwitchActivity.class);
                intent.putExtra("intent_bean", cameraInfo);
                intent.putExtra("DEVICE_ITEM", info);
                startActivityForResult(intent, 2);
            } else if (DeviceType.isI9PSeries(deviceType)) {
                Intent lockIntent = new Intent(getActivity(), LockDetailActivity.class);
                lockIntent.putExtra("intent_bean", cameraInfo);
                lockIntent.putExtra("DEVICE_ITEM", info);
                startActivityForResult(lockIntent, 2);
            } else if (DeviceType.GCM.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                Intent curtainIntent = new Intent(getActivity(), DoorCurtainActivity.class);
                curtainIntent.putExtra("intent_bean", cameraInfo);
                curtainIntent.putExtra("DEVICE_ITEM", info);
                startActivityForResult(curtainIntent, 2);
            } else if (DeviceType.GRM.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                Intent shutterIntent = new Intent(getActivity(), RollerShutterActivity.class);
                shutterIntent.putExtra("intent_bean", cameraInfo);
                shutterIntent.putExtra("DEVICE_ITEM", info);
                startActivityForResult(shutterIntent, 2);
            }else if (DeviceType.GSK6.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                Intent multiSwitchIntent = new Intent(getActivity(), SmartMultiSwitchActivity.class);
                multiSwitchIntent.putExtra("intent_bean", cameraInfo);
                multiSwitchIntent.putExtra("DEVICE_ITEM", info);
                startActivityForResult(multiSwitchIntent, 2);
            } else if (DeviceType.GCAC.getDeviceTAG().equals(deviceType.getDeviceTAG())) {
                Intent acIntent = new Intent(getActivity(), CenterACActivity.class);
                acIntent.putExtra("intent_bean", cameraInfo);
                acIntent.putExtra("DEVICE_ITEM", info);
                startActivityForResult(acIntent, 2);
            } else if (!StringUtils.isEmpty(data.getTemplate())) {
                Intent browserIntent = new Intent(getActivity(), BrowserActivity.class);
                browserIntent.putExtra("intent_string", data.getTemplate());
                browserIntent.putExtra("intent_bean", cameraInfo);
                browserIntent.putExtra("intent_device_Id", data.getCameraId());
                startActivityForResult(browserIntent, 1);
            } else {
                intent.setClass(getActivity(), SensorActivity.class);
                intent.putExtra("intent_bean", cameraInfo);
                intent.putExtra("DEVICE_ITEM", info);
                startActivityForResult(intent, 2);
            }
            // Returning here keeps gateway children and locks out of the direct-device branches
            // below.
            return;
        }
        // isRemote is parsed only when it is non-null. A value of 1 opens the custom remote screen
        // ahead of every type check.
        if (data.getIsRemote() != null && 1 == Integer.valueOf(data.getIsRemote())) {
            Intent intent = new Intent(getActivity(), CustomRemoteActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (!StringUtils.isEmpty(data.getTemplate())) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", data.getTemplate());
            intent.putExtra("intent_bean", data);
            intent.putExtra("intent_device_Id", data.getCameraId());
            startActivityForResult(intent, 1);
        } else if (DeviceType.S1.equals(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), StationCameraListActivity.class);
            intent.putExtra("intent_string", data);
            startActivityForResult(intent, 2);
        } else if (DeviceType.isF3Series(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), LockActivity.class);
            intent.putExtra("intent_string", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isBleLockSeries(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), LockBleActivity.class);
            intent.putExtra("intent_string", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isI9Series(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), LockActivity.class);
            intent.putExtra("intent_string", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isCHSeries(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), ClothesHangerActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isI9PSeries(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), LockDetailActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isCHMSeries(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isGateway(data.getDeviceType())) {
            // OneKey gateways open SmartGateway2Activity; every other gateway opens
            // SmartGatewayActivity.
            Intent intent = new Intent(getActivity(), DeviceType.OneKey == data.getDeviceType() ? SmartGateway2Activity.class : SmartGatewayActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.HUA6 == data.getDeviceType()) {
            Intent intent = new Intent(getActivity(), AirDetectionActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.IR01 == data.getDeviceType()) {
            Intent intent = new Intent(getActivity(), InfraredActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isInfraredEle(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), InfraredEleActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isInfraredDevice(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), InfraredDeviceActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.SD1.equals(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), SmartDeskActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        } else if (DeviceType.HUA160 == data.getDeviceType() || DeviceType.HUA320 == data.getDeviceType()) {
            Intent intent = new Intent(getActivity(), WindMachineActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 2);
        } else if (DeviceType.WP1 == data.getDeviceType()) {
            Intent intent = new Intent(getActivity(), WaterPurifierActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 2);
        } else if (DeviceType.HUA007A == data.getDeviceType()) {
            Intent intent = new Intent(getActivity(), WindControlMachineActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 2);
        } else if (DeviceType.isRadarSensor(data.getDeviceType())) {
            Intent intent = new Intent(getActivity(), RadarSensorActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 2);
        } else {
            // Devices that match no branch fall back to the device info screen.
            Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
            intent.putExtra("intent_bean", data);
            startActivityForResult(intent, 1);
        }
    }

}
