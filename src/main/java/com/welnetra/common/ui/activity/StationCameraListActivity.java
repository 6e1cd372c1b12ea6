/*
 * Lists the child cameras bound to a station device passed in the intent, loads them through a
 * paged pull-to-refresh list, and hands each loaded batch to the P2P service to open links.
 * initData reads the station and starts the list load, and onListLoaded copies the returned rows
 * into cameraList, which item clicks and long-press deletes index by position. A delete first
 * drops the stored device password, then unbinds on the server; on success the child's link is
 * destroyed and the list refreshed. A one-second tick task posts itself again until stopTick,
 * called from onPause, sets the stop flag.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.StationCameraAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.cache.DevicePwdDao;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.LinkController;
import com.welnetra.common.service.P2PService;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;

/**
 * IPC子设备列表界面
 */
public class StationCameraListActivity extends BaseActivity implements StationCameraAdapter.ItemClickListener {
    public static final String TAG = StationCameraListActivity.class.getName();
    /**
     * Station device from the "intent_string" extra; initData finishes the activity when it is
     * null, so later methods read it without checks.
     */
    private CameraInfo stationCamera;
    private UniversalRVWithPullToRefresh recyclerView;
    private StationCameraAdapter adapter;

    /**
     * True when the station's share field equals "1"; it picks the shared list URL and turns off
     * deleting on long press.
     */
    private boolean isShared;

    /**
     * Copy of the rows from the last non-empty load, indexed by the adapter positions handed to
     * the click and delete callbacks.
     */
    private ArrayList<CameraInfo> cameraList = new ArrayList<>();

    //时间统计
    private int tickCount = 0;
    private Handler handler = new Handler();
    private boolean isStopped = false;
    private ListConfig listParams;

    /**
     * Counts seconds: each run adds one, logs on every fifth run (5, 10, 15...), and posts itself
     * again one second later while isStopped is false.
     */
    private void onTick() {
        tickCount++;
        if (tickCount % 5 == 0) {
            Logger.debug("time " + tickCount);
        }

        if (!isStopped) {
            handler.postDelayed(tickTask, 1000);
        }
    }

    private Runnable tickTask = this::onTick;

    /**
     * The shared flag picks between the two station list URLs, and the request params are built
     * from the station's camera id and the same flag; rows are read under "data" and pages under
     * "page".
     */
    private void loadCameraList() {
        listParams = new ListConfig();
        listParams.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);

        String url = isShared ? ControlApi.getInstance().apiStationCameraListUrl : ControlApi.getInstance().stationCameraListUrl;
        listParams.setUrl(url);
        listParams.setParams(ControlApi.getInstance().buildStationParams(stationCamera.getCameraId(), isShared));

        listParams.setDataKey("data");
        recyclerView.setISFirstDeal(false);
        listParams.setPageKey("page");
        listParams.setTag(TAG);
        listParams.setResultListener(this::onListLoaded);

