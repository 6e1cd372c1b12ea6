/*
 * Runs the home screen: a row of scene tabs, a two-column grid of devices filtered by the selected
 * tab, a horizontal shortcut row, an unread-message dot and an offline banner. refreshData calls
 * loadScenes and loadDevices. Scene results rebuild the tabs through setupTabs, and tab selection
 * then rewrites the shared listConfig and reloads the grid. Device results flow through
 * handleDeviceResult into the adapter and start background links for some camera types. Tab 0 is
 * always "all devices" and tab p≥1 maps to mSceneList index p-1. loadDevices must have run before
 * any tab selection, because the tab code reads listConfig.
 */
package com.welnetra.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.google.android.material.tabs.TabLayout;
import com.welnetra.common.R;
import com.welnetra.common.adapter.HomeDeviceAdapter2;
import com.welnetra.common.adapter.HomeLinkAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.SceneBean;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.LinkController;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.service.BackgroundThread;
import com.welnetra.common.ui.activity.AddSceneActivity;
import com.welnetra.common.ui.activity.AirDetectionActivity;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CenterACActivity;
import com.welnetra.common.ui.activity.ClothesHangerActivity;
import com.welnetra.common.ui.activity.CustomRemoteActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.DeviceListActivity;
import com.welnetra.common.ui.activity.DoorCurtainActivity;
import com.welnetra.common.ui.activity.EditSceneActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.ui.activity.InfraredActivity;
import com.welnetra.common.ui.activity.InfraredDeviceActivity;
import com.welnetra.common.ui.activity.InfraredEleActivity;
import com.welnetra.common.ui.activity.LockActivity;
import com.welnetra.common.ui.activity.LockBleActivity;
import com.welnetra.common.ui.activity.LockDetailActivity;
import com.welnetra.common.ui.activity.MessageActivity;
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
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.StringUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.ScenePopupWindow;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ItemClickListener, ScenePopupWindow.ScenePopupListener {

    /**
     * Holds a popup scene index, not a tab index; the matching tab is clickPosition + 1. It is set
     * by onSceneMoreClick and read by refreshCurrentTab after an edit returns, and -1 means no
     * scene was chosen.
     */
    private int clickPosition = -1;                     // 当前点击的item position
    /**
     * Set to 1 after adding a scene and 2 after editing one. refreshCurrentTab consumes it once
     * the tabs are rebuilt and resets it to -1.
     */
    private int mTabFlag = -1;                          // 上一次点击的item 类型

    /**
     * Pull-to-refresh list that fetches devices itself from listConfig and feeds mAdapter.
     */
    private UniversalRVWithPullToRefresh recycleView;
    private TabLayout tabLayout;
    /**
     * Scenes from the server without the leading "all devices" entry, so it is one shorter than
     * the tab count. It stays empty when the server returns no scenes, even though two tabs are
     * then shown.
     */
    private ArrayList<SceneBean> mSceneList;

    /**
     * Replaced by a new instance on every loadDevices call, so releaseCameras and onItemClick see
     * only the latest list.
     */
    private HomeDeviceAdapter2 mAdapter;
    /**
     * One request description shared by loadDevices, the tab listener and refreshCurrentTab; each
     * changes its url and params and then calls changeData.
     */
    private ListConfig listConfig;

    // 群组popup
    private ScenePopupWindow groupPopup;

    /**
     * True between onStart and onPause; a network-restored broadcast reloads data only while this
     * is set.
     */
    private boolean isVisible = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        // Header buttons are routed to onClick, which ignores fast repeat taps.
        viewHelper.setOnClickListener(R.id.iv_add_device, this);
        viewHelper.setOnClickListener(R.id.iv_grouping, this);
        viewHelper.setOnClickListener(R.id.iv_msg, this);
        mSceneList = new ArrayList<>();
        tabLayout = (TabLayout) viewHelper.getView(R.id.tab_layout);
        recycleView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_view);
        // The list is configured here before loadData is first called from loadDevices.
        recycleView.setISFirstDeal(false);
        recycleView.isCustomData(true);

        // 选择群组
        groupPopup = new ScenePopupWindow(getActivity());
        // The popup reports taps, edits, adds and dismissal back through the ScenePopupListener
        // methods below.
        groupPopup.setListener(this);
    }

    @Override
    protected void refreshData() {
        // Nothing loads for a logged-out user. When logged in with no stored username the header
        // shows the welcome text, otherwise the username plus the home suffix.
        if (AccountManager.getInstance().isLoggedIn()) {
            if (TextUtils.isEmpty(AccountManager.getInstance().getSetting("username"))) {
                viewHelper.setText(R.id.tv_user_name, getString(R.string.welcome));
            } else {
                viewHelper.setText(R.id.tv_user_name, AccountManager.getInstance().getSetting("username") + getString(R.string.user_home));
            }
            // Both loads need an attached activity, since the adapter, the layout manager and the
            // loading dialog are built from it.
            if (getActivity() != null) {
                loadScenes();
                loadDevices();
            }
        }
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment is shown again, and only inside HomeActivity, is the light status
        // bar requested.
        if (!hidden) {
            if (getActivity() instanceof HomeActivity) { // MainActivity shows it too
                ((HomeActivity) getActivity()).setSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestUnread();
        // SCENE_CHANGE works as a one-shot flag: the value "change" reloads the device grid and is
        // then cleared, so later resumes do not reload again.
        String sceneChange = ProjectContext.security.getString("SCENE_CHANGE");
        if (!TextUtils.isEmpty(sceneChange)) {
            if (sceneChange.equals("change")) {
                loadDevices();
                ProjectContext.security.putString("SCENE_CHANGE", "");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
        // A stored nickname overrides the header text set by refreshData, because onStart runs on
        // each return to the screen.
        String nickname = ProjectContext.security.getString("nickname");
        if (!TextUtils.isEmpty(nickname)) {
            viewHelper.setText(R.id.tv_user_name, nickname + getString(R.string.user_home));
        }
        // The banner reflects connectivity at start; later changes arrive through onDateReturn.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            viewHelper.setVisible(R.id.tv_off_line, false);
        } else {
            viewHelper.setVisible(R.id.tv_off_line, true);
        }
        // Shortcuts are fetched on every start, and each result builds a new adapter for the row.
        requestShortcuts();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Dispatches on device type. Branches are tested in order and the first match wins, so
        // moving a branch changes which screen a device opens. Screens started with request code 1
        // trigger a list refresh in onActivityResult when they return RESULT_OK; plain
        // startActivity calls do not.
        if (TimeUtil.isFastClick()) return;
        if (view.getId() != R.id.rl_item_layout) return;
        // position indexes the adapter data directly, so it must come from the same adapter that
        // is currently bound.
        CameraInfo cameraInfo = (CameraInfo) mAdapter.getData().get(position);
        // 网关子设备及门锁
        if (DeviceType.isGatewayChildDevice(cameraInfo.getDeviceType()) || DeviceType.LOCK == cameraInfo.getDeviceType()) {
            // Gateway children and locks are opened through a wrapper bean that addresses the
            // gateway: its camera id is the gateway id and its type tag is GW5. The child's own id
            // and type ride in the child fields.
            CameraInfo baseInfo = new CameraInfo();
            DeviceType type = cameraInfo.getDeviceType();
            type.setCameraName(cameraInfo.getCameraName());
            baseInfo.setCameraId(cameraInfo.getGatewayId());
            baseInfo.setTypeId(DeviceType.GW5.getDeviceTAG());
            baseInfo.setChildDeviceId(cameraInfo.getCameraId());
            baseInfo.setChildDeviceType(type);
            baseInfo.setLevel(cameraInfo.getLevel());

            // Display name and online state travel separately under DEVICE_ITEM for the
            // child-device screens.
            HashMap<String, Object> temp = new HashMap<>();
            temp.put("device_name", cameraInfo.getCameraName());
            temp.put("device_status", cameraInfo.getOnline());

            Intent intent = new Intent();
            if(DeviceType.isSwitchDevice(type)){
                intent.setClass(getActivity(), SmartSwitchActivity.class);
                intent.putExtra("intent_bean", baseInfo);
                intent.putExtra("DEVICE_ITEM", temp);
                startActivity(intent);
            }else if(DeviceType.GC1.getDeviceTAG().equals(type.getDeviceTAG())){
                intent.setClass(getActivity(), SmartSocketActivity.class);
                intent.putExtra("intent_bean", baseInfo);
                intent.putExtra("DEVICE_ITEM", temp);
                startActivity(intent);
            }else if(DeviceType.isI9PSeries(type)){
                intent = new Intent(getActivity(), LockDetailActivity.class);
                intent.putExtra("intent_bean", baseInfo);
                intent.putExtra("DEVICE_ITEM", temp);
                startActivity(intent);
            }else if(DeviceType.GCM.getDeviceTAG().equals(type.getDeviceTAG())){
                intent = new Intent(getActivity(), DoorCurtainActivity.class);
                intent.putExtra("intent_bean", baseInfo);
                intent.putExtra("DEVICE_ITEM", temp);
                startActivity(intent);
            }else if(DeviceType.GRM.getDeviceTAG().equals(type.getDeviceTAG())){
                intent = new Intent(getActivity(), RollerShutterActivity.class);
                intent.putExtra("intent_bean", baseInfo);
                intent.putExtra("DEVICE_ITEM", temp);
                startActivity(intent);
            }else if(DeviceType.GSK6.getDeviceTAG().equals(type.getDeviceTAG())){
                intent = new Intent(getActivity(), SmartMultiSwitchActivity.class);
                intent.putExtra("intent_bean", baseInfo);
                intent.putExtra("DEVICE_ITEM", temp);
                startActivity(intent);
            }else if(DeviceType.GCAC.getDeviceTAG().equals(type.getDeviceTAG())){
                intent = new Intent(getActivity(), CenterACActivity.class);
                intent.putExtra("intent_bean", baseInfo);
                intent.putExtra("DEVICE_ITEM", temp);
                startActivity(intent);
            }else if (!StringUtils.isEmpty(cameraInfo.getTemplate())) {
                intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("intent_string", cameraInfo.getTemplate());
                intent.putExtra("intent_bean", baseInfo);
                intent.putExtra("intent_device_Id", cameraInfo.getCameraId());
                startActivityForResult(intent, 1);
            } else {
                // Any other gateway child falls back to the sensor screen.
                intent.setClass(getActivity(), SensorActivity.class);
                intent.putExtra("intent_bean", baseInfo);
                intent.putExtra("DEVICE_ITEM", temp);
                startActivity(intent);
            }

        } else if (cameraInfo.getIsRemote() != null && 1 == Integer.valueOf(cameraInfo.getIsRemote())) {
            Intent intent = new Intent(getActivity(), CustomRemoteActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (!StringUtils.isEmpty(cameraInfo.getTemplate())) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", cameraInfo.getTemplate());
            intent.putExtra("intent_bean", cameraInfo);
            intent.putExtra("intent_device_Id", cameraInfo.getCameraId());
            startActivityForResult(intent, 1);
        } else if (DeviceType.S1.equals(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), StationCameraListActivity.class);
            intent.putExtra("intent_string", cameraInfo);
            startActivity(intent);
        } else if (DeviceType.isF3Series(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), LockActivity.class);
            intent.putExtra("intent_string", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isBleLockSeries(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), LockBleActivity.class);
            intent.putExtra("intent_string", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isI9Series(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), LockActivity.class);
            intent.putExtra("intent_string", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isCHSeries(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), ClothesHangerActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isI9PSeries(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), LockDetailActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isCHMSeries(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        }else if (DeviceType.isGateway(cameraInfo.getDeviceType())) {
            // A OneKey gateway uses the second gateway screen; every other gateway type uses the
            // first.
            Intent intent = new Intent(getActivity(), DeviceType.OneKey == cameraInfo.getDeviceType() ? SmartGateway2Activity.class : SmartGatewayActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.HUA6 == cameraInfo.getDeviceType()) {
            Intent intent = new Intent(getActivity(), AirDetectionActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.IR01 == cameraInfo.getDeviceType()) {
            Intent intent = new Intent(getActivity(), InfraredActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isInfraredEle(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), InfraredEleActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isInfraredDevice(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), InfraredDeviceActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.SD1.equals(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), SmartDeskActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.HUA160 == cameraInfo.getDeviceType() || DeviceType.HUA320 == cameraInfo.getDeviceType()) {
            Intent intent = new Intent(getActivity(), WindMachineActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.WP1 == cameraInfo.getDeviceType()) {
            Intent intent = new Intent(getActivity(), WaterPurifierActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.HUA007A == cameraInfo.getDeviceType()) {
            Intent intent = new Intent(getActivity(), WindControlMachineActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        } else if (DeviceType.isRadarSensor(cameraInfo.getDeviceType())) {
            Intent intent = new Intent(getActivity(), RadarSensorActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        }else {
            Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * 获取场景列表
     */
    public void loadScenes() {
        // showLoading is posted to the tab view's thread, so this method can also run from delayed
        // callbacks. applySceneList dismisses the loading view.
        tabLayout.post(() -> {
            showLoading();
        });
        // The response is handled by handleSceneResult, which rebuilds the tabs.
        ControlApi.getInstance().queryGroupList("HomeFragment", response -> handleSceneResult(response));
    }

    // 获取未读消息
    public void requestUnread() {
        ControlApi.getInstance().queryUnreadCount("HomeFragment", response -> handleUnreadResult(response));
    }

    /**
     * 获取快捷访问
     */
    public void requestShortcuts() {
        // Results go to applyShortcutList, which fills the horizontal room row.
        ControlApi.getInstance().queryQuickList("HomeFragment", 1, response -> handleShortcutResult(response));
    }

    @Override
    public void onClick(View v) {
        if (TimeUtil.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.iv_add_device) {
            viewHelper.startActivity(getActivity(), DeviceListActivity.class);
        } else if (id == R.id.iv_grouping) {
            // The scene popup is anchored to the tab container; its choices come back through the
            // listener methods.
            groupPopup.showAtAnchor(viewHelper.getView(R.id.ll_tabs));
        } else if (id == R.id.iv_msg) {
            viewHelper.startActivity(getActivity(), MessageActivity.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a back press, change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (recycleView != null) {
                        // Request 1 comes from the device screens and re-runs the current list
                        // request, keeping the selected scene filter.
                        recycleView.setRefresh();
                    }
                    break;
                // 新增场景
                case 2:
                    // After a scene is added, the tabs are reloaded and the flag makes
                    // refreshCurrentTab select the last tab.
                    mTabFlag = 1;
                    loadScenes();
                    break;
                // 编辑场景
                case 3:
                    // After an edit, the flag makes refreshCurrentTab reselect the edited scene
                    // using clickPosition.
                    mTabFlag = 2;
                    loadScenes();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDateReturn(ApiResponse response) {
        // The base class handles the broadcast first. The task id then picks one of three paths:
        // network restored, network lost, or any other event.
        super.onDateReturn(response);
        Logger.info("接收广播" + response.getTaskId());
        if ("NetWorkStateSucc".equals(response.getTaskId())) {
            viewHelper.setVisible(R.id.tv_off_line, false);
            // On reconnect the data reloads only while the fragment is between onStart and
            // onPause; the banner is hidden either way.
            if(isVisible){
                tabLayout.post(() -> {
                    showLoading();
                });
                loadScenes();
                recycleView.setRefresh();
            }
        } else if ("NetWorkStateFail".equals(response.getTaskId())) {
            dismissLoading();
            viewHelper.setVisible(R.id.tv_off_line, true);
            // On network loss every device link in the current grid is torn down, pairing with the
            // links started in prefetchCameras.
            releaseCameras();
        } else {
            // Any other broadcast reloads scenes and the grid whether or not the fragment is
            // visible.
            tabLayout.post(() -> {
                showLoading();
            });
            loadScenes();
            recycleView.setRefresh();
        }
    }

    private void releaseCameras() {
        // Reads whatever list the latest adapter holds; an empty or null list tears down nothing.
        List<CameraInfo> list = mAdapter.getData();
        if (list != null && !list.isEmpty()) {
            for (CameraInfo bean : list) {
                LinkController.getInstance().destroyLink(bean.getCameraId());
            }
        }
    }

    private void showRoomItems(List<Map<String, Object>> lstData) {
        // A new horizontal adapter is attached on every call, replacing the previous row contents.
        RecyclerView rvItems = (RecyclerView) viewHelper.getView(R.id.rv_items);
        rvItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerAdapter<Map<String, Object>> adapter = new HomeLinkAdapter(getActivity());
        rvItems.setAdapter(adapter);
        adapter.setData(lstData);
    }

    // .....................................场景.............................

    // 点击其它区域
    @Override
    public void onDismissed() {
        // Scenes are reloaded 600 ms after the popup closes; loadScenes shows the loading view
        // again.
        tabLayout.postDelayed(() -> {
            loadScenes();
        }, 600);
    }

    @Override
    public void onSceneClick(View convertView, SceneBean group, int position) {
        // Popup index 0 is tab 1, because tab 0 is "all devices". Selecting the tab fires
        // tabListener, which reloads the grid; tapping the already selected tab only reselects it
        // and does not reload.
        if (tabLayout.getTabAt(position + 1) != null) {
            tabLayout.getTabAt(position + 1).select();
        }
    }

    @Override
    public void onSceneMoreClick(View convertView, SceneBean group, int position) {
        // Saved so the edited scene's tab can be reselected when EditSceneActivity returns with
        // request code 3.
        clickPosition = position;
        Logger.debug("HomeFragment", "position: " + clickPosition);
        // 编辑场景
        Intent intent = new Intent(getActivity(), EditSceneActivity.class);
        // The scene id and name are passed to the edit screen.
        intent.putExtra("intent_string", group.getSceneId());
        intent.putExtra("intent_type", group.getSceneName());
        startActivityForResult(intent, 3);
    }

    @Override
    public void onAddClicked() {
        Intent intent = new Intent(getActivity(), AddSceneActivity.class);
        // Request code 2 makes onActivityResult reload scenes and select the newly added tab.
        startActivityForResult(intent, 2);
    }


    /**
     * 创建Tab
     */
    private void setupTabs(ArrayList<SceneBean> lstData) {
        // 分组列表
        tabLayout.removeAllTabs();
        // The listener is removed while tabs are added, so the automatic selection of the first
        // tab does not trigger a grid reload. It is re-added afterwards, and refreshCurrentTab
        // decides what to load.
        tabLayout.removeOnTabSelectedListener(tabListener);
        for (int i = 0; i < lstData.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(lstData.get(i).getSceneName()));
        }

        // Styling is posted so it runs after the new tab views are laid out and their text widths
        // can be read.
        tabLayout.post(() -> styleTabTexts());
        tabLayout.addOnTabSelectedListener(tabListener);

        // Runs 300 ms later, after the listener is back and the tabs are styled, so any tab it
        // selects does reload the grid.
        tabLayout.postDelayed(()-> refreshCurrentTab(), 300);

    }

    /**
     * Builds a fresh request for all devices (a null group id) with paging off, a new adapter, and
     * a two-column grid. Each result returns through handleDeviceResult.
     */
    private void loadDevices(){
        listConfig = new ListConfig();
        listConfig.setUrl(ControlApi.getInstance().homeDevicesApi);
        listConfig.setParams(ControlApi.getInstance().buildGroupIdParams(null));
        listConfig.setEmptyType(EmptyLayout.EmptyType.HOME_NO_DEVICE);
        listConfig.setDataKey("data");
        listConfig.setTag("HomeFragment");
        listConfig.setLoadMoreEnabled(false);
        listConfig.setPageKey("page");
        mAdapter = new HomeDeviceAdapter2(getActivity());
        mAdapter.setListener(HomeFragment.this);
        listConfig.setResultListener(resp -> handleDeviceResult(resp));

        recycleView.loadData(listConfig, mAdapter, new GridLayoutManager(getActivity(), 2));
    }

    private void handleShortcutResult(ApiResponse response){
        // dispatchResult turns the raw response into a ResultCode and hands it to the apply step
        // along with the original response.
        ControlApi.getInstance().dispatchResult(response, quickRc -> {
            applyShortcutList(response, quickRc);
        });
    }

    private void applyShortcutList(ApiResponse response, ResultCode resultCode){
        if (resultCode == ResultCode.SUCCESS) {
            // 快捷房间
            Map<String, Object> lstMap = MapUtils.getMap(response.getResultMap(), "data");
            // Shortcut rooms are read from the list "one" inside "data". The row is hidden when
            // that list is empty but still rebound.
            List<Map<String, Object>> lstData = MapUtils.getList(lstMap, "one");
            viewHelper.setVisible(R.id.rv_items, !lstData.isEmpty());
            showRoomItems(lstData);
        } else {
            showToast(resultCode.getMessage());
        }
    }


    private void applyDeviceList(ApiResponse response, ResultCode resultCode){
        if (resultCode == ResultCode.SUCCESS) {
            // A non-empty first page ("1") replaces the grid; other pages are appended. For
            // example, 6 devices on page "1" replace whatever the previous scene showed.
            ArrayList<CameraInfo> lstData = MapUtils.getList(response.getResultMap(), "data", CameraInfo.class);
            if ("1".equals(listConfig.getPageNum()) && lstData != null && !lstData.isEmpty()) {
                mAdapter.setData(lstData);
            } else {
                mAdapter.addData(lstData);
            }
            // Link prefetch runs on every successful page, for the devices in that page only.
            prefetchCameras(lstData);
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * Runs after the tabs are rebuilt. Flag 1 selects tab mSceneList.size(), the last tab: with 3
     * scenes, tabs 0 to 3 exist and tab 3 is chosen. Flag 2 selects the edited scene's tab if its
     * index is still in range, otherwise it loads all devices. With no flag and some scenes,
     * nothing loads here, and tab 0 stays on the earlier load.
     */
    private void refreshCurrentTab(){
        if (mSceneList != null && mSceneList.size() > 0) {
            if (1 == mTabFlag) {
                mTabFlag = -1;
                if (tabLayout.getTabAt(mSceneList.size()) != null) {
                    tabLayout.getTabAt(mSceneList.size()).select();
                }
            }else if (2 == mTabFlag){
                mTabFlag = -1;
                // With 3 scenes and clickPosition 1 this selects tab 2. An index of 3 or more,
                // after a deletion, falls back to the all-devices request.
                if(-1 != clickPosition && clickPosition < mSceneList.size()){
                    if (tabLayout.getTabAt(clickPosition + 1) != null) {
                        tabLayout.getTabAt(clickPosition + 1).select();
                    }
                }else {
                    listConfig.setUrl(ControlApi.getInstance().homeDevicesApi);
                    listConfig.setParams(ControlApi.getInstance().buildGroupIdParams(null));
                    recycleView.changeData(listConfig);
                }
            }
        }else {
            // When there are no scenes the tab listener ignores selections, so all devices are
            // loaded here directly.
            listConfig.setUrl(ControlApi.getInstance().homeDevicesApi);
            listConfig.setParams(ControlApi.getInstance().buildGroupIdParams(null));
            recycleView.changeData(listConfig);
        }
    }

    private void applySceneList(ApiResponse response, ResultCode resultCode){
        // The loading view is dismissed before the detached check, so it never stays up when the
        // activity is gone.
        dismissLoading();
        if (getActivity() == null) return;
        if (resultCode == ResultCode.SUCCESS) {
            ArrayList<SceneBean> lstData = MapUtils.getList(response.getResultMap(), "data", SceneBean.class);
            mSceneList.clear();
            if (lstData != null && !lstData.isEmpty()) {
                // mSceneList copies the elements before "all devices" is inserted at index 0 of
                // lstData, so mSceneList stays one shorter than the tab list.
                mSceneList.addAll(lstData);
                groupPopup.setScenes(lstData);
                lstData.add(0, new SceneBean(getString(R.string.home_all_device)));
                setupTabs(lstData);
            } else {
                // Without scenes, two placeholder tabs are shown ("all devices" and the default
                // group) and the popup gets an empty list. mSceneList stays empty, so neither tab
                // filters anything.
                ArrayList<SceneBean> list = new ArrayList<>();
                list.add(new SceneBean(getString(R.string.home_all_device)));
                list.add(new SceneBean(getString(R.string.default_group)));
                groupPopup.setScenes(new ArrayList<>());
                setupTabs(list);
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void applyUnreadState(ApiResponse response, ResultCode resultCode){
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> lstMap = MapUtils.getMap(response.getResultMap(), "data");
            // The dot is shown for any non-zero unread count and hidden for zero; failures are
            // only logged.
            int quantity = (int) lstMap.get("unread");
            if (quantity == 0) {
                viewHelper.setVisible(R.id.dot_tips, false);
            } else {
                viewHelper.setVisible(R.id.dot_tips, true);
            }
        } else {
            Logger.error(resultCode.getMessage());
        }
    }

    /**
     * TabLayout切换监听
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        // Tab p≥1 filters by mSceneList.get(p - 1), while tab 0 sends a null group id for all
        // devices. For example, with tabs [All, A, B], tapping B gives p=2, which uses scene index
        // 1. The local clickPosition shadows the field and does not change it.
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Logger.debug("HomeFragment", "onTabSelected: " + tab.getText().toString());
            int clickPosition = tab.getPosition();
            if (mSceneList != null && mSceneList.size() > 0) {
                if (1 <= clickPosition) {
                    SceneBean bean = mSceneList.get(clickPosition - 1);
                    listConfig.setUrl(ControlApi.getInstance().homeDevicesApi);
                    listConfig.setParams(ControlApi.getInstance().buildGroupIdParams(bean.getSceneId()));
                    recycleView.changeData(listConfig);
                } else if (clickPosition == 0) {
                    listConfig.setUrl(ControlApi.getInstance().homeDevicesApi);
                    listConfig.setParams(ControlApi.getInstance().buildGroupIdParams(null));
                    recycleView.changeData(listConfig);
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        // Reselecting the current tab does nothing, so it does not refresh the grid.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private void styleTabTexts() {
        try {
            // Reaches private fields by reflection: the tab strip in TabLayout and each tab view's
            // text view. getDeclaredField looks only at the exact runtime class. If either field
            // is absent, the exception is caught and the tabs keep their default style.
            Field field = tabLayout.getClass().getDeclaredField("mTabStrip");
            field.setAccessible(true);
            LinearLayout layout = (LinearLayout) field.get(tabLayout);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                Field _field = child.getClass().getDeclaredField("mTextView");
                _field.setAccessible(true);
                TextView textView = (TextView) _field.get(child);
                textView.setTextSize(16f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setSingleLine(true);
                textView.setMaxLines(1);
                // A text narrower than 24 dp is widened to 24 dp. For example, a 40 px label on a
                // screen where 24 dp equals 72 px gets width 72; wider labels keep their measured
                // width.
                int i1 = textView.getWidth();
                if (i1 < ScreenUtils.dpToPx(getActivity(), 24f)) {
                    textView.measure(0, 0);
                    i1 = ScreenUtils.dpToPx(getActivity(), 24f);
                }
                // The tab's own padding is cleared, and 6 dp margins on each side set the spacing
                // between tabs instead.
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                params.width = i1;
                params.leftMargin = ScreenUtils.dpToPx(getActivity(), 6f);
                params.rightMargin = ScreenUtils.dpToPx(getActivity(), 6f);
                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void prefetchCameras(List<CameraInfo> items) {
        // Empty or null pages are skipped. Otherwise the loop runs on BackgroundThread, so
        // starting links does not block the UI.
        if (items == null || items.isEmpty()) return;
        BackgroundThread.post(()->{
            for (CameraInfo camera : items) {
                // 只对QT2、Q系列、A5系列及OD设备预连接
                if (DeviceType.isQT2(camera.getDeviceType()) || DeviceType.isQSeries(camera.getDeviceType()) || DeviceType.isA5Series(camera.getDeviceType()) || DeviceType.OD == camera.getDeviceType()) {
                    // Each link is started by camera id and torn down by the same id in
                    // releaseCameras.
                    LinkController.getInstance().startLink(camera.getCameraId());
                }
            }
        });
    }

    private void handleSceneResult(ApiResponse response){
        // Converts the group-list response into a ResultCode and passes both to applySceneList,
        // which rebuilds the tabs.
        ControlApi.getInstance().dispatchResult(response, rcSe -> {
            applySceneList(response, rcSe);
        });
    }

    private void handleUnreadResult(ApiResponse response){
        // Converts the unread-count response into a ResultCode and passes both to
        // applyUnreadState, which sets the dot.
        ControlApi.getInstance().dispatchResult(response, rc -> {
            applyUnreadState(response, rc);
        });
    }

    private void handleDeviceResult(ApiResponse response){
        // The loading view is dismissed before the result is parsed, so it also clears on failure.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, rcDevs -> {
            applyDeviceList(response, rcDevs);
        });
    }
}
