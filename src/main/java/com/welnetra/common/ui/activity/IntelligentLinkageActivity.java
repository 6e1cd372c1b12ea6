/*
 * Edits one automation rule: a name, a list of trigger conditions, a list of actions with optional
 * delays, an effective time window, and whether any or all conditions must hold. Conditions and
 * actions live in the SmartTaskCache singleton, which initParams seeds from a "DATA" map extra.
 * refreshData copies the cache into the two adapters, and it runs again on onNewIntent when
 * control comes back from the add screens. Drag reordering rebuilds the cache in the new adapter
 * order. Saving checks the inputs, sends the cache's JSON lists through
 * ControlApi.updateAutomation, and on success closes the add screens and this one.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AddConditionAdapter;
import com.welnetra.common.adapter.AddTaskAdapter;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.dialog.DurationDialog;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.ListCodec;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.ListAdapterDragCallback;
import com.welnetra.common.widget.MapAdapterDragCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 智能联动
 */
public class IntelligentLinkageActivity extends BaseActivity implements ItemClickListener, DurationDialog.DurationSelectListener, ListAdapterDragCallback.ListAdapterDragListener, MapAdapterDragCallback.MapAdapterDragListener {

    private static final String TAG = IntelligentLinkageActivity.class.getName();

    private RecyclerView subconditionList;
    private AddConditionAdapter subconditionAdapter;
    private RecyclerView taskList;
    private AddTaskAdapter taskAdapter;
    private String beginTime, endTime;
    private boolean wholeDay;
    /**
     * Delay values gathered while onOrderChanged rebuilds the action cache; cleared at the start
     * of each rebuild.
     */
    private ArrayList<Integer> delayList = new ArrayList<>();
    /**
     * Filled in saveLinkageData with every task row that has a non-empty device_id; its size
     * decides whether the save goes ahead.
     */
    private ArrayList<String> deviceIds = new ArrayList<>();
    /**
     * repeat is "1" or "0" from the time screen's isRepeat flag. fulfill "0" shows the meet-any
     * label and "1" the meet-all label.
     */
    private String repeat = "1", cycle, fulfill = "0"; //全部、或
    /**
     * Days of the effective window, decoded from cycle or replaced by the time screen's result,
     * and passed as-is to updateAutomation.
     */
    private ArrayList<String> timeList = new ArrayList<>();
    /**
     * whole "1" means whole day, "0" means the beginTime to endTime range.
     */
    private String whole = "1", name;
    /**
     * Rule id read from the DATA map; with no DATA extra it stays null when passed to
     * updateAutomation.
     */
    private String id;
    private int clickedPosition; //点击的位置
    private Dialog conditionDialog;
    private ListAdapterDragCallback taskItemTouchCallback;
    private EditText nameEdit;
    private TextView conditionsText, timeText;
    /**
     * Name-edited flag, recomputed on each keystroke; together with stopped it decides whether
     * back asks for confirmation.
     */
    private boolean nameChanged = false;
    /**
     * Set in onStop and not cleared again in this instance, so once another screen has covered
     * this one, back always shows the exit dialog.
     */
    private boolean stopped = false;
    private String originalName = "";
    private String currentName = "";

    @Override
    protected void initView() {
        // Reads the adapters, name, fulfill and whole that initParams sets, so it expects
        // initParams to have run first.
        initNavBar();
        viewHelper.setOnClickListener(R.id.iv_select, this);
        viewHelper.setOnClickListener(R.id.tv_add_task, this);
        viewHelper.setOnClickListener(R.id.tv_condition, this);
        viewHelper.setOnClickListener(R.id.rl_time, this);
        nameEdit = viewHelper.getView(R.id.et_name);
        conditionsText = viewHelper.getView(R.id.tv_conditions);
        timeText = viewHelper.getView(R.id.tv_time);

        // The loaded name becomes the baseline for change detection, and it is filled in before
        // the watcher is attached so this setText does not count as an edit.
        if (!TextUtils.isEmpty(name)) {
            originalName = name;
            nameEdit.setText(originalName);
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with the baseline on every change, so typing the original name back
                // clears nameChanged. For example, "Home" → "Hom" → "Home" ends as false.
                currentName = s.toString();
                nameChanged = !currentName.equals(originalName);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // "0" shows meet-any; any other non-empty value shows meet-all.
        if (!TextUtils.isEmpty(fulfill)){
            if (fulfill.equals("0")){
                conditionsText.setText(getString(R.string.meet_any_condition));
            }else {
                conditionsText.setText(getString(R.string.meet_all_conditions));
            }
        }

        // whole "0" shows "begin - end" only if both times are non-empty; "1" shows whole day; any
        // other value leaves the layout's own text.
        if(whole != null && whole.equals("0")){
            if(!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)){
                timeText.setText(beginTime + " - " + endTime);
            }
        }else if(whole != null && whole.equals("1")){
            timeText.setText("全天");
        }

        subconditionList = viewHelper.getView(R.id.subcondition_list);
        taskList = viewHelper.getView(R.id.task_list);

        LinearLayoutManager concatlayoutManager = new LinearLayoutManager(this);
        subconditionList.setLayoutManager(concatlayoutManager);
        subconditionList.setAdapter(subconditionAdapter);
        // Both drag callbacks report finished moves back to this activity's onOrderChanged
        // overloads, which rebuild the cache in the new order.
        MapAdapterDragCallback mapItemTouchCallback = new MapAdapterDragCallback(subconditionAdapter);
        ItemTouchHelper mapItemTouchHelper = new ItemTouchHelper(mapItemTouchCallback);
        mapItemTouchHelper.attachToRecyclerView(subconditionList);
        mapItemTouchCallback.setListener(this);

        LinearLayoutManager tasklayoutManager = new LinearLayoutManager(this);
        taskList.setLayoutManager(tasklayoutManager);
        taskList.setAdapter(taskAdapter);
        taskItemTouchCallback = new ListAdapterDragCallback(taskAdapter);
        taskItemTouchCallback.setListener(this);
        ItemTouchHelper taskItemTouchHelper = new ItemTouchHelper(taskItemTouchCallback);
        taskItemTouchHelper.attachToRecyclerView(taskList);
    }

