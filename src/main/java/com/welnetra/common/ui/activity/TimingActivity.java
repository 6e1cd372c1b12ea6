/*
 * Shows a device's timer schedules in a pull-to-refresh list and opens AddTimingActivity to add or
 * edit them. initView reads the device and permission flag from the launching intent and builds
 * the nav bar and the add popup, and initData sets up the list request. Its response goes through
 * ControlApi into onTimerListLoaded, which collects every "timer" entry from the response's data
 * map. Adding goes straight to the editor for scene switches; for other devices it goes through a
 * bottom popup that picks an on or off action, and is refused once three timers are listed. A
 * RESULT_OK return, every resume and every adapter data change reload the list.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.TimingAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

//定时
public class TimingActivity extends BaseActivity implements TimingAdapter.OnTimerItemClickListener {
    private CommonNavBar navBar;
    private UniversalRVWithPullToRefresh listView;
    private TimingAdapter adapter;
    /**
     * Read from the "intent_bean" extra in initView and dereferenced by the loading, add and edit
     * paths.
     */
    private CameraInfo deviceBean;
    private PopupWindow popupWindow;
    /**
     * Defaults to true when the launcher omits the extra, and is passed unchanged to every
     * AddTimingActivity launch.
     */
    private boolean usePermission;


    private void initNavBar() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.list_icon_add, getString(R.string.timing));
        // The left icon acts as back and the right icon as add; both are handled in onNavBarClick
        // by position.
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
    }

    private void initPopup() {
        View customView = LayoutInflater.from(this).inflate(R.layout.popup_select_timing_add, null);
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(customView);
        // Screen width minus 30dp, e.g. a 1080px screen at 3px per dp gives 1080 - 90 = 990px.
        popupWindow.setWidth((ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 30.0F)));
        // A background drawable with outside-touchable and focusable lets a tap outside or the
        // back key close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // The open and close rows go to this activity's onClick, while cancel only dismisses.
        customView.findViewById(R.id.tv_open).setOnClickListener(this);
        customView.findViewById(R.id.tv_close).setOnClickListener(this);
        customView.findViewById(R.id.tv_cancel).setOnClickListener(this::onPopupCancel);
        // Every way of closing the popup restores the window dim set before showing it.
        popupWindow.setOnDismissListener(this::onPopupDismiss);
    }

    private void loadTimerList() {
        adapter = new TimingAdapter(this, deviceBean.getCameraId(), deviceBean.getChildDeviceType().getDeviceTAG());
        listView.setISFirstDeal(false);
        adapter.setOnTimerItemClickListener(this);
        ListConfig config = new ListConfig();
        config.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        config.setUrl(ControlApi.getInstance().timerListUrl);
        config.setParams(ControlApi.getInstance().buildSubDeviceParams(deviceBean.getChildDeviceId(), null));
        config.setDataKey("data");
        config.setTag("TimingActivity");
        config.setPageKey("page");
        // The listener captures config so onTimerListLoaded can read the current page number.
        config.setResultListener(response -> onTimerListResponse(config, response));
        // Paired with dismissLoading in onTimerListResponse.
        showLoading();
        listView.loadData(config, adapter, false);
    }

    private void onPopupCancel(View view) {
        popupWindow.dismiss();
    }


    private void onPopupDismiss() {
        setWindowAlpha(1.0F);
    }

    private void onTimerListResponse(ListConfig config, ApiResponse response) {
        // Hidden before the result is dispatched, so the spinner goes away whatever the outcome.
        dismissLoading();
        ControlApi.getInstance().dispatchResult(response, result -> this.onTimerListLoaded(response, config, result));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (DeviceType.isSceneSwitch(deviceBean.getChildDeviceType())) { //场景开关不限制定时数量
                // Guards against a double tap opening the editor twice.
                if (TimeUtil.isFastClick())
                    return;
                Intent intent = new Intent(this, AddTimingActivity.class);
                intent.putExtra("intent_bean", deviceBean);
                intent.putExtra("USE_PERMISSION_INDEX", usePermission);
                startActivityForResult(intent, 1);
                return;
            }

            List<Map<String, Object>> data = adapter.getData();
            // With three timers already loaded, only the toast is shown and nothing opens.
            if (data.size() >= 3) {
                showToast(getString(R.string.gateway_timer));
                return;
            }

            if (popupWindow != null) {
                // Dims the whole window to half before the popup appears at the bottom of ll_root.
                setWindowAlpha(0.5F);
                popupWindow.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM, 0, 0);
            }
        }
    }

    private void onTimerListLoaded(ApiResponse response, ListConfig config, FrameConfig.ResultCode resultCode) {
        // Other result codes leave the list as it was.
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            Map<String, Object> resultMap = response.getResultMap();
            Map<String, Object> data = MapUtils.getMap(resultMap, "data");
            adapter.setDeviceId(deviceBean.getChildDeviceId());
            List<Map<String, Object>> timers = new ArrayList<>();
            Set<String> keySet = data.keySet();

            // Each key containing "timer" adds its value as one row, so keys "timer1" and "timer2"
            // give two rows in the map's iteration order; each such value must be a map or the
            // cast fails.
            for (String key : keySet) {
                if (key.contains("timer")) {
                    timers.add((Map<String, Object>) data.get(key));
                }
            }
            listView.setAdapter();
            // Page "1" replaces the list and shows the empty state when no timers came back; later
            // pages append.
            if ("1".equals(config.getPageNum())) {
                adapter.setData(timers);
                if (timers.isEmpty()) {
                    listView.setEmpty(EmptyLayout.EmptyType.NO_LIST_DATA);
                }
            } else {
                adapter.addData(timers);
            }
        }
    }

    private void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.5 dims the window behind the popup and 1.0 restores it.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void initData() {
        loadTimerList();
    }

    @Override
    protected void initView() {
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        usePermission = getIntent().getBooleanExtra("USE_PERMISSION_INDEX", true);
        initNavBar();
        listView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
        initPopup();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_go_home_plan;
    }

    /**
     * Edits an existing timer; the item map is passed as the "ITEM" extra, so it must be
     * Serializable at runtime.
     */
    @Override
    public void onItemClick(Map<String, Object> item, int position) {
        Intent it = new Intent(this, AddTimingActivity.class);
        it.putExtra("intent_bean", deviceBean);
        it.putExtra("USE_PERMISSION_INDEX", usePermission);
        it.putExtra("ITEM", (Serializable) item);

        List<Map<String, Object>> exc = MapUtils.getList(item, "exc");
        // Only the first exc entry is read: spv "up" gives 1, "down" gives 0, anything else is
        // parsed as an int (e.g. "1" gives 1), and a non-numeric value throws
        // NumberFormatException.
        if (!exc.isEmpty()) {
            String spv = (String) exc.get(0).get("spv");
            int action;
            if ("up".equals(spv)) {
                action = 1;
            } else if ("down".equals(spv)) {
                action = 0;
            } else {
                action = Integer.parseInt(spv);
            }
            it.putExtra("ACTION_TIMING", action);
            it.putExtra("BUTTON_KEY", (String) exc.get(0).get("sid"));
        }
        // Started without a request code, so the list reloads through onResume on return rather
        // than through onActivityResult.
        startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from a request-code-1 add launch reloads the list here.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 1:
                listView.setRefresh();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_open == id) {
            // The popup is dismissed first, which also clears the dim, and then the editor opens
            // with action 1 and the current timer count.
            popupWindow.dismiss();
            Intent intent = new Intent(this, AddTimingActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("ACTION_TIMING", 1);
            intent.putExtra("timer_count", adapter.getData().size());
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, 1);
        } else if (R.id.tv_close == id) {
            // Same as the open branch but with action 0.
            popupWindow.dismiss();
            Intent intent = new Intent(this, AddTimingActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("ACTION_TIMING", 0);
            intent.putExtra("timer_count", adapter.getData().size());
            intent.putExtra("USE_PERMISSION_INDEX", usePermission);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list reloads after any screen returns, including the edit
        // screen.
        listView.setRefresh();
    }

    @Override
    public void onDataChanged() {
        // Called by the adapter when its data changes, and reloads from the server.
        listView.setRefresh();
    }
}
