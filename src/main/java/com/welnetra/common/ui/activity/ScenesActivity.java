package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SceneSelectAdapter4;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists scenes for picking one for the camera. When not in add mode, a Save button binds the
 * chosen scene to the camera. The pick is handed back to the caller on exit.
 */
public class ScenesActivity extends BaseActivity implements SceneSelectAdapter4.OnSelectionListener {

    private UniversalRecycleView recycleView;
    private CameraInfo childDevice;
    private CommonNavBar navBar;
    private boolean isChanged;
    private String scenesName = "";
    private String scenesId = "";
    private boolean isAdd;
    private static final String TAG = ScenesActivity.class.getName();

    @Override
    protected void initView() {
        childDevice = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        if (isAdd) {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.device_scene));
        } else {
            navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.device_scene));
        }
        navBar.setOnNavBarClick(navPosition -> onNavBarClick(navPosition));
        scenesName = getIntent().getStringExtra("scenesName");
        scenesId = getIntent().getStringExtra("scenesId");
        recycleView = (UniversalRecycleView) viewHelper.getView(R.id.recycleview_list);
    }

    @Override
    protected void initData() {
        DialogManager.getInstance().showLoading(this);
        ListConfig listConfig = new ListConfig();
        listConfig.setUrl(ControlApi.getInstance().sceneListUrl);
        listConfig.setDataKey("data");
        SceneSelectAdapter4 mAdapter = new SceneSelectAdapter4(this, scenesName, isAdd);
        listConfig.setTag(TAG);
        // Paging is off, so the whole scene list arrives in one response.
        listConfig.setLoadMoreEnabled(false);
        listConfig.setResultListener(t -> {
            DialogManager.getInstance().dismissDialog();
        });
        recycleView.loadData(listConfig, mAdapter);
    }

    private void onSaveResponse(ApiResponse result) {
        ControlApi.getInstance().dispatchResult(result,
                resultCode -> handleSaveResponse(resultCode));
    }

    private void requestSave() {
        // Set before the request returns, so leaving while it is still pending also reports
        // RESULT_OK.
        isChanged = true;
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().bindScene(this.TAG, childDevice.getCameraId(), scenesId,
                response -> onSaveResponse(response));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        // 点击返回
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finishWithResult();
        }
        // 点击编辑
        else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // A scene must be selected in the list or passed in as "scenesId" before anything is
            // bound.
            if (TextUtils.isEmpty(scenesId)) {
                showToast(getString(R.string.selected_scene));
                return;
            }
            requestSave();
        }
    }

    private void handleSaveResponse(ResultCode resultCode) {
        DialogManager.getInstance().dismissDialog();
        // Result codes other than SUCCESS and FAIL only close the loading dialog.
        switch (resultCode) {
            case SUCCESS:
                finishWithResult();
                break;
            case FAIL:
                showToast(resultCode.getMessage());
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scenes;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSelectionChanged(ArrayList<Map<String, String>> selectedIds) {
        if (selectedIds.size() > 0) {
            for (int i = 0; i < selectedIds.size(); i++) {
                // The last entry wins. Each map holds one name-to-id pair, and a new pick clears
                // isChanged so an unsaved choice is not reported back.
                for (Map.Entry<String, String> entry : selectedIds.get(i).entrySet()) {
                    isChanged = false;
                    scenesName = entry.getKey();
                    scenesId = entry.getValue();

                }
            }

        }
    }

    public void finishWithResult() {
        // The intent only carries result data through setResult, so the target class is never
        // launched from here.
        Intent intent = new Intent(ScenesActivity.this, SelectedSceneActivity.class);
        intent.putExtra("scenesName", scenesName);
        intent.putExtra("id", scenesId);
        // RESULT_OK only follows a save request with no later selection change. Otherwise the
        // caller gets the default result.
        if(isChanged){
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back takes the same exit path as the nav-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
