/*
 * Edits a sub-device's name and the mission linked to it. The sub-device map arrives as the SENSOR
 * extra and is read in initView, which must run before initData, because initData builds the
 * mission adapter from its mission_id. The mission list loads from the server into the adapter,
 * and tapping an item rewrites mission_id and mission_name in that same map and marks the screen
 * changed. Saving sends the name and chosen mission, and on success returns the updated map as the
 * data extra with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SensorEditAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.SmartEditText;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.io.Serializable;
import java.util.Map;

public class KeyMissionEditActivity extends BaseActivity {

    private UniversalRecycleView recycleView;
    private SmartEditText nameInput;
    private CameraInfo keyCameraBean;
    private CommonNavBar navBar;
    private boolean missionChanged;
    private SensorEditAdapter missionAdapter;

    /**
     * Shared with the adapter's click handler and returned as the result. It holds sub_name,
     * sub_id, mission_id and mission_name.
     */
    private Map<String, Object> sensorData;

    /**
     * Shows a loading dialog that onMissionsLoaded dismisses. The list comes from missionListUrl
     * under the one key as a single page, with the no-sensor empty view when nothing returns.
     */
    private void loadMissions() {
        DialogManager.getInstance().showLoading(this);
        ListConfig config = new ListConfig();
        config.setEmptyType(EmptyLayout.EmptyType.NO_SENSOR);
        config.setUrl(ControlApi.getInstance().missionListUrl);
        config.setParams(ControlApi.getInstance().buildQuickParams("", "", ""));
        config.setDataKey("one");
        config.setLoadMoreEnabled(false);
        config.setPageKey("page");
        config.setResultListener(response -> onMissionsLoaded(response));
        recycleView.loadData(config, missionAdapter);
    }

    private void onMissionsLoaded(ApiResponse response) {
        DialogManager.getInstance().dismissDialog();
        Map<String, Object> serverData = MapUtils.getMap(response.getResultMap(), "data");
        MapUtils.getList(serverData, "one");
        // The data.one list replaces the adapter's items.
        missionAdapter.setData(MapUtils.getList(serverData, "one"));

    }

    @Override
    protected void initData() {

        // Passes the current mission id so the adapter can mark it. String.valueOf turns a missing
        // id into the text null.
        missionAdapter = new SensorEditAdapter(this, String.valueOf(sensorData.get("mission_id")));
        missionAdapter.setOnItemClickListener(new SensorEditAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Map<String, Object> map) {
                // Nothing is sent here; the choice stays only in sensorData until saveName.
                missionChanged = true;
                sensorData.put("mission_id", map.get("id"));
                sensorData.put("mission_name", map.get("name"));

            }
        });

        loadMissions();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sensor_edit;
    }

    public void showExitDialog() {
        DialogManager.getInstance().showMessage(this,
                getResources().getString(R.string.sensor_out),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure),
                Boolean.FALSE,
                position -> onExitConfirm(position));
    }

    private void onExitConfirm(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            finish();
        }
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Back asks for confirmation when a mission was picked or the typed name differs from
            // sub_name. A missing sub_name always counts as changed, because equals(null) is
            // false.
            if (missionChanged || !nameInput.getText().toString().equals(sensorData.get("sub_name"))) {
                showExitDialog();
            } else {
                finish();
            }
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            saveName();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        this.keyCameraBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        this.sensorData = (Map<String, Object>) getIntent().getSerializableExtra("SENSOR");
        recycleView = (UniversalRecycleView) viewHelper.getView(R.id.recycle_view);
        recycleView.setISFirstDeal(false);
        recycleView.isCustomData(false);

        nameInput = (SmartEditText) viewHelper.getView(R.id.et_input);
        nameInput.setText(String.valueOf(sensorData.get("sub_name")));
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // The title shows the current name, and the right-hand text acts as the save button
        // handled in onNavBarClick.
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), String.valueOf(sensorData.get("sub_name")));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));


    }

    /**
     * Sends the sub-device id, the typed name and whichever mission id sensorData holds now,
     * picked or original.
     */
    public void saveName() {
        showLoading();
        ControlApi.getInstance().addSubDeviceRule("",
                this.keyCameraBean.getCameraId(),
                String.valueOf(sensorData.get("sub_id")),
                nameInput.getText().toString(),
                String.valueOf(sensorData.get("mission_id")),
                response -> onSaveResponse(response)
        );
    }


    private void onSaveResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response,
                resultCode -> onSaveResult(resultCode));

    }

    private void onSaveResult(FrameConfig.ResultCode resultCode) {
        dismissLoading();
        // Only on success is sub_name updated and the whole map returned to the caller. On failure
        // the screen stays open with the server message.
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {

            sensorData.put("sub_name", nameInput.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("data", (Serializable) sensorData);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }
}
