/*
 * Shows the gateway-bind result screen, whose nav bar is given only a title. Both the left nav
 * position and the gateway_bind_suss button return to HomeActivity through ActivityStack.
 */
package com.welnetra.common.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class BindSamrtGatewayResultActivity extends BaseActivity {

    private void initNavBar() {
        CommonNavBar nav = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        // Both icon resource ids are passed as 0, and only the title string is supplied.
        nav.setWhiteIcon(0,0,getString(R.string.bind_gateway));
        nav.setOnNavBarClick(position -> handleNavClick(position));
    }
    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            ActivityStack.getInstance().returnToActivity(HomeActivity.class);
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
        return R.layout.activity_bind_samrt_gateway_result;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.gateway_bind_suss){
            ActivityStack.getInstance().returnToActivity(HomeActivity.class);
        }
        // This finish call runs for every click that reaches this handler, not only the success
        // button.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the same layout that getLayoutId returns, after super.onCreate has already run.
        setContentView(R.layout.activity_bind_samrt_gateway_result);
    }
}
