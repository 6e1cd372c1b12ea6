package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 添加家庭: 家庭名称 + 所在城市, 保存后返回家庭管理 (RoomManagerActivity, requestCode 2)
 */
public class AddHomeActivity extends BaseActivity {

    /**
     * These stay 0 and empty until a city is picked. Saving does not require a city, so the
     * defaults are sent then.
     */
    private int areaId;
    private String countyName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_home;
    }

    @Override
    protected void initView() {
        CommonNavBar navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.global_save), getString(R.string.add_home));
        navBar.setOnNavBarClick(this::onNavBarClick);
        ((EntryView) viewHelper.getView(R.id.ev_home_location)).setLeftText(getString(R.string.location_city));
        viewHelper.setOnClickListener(R.id.ev_home_location, this);
    }

    @Override
    protected void initData() {
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_TEXT) {
            saveHome();
        }
    }

    private void saveHome() {
        // Trimmed, so a name of only spaces counts as empty.
        String name = viewHelper.getText(R.id.et_home_name).trim();
        if (TextUtils.isEmpty(name)) {
            showToastRes(R.string.input_home_mane_tips);
            return;
        }
        showLoading();
        ControlApi.getInstance().createHome("AddHomeActivity", name, areaId, countyName, this::onCreateResponse);
    }

    private void onCreateResponse(ApiResponse response) {
        ControlApi.getInstance().dispatchResult(response, this::onCreateResult);
    }

    /**
     * Only success returns RESULT_OK and closes. On failure the entered name stays for another
     * try.
     */
    private void onCreateResult(ResultCode code) {
        dismissLoading();
        if (code == ResultCode.SUCCESS) {
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(code.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4 is the request code used when opening SelectCityActivity in onClick. Other codes and
        // cancelled picks leave the city unchanged.
        if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            areaId = data.getIntExtra("area_id", 0);
            countyName = data.getStringExtra("city_name");
            ((EntryView) viewHelper.getView(R.id.ev_home_location)).setRightText(countyName);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ev_home_location) {
            Intent intent = new Intent(this, SelectCityActivity.class);
            // Passes the current selection, which is empty before the first pick.
            intent.putExtra("sel_city", countyName);
            intent.putExtra("opera_type", 3);
            startActivityForResult(intent, 4);
        }
    }
}
