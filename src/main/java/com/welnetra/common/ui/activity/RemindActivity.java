/*
 * Lets the user pick a bell reminder mode for one device and save it as the device's bell_push
 * field. The options come from ResConstants.reminderModes and are shown in a SceneSelectAdapter
 * seeded with the current bell_push value from the intent. The activity is passed to the adapter
 * and implements its SelectionCallback, keeping the latest choice in selectedItem. The nav bar's
 * right text sends that choice with updateDeviceField, and the screen closes only after a
 * successful save.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SceneSelectAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ResConstants;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemindActivity extends BaseActivity implements SceneSelectAdapter.SelectionCallback {
    private RecyclerView recyclerView;
    private CommonNavBar navBar;
    private String[] options = ResConstants.reminderModes;
    private String selectedItem;
    private String bellPush;
    /**
     * Read from the intent_bean extra as a plain string id, not as a bean.
     */
    private String deviceId;

    private static final String TAG = RemindActivity.class.getName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remind;
    }

    @Override
    protected void initView() {
        initNavBar();
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recycler_view);
        initRecycler();
    }

    private void initRecycler() {
        List<String> options = Arrays.asList(this.options);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // bellPush, read in initParams, is given to the adapter at construction as the current
        // setting.
        SceneSelectAdapter adapter = new SceneSelectAdapter(this, options, bellPush);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSelectionChanged(ArrayList<String> selectedItems) {
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                this.selectedItem = selectedItems.get(i);
            }
        }
    }

    private void initNavBar() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.remind_setting));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {
        super.initParams();
        bellPush = getIntent().getStringExtra("bell_push");
        deviceId = getIntent().getStringExtra("intent_bean");
    }

    @Override
    public void onClick(View v) {

    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // Sends selectedItem as it stands now; it is null if onSelectionChanged has not yet
            // reported an entry.
            saveRemind("bell_push", selectedItem);
        }
    }

    // =========================================================================
    // Control flow
    // =========================================================================

    private void saveRemind(String key, String value) {
        showLoading();
        ControlApi.getInstance().updateDeviceField(TAG, deviceId, key, value, this::saveCallback);
    }

    private void saveCallback(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> onSaveResult(resultCode));
    }

    /**
     * Failure keeps the screen open and shows the server message; only success closes it.
     */
    private void onSaveResult(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }
}
