/*
 * Shows the account's tasks in three vertical lists: one-key executions, timers and smart
 * linkages. Each onResume, loadTasks shows a loading dialog and queries the account. The response
 * passes through ControlApi.dispatchResult into handleTasks, which toggles the visibility of each
 * section and refills its adapter. Long-pressing a row in any list asks for confirmation and then
 * deletes the task by its "id". A successful delete reloads all lists. onClick and onItemClick
 * handle no ids.
 */
package com.welnetra.common.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AddTimeTaskAdapter;
import com.welnetra.common.adapter.LinkageAdapter;
import com.welnetra.common.adapter.OneKeyExecuteAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.util.ResConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineFragment2 extends BaseFragment implements View.OnClickListener, ItemClickListener {

    private RecyclerView executeList;   // 一键执行
    private OneKeyExecuteAdapter onekeyAdapter;

    private RecyclerView timeList;  // 定时任务
    private AddTimeTaskAdapter taskAdapter;

    private RecyclerView linkageList;  // 智能联动
    private LinkageAdapter linkageAdapter;
    /**
     * Filled in initView with every resource id from ResConstants.iconResIds, then handed to the
     * one-key adapter.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    private final int[] iconIds = ResConstants.iconResIds;

    public MineFragment2() {
        super();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {

        executeList = (RecyclerView) viewHelper.getView(R.id.execute_list);
        timeList = (RecyclerView) viewHelper.getView(R.id.time_list);
        linkageList = (RecyclerView) viewHelper.getView(R.id.linkage_list);

        executeList.setItemViewCacheSize(-1);

        for (int i = 0; i < iconIds.length; i++) {
            selectedIds.add(iconIds[i]);
        }

        onekeyAdapter = new OneKeyExecuteAdapter(getActivity(), selectedIds);
        taskAdapter = new AddTimeTaskAdapter(getActivity());
        linkageAdapter = new LinkageAdapter(getActivity());

        // All three adapters report long presses to this fragment, and onItemLongClick tells them
        // apart by the row view's id.
        onekeyAdapter.setOnItemLongClickListener(this);
        taskAdapter.setItemLongClickListener(this);
        linkageAdapter.setOnItemLongClickListener(this);

        LinearLayoutManager oneLayoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager taskLayoutManager = new LinearLayoutManager(getActivity());
        LinearLayoutManager linkageLayoutManager = new LinearLayoutManager(getActivity());

        executeList.setLayoutManager(oneLayoutManager);
        timeList.setLayoutManager(taskLayoutManager);
        linkageList.setLayoutManager(linkageLayoutManager);

        executeList.setAdapter(onekeyAdapter);
        timeList.setAdapter(taskAdapter);
        linkageList.setAdapter(linkageAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

        int id = view.getId();
        // Each row's data is a Map whose "id" is cast to Integer and unboxed, so a row without an
        // id fails at that point. Rows with execute_item are looked up in linkageAdapter.
        if (id == R.id.onkey_item) {
            confirmDelete((Integer) ((Map) onekeyAdapter.getData().get(position)).get("id"));
        } else if (id == R.id.task_item) {
            confirmDelete((Integer) ((Map) taskAdapter.getData().get(position)).get("id"));
        } else if (id == R.id.execute_item) {
            confirmDelete((Integer) ((Map) linkageAdapter.getData().get(position)).get("id"));
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        loadTasks();
    }

    // 加载数据
    private void loadTasks() {
        DialogManager.getInstance().showLoading(getActivity());
        // The request is tagged "MyFragment", and the result comes back through onTasksResult.
        ControlApi.getInstance().queryAccount("MyFragment", this::onTasksResult);
    }


    private void onTasksResult(ApiResponse response) {
        // dispatchResult turns the response into a ResultCode. handleTasks receives both the
        // response and the code, because the data maps are read from the response.
        ControlApi.getInstance().dispatchResult(response, code -> handleTasks(response, code));
    }

    private void handleTasks(ApiResponse response, ResultCode code) {
        switch (code) {
            case SUCCESS:
                Map data = MapUtils.getMap(response.getResultMap(), "data");
                ArrayList<Map<String, Object>> timers = MapUtils.getList(data, "timer");
                ArrayList<Map<String, Object>> oneTasks = MapUtils.getList(data, "one");
                ArrayList<Map<String, Object>> linkTasks = MapUtils.getList(data, "link");

                // The empty panel replaces the task panel only when all three lists are empty.
                if (timers.size() == 0 && oneTasks.size() == 0 && linkTasks.size() == 0) {
                    viewHelper.setVisible(R.id.rl_no_data, true);
                    viewHelper.setVisible(R.id.ll_task_mode, false);
                } else {
                    viewHelper.setVisible(R.id.rl_no_data, false);
                    viewHelper.setVisible(R.id.ll_task_mode, true);
                }

                // An adapter is cleared and refilled only when its new list is non-empty. When the
                // list is empty, the section is hidden but its previous rows stay in the adapter.
                if (oneTasks.size() > 0) {
                    viewHelper.setVisible(R.id.ll_execution, true); // 一键执行
                    onekeyAdapter.clearData();
                    onekeyAdapter.addData(oneTasks);
                } else {
                    viewHelper.setVisible(R.id.ll_execution, false);
                }


                if (timers.size() > 0) {
                    viewHelper.setVisible(R.id.ll_auto, true); // 自动模式
                    viewHelper.setVisible(R.id.ll_task, true);
                    taskAdapter.clearData();
                    taskAdapter.addData(timers);
                } else {
                    viewHelper.setVisible(R.id.ll_auto, false);
                    viewHelper.setVisible(R.id.ll_task, false);
                }

                if (linkTasks.size() > 0) {
                    viewHelper.setVisible(R.id.ll_auto, true); // 自动模式
                    viewHelper.setVisible(R.id.ll_intelligent_linkage, true);// 智能联动
                    linkageAdapter.clearData();
                    linkageAdapter.addData(linkTasks);

                } else {
                    viewHelper.setVisible(R.id.ll_auto, timers.size() > 0);
                    viewHelper.setVisible(R.id.ll_intelligent_linkage, false);
                }

                break;

            // On FAIL the empty panel is shown. Other codes change no views but still reach the
            // dismiss below.
            case FAIL:
                viewHelper.setVisible(R.id.rl_no_data, true);
                viewHelper.setVisible(R.id.ll_task_mode, false);

                break;
        }

        // The loading dialog from loadTasks is closed for every result code.
        DialogManager.getInstance().dismissDialog();
    }


    private void confirmDelete(int id) {

        // The right button carries the confirm text, and only that choice leads to deleteTask.
        DialogManager.getInstance().showMessage(getActivity(),
                getActivity().getResources().getString(R.string.is_del),
                getActivity().getResources().getString(R.string.setting_sign_out_cancel),
                getActivity().getResources().getString(R.string.setting_sign_out_sure),
                false,
                choice -> handleDeleteChoice(id, choice));
    }

    private void handleDeleteChoice(int id, DialogManager.ButtonPosition choice) {
        if (choice == DialogManager.ButtonPosition.RIGHT) {
            deleteTask(id);
        }
    }

    private void deleteTask(int id) {
        DialogManager.getInstance().showLoading(getActivity());

        // The id is sent as a string, and the other two arguments are empty strings.
        ControlApi.getInstance().deleteMission("MyFragment", id + "", "", "", this::onDeleteResult);
    }

    private void onDeleteResult(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onDeleteStatus);
    }

    private void onDeleteStatus(ResultCode code) {
        // The dialog is dismissed before branching, because a successful delete calls loadTasks,
        // which shows a new loading dialog.
        DialogManager.getInstance().dismissDialog();

        switch (code) {

            case SUCCESS:
                loadTasks();
                break;

            case FAIL:
                showToast(code.getMessage());
                break;

        }
    }


}
