/*
 * Displays the user's stored verification details. initData shows a loading dialog and starts
 * queryAuthInfo. The response passes through dispatchResult to showAuthInfo, which dismisses the
 * dialog and then either fills four entry rows or shows the error as a toast. The nav bar leads
 * back to the home page or on to start a broadcast.
 */
package com.selvomex.live.activity;

import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;
import com.selvomex.live.R;

import java.util.Map;

/**
 * 显示实名认证
 * 此方法只是查询Id_type,id_num,name,tel
 */
public class RealNameAuthActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_name_auth;
    }

    private CommonNavBar commonNavBar;

    @Override
    protected void initData() {
        loadAuthInfo();
    }

    private void loadAuthInfo() {
        DialogManager.getInstance().showLoading(this);
        ControlApi.getInstance().queryAuthInfo(RealNameAuthActivity.class.getSimpleName(), response -> handleAuthInfoResponse(response));
    }

    private void handleAuthInfoResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, resultCode -> showAuthInfo(response, resultCode));
    }

    @Override
    protected void initView() {
        initNavBar();
    }

    private void initNavBar() {
        commonNavBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        commonNavBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.send_live), getString(R.string.Verified));
        commonNavBar.setBG(R.color.transparent);
        commonNavBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            // Back opens HomepageActivity explicitly and then finishes, rather than returning to
            // whichever screen started this one.
            viewHelper.startActivity(this, HomepageActivity.class);
            finish();
        } else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            //开始直播
            viewHelper.startActivity(this, StartLiveActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void showAuthInfo(ApiResponse response, ResultCode resultCode) {
        // Dismissed before the result is checked, so the loading dialog closes on success and on
        // failure alike.
        DialogManager.getInstance().dismissDialog();
        if (resultCode == ResultCode.SUCCESS) {
            Map<String, Object> data = MapUtils.getMap(response.getResultMap(), "data");
            // id_type must be in the map as an Integer, because the cast unboxes it. Only 1 maps
            // to the ID card label; any other value leaves the row blank. id_num, name and tel are
            // cast to String.
            int id_type = ((int) data.get("id_type"));
            ((EntryView) viewHelper.getView(R.id.ev_auth_type)).setRightText(1 == id_type ? getString(R.string.id_card) : "");
            ((EntryView) viewHelper.getView(R.id.ev_auth_id)).setRightText((String) data.get("id_num"));
            ((EntryView) viewHelper.getView(R.id.name)).setRightText((String) data.get("name"));
            ((EntryView) viewHelper.getView(R.id.phone_num)).setRightText((String) data.get("tel"));
        } else {
            showToast(resultCode.getMessage());
        }
    }

}