    @Override
    protected void initParams() {
        super.initParams();
        getIntent().getStringExtra("device_id");
        taskAdapter = new AddTaskAdapter(this, "link");
        subconditionAdapter = new AddConditionAdapter(this);

        subconditionAdapter.setItemClickListener(this);
        taskAdapter.setItemClickListener(this);

        // Editing an existing rule: String.valueOf turns a missing key into the text "null" rather
        // than null.
        if(getIntent().hasExtra("DATA")) {
            Map<String, Object> data = (Map<String, Object>) getIntent().getSerializableExtra("DATA");
            name = String.valueOf(data.get("name"));
            id = String.valueOf(data.get("id"));

            repeat = String.valueOf(data.get("repeat"));
            whole = String.valueOf(data.get("whole"));
            beginTime = String.valueOf(data.get("begin_time"));
            endTime = String.valueOf(data.get("end_time"));
            cycle = String.valueOf(data.get("cycle"));
            fulfill = String.valueOf(data.get("fulfill"));

            // The rule's "directions" list seeds the cached actions and "conditions" seeds the
            // cached conditions; refreshData then reads both back into the adapters.
            SmartTaskCache.getInstance().setActions((List)data.get("directions"));
            SmartTaskCache.getInstance().setConditions((List)data.get("conditions"));
            // cycle is the encoded day list; ListCodec turns it into the list sent on save.
            timeList = ListCodec.decode(cycle);

        }else if(getIntent().hasExtra("LINK")){

        }
        // Runs with or without DATA, so a new rule shows whatever the cache already holds.
        refreshData();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_intelligent_linkage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the EffectiveTimeActivity result. Example: isCheck false, startTime
        // "08:00", endTime "18:00" gives whole "0" and the label "08:00 - 18:00"; isCheck true
        // gives whole "1" and the whole-day label.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    timeList.clear();
                    timeList = data.getStringArrayListExtra("timeList");
                    beginTime = data.getStringExtra("startTime");
                    endTime = data.getStringExtra("endTime");
                    Boolean isRepeat = data.getBooleanExtra("isRepeat",false);
                    if(isRepeat) {
                        repeat = "1";
                    }else {
                        repeat = "0";
                    }
                    wholeDay = data.getBooleanExtra("isCheck",false);
                    if (wholeDay) {
                        viewHelper.setText(R.id.tv_time,"全天");
                        whole = "1";
                    }else {
                        whole = "0";
                        viewHelper.setText(R.id.tv_time,beginTime + " - " + endTime);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        if (view_id == R.id.tv_add_task) {
            // Flags the shared cache with setDirty(true) before opening the add-task or
            // add-condition screen.
            SmartTaskCache.getInstance().setDirty(true);
            startActivity(new Intent(IntelligentLinkageActivity.this, AddTaskActivity.class));
        }else if (view_id == R.id.tv_condition) {
            SmartTaskCache.getInstance().setDirty(true);
            startActivity(new Intent(IntelligentLinkageActivity.this, AddConditionActivity.class));
        } else if (view_id == R.id.rl_time) {
            // Passes the current window so the time screen can prefill it; the encoded cycle goes
            // under "date" and the answer returns to onActivityResult with request code 1001.
            Intent intent = new Intent(IntelligentLinkageActivity.this, EffectiveTimeActivity.class);
            intent.putExtra("whole", whole);
            intent.putExtra("repeat", repeat);
            intent.putExtra("startTime", beginTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("date", cycle);
            startActivityForResult(intent, 1001);
        } else if (view_id == R.id.iv_select) {
            showConditionDialog();
        } else if(view_id == R.id.btn_all_condition){
            fulfill = "1";
            if (conditionDialog != null && conditionDialog.isShowing()) {
                conditionsText.setText(getString(R.string.meet_all_conditions));
                conditionDialog.dismiss();
            }
        }else if(view_id == R.id.btn_one_condition){
            fulfill = "0";
            if (conditionDialog != null && conditionDialog.isShowing()) {
                conditionsText.setText(getString(R.string.meet_any_condition));
                conditionDialog.dismiss();
            }
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        int view_id = view.getId();
        // Removes the same index from the adapter and the cache. This relies on both lists being
        // in the same order, which refreshData and onOrderChanged maintain.
        if (view_id == R.id.iv_delete) {
            taskAdapter.remove(position);
            SmartTaskCache.getInstance().removeAction(position);
        } else if (view_id == R.id.delete_icon) {
            subconditionAdapter.remove(position);
            SmartTaskCache.getInstance().removeCondition(position);
        }  else if (view_id == R.id.ll_add_task) {
            DurationDialog durationDialog = new DurationDialog(this, "0");
            durationDialog.show();
            durationDialog.setListener(this);
            clickedPosition = position;
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onDurationSelected(String time, int min, int sec) {
        // Converts the delay to seconds, e.g. 1 min 30 s gives 90. The map is the adapter's own
        // row, so the puts change the adapter data directly. With a total of 0 the row is left
        // unchanged but is still saved and refreshed.
        int totle = min * 60 + sec;
        Map<String, Object> map = (Map<String, Object>) taskAdapter.getData().get(clickedPosition);
        if (totle > 0) {
            map.put("delay", totle);
            map.put("minute", min);
            map.put("second", sec);
            map.put("position", clickedPosition);
        }
        SmartTaskCache.getInstance().saveAction(map);
        refreshData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returning here from the add screens delivers a new intent, and re-reading the cache
        // shows what was added there.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared cache so the next rule edited starts empty.
        SmartTaskCache.getInstance().reset();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopped = true;
    }

    private void initNavBar() {
        CommonNavBar navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.choose));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // Back finishes straight away only when the name is unchanged and the screen was never
        // stopped; otherwise it asks first.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            if (nameChanged || stopped) {
                showExitDialog();
            } else {
                finish();
            }
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            saveLinkageData();
        }
    }

    private void saveLinkageData() {
        // Checks run in order: name, at least one condition, at least one task, at least one task
        // with a device_id. Each failure shows a toast and stops.
        String shortcutName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(shortcutName)) {
            showToast("请先添加智能名称！");
            return;
        }
        // A whole-day rule is sent with empty begin and end times.
        if (whole != null && whole.equals("1")) {
            beginTime = "";
            endTime = "";
        }
        if(subconditionAdapter.getData().size() == 0){
            showToast("请先添加智能条件！");
            return;
        }
        if(taskAdapter.getData().size() == 0){
            showToast("请先添加智能任务！");
            return;
        }
        for (int i = 0; i < taskAdapter.getData().size(); i++) {
            String device_id = (String) taskAdapter.getData().get(i).get("device_id");
            if (!TextUtils.isEmpty(device_id)) {
                deviceIds.add(device_id);
            }
        }
        if (deviceIds.size() == 0) {
            showToast("请先添加智能任务！");
            return;
        }
        showLoading();
        // Sends the cache's action and condition JSON lists, not the adapter rows, so the cache
        // must match the list order shown. The reply goes through onSaveResponse and
        // dispatchResult to handleSaveResult.
        ControlApi.getInstance().updateAutomation(TAG, id, shortcutName, SmartTaskCache.getInstance().actionJsons, SmartTaskCache.getInstance().conditionJsons, repeat, timeList, "2", whole, beginTime, endTime, fulfill,response -> onSaveResponse(response));
    }

