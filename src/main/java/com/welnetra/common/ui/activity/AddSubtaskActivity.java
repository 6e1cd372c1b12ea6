/*
 * Shows the actions a single device offers so the user can pick one for a smart task. initParams
 * reads the device map from the intent; setupAdapter picks InfraredKeyAdapter for infrared child
 * devices and AddSubtaskAdapter2 otherwise, and for switch devices it first fetches sub-device
 * names with querySubDevices and only then calls loadTasks. loadTasks chooses the endpoint,
 * request parameters and data key from the device type and the diy_remote flag. The loading dialog
 * opened in setupAdapter is closed when the list response or a sub-name failure arrives.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AddSubtaskAdapter2;
import com.welnetra.common.adapter.InfraredKeyAdapter;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSubtaskActivity extends BaseActivity {


    private static final String TAG = AddSubtaskActivity.class.getName();
    private HashMap<String, Object> deviceInfo;
    private UniversalRecycleView taskList;
    private RecyclerAdapter adapter;
    private String deviceId;
    private String deviceType;
    /**
     * "1" marks a custom infrared remote; stays "0" when the device map has no diy_remote key.
     */
    private String diyRemote = "0";

    private DeviceType deviceBean;

    private String kfId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_subtask;
    }

    @Override
    protected void initParams() {
        super.initParams();

        deviceInfo = (HashMap<String, Object>) this.getIntent().getSerializableExtra("TASK_DEVICE_INFO");
        // A missing or empty map leaves every id null and diyRemote at "0".
        if (deviceInfo != null && deviceInfo.size() > 0) {
            kfId = (String) deviceInfo.get("kfid");
            deviceId = (String) deviceInfo.get("device_id");
            deviceType = (String) deviceInfo.get("device_type");
            if (deviceInfo.containsKey("diy_remote")) {
                // String.valueOf accepts the value whatever its type, so a non-String entry still
                // becomes text.
                diyRemote = String.valueOf(deviceInfo.get("diy_remote"));
            }
        }
    }

    @Override
    protected void initView() {
        initNavBar();
        taskList = viewHelper.getView(R.id.task_list);
    }

    @Override
    protected void initData() {
        setupAdapter();
    }


    @Override
    public void onClick(View v) {
    }

    private void initNavBar() {
        CommonNavBar navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.add_task));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Keeps the cached task conditions when dirty is set; otherwise clears them on
            // leaving.
            if (!SmartTaskCache.getInstance().dirty) {
                SmartTaskCache.getInstance().clearConditions();
            }
            finish();
        }
    }

    private void setupAdapter() {
        deviceBean = DeviceType.getDeviceType(deviceType);
        DialogManager.getInstance().showLoading(this);
        // For custom remotes the list is set up for custom data, since onTaskListLoaded fills the
        // adapter itself for this case.
        if (DeviceType.isInfraredChildDevice(deviceBean) && "1".equals(diyRemote)) {
            taskList.setISFirstDeal(false);
            taskList.isCustomData(true);
        }
        if (DeviceType.isInfraredChildDevice(deviceBean)) {
            adapter = new InfraredKeyAdapter(this, deviceInfo);
            loadTasks();
        } else {
            adapter = new AddSubtaskAdapter2(this, deviceInfo);
            //加载第几路开关
            if (DeviceType.isSwitchDevice(deviceBean)) {
                // The adapter needs the per-channel names before the list loads, so loadTasks runs
                // from onSubNamesLoaded instead of here.
                loadSubNames(deviceId);
            } else {
                loadTasks();
            }
        }


    }

    private void loadTasks() {
        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_DEVICE_DATA);
        if (DeviceType.isInfraredChildDevice(deviceBean)) {
            // Custom remotes use the diy key list, other infrared devices the standard key list,
            // and all other devices the task list.
            if ("1".equals(diyRemote)) {
                listConfig.setUrl(ControlApi.getInstance().diyKeyListApi);
            } else {
                listConfig.setUrl(ControlApi.getInstance().keyListApi);
            }
        } else {
            listConfig.setUrl(ControlApi.getInstance().taskListApi);
        }
        // Infrared devices are queried by kfid, all others by device id and type.
        listConfig.setParams(DeviceType.isInfraredChildDevice(deviceBean) ? ControlApi.getInstance().buildSingleParam("kfid", kfId) : ControlApi.getInstance().buildDeviceTypeParams(deviceId, deviceType));
        // Only standard infrared key lists are read under "keylist"; every other response uses
        // "data".
        listConfig.setDataKey(DeviceType.isInfraredChildDevice(deviceBean) && "0".equals(diyRemote) ? "keylist" : "data");
        listConfig.setTag(TAG);
        listConfig.setLoadMoreEnabled(false);
        listConfig.setResultListener(response -> onTaskListLoaded(response));
        taskList.loadData(listConfig, adapter);
    }

    private void onTaskListLoaded(ApiResponse response) {
        DialogManager.getInstance().dismissDialog();
        List<Map<String, Object>> data = MapUtils.getList(response.getResultMap(), "data");
        // For custom remotes each entry's keyname becomes one string item of the adapter; in other
        // cases the list keeps the data it loaded.
        if (DeviceType.isInfraredChildDevice(deviceBean) && "1".equals(diyRemote)) {
            List<String> mList = new ArrayList<>();
            for (Map<String, Object> item : data) {
                mList.add(item.get("keyname").toString());
            }
            adapter.setData(mList);
        }
    }

    private void onSubNamesResponse(ApiResponse response) {
        // Passes the raw response along so onSubNamesLoaded can read its data once dispatchResult
        // has produced the result code.
        ControlApi.getInstance().dispatchResult(response, result -> onSubNamesLoaded(response, result));
    }

    ///加载第几路的名称
    private void onSubNamesLoaded(ApiResponse response, ResultCode result) {
        if (result == ResultCode.SUCCESS) {
            List<Map<String, Object>> data = MapUtils.getList(response.getResultMap(), "data");
            Logger.log("TEST " + data);
            List<String> buttonNames = new ArrayList<>();
            // One name per sub-device, in response order.
            for (Map<String, Object> buttonData : data) {
                buttonNames.add((String) buttonData.get("sub_name"));
            }

            ((AddSubtaskAdapter2) adapter).setButtonNames(buttonNames);

            // loadTasks touches the list view, so it is posted to the UI thread.
            runOnUiThread(() -> {
                loadTasks();
            });
        } else {
            runOnUiThread(() -> DialogManager.getInstance().dismissDialog());
            showToast(result.getMessage());
        }
    }

    public void loadSubNames(String deviceId) {
        ControlApi.getInstance().querySubDevices(TAG, deviceId, response -> onSubNamesResponse(response));
    }
}
