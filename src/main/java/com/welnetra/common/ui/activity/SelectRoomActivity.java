/*
 * Lets the user move a camera or child device into a room. The list loads the room groups of the
 * default home, and the adapter starts with the device's current group selected. Tapping Save
 * calls updateCommonField with key "group_id" and the chosen id. On success the chosen id goes
 * back to the caller with RESULT_OK and the screen finishes. Each request shows the loading
 * indicator, and its response handler dismisses it.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.StressGroupAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

public class SelectRoomActivity extends BaseActivity implements StressGroupAdapter.OnGroupSelectListener {
    private CameraInfo deviceBean;
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recyclerView;
    private ListConfig dataProvider;
    private StressGroupAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_room;
    }

    @Override
    protected void initView() {
        // The bean must be present, because both the adapter setup and the save step dereference
        // it.
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");

        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.at_room));
        navBar.setOnNavBarClick(navBarPosition -> handleNavBarClick(navBarPosition));
    }


    @Override
    protected void initData() {
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycler_view);
        dataProvider = new ListConfig();
        dataProvider.setUrl(ControlApi.getInstance().groupListRootUrl);
        // Sends one parameter, home_id, read from the account setting default_home_id.
        dataProvider.setParams(ControlApi.getInstance().buildSingleParam("home_id", AccountManager.getInstance().getSetting("default_home_id")));
        dataProvider.setEmptyType(EmptyLayout.EmptyType.HOME_NO_DEVICE);
        dataProvider.setDataKey("data");
        dataProvider.setTag("SelectRoomActivity");
        dataProvider.setAutoLoad(false);
        // Integer.valueOf throws NumberFormatException if the bean's group id is not a decimal
        // integer, so a non-numeric id stops the screen from setting up.
        adapter = new StressGroupAdapter(this, Integer.valueOf(deviceBean.getGroupId()));
        adapter.setListener(this);
        dataProvider.setResultListener(response -> onListResponse(response));
        showLoading();
        recyclerView.loadData(dataProvider, adapter);
    }

    private void onListResponse(ApiResponse response) {
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, code -> onRequestResult(code));
    }

    private void handleNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        switch (navBarPosition) {
            case LEFT_FIRST:
                finish();
                break;
            case RIGHT_TEXT:
                String key = "group_id";
                // Targets the child device id when it is non-empty and otherwise the camera id, so
                // a bean with an empty child id updates its camera entry.
                saveRoomSelection(TextUtils.isEmpty(deviceBean.getChildDeviceId()) ? deviceBean.getCameraId() : deviceBean.getChildDeviceId(), key, adapter.getSelectedId());
                break;
        }
    }

    private void onRequestResult(FrameConfig.ResultCode code) {
        // Only failures are reported here; a successful load shows no toast.
        if (code != FrameConfig.ResultCode.SUCCESS) {
            showToast(code.getMessage());
        }
    }

    /**
     * roomId is the value captured when Save was pressed, so the result matches what was sent even
     * if the adapter selection changes meanwhile.
     */
    private void onRoomSaved(final int roomId, FrameConfig.ResultCode code) {
        dismissLoading();
        if (code == FrameConfig.ResultCode.SUCCESS) {
            showToast(getString(R.string.opera_success));
            Intent gi = new Intent();
            // The id goes back as a string, so room 7 is returned as "7".
            gi.putExtra("selected_room_id", String.valueOf(roomId));
            setResult(RESULT_OK, gi);
            finish();
        } else {
            showToast(code.getMessage());
        }
    }


    private void onRoomSaveResponse(final int roomId, ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onRoomSaved(roomId, code));
    }

    private void saveRoomSelection(final String cameraId, String key, int roomId) {
        showLoading();
        // Uses the same tag as the list request, and the callback carries roomId through to
        // onRoomSaved.
        ControlApi.getInstance().updateCommonField("SelectRoomActivity", cameraId, key, String.valueOf(roomId), response -> onRoomSaveResponse(roomId, response));
    }

    @Override
    public void onClick(View v) {

    }
}
