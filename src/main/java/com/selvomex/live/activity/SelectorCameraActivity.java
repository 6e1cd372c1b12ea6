/*
 * Lets the user pick one camera device from a server-fetched list and hands its id and name back
 * to the screen that started it. Each onResume builds a fresh ListConfig and CameraSelectAdapter
 * and loads the list into the pull-to-refresh view. Taps on rows reach onItemClick, which stores
 * the row's id and name in fields. The load callback closes the loading dialog and shows the right
 * nav text only when the list is non-empty. Tapping that text returns the stored values with
 * RESULT_OK.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.adapter.CameraSelectAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;
import com.selvomex.live.R;

import java.util.ArrayList;
import java.util.Map;

public class SelectorCameraActivity extends BaseActivity implements CameraSelectAdapter.OnItemClickListener {

    private static final String TAG = SelectorCameraActivity.class.getName();
    private UniversalRVWithPullToRefresh recycleList;
    private CommonNavBar navBar;
    private String deviceId;
    private String deviceName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selector_camera;
    }

    @Override
    protected void initView() {
        initNavBar();

        recycleList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.selector_camera));

        // Every nav bar tap is routed to handleNavClick, which handles only the left back icon and
        // the right text.
        navBar.setOnNavBarClick(navPosition -> handleNavClick(navPosition));
    }

    private void handleNavClick(CommonNavBar.NavBarPosition navPosition) {
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // Leaves the screen open only when both values are empty, so the right text does
            // nothing until a row has been tapped.
            if ((TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(deviceName))) return;
            Intent intent = new Intent();
            // These extra keys must match the ones the caller reads back in its own
            // onActivityResult.
            intent.putExtra("DEVICE_ID", deviceId);
            intent.putExtra("DEVICE_NAME", deviceName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(View v, Map<String, Object> map) {
        // Row keys are read as they come from the list data; each later tap overwrites the earlier
        // selection.
        deviceId = (String) map.get("device_id");
        deviceName = (String) map.get("device_name");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading runs in onResume, so the list is fetched again with a new adapter each time the
        // screen returns to the foreground, while the stored selection is kept.
        showLoading();
        DialogManager.getInstance().showLoading(this);
        ListConfig config = new ListConfig();
        config.setEmptyType(EmptyLayout.EmptyType.NO_BIND_CAMERA_DATA);
        config.setUrl(ControlApi.getInstance().cameraListUrl);
        // The same "data" key is read again in handleListResult to decide whether any cameras came
        // back.
        config.setDataKey("data");

        CameraSelectAdapter adapter = new CameraSelectAdapter(this);
        adapter.setListener(this);

        config.setTag(TAG);
        // With load-more off, one request is expected to bring back the whole list.
        config.setLoadMoreEnabled(false);
        config.setResultListener(apiResponse -> onCameraListLoaded(apiResponse));
        recycleList.loadData(config, adapter);
    }

    private void onCameraListLoaded(ApiResponse apiResponse) {
        DialogManager.getInstance().dismissDialog();
        // dispatchResult turns the raw response into a ResultCode, which handleListResult receives
        // together with the response.
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> handleListResult(apiResponse, resultCode));
    }

    private void handleListResult(ApiResponse apiResponse, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            ArrayList<CameraInfo> infoList = MapUtils.getList(apiResponse.getResultMap(), "data", CameraInfo.class);
            // The save label appears only for at least one camera; an empty or missing list clears
            // the right text.
            if (infoList != null && infoList.size() > 0) {
                navBar.setRightText(getString(R.string.Save_name));
            } else {
                navBar.setRightText("");
            }
        } else {
            // On any code other than SUCCESS the user sees that code's message.
            showToast(resultCode.getMessage());
        }
    }
}
