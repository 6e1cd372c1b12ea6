package com.welnetra.common.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class ConnectedGatewayActivity extends BaseActivity{

    private TextView stateView;

    private WeakHandler pendingTask = new WeakHandler();
    private String macId;
    private String username;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connected_gateway;
    }

    @Override
    protected void initData() {
        if(TextUtils.isEmpty(macId) || TextUtils.isEmpty(username)){
            return;
        }
        startAddingGateway();
    }

    @Override
    protected void initView() {
        initNavBar();

        macId = getIntent().getStringExtra("mac_id");
        username = getIntent().getStringExtra("username");


        ImageView checkIv = (ImageView) viewHelper.getView(R.id.iv_add_success);
        LinearLayout gifLayout = (LinearLayout) viewHelper.getView(R.id.ll_gif_loading);
        stateView = (TextView) viewHelper.getView(R.id.tv_state);


    }

    private void startAddingGateway() {
    }

    private void initNavBar(){
        CommonNavBar bar = viewHelper.getView(R.id.CommonNavBar);
        bar.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.add_lock));
        bar.setOnNavBarClick((position)->handleNavClick(position));
    }

    private void handleNavClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            ActivityStack.getInstance().returnToActivity(MainActivity.class);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pendingTask.removeCallbacksAndMessages(null);
    }
}
