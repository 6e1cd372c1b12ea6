/*
 * Shows a device's button list, fetched from buttonListUrl through UniversalRecycleView and drawn
 * by SceneSelectAdapter3. initView reads the camera bean, the device string and the username from
 * the intent and finds the views. loadList builds the request and adapter from those fields, so
 * they must be set before it runs. The nav bar's back button closes the screen with RESULT_OK.
 */
package com.welnetra.common.ui.activity;

import android.app.Activity;
import android.view.View;

import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.adapter.SceneSelectAdapter3;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.config.ListConfig;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

public class SelectorBottonActivity extends BaseActivity {
    private static final String TAG = SelectorBottonActivity.class.getName();
    //导航栏
    private CommonNavBar navBar;
    private UniversalRecycleView recycleView;

    private String username;
    private String intentString;
    private CameraInfo intentBean;

    @Override
    protected void initData() {
        loadList();
    }

    private void loadList() {
        ListConfig builder = new ListConfig();
        builder.setEmptyType(EmptyLayout.EmptyType.NO_LIST_DATA);
        builder.setUrl(ControlApi.getInstance().buttonListUrl);//请求完整的网络接口
        // Request parameters are built from the intent_string extra read in initView.
        builder.setParams(ControlApi.getInstance().buildDeviceParams(intentString));//请求参数
        builder.setDataKey("data");
        SceneSelectAdapter3 adapter = new SceneSelectAdapter3(this, username, intentBean);
        builder.setTag(TAG);
        // Load-more is off, so a single request fills the list, and the items are read from the
        // response's data key.
        builder.setLoadMoreEnabled(false);
        builder.setResultListener(this::onListLoaded);
        // The loading shown here is dismissed in onListLoaded, which ignores the response's
        // contents.
        showLoading();
        recycleView.loadData(builder, adapter);
    }

    private void onListLoaded(ApiResponse data) {
        dismissLoading();
    }


    @Override
    protected void initView() {
        intentBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, "", getString(R.string.button));
        navBar.setOnNavBarClick(this::onNavBarClick);
        intentString = getIntent().getStringExtra("intent_string");
        username = getIntent().getStringExtra("username");
        recycleView = viewHelper.getView(R.id.recycleView);
    }


    @Override
    public void onClick(View v) {//响应点击事件

    }


    /**
     * 导航栏点击返回
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // RESULT_OK is set with no data intent, so the caller learns only that the screen was
            // closed from the nav bar.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selector_botton;
    }
}
