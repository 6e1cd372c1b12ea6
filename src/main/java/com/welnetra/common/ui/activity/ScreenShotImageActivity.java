package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.ScreenShotAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paged two-column grid of a device's screenshots. It has an edit mode for multi-select delete,
 * and tapping an item opens a preview.
 */
public class ScreenShotImageActivity extends BaseActivity implements ScreenShotAdapter.ScreenShotListener {

    private UniversalRVWithPullToRefresh refreshView;
    private CommonNavBar navBar;
    private String deviceId = "";
    /**
     * Holds the loaded screenshot maps that are handed to the preview, so the preview gets the
     * rows currently loaded, not just the last page.
     */
    private List<Map<String, Object>> screenShots = new ArrayList<>();
    private boolean isEditMode = false;
    private boolean isAllSelected = false;
    private ScreenShotAdapter adapter;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.screen_title));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        refreshView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycleView);
    }

    @Override
    protected void initData() {
        deviceId = getIntent().getStringExtra("intent_string");
        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().screenShotListUrl);
        listConfig.setParams(ControlApi.getInstance().buildVideoParams(deviceId, ""));
        listConfig.setDataKey("lists");
        adapter = new ScreenShotAdapter(this, this);
        listConfig.setTag(TAG);
        listConfig.setLoadMoreEnabled(true);
        // The "page" parameter drives paging, and handleListResult treats page 1 as a fresh load.
        listConfig.setPageKey("page");
        listConfig.setResultListener(result -> handleListResult(result));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        showLoading();
        refreshView.loadData(listConfig, adapter, gridLayoutManager);
    }

    public static final String TAG = ScreenShotImageActivity.class.getName();

    private void handleListResult(ApiResponse result) {
        dismissLoading();
        // Page 1 replaces the copy. A later page appends its rows after the adapter's current
        // rows.
        screenShots.clear();
        if (refreshView.recyclerView.getPage() == 1) {
            screenShots.addAll(MapUtils.getList(result.getResultMap(), "lists"));
        } else {
            screenShots.addAll(adapter.getData());
            screenShots.addAll(MapUtils.getList(result.getResultMap(), "lists"));
        }
        // Deferred by 100 ms after the result. An empty list blanks the right text, which hides
        // the way into edit mode.
        new Handler().postDelayed(() -> updateRightText(), 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_shot_image;
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        // 点击返回
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
        // 点击完成或编辑
        else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // Entering edit mode always starts from a cleared, not-all-selected state.
            isEditMode = !isEditMode;
            if (isEditMode) {
                navBar.setRightText(getString(R.string.choose_cancel));
                viewHelper.setVisible(R.id.del_lay, true);
                adapter.setSelectMode(true);
                adapter.clearChecked();
                adapter.setSelectAll(false);
                adapter.notifyDataSetChanged();
            } else {
                exitEditMode();
            }
        }
    }

    private void updateRightText() {
        if (screenShots.size() <= 0) {
            navBar.setRightText("");
        } else {
            navBar.setRightText(getString(R.string.choose));
        }
    }

    private void exitEditMode() {
        isAllSelected = false;
        isEditMode = false;
        navBar.setRightText(getString(R.string.choose));
        viewHelper.setTextRes(R.id.all_tv, R.string.choose_all);
        viewHelper.setVisible(R.id.del_lay, false);
        adapter.setSelectMode(false);
        adapter.setSelectAll(false);
        adapter.clearChecked();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged() {
        int checkNum = adapter.getCheckedItems().size();
        viewHelper.setText(R.id.del_tv, getString(R.string.choose_del, checkNum));
        // With 10 rows and 9 checked, the label reverts to "select all" and the flag resets. The
        // next tap on all_tv then selects everything.
        if (!adapter.isAllSelected()) {
            if (adapter.getData().size() > checkNum) {
                viewHelper.setTextRes(R.id.all_tv, R.string.choose_all);
                isAllSelected = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used when opening the preview. A RESULT_OK from it reloads the
        // list from page 1.
        if (resultCode == RESULT_OK && requestCode == 200) {
            showLoading();
            refreshView.setRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_tv) {
            isAllSelected = !isAllSelected;
            if (isAllSelected) {
                adapter.setSelectAll(true);
                adapter.notifyDataSetChanged();
                viewHelper.setTextRes(R.id.all_tv, R.string.choose_all_cancel);
            } else {
                viewHelper.setTextRes(R.id.all_tv, R.string.choose_all);
                adapter.setSelectAll(false);
                adapter.clearChecked();
                adapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.del_tv) {
            // An empty id string means nothing is checked, so no confirmation dialog is shown.
            if (adapter.getCheckedIds().length() == 0) {
                ToastUtils.show(getString(R.string.del_image));
                return;
            }
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        DialogManager.getInstance().showMessage(this, getString(R.string.del_screen_shot, adapter.getCheckedItems().size()),
                getString(R.string.setting_sign_out_cancel),
                getString(R.string.setting_sign_out_sure),
                false, position -> handleDeleteConfirm(position));
    }

    private void handleDeleteConfirm(DialogManager.ButtonPosition position) {
        switch (position) {
            case RIGHT:
                deleteSelected();
                break;
        }
    }

    private void deleteSelected() {
        ControlApi.getInstance().deleteScreenShots(TAG, deviceId, adapter.getCheckedIds(), result -> ControlApi.getInstance().dispatchResult(result, code -> {
            if (code == FrameConfig.ResultCode.SUCCESS) {
                // Edit mode is left before reloading so the checks of deleted rows are not carried
                // over.
                exitEditMode();
                showLoading();
                refreshView.setRefresh();
            } else {
                ToastUtils.show(code.getMessage());
            }
        }));
    }

    @Override
    public void onScreenShotClick(Map<String, Object> info, int posotion) {
        Logger.debug(TAG, "posotion=" + posotion);
        Intent intent = new Intent(this, ScreenShotPreviewActivity.class);
        // The position indexes into the screenShots list sent alongside it.
        intent.putExtra("intent_int", posotion);
        intent.putExtra("intent_bean", (Serializable) screenShots);
        intent.putExtra("intent_string", deviceId);
        startActivityForResult(intent, 200);
    }
}
