/*
 * Shows the alarm plans of one camera. The CameraInfo passed in the launching intent supplies the
 * camera id for a list request against the camera plan URL. That request feeds a recycler list,
 * whose container is hidden when the response's "data" list is empty. On every resume the same
 * request and adapter are reloaded, and the week view and the selected-plan map are reset.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.AlarmPlanAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.PlanWeekView;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报警计划
 */
public class AlarmPlanActivity extends BaseActivity implements PlanWeekView.PlanWeekListener {
    private CommonNavBar navBar;
    private CameraInfo bean;
    private PlanWeekView planWeekView;
    private UniversalRecycleView planList;
    private AlarmPlanAdapter adapter;
    private ListConfig request;
    /**
     * Used as the request tag, so requests from this screen can be told apart.
     */
    private String className = AlarmPlanActivity.class.getName();
    /**
     * Keyed by string; emptied on every refresh.
     */
    private Map<String, List<PlanWeekView.PlanItem>> selectedPlans = new HashMap<>();


    /**
     * Only the first left button (back) acts; other positions are ignored.
     */
    private void onNavBarAction(CommonNavBar.NavBarPosition navPos) {
        if (navPos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        planList = (UniversalRecycleView) viewHelper.getView(R.id.plan_list);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,  getString(R.string.plan_add), getString(R.string.alarm_plan));
        navBar.setOnNavBarClick(position -> onNavBarAction(position));
        planWeekView = (PlanWeekView) findViewById(R.id.planview);
        planWeekView.setViewClickListerner(this);
        // Keeps the list out of nested scrolling, so it scrolls along with the surrounding layout.
        planList.setNestedScrollingEnabled(false);
        planList.setFocusableInTouchMode(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alarm_plan;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Expected under the key "intent_bean"; initData reads its camera id, so a missing extra
        // throws there.
        bean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected void initData() {
        request = new ListConfig();
        request.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        request.setUrl(ControlApi.getInstance().cameraPlanUrl);
        request.setParams(ControlApi.getInstance().buildMacParams(bean.getCameraId()));
        request.setDataKey("data");
        adapter = new AlarmPlanAdapter(this, bean);
        request.setTag(className);
        // With load-more off, the full plan set comes from a single request.
        request.setLoadMoreEnabled(false);
        request.setResultListener(response -> onPlanListLoaded(response));

        planList.loadData(request, adapter);
    }

    private void onPlanListLoaded(ApiResponse response) {
        updatePlanListVisibility(response);
    }

    private void updatePlanListVisibility(ApiResponse response) {
        List<?> list = MapUtils.getList(response.getResultMap(), "data");
        // The container is shown only for one or more items; an empty list hides it.
        viewHelper.setVisible(R.id.plan_list_lin, list.size() > 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity returns to the foreground.
        refreshPlans();
    }

    public void clearPlans() {
        if (selectedPlans.size() > 0)
            selectedPlans.clear();
        planWeekView.clearData();
    }

    public void refreshPlans() {
        planList.loadData(request, adapter);
        // The week view is cleared right after the reload starts.
        clearPlans();
    }

    @Override
    public void onPlanClick(int week, int hour, int min) {

    }

    @Override
    public void onClick(View v) {

    }
}
