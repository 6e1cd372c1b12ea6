/*
 * Screen for the sensing sensitivity setting that shows its layout through BaseActivity, then sets
 * up the navigation bar in initData so that the left back button closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 感应灵敏度
 */
public class SensibilityActivity extends BaseActivity {

    private CommonNavBar navBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sensibility;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        navBar = viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0,getString(R.string.detection_date_sens));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }


    @Override
    public void onClick(View view) {
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // Only the first left position reacts; taps on any other bar position are ignored.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }
}
