/*
 * Lets the user choose whether a camera's sub-device syncs its status with another device, and
 * saves the choice. Every request uses the camera's child device id, or the camera id when that is
 * empty, together with the "sub_id" extra. On start, a list of candidate devices loads from
 * statusSyncUrl while the current sync flag is queried. Picking a row or tapping the not-sync row
 * updates the synced flag and the selection fields. Save then sends either the picked device or a
 * sync-off request, and both paths close the page on success.
 */
package com.welnetra.common.ui.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.DeviceSyncAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

/**
 * ================================================
 * 状态同步
 * 标签：#DeviceStatusActivity.java#
 * ================================================
 */
public class DeviceStatusActivity extends BaseActivity implements DeviceSyncAdapter.DeviceSyncListener {

    private CommonNavBar navBar;

    private DeviceSyncAdapter adapter;

    private UniversalRVWithPullToRefresh listView;

    private ListConfig listConfig;

    /**
     * Passed in as "intent_bean". Every request takes its child device id, or its camera id when
     * the child id is empty.
     */
    private CameraInfo cameraBean;
    private String subId;

    /**
     * True while syncing is on. It is set from a server "sync" of "1", by a row pick, or by
     * tapping the not-sync row, and it decides which request Save sends.
     */
    private boolean synced = false;

    /**
     * The device and sub-device from the last row pick. They stay null until onSelect runs, and
     * saving with sync on needs a non-empty device id.
     */
    private String syncDeviceId;
    private String syncSubId;

    private void saveStatus(String syncedDeviceId, String syncedSubId) {
        showLoading();
        // Saves the picked target through syncDeviceList. Success closes the page via
        // onStatusSaved.
        ControlApi.getInstance().syncDeviceList("DeviceStatusActivity",
                TextUtils.isEmpty(cameraBean.getChildDeviceId()) ? cameraBean.getCameraId() : cameraBean.getChildDeviceId(),subId,
                syncedDeviceId, syncedSubId, response -> onSaveResult(response));
    }

    private void loadSyncStatus() {
        showLoading();
        // Reads the sub-device's current sync flag, which onSyncStatusLoaded applies.
        ControlApi.getInstance().querySubDeviceDetail("DeviceStatusActivity",
                TextUtils.isEmpty(cameraBean.getChildDeviceId()) ? cameraBean.getCameraId() : cameraBean.getChildDeviceId(), subId,
                response -> onSyncLoaded(response));
    }

    private void initList() {
        listView = viewHelper.getView(R.id.recycler_view);
        listConfig = new ListConfig();
        listConfig.setUrl(ControlApi.getInstance().statusSyncUrl);
        listConfig.setParams(ControlApi.getInstance().buildSubDeviceParams(TextUtils.isEmpty(cameraBean.getChildDeviceId()) ? cameraBean.getCameraId() : cameraBean.getChildDeviceId(),subId));
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_RECORD);
        // The list is one unpaged request whose rows come from the "data" key, and it shows the
        // no-record layout when empty.
        listConfig.setDataKey("data");
        listConfig.setTag("DeviceStatusActivity");
        listConfig.setLoadMoreEnabled(false);

        adapter = new DeviceSyncAdapter(this);
        adapter.setListener(this);
        listConfig.setResultListener(response -> onListLoaded(response));
        showLoading();
        // loadData fills the rows. The result listener above only hides the loader and reports
        // failures.
        listView.loadData(listConfig, adapter);
    }

    private void onSaveResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result ->
                onStatusSaved(result));
    }

    private void onSyncLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result ->
                onSyncStatusLoaded(response, result));
    }

    private void onListLoaded(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, result ->
                showError(result));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Back reports RESULT_OK even when nothing was saved.
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // With sync on, the picked device is saved, and nothing happens if no row was picked,
            // for example when the on state came from the server. With sync off, syncDevice is
            // sent instead.
            if (synced) {
                if (!TextUtils.isEmpty(syncDeviceId)) {
                    saveStatus(syncDeviceId, syncSubId);
                }
            } else {
                updateSyncStatus();
            }
        }
    }

    private void showError(ResultCode result) {
        if (result != ResultCode.SUCCESS) {
            showToast(result.getMessage());
        }
    }

    private void onSyncStatusLoaded(ApiResponse response, ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            String sync = MapUtils.getString(response.getResultMap(), "sync");
            // Only "1" turns sync on. "0" also marks the not-sync row with a check icon, and any
            // other value leaves sync off with no icon.
            synced = "1".equals(sync);
            setSyncIcon(R.id.tv_not_sync, "0".equals(sync) ? getDrawable(R.drawable.list_icon_select) : null);
        } else {
            showToast(result.getMessage());
        }
    }

    private void onSyncSaved(ResultCode result) {
        // Handles the sync-off request the same way onStatusSaved handles a row save.
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    private void onStatusSaved(ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    private void onSyncUpdated(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result ->
                onSyncSaved(result));
    }

    private void updateSyncStatus() {
        showLoading();
        // The flag is sent as 1 or 0. It is always 0 here, because this path runs only when sync
        // is off.
        ControlApi.getInstance().syncDevice("DeviceStatusActivity",
                TextUtils.isEmpty(cameraBean.getChildDeviceId()) ? cameraBean.getCameraId() : cameraBean.getChildDeviceId(), synced ? 1 : 0,subId,
                response -> onSyncUpdated(response));
    }

    @Override
    protected void initData() {
        initList();
        loadSyncStatus();
    }

    @Override
    protected void initView() {
        // cameraBean and subId must be set before initData, which builds every request from them.
        cameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        subId = getIntent().getStringExtra("sub_id");
        getIntent().getStringExtra("sub_name");

        navBar = viewHelper.getView(R.id.CommonNavBar);
        viewHelper.setOnClickListener(R.id.tv_not_sync, this);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.status_sync));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_sync;
    }

    public void setSyncIcon(int id, Drawable resId) {
        TextView textView = viewHelper.getView(id);
        if (resId != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first. A null drawable clears the right-side icon.
            resId.setBounds(0, 0, resId.getMinimumWidth(), resId.getMinimumHeight());
        }
        textView.setCompoundDrawables(null, null, resId, null);
    }

    @Override
    public void onSelect(Map<String, Object> map, int pos) {
        syncDeviceId = (String) map.get("device_id");
        // String.valueOf accepts sub_id whether the row stores it as text or as a number.
        syncSubId = String.valueOf(map.get("sub_id"));
        viewHelper.setDrawables(R.id.tv_not_sync, 0, 0, 0, 0);
        // A row pick clears the not-sync check and turns sync on.
        synced = true;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_not_sync) {
            // The assignment inside the condition flips synced first. Turning sync off shows the
            // check icon, and turning it on clears it.
            setSyncIcon(R.id.tv_not_sync, (synced = !synced) ? null :
                    getDrawable(R.drawable.list_icon_select));
            if (!synced) {
                // Turning sync off also hides the list selection. Turning it on leaves the list as
                // it is, so saving then needs a row to have been picked.
                adapter.setHideSelection(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