        recyclerView.loadData(listParams, adapter);
    }

    private void syncStationCameras(ArrayList<CameraInfo> cameras) {
        if (cameras.isEmpty()) return;
        P2PService.startLink(this, cameras);
    }

    /**
     * Returns early when the adapter holds no rows, so an empty result leaves cameraList as it
     * was; otherwise the "data" list replaces cameraList and is passed on for linking. It also
     * dismisses the loading shown by onDateReturn.
     */
    private void onListLoaded(ApiResponse result) {
        dismissLoading();

        if (adapter.getData() == null || adapter.getData().size() <= 0) {
            return;
        }

        ArrayList<CameraInfo> dataList = MapUtils.getList(result.getResultMap(), "data", CameraInfo.class);
        cameraList.clear();
        cameraList.addAll(dataList);

        syncStationCameras(dataList);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_station_list;
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (stationCamera == null) return;
            if (TimeUtil.isFastClick()) return;
            Intent intent = new Intent(StationCameraListActivity.this, CameraInfoActivity.class);
            intent.putExtra("IS_STATION", true);
            intent.putExtra("intent_string", stationCamera);
            startActivity(intent);
        }
    }

    /**
     * Only on success is the removed camera's link torn down and the list reloaded; on failure the
     * result message is toasted and the list stays as it is.
     */
    private void onCameraDeleted(CameraInfo camera, ResultCode result) {
        dismissLoading();

        if (result == ResultCode.SUCCESS) {
            LinkController.getInstance().destroyLink(camera.getCameraId());
            recyclerView.setRefresh();
        } else {
            showToast(result.getMessage());
        }
    }

    /**
     * Only the right-hand button deletes; the dialog's checkbox value becomes the clear flag sent
     * with the unbind.
     */
    private void onDeleteConfirmed(int position, DialogManager.ButtonPosition choice, boolean box) {
        if (choice == DialogManager.ButtonPosition.RIGHT) {
            deleteCamera(cameraList.get(position), box);
        }
    }

    private void handleDeleteResponse(CameraInfo camera, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onCameraDeleted(camera, result));
    }

    /**
     * Sets the stop flag so a tick already running does not post itself again, clears the count
     * and removes any queued tick.
     */
    private void stopTick() {
        isStopped = true;
        tickCount = 0;
        handler.removeCallbacks(tickTask);
    }

    /**
     * The locally stored password for the camera is deleted before the server unbind is sent, so
     * it is gone even when the unbind fails.
     */
    private void deleteCamera(CameraInfo camera, boolean clear) {
        new DevicePwdDao(this).deleteByDeviceId(camera.getCameraId());

        ControlApi.getInstance().unbindStation(TAG, stationCamera.getCameraId(), camera.getCameraId(), clear,
                response -> handleDeleteResponse(camera, response));
    }

    @Override
    protected void initData() {
        // Intent.getSerializableExtra returns null when the extra is absent, which the check below
        // handles.
        stationCamera = (CameraInfo) getIntent().getSerializableExtra("intent_string");

        if (stationCamera == null) {
            finish();
            return;
        }

        isShared = "1".equals(stationCamera.getShare());
        // The adapter has to exist before loadCameraList, which hands it to the list view found in
        // initView.
        adapter = new StationCameraAdapter(this, this);
        loadCameraList();
    }

    @Override
    protected void initView() {

        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,
                R.drawable.selector_setting_opera_black,
                getString(R.string.title_station_camera));
        navBar.setOnNavBarClick(this::onNavBarClick);

        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycleView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued tick and message before the handler reference is cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(View view, int position) {
        // The offline check reads the station's state rather than the tapped camera's; a state of
        // "0" counts as offline and blocks the tap.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.network_error));
            return;
        }

        String online = stationCamera.getCameraState();
        if ("0".equals(online)) {
            showToastRes(R.string.The_device_is_offline_and_cannot_be_operated);
            return;
        }

        // Opens the child's detail screen with the camera and its position, using request code
        // 200.
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        intent.putExtra("intent_bean", cameraList.get(position));
        intent.putExtra("intent_int", position);
        startActivityForResult(intent, 200);
    }


    @Override
    public void onItemLongClick(View view, int position) {
        // Long press offers deletion only when the station is not shared.
        if (!isShared) {
            DialogManager.getInstance().showDeleteConfirm(this,
                    getString(R.string.camera_delete_text),
                    getString(R.string.delete_camera_hint_1),
                    getString(R.string.delete_camera_hint_2),
                    (choice, box) -> onDeleteConfirmed(position, choice, box));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        stopTick();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onDateReturn(ApiResponse result) {
        super.onDateReturn(result);

        // A "camera_del" task reply triggers a reload; the loading shown here is dismissed in
        // onListLoaded.
        if ("camera_del".equals(result.getTaskId())) {

            showLoading();
            recyclerView.setRefresh();
        }
    }
}
