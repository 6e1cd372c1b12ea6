/*
 * Shows the app's update state, then downloads and installs a newer package. Whether an update
 * exists is decided by AppUpdateManager.isUpdateRequired on the response cached in
 * BaseContext.instance's default cache. initView picks between the update and latest-version
 * panels, and initData fills version text and release notes from that cache's "version" and "msg"
 * fields. The update button creates an AppUpdateManager whose Handler receives progress
 * percentages and completion or failure codes. Completion opens the downloaded file, reveals the
 * install button and clears the cached response.
 */
package com.welnetra.common.ui.activity;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;

import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.service.AppUpdateManager;
import com.welnetra.common.util.ToastUtil;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.ProgressBarWithText;

/**
 * 更新
 */
public class AppUpdataActivity extends BaseActivity implements CommonNavBar.OnNavBarClickListener {

    private CommonNavBar navBar;
    private ProgressBarWithText progressBar;
    /**
     * Created by startDownload. It stays null until then, so an install tap before any download
     * does nothing.
     */
    private AppUpdateManager upgradeService;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.updata2));
        navBar.setOnNavBarClick(this);
        viewHelper.setOnClickListener(R.id.updata, this);
        viewHelper.setOnClickListener(R.id.install, this);
        progressBar = (ProgressBarWithText) viewHelper.getView(R.id.size_bar);
        //如果有新版本显示更新界面
        if (BaseContext.instance.getDefaultCache() != null && AppUpdateManager.isUpdateRequired(BaseContext.instance.getDefaultCache())) {
            // This panel needs both a non-null cache and isUpdateRequired; otherwise the
            // latest-version panel is shown.
            viewHelper.setVisible(R.id.updata_lay, true);
            viewHelper.setVisible(R.id.lastversion_lay, false);
        } else {
            viewHelper.setVisible(R.id.lastversion_lay, true);
            viewHelper.setVisible(R.id.updata_lay, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_updata;
    }

    @Override
    protected void initData() {
        //显示更新内容
        if (BaseContext.instance.getDefaultCache() != null && AppUpdateManager.isUpdateRequired(BaseContext.instance.getDefaultCache())) {
            PackageInfo packageInfo = AppStateUtils.getPackageInfo(this);
            // The current version comes from the installed package info and is appended to its
            // label.
            String versionName = packageInfo.versionName;
            viewHelper.setText(R.id.tv_current_version, getString(R.string.current_version) + versionName);
            viewHelper.setText(R.id.last_version, getString(R.string.The_latest_version) + MapUtils.getString(BaseContext.instance.getDefaultCache().getResultMap(), "version"));
            // The "msg" text is parsed as HTML, so its tags become styled text in the content
            // view.
            CharSequence text = Html.fromHtml(MapUtils.getString(BaseContext.instance.getDefaultCache().getResultMap(), "msg"));
            viewHelper.setText(R.id.tv_updata_content, text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.updata) {//开始更新
            // The button is swapped for the progress bar before the download starts, so the first
            // progress message has a visible bar to update.
            viewHelper.setVisible(R.id.updata, false);
            viewHelper.setVisible(R.id.size_bar, true);
            startDownload();
        } else if (v.getId() == R.id.install) {//安装
            viewHelper.setVisible(R.id.updata, false);
            viewHelper.setVisible(R.id.size_bar, false);
            if (upgradeService != null) {
                upgradeService.openDownloadedFile();
            }
        }
    }

    /**
     * 开启下载
     */
    private void startDownload() {
        // Each tap makes a new manager and replaces the reference that the install button uses.
        upgradeService = new AppUpdateManager(this);
        // A no-argument Handler binds to the current thread's Looper, here the main thread, so the
        // view updates below run on the UI thread.
        upgradeService.startDownload(BaseContext.instance.getDefaultCache().getResultMap(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Any code other than 101 and 103 is taken as a percentage. For example, 42
                    // sets the text to "42%" and the progress to 42.
                    default://下载进度
                        progressBar.setText(msg.what + "%", ProgressBarWithText.ProgressTextPosition.BAR_LEFT);
                        progressBar.setProgress(msg.what);
                        break;
                    case 101://安装
                        ToastUtils.show(getString(R.string.The_download_is_complete));
                        upgradeService.openDownloadedFile();
                        viewHelper.setVisible(R.id.updata, false);
                        viewHelper.setVisible(R.id.size_bar, false);
                        viewHelper.setVisible(R.id.install, true);
                        // With the cache null, initView's non-null test fails on a later visit, so
                        // the latest-version panel is shown.
                        BaseContext.instance.defaultCache = null;
                        break;
                    case 103://下载失败
                        // The update button comes back so the user can retry.
                        viewHelper.setVisible(R.id.updata, true);
                        viewHelper.setVisible(R.id.size_bar, false);
                        ToastUtil.showWithIcon(AppUpdataActivity.this, R.drawable.pop_icon_fail, getString(R.string.upgrade_fail));
                        break;
                }
            }
        });
    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition navPos) {
        // Only the left-first nav button is handled, and it closes the screen.
        if (navPos == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
