/*
 * Lets the user edit the timed actions linked to one child device under a given condition, then
 * save them to the server. On start it reads the device, the condition map and the task value from
 * the launching intent. It asks ControlApi for the existing links and loads their directions into
 * both the list adapter and the shared SmartTaskCache singleton. Picking a duration, or coming
 * back from AddTaskActivity, writes to the cache, and the adapter is then rebuilt from it, so the
 * list mirrors the cache. Saving sends the cache's action JSON through updateRules, while saving
 * an emptied list deletes every loaded link instead.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AddTaskAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.dialog.DurationDialog;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneSwitchTaskActivity extends BaseActivity implements ItemClickListener,
        DurationDialog.DurationSelectListener {

    private CommonNavBar navBar;
    private CameraInfo childDevice;
    /**
     * Map passed in as ITEM_DATA; saveTask reads its "condition" entry as a String and sends it
     * with the child device id.
     */
    private Map<String, Object> conditionData;
    /**
     * Id of the last loaded link that had directions; saveTask passes it to updateRules, and it
     * stays null when no such link came back.
     */
    private String linkId;
    private AddTaskAdapter taskAdapter;
    private RecyclerView recyclerView;
    private ArrayList<String> deviceIds = new ArrayList<>();
    private DurationDialog timePicker;
    /**
     * Row whose duration row was tapped; stays -1 until a row is tapped and is not reset
     * afterwards.
     */
    private int selectedPosition = -1;
    /**
     * Ids of every link returned by the query, including links without directions, so unlinkAll
     * can delete all of them.
     */
    private List<Integer> linkIds = new ArrayList();
    private ArrayList<Map<String, Object>> linkList = new ArrayList<>();
    private int taskValue;
    /**
     * Set by onStop and never cleared, so once the activity has gone to the background (for
     * example while AddTaskActivity is open) leaving asks for confirmation.
     */
    private boolean isStopped = false;

    @Override
    protected void initView() {
        childDevice = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        conditionData = (Map<String, Object>) getIntent().getSerializableExtra("ITEM_DATA");
        // Defaults to 0 when the extra is missing; it is sent both when querying and when saving.
        taskValue = getIntent().getIntExtra("TASK_VALUE", 0);
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.keystroke_fan_setting));
        navBar.setOnNavBarClick(navPosition -> onNavBarClick(navPosition));
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recycle_view);
        viewHelper.setOnClickListener(R.id.tv_add_task, this);
        timePicker = new DurationDialog(this, "0");
        timePicker.setListener(this);
    }

    @Override
    protected void initData() {
        setupList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_switch_task;
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        taskAdapter = new AddTaskAdapter(this, "smart");
        taskAdapter.setItemClickListener(this);
        recyclerView.setAdapter(taskAdapter);
        showLoading();
        // Loading stays visible until handleLinkListResult runs, which dismisses it on success and
        // on failure alike.
        ControlApi.getInstance().queryQuickDevice("SceneSwitchTaskActivity",
                childDevice.getChildDeviceId(), "", String.valueOf(taskValue),
                result -> onLinkListResponse(result));
    }

    /**
     * Wraps one condition as {"device_id": id, "condition": obj} in a one-element list; if
     * JSONObject.put throws, the element falls back to "{}", so the list never comes back empty.
     */
    private ArrayList<String> buildConditionJson(String childDeviceId, String conditionObj) {
        ArrayList<String> conditions = new ArrayList<>();
        JSONObject condition = new JSONObject();
        String res = "{}";
        try {
            condition.put("device_id", childDeviceId);
            condition.put("condition", conditionObj);
            res = condition.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        conditions.add(res);
        return conditions;
    }

    private void unlinkAll() {
        // Sends one deleteMission request per loaded link id. Each response is handled on its own,
        // so the first successful delete finishes the activity, and each failure shows its own
        // toast.
        for (int id : linkIds) {
            ControlApi.getInstance().deleteMission("SceneSwitchTaskActivity", id+"", "", "",
                    result -> onUnlinkResponse(result));
        }
    }

    private void onUnlinkResponse(ApiResponse result) {
        ControlApi.getInstance().dispatchResult(result,
                (ResultCode resultCode) -> handleUnlinkResult(resultCode));
    }

    private void onLinkListResponse(ApiResponse result) {
        ControlApi.getInstance().dispatchResult(result,
                (ResultCode resultCode) -> handleLinkListResult(result, resultCode));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        // 点击返回
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Without a background trip nothing has been added through AddTaskActivity, so the
            // screen closes without a prompt.
            if(!isStopped){
                finish();
            }else{
                showExitDialog();
            }
        }
        // 点击完成或编辑
        else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            // An empty list with no loaded links has nothing to save or remove. An empty list with
            // links means the user deleted every action, so all links are removed instead of
            // updated.
            if (taskAdapter.getData().size() == 0) {
                if (linkList.size() == 0) {
                    showToast("请先添加智能任务！");
                    return;
                }
                unlinkAll();
            } else {
                saveTask();
            }
        }
    }

    /**
     * Replaces linkList with data.link but appends to linkIds, so a repeated query would add
     * duplicate ids. Each link with non-empty directions adds its rows to the adapter and
     * overwrites the cache actions with that link's directions.
     */
    private void handleLinkListResult(ApiResponse result, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Map map = result.getResultMap();
            Map<String, Object> resultMap = MapUtils.getMap(map, "data");
            if (!resultMap.isEmpty()) {
                linkList = MapUtils.getList(resultMap, "link");
                for (Map<String, Object> link : linkList) {
                    // Assumes the server sends the id as an Integer; any other type throws
                    // ClassCastException here.
                    linkIds.add((Integer) link.get("id"));
                    ArrayList<Map<String, Object>> directions =
                            (ArrayList<Map<String, Object>>) link.get("directions");

                    if (directions != null && !directions.isEmpty()) {
                        // With several matching links, the last one processed wins, and saveTask
                        // updates only that id.
                        linkId = String.valueOf(link.get("id"));
                        taskAdapter.addData(directions);
                        if (directions.size() > 0) {
                            SmartTaskCache.getInstance().setActions(directions);
                        }
                    }
                }
            }
        } else {
            showToast(resultCode.getMessage());
        }
    }

    /**
     * No loading indicator is shown for deletes, so nothing is dismissed here.
     */
    private void handleUnlinkResult(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void handleSaveResult(ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            finish();
        } else {
            showToast(resultCode.getMessage());
        }
    }

    private void onSaveResponse(ApiResponse result) {
        ControlApi.getInstance().dispatchResult(result,
                (ResultCode resultCode) -> handleSaveResult(resultCode));
    }

    /**
     * Only the RIGHT (confirm) button discards the cached actions and leaves; the other button
     * keeps the user on the screen.
     */
    private void handleExitResult(DialogManager.ButtonPosition buttonPosition) {
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT) {
            SmartTaskCache.getInstance().reset();
            finish();
        }
    }

    public void showExitDialog() {
        DialogManager.getInstance().showMessage(this,
                getResources().getString(R.string.task_out),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure),
                Boolean.FALSE,
                buttonPosition -> handleExitResult(buttonPosition));
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rows share this one listener; the clicked view id decides whether to pick a duration or
        // delete the row.
        int viewId = view.getId();
        if (viewId == R.id.ll_add_task) {
            if (timePicker != null) {
                selectedPosition = position;
                timePicker.show();
            }
        } else if (viewId == R.id.iv_delete) {
            // The adapter and the cache are removed at the same index, which keeps the two lists
            // aligned for refreshTaskList.
            taskAdapter.remove(position);
            SmartTaskCache.getInstance().removeAction(position);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    private void refreshTaskList() {
        if (taskAdapter == null) {
            return;
        }
        // Clears and refills rather than swapping the list, so the adapter keeps its own list
        // instance and shows exactly the cache's actions.
        taskAdapter.getData().clear();
        taskAdapter.addData(SmartTaskCache.getInstance().getActions());
    }

    private void saveTask() {
        // Collects the non-empty device_id of each row into deviceIds; the request itself takes
        // its actions from the cache, not from the adapter.
        for (int i = 0; i < taskAdapter.getData().size(); i++) {
            String value = (String) taskAdapter.getData().get(i).get("device_id");
            if (!TextUtils.isEmpty(value)) {
                deviceIds.add(value);
            }
        }
        showLoading();
        // If no link had directions, linkId is still null here.
        ControlApi.getInstance().updateRules("SceneSwitchTaskActivity",
                linkId,
                SmartTaskCache.getInstance().actionJsons,
                buildConditionJson(this.childDevice.getChildDeviceId(),
                        (String) conditionData.get("condition")),
                this.childDevice.getChildDeviceId(),
                this.childDevice.getCameraId(),
                taskValue,
                result -> onSaveResponse(result));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_task) {
            Intent work = new Intent(this, AddTaskActivity.class);
            work.putExtra("addTask", "smart");
            work.putExtra("device_id", childDevice.getChildDeviceId());
            startActivity(work);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is expected to be brought back with a new intent after AddTaskActivity, so
        // it re-reads the cache then.
        refreshTaskList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timePicker != null) {
            timePicker.dismiss();
        }
        // The cache is a singleton, so it is cleared here to keep these actions from leaking into
        // the next screen that uses it.
        SmartTaskCache.getInstance().reset();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    private void addTimeTask(int delayTime, int delayHours, int delayMinutes) {
        Map<String, Object> action = new HashMap<>();
        action.put("delay", delayTime);
        // Hours are stored under "minute" and minutes under "second", next to the combined total
        // under "delay".
        action.put("minute", delayHours);
        action.put("second", delayMinutes);
        // -1 means a new action is appended rather than replacing one
        if (selectedPosition != -1) {
            action.put("position", selectedPosition);
        }
        SmartTaskCache.getInstance().saveAction(action);
        refreshTaskList();
    }

    @Override
    public void onDurationSelected(String type, int hours, int minutes) {
        // Converts the picked duration to total minutes, for example 1 hour and 30 minutes gives 1
        // * 60 + 30 = 90.
        int time = hours * 60 + minutes;
        addTimeTask(time, hours, minutes);
        if (timePicker != null) {
            timePicker.dismiss();
        }
    }
}
