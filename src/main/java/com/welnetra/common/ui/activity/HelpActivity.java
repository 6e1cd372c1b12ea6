/*
 * Shows one of two help screens, chosen by the type of the device passed in the "intent_bean"
 * extra. initParams reads that extra into device. initView then sets the nav-bar title and makes
 * the matching scroll section visible. The back icon closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;

public class HelpActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener {
    private CommonNavBar navBar;
    private CameraInfo device;

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition navBarPostion) {
        if (navBarPostion == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        // device must already be set by initParams, or this call fails. Any type other than HUA6
        // falls through to the water purifier help.
        if (device.getDeviceType() == DeviceType.HUA6) {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", getString(R.string.air_detector_help_title));
            viewHelper.setVisible(R.id.sv_air_detector, true);
        } else {
            navBar.setDefaultIcon(R.drawable.select_btn_nav_back, "", getString(R.string.water_purifier_help_title));
            viewHelper.setVisible(R.id.sv_water_purifier, true);
        }
        // Only the left back icon is handled; other nav-bar positions are ignored.
        navBar.setOnNavBarClick(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initParams() {
        super.initParams();
        this.device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void onClick(View view) {
    }
}
