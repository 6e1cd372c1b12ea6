/*
 * Lists the entries tied to the camera passed in the intent under "intent_bean", in a
 * pull-to-refresh list fed by the control API's list URL. initParams stores the device and
 * initView binds the nav bar and list; loadList, run from initData, needs both already set. The
 * request carries the camera id plus a device-type code derived from the device's model. The left
 * nav button and the system back key both return RESULT_OK, and the right nav button opens
 * AddWhiteUserActivity.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.VoiceMessageAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

public class WhiteUserActivity extends BaseActivity implements VoiceMessageAdapter.OnVoiceItemClickListener {
    private String tag = WhiteUserActivity.class.getName();
    private CameraInfo deviceBean;
    private UniversalRVWithPullToRefresh listView;
    private VoiceMessageAdapter userAdapter;
    private CommonNavBar navBar;


    private void loadList() {
        showLoading();
        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        listConfig.setUrl(ControlApi.getInstance().listUrl);
        int deviceType;
        // Maps the model to the code the list request expects: I9MAX or any I10M-series device
        // gives 2, OD gives 1, and every other type gives 0.
        if (DeviceType.isI9MAX(deviceBean.getDeviceType()) || DeviceType.isI10MSeries(deviceBean.getDeviceType())) { //i9max/i10
            deviceType = 2;
        } else {
            deviceType = DeviceType.OD == deviceBean.getDeviceType() ? 1 : 0;
        }
        listConfig.setParams(ControlApi.getInstance().buildDeviceTypeIdParams(deviceBean.getCameraId(), deviceType));
        listConfig.setDataKey("data");
        // A new adapter is built on each call and given the camera id and raw device type, so the
        // rows can act for this device.
        userAdapter = new VoiceMessageAdapter(this, deviceBean.getCameraId(), deviceBean.getDeviceType());//传入cameraId和deviceType
        userAdapter.setOnItemClickListener(this);
        listConfig.setTag(tag);
        listConfig.setPageKey("page");
        // The loading indicator shown at the top of this method is dismissed only here, once the
        // list request reports a result.
        listConfig.setResultListener(this::onLoadComplete);
        listView.loadData(listConfig, userAdapter);
    }

    private void onLoadComplete(ApiResponse apiResponse) {
        dismissLoading();
    }


    private void handleNavClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // Debounces the add button, so rapid repeat taps open the add screen only once.
            if (TimeUtil.isFastClick()) {
                return;
            }
            viewHelper.startActivity(this, AddWhiteUserActivity.class);
        }
    }

    @Override
    protected void initData() {
        loadList();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.home_title_right_btn, getString(R.string.white_user));
        navBar.setOnNavBarClick(this::handleNavClick);
        listView = (UniversalRVWithPullToRefresh) viewHelper.getView(R.id.recycle_list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_message;
    }

    @Override
    protected void initParams() {
        super.initParams();
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");

    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onItemClick(Map<String, Object> bean, int position) {

    }


}
