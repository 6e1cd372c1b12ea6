/*
 * Lists a camera's alarm clock entries in a pull-to-refresh list and opens AddAlarmClockActivity
 * to create a new one. The CameraInfo arrives under the "intent_string" extra and is passed on
 * under that same key. Each onResume builds a fresh ListConfig and VoiceAdapter and reloads, so
 * entries added on the next screen appear on return. The loading indicator shown before the
 * request is dismissed by the result listener.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.PlayTask;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

/**
 * Registers itself with every adapter it creates through setCallback(this).
 */
public class AlarmClockActivity extends BaseActivity implements VoiceAdapter.VoiceCallback {

    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh recycleList;
    private String cameraId;
    private CameraInfo bean;
    private VoiceAdapter adapter;
    /**
     * The fully qualified class name, used as the list request's tag.
     */
    private String className = AlarmClockActivity.class.getName();

    private void onNavBarAction(CommonNavBar.NavBarPosition navPos) {
        if (navPos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navPos == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // A tap that TimeUtil.isFastClick reports as a rapid repeat is ignored, so a quick
            // double tap does not open two add screens.
            if (TimeUtil.isFastClick())
                return;
            Intent intent = new Intent(this, AddAlarmClockActivity.class);
            intent.putExtra("intent_string", bean);
            startActivity(intent);
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.alarm_clock));
        navBar.setOnNavBarClick(position -> onNavBarAction(position));
        recycleList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    protected void initParams() {
        super.initParams();
        bean = (CameraInfo) getIntent().getSerializableExtra("intent_string");
        // The "intent_string" extra is required here, since bean is dereferenced at once.
        cameraId = bean.getCameraId();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoading();
        ListConfig request = new ListConfig();
        request.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        request.setUrl(ControlApi.getInstance().alarmListUrl);
        // Request parameters are built from the camera id with a second argument of 0.
        request.setParams(ControlApi.getInstance().buildDeviceTypeIdParams(cameraId, 0));
        // Items are read from the "data" key of each response, and the page number is sent under
        // "page".
        request.setDataKey("data");

        // Every resume replaces the adapter with a new one bound to the same camera id.
        adapter = new VoiceAdapter(this, cameraId);
        adapter.setCallback(this);

        request.setTag(className);
        request.setPageKey("page");
        request.setResultListener(response -> onAlarmListLoaded(response));

        recycleList.loadData(request, adapter);
    }

    private void onAlarmListLoaded(ApiResponse response) {
        // Runs for every response whatever its status, balancing the showLoading call in onResume.
        dismissLoading();
        // Only a status of "1" is treated as success.
        if ("1".equals(MapUtils.getString(response.getResultMap(), "status"))) {
            MapUtils.getObject(response.getResultMap(), "data", PlayTask.class);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
