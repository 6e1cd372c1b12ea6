/*
 * Lets the user rename a scene, move cameras into or out of it, or delete it. initData reads the
 * scene id and name from the intent, then loads two three-column grids from the same device-list
 * endpoint: the scene's members, queried by scene id, and the cameras queried with group id "0".
 * The adapters hold each camera's selected flag. On save, saveScene compares those flags with the
 * list each camera came from and sends the additions and removals in one updateGroup call. A
 * successful save or delete returns RESULT_OK and closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SceneCameraAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑情景-成员选择
 */
public class EditSceneActivity extends BaseActivity {

    private UniversalRecycleView addRecycleView;
    private UniversalRecycleView notAddRecycleView;
    /**
     * Scene id from "intent_string"; it keys the member list, the update and the delete.
     */
    private String sceneId;
    private EditText nameEdit;
    private CommonNavBar navBar;
    private SceneCameraAdapter selectedAdapter;
    private SceneCameraAdapter unselectedAdapter;
    /**
     * Shared by both list setups; after initData it holds the config of the second list.
     */
    private ListConfig listConfig;

    private void deleteScene() {

        showLoading();
        // Loading is shown here and dismissed in onDeleteResponse whatever the result.
        ControlApi.getInstance().deleteMission("EditSceneActivity", sceneId, null, null, this::onDeleteResponse);
    }

    private void saveScene() {

        // An empty or whitespace-only name stops the save with a prompt before any request is
        // made.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {

            ToastUtils.show(getResources().getString(R.string.add_group_name));
            return;
        }
        // A camera in the members list whose flag was cleared is to be removed from the scene.
        List<String> removedIds = new ArrayList<String>();
        List<CameraInfo> cameraBeanList = selectedAdapter.getData();
        if (cameraBeanList != null && cameraBeanList.size() > 0) {
            for (int i = 0; i < cameraBeanList.size(); i++) {

                CameraInfo cameraBean = cameraBeanList.get(i);
                if (!cameraBean.isSelected()) {
                    removedIds.add(cameraBean.getCameraId());
                }
            }
        }
        // A camera in the other list whose flag was set is to be added. Example: members A (set)
        // and B (cleared), with C (set) in the other list, send added [C] and removed [B];
        // unchanged cameras appear in neither list.
        List<String> addedIds = new ArrayList<String>();
        List<CameraInfo> unselectedCameras = unselectedAdapter.getData();
        if (unselectedCameras != null && unselectedCameras.size() > 0) {
            for (int i = 0; i < unselectedCameras.size(); i++) {

                CameraInfo cameraBean = unselectedCameras.get(i);
                if (cameraBean.isSelected()) {
                    addedIds.add(cameraBean.getCameraId());
                }
            }
        }

