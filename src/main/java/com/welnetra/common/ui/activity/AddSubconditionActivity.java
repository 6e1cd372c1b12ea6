/*
 * Shows a screen listing the subconditions that can be added for one device, which arrives as a
 * serialized map in the intent extra "CONDITION_DEVICE_INFO". The base class drives the steps:
 * initParams reads the map's device id and type, initView binds the nav bar and list, and initData
 * builds the list request from those two values. The list loads once without paging, and a loading
 * dialog stays up until the result listener closes it.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.adapter.AddSubtaskAdapter;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import java.util.Map;

public class AddSubconditionActivity extends BaseActivity {


    private static final String TAG = AddSubconditionActivity.class.getName();
    private Map<String, Object> deviceInfo;
    private String deviceId;
    private String deviceType;
    private UniversalRecycleView subconditionList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_subcondition;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // The caller must supply this extra, because the next lines read from the map directly.
        deviceInfo = (Map<String, Object>) this.getIntent().getSerializableExtra("CONDITION_DEVICE_INFO");
        // String.valueOf turns a missing key into the text "null" rather than failing.
        deviceId = String.valueOf(deviceInfo.get("device_id"));
        deviceType = String.valueOf(deviceInfo.get("device_type"));
    }

    @Override
    protected void initView() {
        initNavBar();
        subconditionList = viewHelper.getView(R.id.subcondition_list);
    }

    @Override
    protected void initData() {
        loadSubconditions();
    }


    @Override
    public void onClick(View v) {
    }

    private void initNavBar() {
        CommonNavBar navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.add_subcondition));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // Only the left-first slot (back) reacts; other positions are ignored.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    private void loadSubconditions() {
        DialogManager.getInstance().showLoading(this);
        ListConfig listConfig = new ListConfig();
        listConfig.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        //列表接口
        listConfig.setUrl(ControlApi.getInstance().conditionListApi);
        //其他请求参数
        listConfig.setParams(ControlApi.getInstance().buildDeviceTypeParams(deviceId, deviceType));
        listConfig.setDataKey("data");
        // The adapter gets the whole device map, not just the id and type.
        AddSubtaskAdapter adapter = new AddSubtaskAdapter(this, deviceInfo);
        listConfig.setTag(TAG);
        listConfig.setLoadMoreEnabled(false);
        // Closes the loading dialog opened at the start of this method once a response arrives.
        listConfig.setResultListener(response -> DialogManager.getInstance().dismissDialog());
        subconditionList.loadData(listConfig, adapter);
    }

}
