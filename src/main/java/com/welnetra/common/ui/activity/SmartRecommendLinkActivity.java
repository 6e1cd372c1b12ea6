/*
 * Offers recommended linkage conditions and actions from ControlApi.queryMissions in two lists. On
 * confirm it copies the entries whose exist flag is "1" into the shared SmartTaskCache, then opens
 * IntelligentLinkageActivity. The directions and conditions fields hold the lists given to the
 * adapters, and onClick reads the exist flag from those maps. Leaving with the back button resets
 * the cache.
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
import com.welnetra.common.adapter.AddConditionAdapter;
import com.welnetra.common.adapter.AddTaskAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.SmartTaskCache;
import com.welnetra.common.widget.CommonNavBar;

import java.util.List;
import java.util.Map;

public class SmartRecommendLinkActivity extends BaseActivity {

    private RecyclerView conditionRecycler, taskRecycler;
    private AddConditionAdapter conditionAdapter;
    private AddTaskAdapter taskAdapter;
    private List<Map<String, Object>> directions, conditions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_recommend_link;
    }

    private void requestRecommend() {
        // Queried once, from initData, with an empty first argument.
        ControlApi.getInstance().queryMissions("", this::onRecommendLoaded);
    }

    private void onRecommendLoaded(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleRecommend(response, resultCode));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if(navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST){
            // Backing out clears SmartTaskCache before finishing, so nothing collected earlier
            // stays in it.
            SmartTaskCache.getInstance().reset();
            finish();
        }
    }

    private void handleRecommend(ApiResponse response, ResultCode rc) {
        dismissLoading();
        if (rc == ResultCode.SUCCESS) {
            directions = MapUtils.getList(response.getResultMap(), "directions");
            conditions = MapUtils.getList(response.getResultMap(), "conditions");
            // addData appends, so the lists hold only this single response because initData makes
            // just one request.
            taskAdapter.addData(directions);
            conditionAdapter.addData(conditions);

        } else {
            showToast(rc.getMessage());
        }
    }

    @Override
    protected void initData() {
        requestRecommend();
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.Intelligent_linkage));
        navBar.setOnNavBarClick(this::onNavBarClick);
        viewHelper.setOnClickListener(R.id.tv_add_task,this);
        taskAdapter = new AddTaskAdapter(this, "addTask");
        taskRecycler = (RecyclerView) viewHelper.getView(R.id.recyclerview_task);
        LinearLayoutManager taskManager = new LinearLayoutManager(this);
        taskRecycler.setLayoutManager(taskManager);
        taskRecycler.setAdapter(taskAdapter);

        conditionAdapter = new AddConditionAdapter(this);
        conditionRecycler = (RecyclerView) viewHelper.getView(R.id.recyclerview_condition);
        LinearLayoutManager conditionManager = new LinearLayoutManager(this);
        conditionRecycler.setLayoutManager(conditionManager);
        conditionRecycler.setAdapter(conditionAdapter);

    }

    @Override
    public void onClick(View v) {

        if (R.id.tv_add_task==v.getId()) {
            // keep only the items marked as selected
            if (directions!=null && !directions.isEmpty()){
                for (Map<String, Object> item : directions){
                    // String.valueOf lets both an Integer 1 and the string "1" match. A missing
                    // flag becomes "null" and is skipped.
                    if ("1".equals(String.valueOf(item.get("exist")))){
                        // The flag is removed before saving, so the cached entry no longer carries
                        // it.
                        item.remove("exist");
                        SmartTaskCache.getInstance().saveCommandAction(item);
                    }
                }
            }

            if (conditions!=null && !conditions.isEmpty()){
                for (Map<String, Object> item : conditions){
                    if ("1".equals(String.valueOf(item.get("exist")))){
                        item.remove("exist");
                        SmartTaskCache.getInstance().saveCondition(item);
                    }
                }
            }
            // This screen finishes after starting the linkage editor, so going back from there
            // does not return here.
            startActivity(new Intent(this, IntelligentLinkageActivity.class));
            finish();
        }
    }
}
