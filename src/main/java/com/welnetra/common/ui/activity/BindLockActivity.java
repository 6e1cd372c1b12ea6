/*
 * Shows the add-lock intro screen with a white nav bar. The back icon closes it, the home icon
 * returns to MainActivity through ActivityStack, and the next button opens SettingLockPwdActivity.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class BindLockActivity extends BaseActivity {

    private void initNavBar() {
        CommonNavBar nav = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        nav.setWhiteIcon(R.drawable.select_btn_nav_back,R.drawable.select_btn_nav_icon_home,getString(R.string.add_lock));
        nav.setOnNavBarClick(position -> handleNavClick(position));
    }
    /**
     * Only the first left and first right nav positions act; any other position is ignored.
     */
    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if(position == CommonNavBar.NavBarPosition.RIGHT_FIRST){
            ActivityStack.getInstance().returnToActivity(MainActivity.class);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The nav bar is wired here, while initData has nothing to load.
        initNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_lock;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_next){
            viewHelper.startActivity(this, SettingLockPwdActivity.class,false);
        }
    }
}
