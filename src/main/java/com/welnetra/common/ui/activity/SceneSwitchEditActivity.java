/*
 * Lists the tasks available for one child device and forwards a chosen one to
 * SceneSwitchTaskActivity. The device arrives as a CameraInfo extra. initData queries the server
 * with its child device id and its device type tag, and the returned data list fills
 * SceneSwitchAdapter. The adapter calls back through onSwitch, which sets the shared task cache to
 * the scene-switch type before launching the task screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SceneSwitchAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.widget.CommonNavBar;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SceneSwitchEditActivity extends BaseActivity implements SceneSwitchAdapter.SceneSwitchListener {

    private CommonNavBar navBar;
    private RecyclerView recyclerView;
    private List<Map<String, Object>> taskList;
    private SceneSwitchAdapter adapter;
    /**
     * Read from intent_bean in initView. initData, loadSceneTasks and onSwitch all dereference it,
     * so the extra is required.
     */
    private CameraInfo childDevice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_switch_list;
    }

    @Override
    protected void initView() {
        childDevice = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.keystroke_fan_setting));
        navBar.setOnNavBarClick(this::onNavBarClick);
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recycle_view);
        initAdapter();
    }

    @Override
    protected void initData() {
        loadSceneTasks(childDevice.getChildDeviceType().getDeviceTAG());
    }

    @Override
    public void onClick(View v) {

    }

    private void initAdapter() {
        adapter = new SceneSwitchAdapter(this);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    public void loadSceneTasks(String type) {
        showLoading();
        // The spinner shown here is hidden in onTasksLoaded.
        ControlApi.getInstance().queryDeviceType("SceneSwitchEditActivity", childDevice.getChildDeviceId(), type, this::onTasksFetched);
    }

    private void onTasksFetched(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, code -> onTasksLoaded(response, code));
    }

    /**
     * 处理导航键点击事件
     *
     * @param id
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition id) {
        if (id == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void onTasksLoaded(ApiResponse response, ResultCode code) {
        // Hides the spinner on both outcomes. On failure the adapter keeps its previous rows.
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            taskList = MapUtils.getList(response.getResultMap(), "data");
            adapter.setData(taskList);
        } else {
            showToast(code.getMessage());
        }
    }

    @Override
    public void onSwitch(Map<String, Object> map, int which) {
        // Sets the shared SmartTaskCache to the scene-switch task type before the task screen
        // opens.
        SmartTaskCache.getInstance().setHome(TaskType.TASK_SCENESWITCH);
        Intent intent = new Intent(this, SceneSwitchTaskActivity.class);
        intent.putExtra("intent_bean", childDevice);
        intent.putExtra("ITEM_DATA", (Serializable) map);
        // which is the value the adapter passed for the tapped option and is forwarded unchanged
        // as TASK_VALUE, together with the device and its row map.
        intent.putExtra("TASK_VALUE", which);
        startActivity(intent);
    }
}
