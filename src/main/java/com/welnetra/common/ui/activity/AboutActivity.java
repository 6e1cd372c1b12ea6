/*
 * An Android screen that shows the app name and version, a badge when cached update info says an
 * update is required, and links that open the user agreement or privacy policy in BrowserActivity.
 * Tapping the version row either shows an UpdateDialog or a "latest version" toast. Confirming the
 * dialog starts a download through AppUpdateManager, which reports back through a Handler:
 * completion, failure, or progress values that drive the dialog.
 */
package com.welnetra.common.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.service.AppUpdateManager;
import com.welnetra.common.util.ToastUtil;
import com.welnetra.common.widget.CommonNavBar;

// 关于我们
public class AboutActivity extends BaseActivity implements
        CommonNavBar.OnNavBarClickListener {
    private CommonNavBar navBar;
    /**
     * Kept as a field so the Handler callback can open the file from the same manager instance
     * that ran the download.
     */
    private AppUpdateManager updateHelper;

    @Override
    protected void initData() {
        // Asks for the phone-call permission with request code 4369; the result reaches
        // onRequestPermissionsResult.
        AppStateUtils.requestPermissions(this,
                4369, Manifest.permission.CALL_PHONE);
    }

    @Override
    protected void initView() {
        // 设置主导航默认标题
        navBar = (CommonNavBar) this.viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back,0,
                getString(R.string.about));
        navBar.setOnNavBarClick(this);
        this.viewHelper.setOnClickListener(R.id.about_privacy_tv, this);
        String versionName = AppStateUtils.getPackageInfo(this).versionName;
        // Builds the version label: for a versionName of 2.1.0 the text is "RELEASE_", then the
        // setting_update string, then 2.1.0.
        String code = "RELEASE_" + getString(R.string.setting_update);
        viewHelper.setText(R.id.about_version_tv,code+versionName);
        // Hides the badge when there is no cached update info; the null check comes first so
        // isUpdateRequired is never called with null.
        this.viewHelper.setGone(R.id.update_ship_iv,
                null == BaseContext.instance.getDefaultCache() ||
                        !AppUpdateManager.isUpdateRequired(BaseContext.instance.getDefaultCache()));
        TextView tvVersion=(TextView)this.viewHelper.getView(R.id.tv_version);
        tvVersion.setText(getString(R.string.app_name)+"\n"+getString(R.string.
                version_code)+code+versionName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.about_privacy_tv) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().userAgreementUrl);
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);
        }else if (view.getId() == R.id.settings_version_lay) {
            // The same null check guards getResultMap below, which the dialog uses to show the
            // update details.
            if (BaseContext.instance.getDefaultCache() != null &&
                    AppUpdateManager.isUpdateRequired(BaseContext.instance.getDefaultCache())) {
                UpdateDialog updateDialog = new UpdateDialog(this, BaseContext.instance.getDefaultCache().getResultMap());
                updateDialog.show();
                // The listener does not download anything itself; it only calls startUpdate,
                // passing the dialog so progress and dismissal can reach it.
                updateDialog.setListener(() -> startUpdate(updateDialog));
            } else {
                ToastUtil.showWithIcon(this, R.drawable.pop_icon_new,
                        getString(R.string.Is_the_latest_version));
            }
        }else if (view.getId() == R.id.privacy_policy) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().privacyPolicyUrl);
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);
        }
    }

    private void startUpdate(UpdateDialog dialog) {
        updateHelper = new AppUpdateManager(this);
        // Messages arrive on this Handler, and what holds either a status code or a progress
        // value.
        updateHelper.startDownload(BaseContext.instance.getDefaultCache().getResultMap(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // On 101 the dialog closes, the downloaded file opens for install, and the badge
                // is hidden because the update has been handled.
                if (msg.what == 101) {
                    ToastUtils.show(getString(R.string.The_download_is_complete));
                    dialog.dismiss();
                    //下载完成 直接安装文件
                    updateHelper.openDownloadedFile();
                    viewHelper.setGone(R.id.update_ship_iv,true);
                } else if (msg.what == 103) {
                    ToastUtil.showWithIcon(AboutActivity.this, R.drawable.pop_icon_fail,
                            getString(R.string.upgrade_fail));
                } else {
                    // Any other value is treated as download progress and forwarded to the dialog.
                    dialog.updateProgress(msg.what);
                }
            }
        });
    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition position) {
        // Only the first left nav item closes the screen; other positions are ignored.
        if(position == CommonNavBar.NavBarPosition.LEFT_FIRST){
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only delegates to the base class, so request 4369 gets no handling of its own here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