    private void onSaveResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, result -> handleSaveResult(result));
    }

    /**
     * Dismisses the loading shown by saveLinkageData. On success it closes the add-task,
     * add-condition and sub-screens still on the stack, then this one. On failure it shows the
     * message and keeps the screen with its entries.
     */
    private void handleSaveResult(FrameConfig.ResultCode result) {
        dismissLoading();
        if (result == FrameConfig.ResultCode.SUCCESS) {
            ActivityStack.getInstance().finishActivity(AddSubtaskActivity.class);
            ActivityStack.getInstance().finishActivity(AddTaskActivity.class);
            ActivityStack.getInstance().finishActivity(AddSubconditionActivity.class);
            ActivityStack.getInstance().finishActivity(AddConditionActivity.class);
            finish();
        } else {
            showToast(result.getMessage());
        }
    }

    private void showConditionDialog() {
        // Builds a new bottom sheet on each tap and replaces the field. Its width is the screen
        // width minus 16dp, and it sits 8dp above the bottom; tapping outside dismisses it.
        conditionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.select_condition_dialog, null);
        conditionDialog.setContentView(view);
        view.findViewById(R.id.btn_all_condition).setOnClickListener(this);
        view.findViewById(R.id.btn_one_condition).setOnClickListener(this);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(this, 16f);
        params.bottomMargin = ScreenUtils.dpToPx(this, 8f);
        view.setLayoutParams(params);
        conditionDialog.setCanceledOnTouchOutside(true);
        conditionDialog.getWindow().setGravity(Gravity.BOTTOM);
        conditionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        conditionDialog.show();
    }


    @Override
    public void onOrderChanged(RecyclerAdapter adapter) {
        // Empties the cached actions and rebuilds them row by row in the new order. Rows with a
        // delay go through saveAction, and rows with both device_id and command go through
        // saveCommandAction, so a row can be saved by both. A row with neither is not put back
        // into the cache.
        taskAdapter = (AddTaskAdapter) adapter;
        delayList.clear();
        SmartTaskCache.getInstance().actions.clear();
        SmartTaskCache.getInstance().actionJsons.clear();
        for (int i = 0; i < taskAdapter.getData().size(); i++) {
            String deviceId = (String) taskAdapter.getData().get(i).get("device_id");
            String command = MapUtils.getString(taskAdapter.getData().get(i), "command");
            DeviceType deviceType = DeviceType.getDeviceType((String) taskAdapter.getData().get(i).get("device_type"));
            if (DeviceType.isInfraredChildDevice(deviceType)){
                String brief = MapUtils.getString(taskAdapter.getData().get(i), "brief");
            }
            String value = (String) taskAdapter.getData().get(i).get("value");
            if (taskAdapter.getData().get(i).get("sub_id") != null) {
                int status = (int) taskAdapter.getData().get(i).get("sub_id");
            }
            if (taskAdapter.getData().get(i).get("delay") != null) {
                // The delay is read as an int, the type onDurationSelected stores.
                int delay = (int) taskAdapter.getData().get(i).get("delay");
                delayList.add(delay);
                if (delayList.size() > 0) {
                    SmartTaskCache.getInstance().saveAction(taskAdapter.getData().get(i));
                }
            }
            if (deviceId != null && command != null) {
                SmartTaskCache.getInstance().saveCommandAction(taskAdapter.getData().get(i));
            }
        }
    }

    @Override
    public void onOrderChanged(AddConditionAdapter adapter) {
        // Every condition row is saved back through saveCondition in its new position, so
        // conditionJsons follows the dragged order.
        subconditionAdapter = adapter;
        SmartTaskCache.getInstance().conditions.clear();
        SmartTaskCache.getInstance().conditionJsons.clear();
        for (int i = 0; i < adapter.getData().size(); i++) {
            String deviceId = (String) adapter.getData().get(i).get("device_id");
            String condition = (String) adapter.getData().get(i).get("condition");
            String value = (String) adapter.getData().get(i).get("value");
            if (adapter.getData().get(i).get("cnd_id") != null) {
                int status = (int) adapter.getData().get(i).get("cnd_id");
            }
            SmartTaskCache.getInstance().saveCondition(adapter.getData().get(i));
        }
    }

    /**
     * Replaces both adapters' contents with the cached lists rather than merging, so rows the
     * cache no longer holds disappear, then logs the JSON lists sent on save.
     */
    public void refreshData() {
        subconditionAdapter.getData().clear();
        subconditionAdapter.addData(SmartTaskCache.getInstance().getConditions());
        taskAdapter.getData().clear();
        taskAdapter.addData(SmartTaskCache.getInstance().getActions());
        Logger.log("智能联动任务", SmartTaskCache.getInstance().actionJsons.toString());
        Logger.log("智能联动条件", SmartTaskCache.getInstance().conditionJsons.toString());
    }

    public void showExitDialog() {
        DialogManager.getInstance().showMessage(this, getResources().getString(R.string.task_out),
                getResources().getString(R.string.setting_sign_out_cancel),
                getResources().getString(R.string.setting_sign_out_sure),
                Boolean.FALSE, position -> onExitDialogResult(position));
    }

    /**
     * Only the right button discards the cached edits and closes the screen; any other choice
     * leaves the screen open.
     */
    private void onExitDialogResult(DialogManager.ButtonPosition position) {
        if (position == DialogManager.ButtonPosition.RIGHT) {
            SmartTaskCache.getInstance().reset();
            finish();
        }
    }

    @Override
    protected void initData() {
    }
}
