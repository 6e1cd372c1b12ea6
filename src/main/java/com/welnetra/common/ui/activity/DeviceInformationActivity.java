/*
 * Shows a screen built from the activity_set_information layout, with a navigation bar titled from
 * the camera_setting string and a back icon that closes the activity. The overridden getLayoutId
 * and initView hooks supply the layout and set up the bar.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class DeviceInformationActivity extends BaseActivity {

    private CommonNavBar navBar;

    private void initNavBar() {
        // The cast requires the view with this id to be a CommonNavBar, or it throws
        // ClassCastException.
        navBar = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.camera_setting));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        // Only the left-first position triggers an action; any other position is ignored.
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        initNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_information;
    }

    @Override
    public void onClick(View v) {

    }
}
