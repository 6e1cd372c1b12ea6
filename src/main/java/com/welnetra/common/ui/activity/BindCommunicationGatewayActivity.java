/*
 * Lists the current user's devices on the add-lock screen. initView builds the nav bar, the list
 * view and its adapter. initData then sets up a one-page list request and, when BaseContext holds
 * a cached response, fills the adapter from it first. Tapping the underlined add text opens device
 * type selection.
 */
package com.welnetra.common.ui.activity;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.DeviceSelectAdapter2;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.ArrayList;
import java.util.Map;

public class BindCommunicationGatewayActivity extends BaseActivity {

    private static String className = BindCommunicationGatewayActivity.class.getName();
    private UniversalRecycleView deviceList;
    private DeviceSelectAdapter2 adapter;

    private void initNavBar() {
        CommonNavBar nav = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        nav.setWhiteIcon(R.drawable.select_btn_nav_back,R.drawable.select_btn_nav_icon_home,getString(R.string.add_lock));
        nav.setOnNavBarClick(position -> handleNavClick(position));
    }
    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        // The left nav button closes this screen; the right one returns to MainActivity through
        // the activity stack.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if(position == CommonNavBar.NavBarPosition.RIGHT_FIRST){
            ActivityStack.getInstance().returnToActivity(MainActivity.class);
        }
    }

    private void onListResponse(ApiResponse apiResponse) {
        handleListResult(apiResponse);
    }

    private void handleListResult(ApiResponse apiResponse) {
        // Runs when the list request returns: the loading dialog is closed and the result is
        // dispatched with an empty handler, so this screen does nothing more with the response.
        DialogManager.getInstance().dismissDialog();
        ControlApi.getInstance().dispatchResult(apiResponse, resultCode -> {
        });
    }


    @Override
    protected void initData() {
        ListConfig config = new ListConfig();
        // The request targets the list endpoint with the current user's parameters, reads rows
        // under the data key and loads a single page, because load-more is turned off.
        config.setUrl(ControlApi.getInstance().listUrl);
        config.setParams(ControlApi.getInstance().buildCurrentUserParams());
        config.setDataKey("data");
        config.setTag(className);
        config.setLoadMoreEnabled(false);
        config.setResultListener( response -> onListResponse(response));
        // When a cached response exists, its data list is put in the adapter before the request is
        // sent; both branches then call loadData with the same config.
        if(BaseContext.instance.getCache() != null){
            ArrayList<Map<String,Object>> dataList = MapUtils.getList(BaseContext.instance.getCache().getResultMap(),"data");
            // Relies on the adapter that initView created, so initView has to run before initData.
            adapter.setData(dataList);
            deviceList.loadData(config,adapter);
        }else {
           deviceList.loadData(config,adapter);
        }
    }

    @Override
    protected void initView() {
        initNavBar();
        deviceList = (UniversalRecycleView) viewHelper.getView(R.id.device_list);
        TextView tv = (TextView) viewHelper.getView(R.id.tv_add);
        // Underlining the add text makes it read as a link.
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        adapter = new DeviceSelectAdapter2(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_communication_gateway;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_add){
            viewHelper.startActivity(this, DeviceSelectTypeActivity.class,false);
        }
    }


}
