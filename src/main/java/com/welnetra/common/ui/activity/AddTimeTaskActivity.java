/*
 * Creates or edits a timed smart scene made of a name, a trigger time with weekday cycle, and an
 * ordered list of device actions. Initial values come from the SmartTaskCache extra when
 * AddTimeActivity stored them there; otherwise they come from a "DATA" map describing an existing
 * task. The action rows live in SmartTaskCache, and the adapter is rebuilt from that cache after
 * each add, delete, delay edit or new intent. Time changes come back from AddTimeActivity under
 * request 1000. Saving validates the inputs, sends everything through ControlApi.updateSceneRule,
 * and on success closes the add-action screens and this one. The cache is reset on exit and on
 * destroy.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AddTaskAdapter2;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.dialog.DurationDialog;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.ListAdapterDragCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddTimeTaskActivity extends BaseActivity implements ItemClickListener, DurationDialog.DurationSelectListener, ListAdapterDragCallback.ListAdapterDragListener {
    private static final String TAG = AddTimeTaskActivity.class.getName();
    private RecyclerView recyclerView;
    private AddTaskAdapter2 taskAdapter;
    private EditText nameEdit;
    private TextView timeView;
    /**
     * commandList and delays are only refilled in onOrderChanged.
     */
    private ArrayList<String> commandList = new ArrayList<>();
    private String triggerTime = "08:00";
    private ArrayList<Integer> delays = new ArrayList<>();
    private ArrayList<String> cycleList;
    /**
     * Filled during saveTask with each row's non-empty "device_id", and used there to require at
     * least one real device action.
     */
    private ArrayList<String> deviceIds = new ArrayList<>();
    private ListAdapterDragCallback dragCallback;
    private boolean nameChanged = false;
    private boolean repeatDaily;
    /**
     * Set in onStop, so once another screen such as the time or action picker has covered this
     * one, pressing back asks for confirmation.
     */
    private boolean leftPage = false;
    private String taskId;
    private String taskName;
    private String currentName = "";
    /**
     * Holds the name loaded from "DATA". This is the baseline that nameChanged compares typed text
     * against.
     */
    private String originalName = "";
    /**
     * The row whose delay is being edited. It is recorded on an ll_add_task click and read when
     * the duration dialog reports back.
     */
    private int selectedPosition;

    @Override
    protected void initData() {

    }

    private void initNavBar() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.choose));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Back asks for confirmation only when the name was edited or another screen was
            // opened; otherwise it closes at once.
            if (nameChanged || leftPage) {
                showExitDialog();
            } else {
                finish();
            }
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            saveTask();
        }
    }

    private void onSaveResult(ResultCode result) {
        dismissLoading();
        if (result == ResultCode.SUCCESS) {
            // On success, ActivityStack is asked to finish the action-adding screens as well, so
            // the user returns past the whole creation flow.
            ActivityStack.getInstance().finishActivity(AddSubtaskActivity.class);
            ActivityStack.getInstance().finishActivity(AddTaskActivity.class);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    private void onSaveResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> onSaveResult(result));
    }

    private void onExitChoice(DialogManager.ButtonPosition position) {
        // Only the RIGHT (confirm) button discards the cached task and closes the screen; other
        // buttons do nothing here.
        if (position == DialogManager.ButtonPosition.RIGHT) {
            SmartTaskCache.getInstance().reset();
            finish();
        }
    }

    private void saveTask() {
        String taskName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(taskName)) {
            showToast("请先添加智能名称！");
            return;
        }
        // Each check stops at the first failure with its own toast, in this order: name, rows,
        // time, device ids.
        if (taskAdapter.getData().size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        if (TextUtils.isEmpty(triggerTime)) {
            showToast("请先添加定时时间！");
            return;
        }
        for (int i = 0; i < taskAdapter.getData().size(); i++) {
            String deviceId = (String) taskAdapter.getData().get(i).get("device_id");
            if (!TextUtils.isEmpty(deviceId)) {
                deviceIds.add(deviceId);
            }
        }
        if (deviceIds.size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        showLoading();
        // The actions are sent as the cache's JSON, and repeatDaily is sent as 1 or 0 together
        // with the weekday list.
        ControlApi.getInstance().updateSceneRule(TAG, taskId, taskName, SmartTaskCache.getInstance().actionJsons, triggerTime, repeatDaily ? 1 : 0, cycleList, 1, response -> onSaveResponse(response));
    }

    /**
     * The cache is the source of truth, so the adapter is cleared and refilled rather than
     * patched.
     */
    public void refreshTaskList() {
        taskAdapter.getData().clear();
        taskAdapter.addData(SmartTaskCache.getInstance().getActions());
    }

    @Override
    protected void initParams() {
        super.initParams();
        triggerTime = DateUtils.format(System.currentTimeMillis(), "HH:mm");
        taskAdapter = new AddTaskAdapter2(this);
        taskAdapter.setListener(this);
        Map<String, Object> extra = SmartTaskCache.getInstance().getExtra();
        // A non-empty extra means AddTimeActivity stored its values in the cache. It must hold all
        // three keys, because a missing "isRepeat" fails when unboxed to boolean.
        if (extra != null && extra.size() > 0) {
            cycleList = (ArrayList<String>) extra.get("timeList");
            triggerTime = (String) extra.get("time");
            repeatDaily = (boolean) extra.get("isRepeat");
        } else {
            // When editing an existing task, the "DATA" map supplies the id, name and time. The
            // cycle is decoded by ListCodec, and the "directions" seed the cache's actions.
            if (getIntent().hasExtra("DATA")) {
                Map<String, Object> data = (Map<String, Object>) getIntent().getSerializableExtra("DATA");
                taskId = MapUtils.getString(data, "id");
                taskName = MapUtils.getString(data, "name");
                triggerTime = MapUtils.getString(data, "trigger_time");
                cycleList = ListCodec.decode(MapUtils.getString(data, "cycle"));
                SmartTaskCache.getInstance().setActions((List<Map<String, Object>>) data.get("directions"));
            }
        }
        refreshTaskList();
    }


    @Override
    protected void initView() {
        initNavBar();
        recyclerView = (RecyclerView) viewHelper.getView(R.id.recyclerview);
        viewHelper.setOnClickListener(R.id.tv_add_task, this);
        viewHelper.setOnClickListener(R.id.rl_icon, this);
        nameEdit = (EditText) viewHelper.getView(R.id.et_name);
        timeView = (TextView) viewHelper.getView(R.id.tv_time);
        if (!TextUtils.isEmpty(taskName)) {
            originalName = taskName;
            nameEdit.setText(originalName);
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                currentName = charSequence.toString();
                // Typing the original name back clears nameChanged again.
                nameChanged = !currentName.equals(originalName);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (!TextUtils.isEmpty(triggerTime)) {
            timeView.setText(triggerTime);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(taskAdapter);
        // Drag reordering goes through this callback, which calls onOrderChanged so the cache
        // follows the new order.
        dragCallback = new ListAdapterDragCallback(taskAdapter);
        dragCallback.setListener(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void showExitDialog() {
        DialogManager.getInstance().showMessage(this,
                getResources().getString(R.string.task_out),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure),
                Boolean.FALSE,
                position -> onExitChoice(position));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_time_task;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_add_task) {
            Intent intent = new Intent(this, AddTaskActivity.class);
            startActivity(intent);
        } else if (id == R.id.rl_icon) {
            Intent intent = new Intent(this, AddTimeActivity.class);
            // Passing "trigger_time" makes AddTimeActivity return its values as a result instead
            // of going through the cache.
            intent.putExtra("trigger_time", triggerTime);
            intent.putExtra("cycle", cycleList);
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SmartTaskCache.getInstance().reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1000 is used, and then data is expected to carry
        // "timeList", "time" and "isRepeat".
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                cycleList = data.getStringArrayListExtra("timeList");
                String time = data.getStringExtra("time");
                repeatDaily = data.getBooleanExtra("isRepeat", false);
                triggerTime = time;
                viewHelper.setText(R.id.tv_time, time);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        int viewId = view.getId();
        if (viewId == R.id.iv_delete) {
            taskAdapter.remove(position);
            // Removing the same index from both the adapter and the cache keeps the two lists
            // aligned.
            SmartTaskCache.getInstance().removeAction(position);
        } else if (viewId == R.id.ll_add_task) {
            DurationDialog dialog = new DurationDialog(this, "0");
            dialog.show();
            dialog.setListener(this);
            selectedPosition = position;
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onDurationSelected(String where, int minute, int second) {
        // For example, 1 minute 30 seconds gives 90. A zero total leaves the row's delay fields
        // untouched, but the row is still saved back to the cache.
        int totalSeconds = minute * 60 + second;
        Map<String, Object> entry = taskAdapter.getData().get(selectedPosition);
        if (totalSeconds > 0) {
            entry.put("delay", totalSeconds);
            entry.put("minute", minute);
            entry.put("second", second);
            entry.put("position", selectedPosition);
        }
        SmartTaskCache.getInstance().saveAction(entry);
        refreshTaskList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshTaskList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A flag that is never cleared, which arms the exit confirmation described at leftPage.
        leftPage = true;
    }

    @Override
    public void onOrderChanged(RecyclerAdapter adapter) {
        taskAdapter = (AddTaskAdapter2) adapter;
        delays.clear();
        commandList.clear();
        // The cache is emptied and rebuilt in the new row order. Rows with a "delay" go in through
        // saveAction, and rows with both "device_id" and "command" go in through
        // saveCommandAction.
        SmartTaskCache.getInstance().reset();
        for (int i = 0; i < adapter.getData().size(); i++) {
            String deviceId = (String) taskAdapter.getData().get(i).get("device_id");
            String command = MapUtils.getString(taskAdapter.getData().get(i), "command");
            DeviceType deviceType = DeviceType.getDeviceType((String) taskAdapter.getData().get(i).get("device_type"));
            if (DeviceType.isInfraredChildDevice(deviceType)) {
                String brief = MapUtils.getString(taskAdapter.getData().get(i), "brief");
            }

            String value = (String) taskAdapter.getData().get(i).get("value");
            if (taskAdapter.getData().get(i).get("sub_id") != null) {
                int subId = (int) taskAdapter.getData().get(i).get("sub_id");
            }
            if (taskAdapter.getData().get(i).get("delay") != null) {
                // Unboxing assumes "delay" was stored as an Integer, as onDurationSelected does.
                int delay = (int) taskAdapter.getData().get(i).get("delay");
                delays.add(delay);
                if (delays.size() > 0) {
                    SmartTaskCache.getInstance().saveAction(taskAdapter.getData().get(i));
                }
            }
            if (deviceId != null && command != null) {
                SmartTaskCache.getInstance().saveCommandAction(taskAdapter.getData().get(i));
            }
        }
    }
}
