/*
 * Lists a camera's feeding plans, or its feeding interactions when started with IS_INTERACTIVE
 * true, in a pull-to-refresh list. loadPlanList rebuilds the list on every resume and picks the
 * API URL, request parameters and empty-state type from that flag. The nav bar's right button and
 * an item tap both open AddPetFeedPlanActivity with the camera id and flag, and the item tap also
 * passes the plan data. Adapter change callbacks schedule a delayed reload through handler.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.PetFeedPlanAdapter;
import com.welnetra.common.bean.FeedPlanData;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

public class PetFeedPlanActivity extends BaseActivity implements PetFeedPlanAdapter.OnPlanItemClickListener, PetFeedPlanAdapter.OnPlanChangedListener {


    private String TAG = PetFeedPlanActivity.class.getName();

    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recyclerList;
    private PetFeedPlanAdapter planAdapter;
    private Handler handler;
    private String cameraId;
    /**
     * Read from the IS_INTERACTIVE extra (default false) but forwarded to AddPetFeedPlanActivity
     * under intent_boolean.
     */
    private boolean isInteractive;


    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Ignores taps that come too soon after the previous one.
            if (TimeUtil.isFastClick())
                return;
            Intent intent = new Intent(this, AddPetFeedPlanActivity.class);
            intent.putExtra("intent_boolean", isInteractive);
            intent.putExtra("intent_bean", cameraId);
            startActivity(intent);
        }
    }

    private void onPlanListLoaded(ApiResponse apiResponse) {
        // The list widget fills the adapter; this callback only hides the loading indicator
        // started in loadPlanList.
        dismissLoading();
    }

    private void loadPlanList() {
        showLoading();
        ListConfig listConfig = new ListConfig();
        if (isInteractive) {
            listConfig.setEmptyType(EmptyLayout.EmptyType.ADD_FEED_INTERACTION);
            listConfig.setUrl(ControlApi.getInstance().feedInteractionListApi);
            listConfig.setParams(ControlApi.getInstance().buildSwitchParams(cameraId, ""));
        } else {
            listConfig.setEmptyType(EmptyLayout.EmptyType.ADD_FEED_PLAN);
            listConfig.setUrl(ControlApi.getInstance().feedPlanListApi);
            listConfig.setParams(ControlApi.getInstance().buildSensorTypeParams(cameraId, 1, ""));
        }

        listConfig.setDataKey("data");
        // A new adapter is created on every load, so each resume starts from fresh list state. The
        // activity registers as both the item-click listener and the plan-changed callback.
        planAdapter = new PetFeedPlanAdapter(this, cameraId,isInteractive);
        planAdapter.setListener(this);
        planAdapter.setCallback(this);
        listConfig.setTag(TAG);
        listConfig.setPageKey("page");

        listConfig.setResultListener(apiResponse -> onPlanListLoaded(apiResponse));
        recyclerList.loadData(listConfig, planAdapter);

    }


    @Override
    protected void initData() {
        // Used only by onPlanChanged to post delayed reloads.
        handler = new Handler();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable
                .home_title_right_btn, getString(isInteractive ? R.string.feeding_interaction : R.string.feed_plan));

        navBar.setOnNavBarClick(position -> onNavBarClick(position));

        recyclerList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);

    }

    @Override
    protected int getLayoutId() {
        // Reuses the voice message layout, which provides the CommonNavBar and recycle_list views
        // looked up in initView.
        return R.layout.activity_voice_message;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(Map<String, Object> data, int position) {
        FeedPlanData planData = new FeedPlanData();
        planData.setMap(data);
        Intent intent = new Intent(this, AddPetFeedPlanActivity.class);
        intent.putExtra("intent_bean", cameraId);
        intent.putExtra("intent_boolean", isInteractive);
        // Passing the existing plan opens the add screen on that plan's data rather than on an
        // empty one.
        intent.putExtra("PET_FEED_PLAN_DATA", planData);
        startActivity(intent);
    }

    @Override
    protected void initParams() {
        super.initParams();
        cameraId = getIntent().getStringExtra("intent_bean");
        isInteractive = getIntent().getBooleanExtra("IS_INTERACTIVE", false);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPlanList();
    }

    @Override
    public void onPlanChanged() {
        // Waits 500 ms before reloading; each change inside that window schedules its own reload.
        handler.postDelayed(this::loadPlanList, 500);
    }
}
