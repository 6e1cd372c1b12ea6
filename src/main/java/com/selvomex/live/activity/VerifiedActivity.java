/*
 * Shows a verification screen whose start button opens BindingMobileActivity in its bind-phone
 * mode. The IS_HOME flag read from the launching intent is passed on unchanged in that new intent.
 * The nav bar's left-first button closes this screen.
 */
package com.selvomex.live.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.ui.activity.BaseActivity;
import com.welnetra.common.ui.activity.BindingMobileActivity;
import com.welnetra.common.widget.CommonNavBar;
import com.selvomex.live.R;

public class VerifiedActivity extends BaseActivity {
    private CommonNavBar navBar;
    private boolean isHome;

    @Override
    protected void initData() {
        // Defaults to false when the launching intent has no IS_HOME extra.
        isHome = getIntent().getBooleanExtra("IS_HOME",false);
    }

    @Override
    protected void initView() {
        initNavBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verified;
    }

    @Override
    public void onClick(View view) {
        // Only the start button's id is acted on; any other view routed to this handler does
        // nothing.
        if (view.getId() == R.id.start_Verified){
            Intent intent = new Intent(this,BindingMobileActivity.class);
            intent.putExtra("intent_string", "Verified");
            intent.putExtra("IS_HOME",isHome);
            intent.putExtra("loginType", "bindPhone");
            startActivity(intent);
        }
    }
    private void initNavBar() {
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back,"", getString(R.string.Verified));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // Only the left-first position finishes the screen; taps on other nav bar positions are
        // ignored.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST){
            finish();
        }
    }
}
