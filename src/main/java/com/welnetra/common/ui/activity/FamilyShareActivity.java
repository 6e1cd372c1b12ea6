/*
 * Shows a family-share screen whose only behaviour is its navigation bar: the layout id goes to
 * the base activity, initView finds the bar and routes its clicks, and tapping the left-first
 * position closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class FamilyShareActivity extends BaseActivity {
    private CommonNavBar navBar;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_share;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) this.viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,0,getString(R.string.DeviceInfoActivity_text_up_01));
        // Clicks go to onNavBarClick, which decides by bar position.
        navBar.setOnNavBarClick(type -> { onNavBarClick(type); });

    }

    @Override
    public void onClick(View v) {

    }

    private void onNavBarClick(CommonNavBar.NavBarPosition type) {
        // Any other bar position is ignored.
        if (type == CommonNavBar.NavBarPosition.LEFT_FIRST){
            finish();
        }
    }
}