        showLoading();
        ControlApi.getInstance().updateGroup("EditSceneActivity", "", sceneId, name, "",
                addedIds, removedIds, this::onSaveResponse);
    }

    private void initSelectedList() {

        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().groupDeviceListUrl);
        // Queries the devices that belong to this scene.
        listConfig.setParams(ControlApi.getInstance().buildGroupIdParams(sceneId));
        listConfig.setDataKey("data");
        selectedAdapter = new SceneCameraAdapter(this);
        listConfig.setTag("EditSceneActivity");
        addRecycleView.setISFirstDeal(false);
        addRecycleView.setIsShowErrorPage(false);
        listConfig.setPageKey("page");
        listConfig.setResultListener(this::onSelectedListResponse);
        addRecycleView.loadData(listConfig, selectedAdapter, new GridLayoutManager(this, 3));
    }

    private void initUnselectedList() {

        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().groupDeviceListUrl);
        // Queries the same endpoint with group id "0" for the cameras offered for adding.
        listConfig.setParams(ControlApi.getInstance().buildGroupIdParams("0"));
        listConfig.setDataKey("data");
        unselectedAdapter = new SceneCameraAdapter(this);
        listConfig.setTag("EditSceneActivity");
        notAddRecycleView.setISFirstDeal(false);
        notAddRecycleView.setIsShowErrorPage(false);
        listConfig.setPageKey("page");
        listConfig.setResultListener(this::onUnselectedListResponse);
        notAddRecycleView.loadData(listConfig, unselectedAdapter, new GridLayoutManager(this, 3));
    }

    private void onDeleteResponse(ApiResponse resultData) {

        dismissLoading();
        ControlApi.getInstance().dispatchResult(resultData, this::handleDeleteResult);
    }

    private void onSaveResponse(ApiResponse resultData) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(resultData, this::handleSaveResult);
    }

    private void onSelectedListResponse(ApiResponse resultData) {

        // List responses are only dispatched; no loading indicator was shown for them.
        ControlApi.getInstance().dispatchResult(resultData, resultCode -> handleSelectedDevices(resultData, resultCode));
    }

    private void onUnselectedListResponse(ApiResponse resultData) {

        ControlApi.getInstance().dispatchResult(resultData, resultCode -> handleUnselectedDevices(resultData, resultCode));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {

            finish();
        } if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {

            saveScene();
        }
    }

    private void handleSelectedDevices(ApiResponse resultData, ResultCode resultCode) {

        if (resultCode == ResultCode.SUCCESS) {

            ArrayList<CameraInfo> cameraList = MapUtils.getList(resultData.getResultMap(), "data", CameraInfo.class);
            // With no members, the tv_add_device heading is hidden and the adapter keeps whatever
            // data it already had.
            if (cameraList.size() == 0) {

                viewHelper.setVisible(R.id.tv_add_device, false);
            } else {
                viewHelper.setVisible(R.id.tv_add_device, true);
                for (CameraInfo cameraBean : cameraList) {

                    // A member starts selected only when it reports a group name; one with an
                    // empty name starts unselected and is removed on save unless the user selects
                    // it again.
                    if (TextUtils.isEmpty(cameraBean.getGroupName())) {
                        cameraBean.setSelected(false);
                    } else {
                        cameraBean.setSelected(true);
                    }
                }
                selectedAdapter.setData(cameraList);
            }
        }
    }

    private void handleUnselectedDevices(ApiResponse resultData, ResultCode resultCode) {

        if (resultCode == ResultCode.SUCCESS) {

            ArrayList<CameraInfo> cameraList = MapUtils.getList(resultData.getResultMap(), "data", CameraInfo.class);
            // With no cameras to offer, the tv_not_add_name heading is hidden and the adapter is
            // left unchanged.
            if (cameraList.size() == 0) {

                viewHelper.setVisible(R.id.tv_not_add_name, false);
            } else {
                viewHelper.setVisible(R.id.tv_not_add_name, true);
                unselectedAdapter.setData(cameraList);
            }
        }
    }

    private void handleSaveResult(ResultCode resultCode) {

        if (resultCode == ResultCode.SUCCESS) {

            setResult(RESULT_OK);
            finish();
        } else {

            // On failure the screen stays open and only the message is logged; loading was already
            // dismissed.
            Logger.error(resultCode.getMessage());
        }
    }

    private void handleDeleteResult(ResultCode resultCode) {

        if (resultCode == ResultCode.SUCCESS) {

            setResult(RESULT_OK);
            finish();
        } else {

            Logger.error(resultCode.getMessage());
        }
    }


    @Override
    protected void initData() {

        // Must run before the two list setups, which build their parameters from sceneId; it
        // relies on initView having bound nameEdit.
        sceneId = getIntent().getStringExtra("intent_string");
        String name = getIntent().getStringExtra("intent_type");
        nameEdit.setText(name);
        initSelectedList();
        initUnselectedList();
    }

    @Override
    protected void initView() {

        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // The right-hand text is the save action handled in onNavBarClick.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.choose));
        navBar.setOnNavBarClick(this::onNavBarClick);
        nameEdit = (EditText) findViewById(R.id.et_device_name);
        addRecycleView = (UniversalRecycleView) findViewById(R.id.add_recycle_view);
        notAddRecycleView = (UniversalRecycleView) findViewById(R.id.not_recycle_view);
        // Deletion goes through onClick, which deletes at once without asking for confirmation.
        viewHelper.setOnClickListener(R.id.tv_del_scene, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_scene;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_del_scene) {

            deleteScene();
        }
    }
}
