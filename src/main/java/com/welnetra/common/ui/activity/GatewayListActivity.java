/*
 * Lists gateways in a pull-to-refresh list loaded from ControlApi's gateway list URL, reading rows
 * from data then gateways in each reply, with paging turned off. Tapping a gateway opens its
 * device web page in BrowserActivity, and the nav bar's text button opens code scanning to add a
 * GK1 gateway. The list is reloaded on every onResume and whenever an "accessInvite" task result
 * arrives through onDateReturn.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.GatewayDeviceAdapter2;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import java.util.Map;

public class GatewayListActivity extends BaseActivity implements GatewayDeviceAdapter2.DeviceClickListener {
    public static final String TAG = GatewayListActivity.class.getName();

    private UniversalRVWithPullToRefresh listView;
    private CommonNavBar navBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_station_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the foreground, so a gateway added through
        // scanning shows up on return.
        listView.setRefresh();
    }

    @Override
    protected void initData() {
        loadGateways();
    }

    @Override
    protected void initView() {
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.qrcode_add), getString(R.string.select_gateway));
        navBar.setOnNavBarClick(this::onNavBarClick);
        listView = viewHelper.getView(R.id.recycleView);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Back reports RESULT_OK to the caller before closing.
            setResult(RESULT_OK);
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            Intent codeAdd = new Intent(this, DeviceScanCodeActivity.class);
            codeAdd.putExtra("device_type_str", DeviceType.GK1.getDeviceTAG());
            startActivity(codeAdd);
        }
    }


    @Override
    public void onDeviceClick(Map<String,Object> map) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("intent_device_Id", (String) map.get("device_id"));
        // The current device's tag is put into the web URL, except for F5P, which gets an empty
        // tag. For tag "X" and device id 12 the URL is deviceWebUrl + "X&pid=12".
        String deviceTag = DeviceType.F5P.getDeviceTAG().equals(CurrentDeviceHolder.getInstance().getCurrentDevice().getDeviceTAG()) ? "" : CurrentDeviceHolder.getInstance().getCurrentDevice().getDeviceTAG();
        intent.putExtra("intent_string", ControlApi.getInstance().deviceWebUrl + deviceTag+"&pid=" + map.get("device_id"));
        startActivity(intent);
    }


    private void loadGateways() {
        ListConfig config = new ListConfig();
        config.setEmptyType(EmptyLayout.EmptyType.FAMILY_ENPTY);
        config.setUrl(ControlApi.getInstance().gatewayListUrl);
        // The gateway list is requested with group-id parameters built from an empty group id.
        config.setParams(ControlApi.getInstance().buildGroupIdParams(""));

        // Rows are taken from the "gateways" array inside the reply's "data" object.
        config.setDataKey("data", "gateways");

        GatewayDeviceAdapter2 adapter = new GatewayDeviceAdapter2(this);
        adapter.setClickListener(this);
        config.setTag(TAG);
        config.setLoadMoreEnabled(false);
        // The result listener only dismisses the loading indicator shown just before loadData.
        config.setResultListener(this::onLoadFinished);
        showLoading();
        listView.loadData(config, adapter);
    }

    private void onLoadFinished(ApiResponse response) {
        dismissLoading();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDateReturn(ApiResponse response) {
        super.onDateReturn(response);
        // Only the "accessInvite" task triggers a reload, with a loading indicator that
        // onLoadFinished dismisses.
        if ("accessInvite".equals(response.getTaskId())) {
            showLoading();
            listView.setRefresh();
        }
    }


}
