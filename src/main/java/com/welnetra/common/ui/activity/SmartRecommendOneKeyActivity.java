/*
 * Shows a recommended one-click task list from ControlApi.queryList. On confirm it copies the
 * items flagged exist "1" into SmartTaskCache as command actions, then opens
 * OneClickExecutionActivity. The "poision" int extra chooses between the go-home and leave-home
 * texts for the header and for the TASK_NAME passed on. A value of 0 or a missing extra means
 * go-home. Leaving with the back button resets the cache.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AddTaskAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.widget.CommonNavBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmartRecommendOneKeyActivity extends BaseActivity {

    private RecyclerView recycleView;
    private AddTaskAdapter taskAdapter;
    private List<Map<String, Object>> tasks;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_recommend_one_key;
    }

    private void requestOneKey() {
        ControlApi.getInstance().queryList("", this::onOneKeyLoaded);
    }

    private void onOneKeyLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleOneKeyResult(response, resultCode));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            SmartTaskCache.getInstance().reset();
            finish();
        }
    }

    private void handleOneKeyResult(ApiResponse response, ResultCode rc) {
        dismissLoading();
        if (rc == ResultCode.SUCCESS) {
            // The "data" entry is cast straight to a list, so the response must hold a list under
            // that key.
            tasks = (ArrayList<Map<String, Object>>) response.getResultMap().get("data");
            // The adapter's list is emptied before appending, so a repeated load replaces the rows
            // instead of duplicating them.
            taskAdapter.getData().clear();
            taskAdapter.addData(tasks);
        } else {
            showToast(rc.getMessage());
        }
    }

    @Override
    protected void initData() {
        requestOneKey();
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.one_click_execution));
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewHelper.setText(R.id.onekey_type_tv, getString(getIntent().getIntExtra("poision", 0) == 0 ? R.string.smart_recommend_go_home : R.string.smart_recommend_left_home));
        viewHelper.setText(R.id.onekey_type_edc, getString(getIntent().getIntExtra("poision", 0) == 0 ? R.string.smart_recommend_go_home_dec : R.string.smart_recommend_left_home_dec));

        taskAdapter = new AddTaskAdapter(this, "addTask");
        recycleView = (RecyclerView) viewHelper.getView(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(manager);
        recycleView.setAdapter(taskAdapter);
        viewHelper.setOnClickListener(R.id.tv_add_task, this);
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    @Override
    public void onClick(View v) {

        if (R.id.tv_add_task == v.getId()) {
            // tasks stays null until a load succeeds, so a tap before then does nothing.
            if (tasks == null) {
                return;
            }
            for (Map<String, Object> item : tasks) {
                // String.valueOf matches both an Integer 1 and the string "1". The flag is removed
                // before the item is cached.
                if ("1".equals(String.valueOf(item.get("exist")))) {
                    item.remove("exist");
                    SmartTaskCache.getInstance().saveCommandAction(item);
                }
            }

            Intent it = new Intent(this, OneClickExecutionActivity.class);
            // Uses the same "poision" choice as the header, so the task name matches the text
            // shown on this screen.
            it.putExtra("TASK_NAME", getString(getIntent().getIntExtra("poision", 0) == 0 ? R.string.smart_recommend_go_home : R.string.smart_recommend_left_home));
            startActivity(it);
            finish();
        }
    }
}
