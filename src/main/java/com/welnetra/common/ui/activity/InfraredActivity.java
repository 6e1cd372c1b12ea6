/*
 * Shows the online state of the device from the intent and a two-column grid of its infrared child
 * devices, loaded page by page through a pull-to-refresh list. initParams reads the device from
 * the intent. initView and setupDeviceList both rely on that device being set. The list widget
 * performs the request from a ListConfig, and its results pass through dispatchResult into the
 * adapter. Tapping a child opens one of three control screens according to its remote flag and
 * device type.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.welnetra.common.R;
import com.welnetra.common.adapter.InfraredDeviceAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the infrared devices attached to the device passed in the intent.
 */

public class InfraredActivity extends BaseActivity implements InfraredDeviceAdapter.OnDeviceClickListener {
    private UniversalRVWithPullToRefresh deviceList;
    private CameraInfo device;
    private CommonNavBar navBar;
    private InfraredDeviceAdapter deviceAdapter;
    private ListConfig listConfig;
    private TextView statusText;

    /**
     * The request is built from the device's camera id and the stored default home id. Rows are
     * read from the "data" key, and the page number is sent under "page". Each reply goes to
     * onDeviceListQueried, and the loading indicator stays up until handleDeviceList dismisses it.
     */
    private void setupDeviceList() {
        deviceList = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycler_view);
        deviceList.setISFirstDeal(false);
        deviceList.isCustomData(true);

        listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().service);
        listConfig.setParams(ControlApi.getInstance().buildIrDeviceParams(device.getCameraId(), AccountManager.getInstance().getSetting("default_home_id")));
        listConfig.setDataKey("data");
        listConfig.setTag("InfraredActivity");
        listConfig.setPageKey("page");

        deviceAdapter = new InfraredDeviceAdapter(this);
        deviceAdapter.setOnDeviceClickListener(this);
        listConfig.setResultListener(this::onDeviceListQueried);

        showLoading();
        deviceList.loadData(listConfig, deviceAdapter, new GridLayoutManager(this, 2));
    }

    private void onDeviceListQueried(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> handleDeviceList(response, resultCode));
    }

    /**
     * Left closes the screen. Right first opens camera settings with request code 100, and right
     * second opens sensor selection. Both of those are guarded against fast repeat taps.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navPosition) {
        if (navPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            if (TimeUtil.isFastClick()) return;
            Intent intent = new Intent(this, CameraSettingsActivity.class);
            intent.putExtra("intent_bean", device);
            startActivityForResult(intent, 100);
        }else if (navPosition == CommonNavBar.NavBarPosition.RIGHT_SECOND) {
            if (TimeUtil.isFastClick()) return;
            Intent intent = new Intent(this, SelectSensorActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }
    }

    /**
     * On failure, loading is dismissed without a message and the adapter keeps its previous data.
     * On success, the whole adapter list is replaced with the parsed children.
     */
    private void handleDeviceList(ApiResponse response, ResultCode resultCode) {
        dismissLoading();
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> resultMap = response.getResultMap();
            ArrayList<CameraInfo> mData = MapUtils.getList(resultMap, "data", CameraInfo.class);
            deviceAdapter.setData(mData);
        }
    }

    /**
     * The checks run in order, and the first match wins. A remote flag of 1 opens the custom
     * remote screen before the type checks run. A null flag skips straight to the type checks.
     */
    @Override
    public void onDeviceClick(CameraInfo item) {
        if(TimeUtil.isFastClick())return;
        Intent intent = new Intent();
        intent.putExtra("intent_bean", item);
        if (item.getIsRemote() != null && 1 == Integer.valueOf(item.getIsRemote())) {
            //自定义界面
            intent.setClass(this, CustomRemoteActivity.class);
        } else if (DeviceType.isInfraredEle(item.getDeviceType())) {
            intent.setClass(this, InfraredEleActivity.class);
        } else if (DeviceType.isInfraredDevice(item.getDeviceType())) {
            intent.setClass(this, InfraredDeviceActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void initData() {
        setupDeviceList();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // Shared homes get only the settings icon, while other homes also get the add icon that
        // leads to sensor selection.
        if(AccountManager.getInstance().isShareHome()){
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black,device.getCameraName());
        }else {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black, R.drawable.select_add, device.getCameraName());
        }
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(this::onNavBarClick);
        statusText = (TextView) viewHelper.getView(R.id.tv_device_status);
        String online = device.getOnline();
        // "1" shows online and "2" shows sleeping. Any other value, null included, shows offline,
        // because equals is called on the literal.
        if("1".equals(online)) {
            statusText.setText(getString(R.string.online));
            statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_online_dot), null, null, null);
        }else  if("2".equals(online)) {
            statusText.setText(getString(R.string.device_sleep));
            statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_sleep_dot), null, null, null);
   
        } else {
            statusText.setText(getString(R.string.offline));
            statusText.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.shape_offline_dot), null, null, null);
   
        }
        // The gap between the status dot and the text is 6 pixels.
        statusText.setCompoundDrawablePadding(6);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_infrared;
    }

    /**
     * Reads the device and sets its type image, which the other setup steps depend on.
     */
    @Override
    protected void initParams() {
        super.initParams();
        setStatusBarColor(R.color.windows_bg);
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        viewHelper.setImageResource(R.id.iv_device_image, device.getDeviceType().getSetNameImg());
    }

    @Override
    public void onClick(View v) {

    }
}
