/*
 * Shows the voice-service screen with two entries, and each one opens BrowserActivity on a URL
 * taken from the ControlApi singleton and passed as the "intent_string" extra. initView wires the
 * nav bar and both rows to this activity, so every tap lands in onItemClick or onClick. The back
 * button closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 支持语音服务
 */
public class VolumeServiceActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener{

    private CommonNavBar navBar;

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition position) {
        // Only the left-first nav button acts, and other positions are ignored.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST)
            finish();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.volume_service));
        navBar.setOnNavBarClick(this);
        // Passing this activity as the listener routes both rows into onClick, which tells them
        // apart by view id.
        viewHelper.setOnClickListener(R.id.ll_tmall, this);
        viewHelper.setOnClickListener(R.id.ll_small_du,this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_volume_service;
    }

    @Override
    protected void initData() {}

    @Override
    public void onClick(View v) {
        Intent intent;
        // A view id that matches neither row starts nothing.
        int id = v.getId();
        if (R.id.ll_tmall == id) {//天猫
            intent = new Intent(VolumeServiceActivity.this, BrowserActivity.class);
            // The URL is read from the singleton at tap time, so whatever value ControlApi holds
            // at that moment is sent.
            intent.putExtra("intent_string", ControlApi.getInstance().tmallUrl);
            startActivity(intent);
        }else if(R.id.ll_small_du == id){//小度
            intent = new Intent(VolumeServiceActivity.this, BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().smallDuUrl);
            startActivity(intent);
        }
    }
}
