/*
 * Edits and saves a one-click task, an ordered list of actions held in the SmartTaskCache
 * singleton and shown through AddTaskAdapter. initParams seeds the cache from an optional "DATA"
 * map and fills the adapter, and initView expects that adapter and task name to exist already.
 * refreshAdapter rebuilds the list from the cache whenever actions may have changed elsewhere.
 * Deletes, delays and drag reordering made here are written back to the cache so the two stay
 * index-aligned. Saving sends the cache's actionJsons through ControlApi.updateScene, and leaving
 * through destroy or the exit dialog resets the cache.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AddTaskAdapter;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.bean.TaskType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.dialog.DurationDialog;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;
import com.welnetra.common.widget.ListAdapterDragCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 智能任务界面
 */
public class OneClickExecutionActivity extends BaseActivity implements
        ListAdapterDragCallback.ListAdapterDragListener,
        EntryView.OnSwitchToggleListener,
        ItemClickListener,
        DurationDialog.DurationSelectListener {

    private static final String TAG = OneClickExecutionActivity.class.getName();
    private RecyclerView recyclerView;
    private AddTaskAdapter adapter;
    /**
     * Delay values gathered during onOrderChanged; cleared at the start of each reorder.
     */
    private ArrayList<Integer> delayList = new ArrayList<>();
    /**
     * Device ids collected by saveTask; saving goes ahead only if at least one list item has one.
     */
    private ArrayList<String> deviceIds = new ArrayList<>();
    private String deviceType = "0";
    /**
     * Index of the row whose delay dialog is open; onDurationSelected writes to this position.
     */
    private int selectedPosition;
    private EditText nameEdit;
    public Map<String, Object> taskData;
    private String taskId = "";
    private String taskName;
    private ListAdapterDragCallback dragCallback;
    /**
     * Either nameChanged or stopped makes the back button ask for confirmation instead of closing.
     */
    private boolean nameChanged = false;
    private boolean stopped = false;
    private String originalName = "";
    private String currentName = "";
    private String quick;

    private void loadData() {
        showLoading();
        // The response goes through dispatchResult to handleTaskCountResult, which hides the
        // loading view and toasts any error.
        ControlApi.getInstance().queryMissionNum(TAG, this::handleFetchResult);
    }

    private void setupNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.choose));
        navBar.setOnNavBarClick(this::onNavClick);
    }

    private void handleFetchResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleTaskCountResult(response, result));
    }

    private void onNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Close straight away only if the name is untouched and the screen was never stopped,
            // e.g. never covered by AddTaskActivity; otherwise confirm first.
            if (!nameChanged && !stopped) {
                finish();
            } else {
                showExitDialog();
            }
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            saveTask();
        }
    }

    private void handleTaskCountResult(ApiResponse response, ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            MapUtils.getString(response.getResultMap(), "cnt");
        } else {
            showToast(result.getMessage());
        }
    }

    private void handleSaveResult(ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            // A successful save also closes the task-building screens that may still sit under
            // this one in ActivityStack.
            ActivityStack.getInstance().finishActivity(AddSubtaskActivity.class);
            ActivityStack.getInstance().finishActivity(AddTaskActivity.class);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    private void onSaveResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleSaveResult(result));
    }

    private void onExitConfirm(DialogManager.ButtonPosition button) {
        // Only the RIGHT button discards the cached actions and closes; other buttons do nothing
        // here.
        if (button == DialogManager.ButtonPosition.RIGHT) {
            SmartTaskCache.getInstance().reset();
            finish();
        }
    }

    private void saveTask() {
        // Input is trimmed, so a name made only of spaces is rejected; this local, not the
        // taskName field, is what gets sent.
        String taskName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(taskName)) {
            showToast("请先添加智能名称！");
            return;
        }

        if (adapter.getData().size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }

        // An item counts only if its "device_id" is a non-empty string; a non-String value would
        // fail the cast.
        for (int i = 0; i < adapter.getData().size(); i++) {
            String deviceId = (String) ((Map) adapter.getData().get(i)).get("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                deviceIds.add(deviceId);
            }
        }

        if (deviceIds.size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        Logger.debug("-----", SmartTaskCache.getInstance().actionJsons.toString());
        showLoading();
        // The payload is the cache's actionJsons, not the adapter list, so the cache must match
        // what is on screen.
        ControlApi.getInstance().updateScene("MyFragment", taskId, taskName, SmartTaskCache.getInstance().actionJsons,
                0, deviceType, quick, 0, response -> onSaveResponse(response));
    }

    @Override
    protected void initData() {
        loadData();
    }

    @Override
    protected void initView() {
        setupNavBar();
        viewHelper.setOnClickListener(R.id.tv_add_task, this);
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recyclerview);
        nameEdit = (EditText) viewHelper.getView(R.id.et_name);

        // taskName comes from initParams, which must already have run.
        if (!TextUtils.isEmpty(taskName)) {
            originalName = taskName;
            nameEdit.setText(originalName);
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentName = s.toString();
                // Compared untrimmed: with original "Home", typing "Home " marks the name changed.
                nameChanged = !currentName.equals(originalName);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // This activity is the drag listener and receives onOrderChanged with the reordered
        // adapter.
        dragCallback = new ListAdapterDragCallback(adapter);
        dragCallback.setListener(this);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_click_execution;
    }

    @Override
    public void onDurationSelected(String tag, int minutes, int seconds) {
        // Total delay in seconds, e.g. 2 minutes 5 seconds gives 125.
        int delayTime = minutes * 60 + seconds;

        Map<String, Object> taskItem = (Map) adapter.getData().get(selectedPosition);

        // A zero delay leaves the item's keys unchanged, though the item is still saved and the
        // list reloaded.
        if (delayTime > 0) {
            taskItem.put("delay", delayTime);
            taskItem.put("minute", minutes);
            taskItem.put("second", seconds);
            taskItem.put("position", selectedPosition);
        }

        // The cache is updated first, then refreshAdapter replaces the adapter data with the
        // cache's list.
        SmartTaskCache.getInstance().saveAction(taskItem);
        refreshAdapter();
    }

    public void refreshAdapter() {
        // Clearing first makes the adapter mirror the cache's order instead of appending
        // duplicates.
        adapter.getData().clear();
        adapter.addData(SmartTaskCache.getInstance().getActions());
    }

    public void showExitDialog() {
        DialogManager.getInstance().showMessage(this, getResources().getString(R.string.task_out),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure), Boolean.FALSE,
                button -> onExitConfirm(button));
    }

    @Override
    protected void initParams() {
        super.initParams();
        adapter = new AddTaskAdapter(this, "addTask");
        adapter.setItemClickListener(this);

        // A "DATA" map means an existing task is being edited; its "directions" list becomes the
        // cached actions.
        if (getIntent().hasExtra("DATA")) {
            taskData = (Map<String, Object>) getIntent().getSerializableExtra("DATA");
            taskId = MapUtils.getString(taskData, "id");
            taskName = MapUtils.getString(taskData, "name");
            String iconValue = MapUtils.getString(taskData, "icon");
            // An empty icon becomes "0"; any other non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            iconValue = iconValue.equals("") ? "0" : iconValue;
            int iconRes = Integer.parseInt(iconValue);
            quick = MapUtils.getString(taskData, "quick");
            SmartTaskCache.getInstance().setActions((List<Map<String, Object>>) taskData.get("directions"));
        }

        // Read after "DATA", so a "TASK_NAME" extra overrides the name from the map.
        if (getIntent().hasExtra("TASK_NAME")) {
            taskName = getIntent().getStringExtra("TASK_NAME");
        }

        refreshAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 with RESULT_OK reloads the list from the cache.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            refreshAdapter();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_add_task) {
            // Records the one-key task type as the cache's entry point before AddTaskActivity
            // opens.
            SmartTaskCache.getInstance().setHome(TaskType.TASK_ONEKEY);
            startActivity(new Intent(this, AddTaskActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is a shared singleton, so it is emptied when this screen is destroyed.
        SmartTaskCache.getInstance().reset();
    }

    @Override
    public void onItemClick(View view, int position) {
        int viewId = view.getId();
        if (viewId == R.id.iv_delete) {
            // Removing the same index from both keeps adapter and cache aligned.
            adapter.remove(position);
            SmartTaskCache.getInstance().removeAction(position);
        } else if (viewId == R.id.ll_add_task) {
            DurationDialog durationDialog = new DurationDialog(this, "0");
            durationDialog.show();
            durationDialog.setListener(this);
            // Remembered so the duration picked in the dialog is applied to this row.
            selectedPosition = position;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returning through a new intent reloads the list from the cache.
        refreshAdapter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once stopped, the screen asks before exiting even with an unchanged name.
        stopped = true;
    }

    @Override
    public void onSwitchToggled(View view, boolean isChecked) {
        view.getId();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onOrderChanged(RecyclerAdapter adapter) {
        // Keeps the adapter reference passed back after the drag.
        this.adapter = (AddTaskAdapter) adapter;
        delayList.clear();
        // The cache is rebuilt from scratch in the new on-screen order.
        SmartTaskCache.getInstance().reset();

        for (int index = 0; index < adapter.getData().size(); index++) {

            String deviceId = (String) ((Map) adapter.getData().get(index)).get("device_id");
            String commandType = MapUtils.getString((Map) adapter.getData().get(index), "command");
            String valueType = (String) ((Map) adapter.getData().get(index)).get("value");
            DeviceType deviceType = DeviceType.getDeviceType((String) ((Map) adapter.getData().get(index)).get("device_type"));

            if (DeviceType.isInfraredChildDevice(deviceType)) {
                String controlId = MapUtils.getString((Map) adapter.getData().get(index), "brief");
            }

            int subId = -1;
            if (((Map) adapter.getData().get(index)).get("sub_id") != null) {
                subId = (int) ((Map) adapter.getData().get(index)).get("sub_id");
            }

            // Items with "delay" are saved again as delay actions; the value must be an Integer,
            // which is how onDurationSelected stores it.
            if (((Map) adapter.getData().get(index)).get("delay") != null) {
                int delayTime = (int) ((Map) adapter.getData().get(index)).get("delay");
                delayList.add(delayTime);
                if (delayList.size() > 0) {
                    SmartTaskCache.getInstance().saveAction((Map) adapter.getData().get(index));
                }
            }

            // Items with both a device id and a command are also saved as command actions, so one
            // item can reach both save calls.
            if (deviceId != null && commandType != null) {
                SmartTaskCache.getInstance().saveCommandAction((Map) adapter.getData().get(index));
            }
        }
    }
}
