/*
 * Shows the settings screen, with entries that open the about and update-check screens and one
 * that clears the cache. initData shows the current cache size. Confirming the clear dialog
 * deletes the cache, then posts a message one second later to a Handler that closes the dialog
 * and, on success, shows "0KB". onResume hides the update marker unless the cached data says an
 * update is required.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.AppUpdateManager;
import com.welnetra.common.util.CacheUtils;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.EntryView;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {
    private CommonNavBar navBar;


    @Override
    protected void initData() {
        refreshCacheSize();
    }

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.setting));
        navBar.setOnNavBarClick(this::onNavBarClick);

        viewHelper.setOnClickListener(R.id.ev_msg, this);
        viewHelper.setOnClickListener(R.id.ev_clear_save, this);
        viewHelper.setOnClickListener(R.id.ev_check_update, this);
        viewHelper.setOnClickListener(R.id.ev_about, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }



    private void showClearCacheDialog() {
        // The message is created here and passed into the dialog callback, which sets its what
        // code after trying to clear the cache.
        final Message message = new Message();
        DialogManager manager = DialogManager.getInstance();
        manager.showMessage(SettingActivity.this,getString(R.string.clear_save_content),getString(R.string.setting_sign_out_cancel),getString(R.string.setting_sign_out_sure),false,position -> onClearCacheConfirm(message, position));
    }


    private void refreshCacheSize() {
        // If reading the cache size fails, the error is only logged and the entry keeps its old
        // text.
        try {
            ((EntryView) viewHelper.getView(R.id.ev_clear_save)).setRightText(CacheUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 means the clear succeeded and resets the size label. Code 2 means it failed
            // and only closes the dialog.
            switch (msg.what) {
                case 1:
                    DialogManager.getInstance().dismissDialog();
                    ((EntryView) viewHelper.getView(R.id.ev_clear_save)).setRightText("0KB");
                    break;
                case 2:
                    DialogManager.getInstance().dismissDialog();
                    break;
            }
        }
    };

    private void onClearCacheConfirm(Message message, DialogManager.ButtonPosition buttonPosition) {
        if (buttonPosition == DialogManager.ButtonPosition.RIGHT){
            try {
                CacheUtils.clearAllCache(getApplicationContext());
                message.what = 1;
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 2;
            }
            // The dialog stays open for one second before the Handler closes it.
            messageHandler.sendMessageDelayed(message, 1000);
        }
    }


    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ev_about){
            startActivity(new Intent(this, AboutActivity.class));
        }else if (viewId == R.id.ev_clear_save){
            showClearCacheDialog();
        }else if (viewId == R.id.ev_check_update) {
            startActivity(new Intent(this, AppUpdataActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The marker is hidden when there is no default cache or when isUpdateRequired returns
        // false for it.
        viewHelper.setGone(R.id.update_ship_iv, BaseContext.instance.getDefaultCache() == null || !AppUpdateManager.isUpdateRequired(BaseContext.instance.getDefaultCache()));
    }
}
