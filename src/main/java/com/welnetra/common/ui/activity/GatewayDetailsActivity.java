/*
 * Gateway details screen whose only behaviour is on its navigation bar: the back icon closes it
 * and the right settings icon opens GatewaySettingActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

//网关详情
public class GatewayDetailsActivity extends BaseActivity {



    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
    }

    private void initNavBar() {
        CommonNavBar navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.big_list_icon_setting, getString(R.string.gateway_details));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            // isFastClick drops rapid repeat taps, so one burst of taps opens only one settings
            // screen.
            if (TimeUtil.isFastClick()) {
                return;
            }
            viewHelper.startActivity(this, GatewaySettingActivity.class, false);


        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gateway_details;
    }

    @Override
    public void onClick(View v) {
    }
}
