/*
 * Screen for creating a scene from a typed name and the cameras the user selects in a three-column
 * grid. The grid loads the device list with group id "0" and clears every camera's selected flag.
 * Saving takes two requests in order: createGroup with the name, then updateGroup with the new
 * group's "id" and the ids of the selected cameras. When the second call succeeds, the screen
 * returns RESULT_OK and closes; failures show the server message.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SceneCameraAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddSceneActivity extends BaseActivity {

    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh sceneList;
    private ListConfig listConfig;
    private SceneCameraAdapter sceneAdapter;
    private EditText nameInput;

    @Override
    protected void initData() {
        initSceneList();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.plan_add));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        nameInput = findViewById(R.id.et_device_name);
        sceneList = findViewById(R.id.recycle_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_scene;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * An empty or blank name stops the save with a toast before any request is sent.
     */
    private void saveScene() {
        String sceneName = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(sceneName)) {
            ToastUtils.show(getResources().getString(R.string.add_group_name));
            return;
        }
        // The reply carries the new group's id, which handleGroupIdResult passes to createScene.
        ControlApi.getInstance().createGroup("EditSceneActivity", "", sceneName, "",
                response -> handleNameCheckResult(response));
    }

    private void createScene(String groupId) {
        List<String> deviceIds = new ArrayList<>();
        List<CameraInfo> selectedCameras = sceneAdapter.getData();
        // Only cameras whose selected flag is set are sent; with a null or empty adapter list, an
        // empty id list is sent.
        if (selectedCameras != null && selectedCameras.size() > 0) {
            for (int i = 0; i < selectedCameras.size(); i++) {
                CameraInfo selected = selectedCameras.get(i);
                if (selected.isSelected()) {
                    deviceIds.add(selected.getCameraId());
                }
            }
        }
        // Only the group id and the device id list are filled in; the name was already set when
        // the group was created.
        ControlApi.getInstance().updateGroup("EditSceneActivity", "", groupId,
                null, "", deviceIds, null,
                response -> handleCreateSceneResult(response));
    }

    private void initSceneList() {
        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_SCENE_DATA);
        listConfig.setUrl(ControlApi.getInstance().deviceListUrl);
        // The device list request is parameterised with group id "0" and paged with the "page"
        // key, and items are read from "data".
        listConfig.setParams(ControlApi.getInstance().buildGroupIdParams("0"));
        listConfig.setDataKey("data");
        sceneAdapter = new SceneCameraAdapter(this);
        listConfig.setTag("EditSceneActivity");
        sceneList.setISFirstDeal(false);
        listConfig.setPageKey("page");
        listConfig.setResultListener((ApiResponse response) -> onSceneListResponse(response));
        sceneList.loadData(listConfig, sceneAdapter, new GridLayoutManager(this, 3));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
        if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            saveScene();
        }
    }

    private void handleNameCheckResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleGroupIdResult(response, result));
    }

    private void handleCreateSceneResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleCreateResult(result));
    }

    private void onSceneListResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleListResult(response, result));
    }

    private void handleListResult(ApiResponse response, ResultCode result) {
        // Only SUCCESS fills the grid; any other result leaves the current list unchanged.
        switch (result) {
            case SUCCESS:
                Map<String, Object> listMap = response.getResultMap();
                ArrayList<CameraInfo> list =
                        MapUtils.getList(listMap, "data", CameraInfo.class);

                // The hint view's visibility follows whether the returned list has at least one
                // camera.
                viewHelper.setGone(R.id.tv_not_add_name, list.size() > 0);
                for (CameraInfo info : list) {
                    // Selection flags are cleared on every load, so a refresh starts with no
                    // camera chosen.
                    info.setSelected(false);
                }
                sceneAdapter.setData(list);
                break;
        }
    }

    private void handleGroupIdResult(ApiResponse response, ResultCode result) {
        // Results other than SUCCESS and FAIL do nothing, and the device update is sent only after
        // the group is created.
        switch (result) {
            case SUCCESS:
                Map<String, Object> data = response.getResultMap();
                String groupId = MapUtils.getString(data, "id");
                createScene(groupId);
                break;
            case FAIL:
                ToastUtils.show(result.getMessage());
                break;
        }
    }

    private void handleCreateResult(ResultCode result) {
        switch (result) {
            case SUCCESS:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case FAIL:
                ToastUtils.show(result.getMessage());
                break;
        }
    }
}
