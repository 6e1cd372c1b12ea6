/*
 * Shows the app's about screen with version text, a privacy link and an update check. initView
 * wires the nav bar and two clickable rows, and hides the update marker unless the cached result
 * map holds a newer version_number. Tapping the version row repeats that check and opens an
 * UpdateDialog, whose listener calls startDownload. A Handler then feeds download progress into
 * the dialog until completion opens the downloaded file.
 */
package com.welnetra.common.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.dialog.UpdateDialog;
import com.welnetra.common.service.AppUpdateManager;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.MainActivity;
import com.welnetra.common.widget.CommonNavBar;

public class AboutFragment extends BaseFragment implements CommonNavBar.OnNavBarClickListener, View.OnClickListener{

    public static final String TAG = AboutFragment.class.getName();
    /**
     * Kept as a field so the Handler can open the finished file through the same manager that
     * started the download.
     */
    private AppUpdateManager updateHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initData() {

    }

    private CommonNavBar navBar;

    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setDefaultIcon(R.drawable.home_title_left_btn, 0, getString(R.string.about));
        navBar.setOnNavBarClick(this);
        viewHelper.setOnClickListener(R.id.about_privacy_tv, this);
        viewHelper.setOnClickListener(R.id.settings_version_lay, this);
        // The label fills the setting_update format with the package versionName and a fixed
        // "RELEASE_" argument, then appears in two views.
        String versionName = getString(R.string.setting_update,
                AppStateUtils.getPackageInfo(getContext()).versionName, "RELEASE_");
        viewHelper.setText(R.id.about_version_tv, versionName);
        // The marker is hidden when there is no default cache or its version_number is not newer;
        // the null check runs first, so getResultMap is never called on a null cache.
        viewHelper.setGone(R.id.update_ship_iv, BaseContext.instance.getDefaultCache() == null || !AppUpdateManager.isNewerVersion(MapUtils.getString(BaseContext.instance.getDefaultCache().getResultMap(), "version_number")));
        ((TextView) viewHelper.getView(R.id.tv_version)).setText("版本号：" + versionName);
    }

    @Override
    public void onItemClick(CommonNavBar.NavBarPosition position) {
        switch (position){
            case LEFT_FIRST:
                ((MainActivity) getActivity()).onDrawerHidden();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_privacy_tv) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().privacyUrl);
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);
        } else if (id == R.id.settings_version_lay) {
            // Same condition as the marker in initView: only a non-null cache with a newer
            // version_number offers the update.
            if (BaseContext.instance.getDefaultCache() != null && AppUpdateManager.isNewerVersion(MapUtils.getString(BaseContext.instance.getDefaultCache().getResultMap(), "version_number"))) {
                UpdateDialog dialog = new UpdateDialog(getActivity(), BaseContext.instance.getDefaultCache().getResultMap());
                dialog.show();
                // The download begins only when the dialog invokes this listener, not on the tap
                // itself.
                dialog.setListener(() -> startDownload(dialog));
            } else {
                ToastUtils.show(getString(R.string.Is_the_latest_version));
            }
        }
    }

    private void startDownload(UpdateDialog dialog) {
        updateHelper = new AppUpdateManager(getActivity());
        // The no-argument Handler binds to the Looper of the thread calling startDownload.
        updateHelper.startDownload(BaseContext.instance.getDefaultCache().getResultMap(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                // A what of 101 means completion; any other value is passed on as progress, so a
                // progress of 101 would end the download.
                if (what == 101) {
                    ToastUtils.show(getString(R.string.The_download_is_complete));
                    dialog.dismiss();
                    updateHelper.openDownloadedFile();
                    viewHelper.setVisible(R.id.update_ship_iv, false);
                } else {
                    //设置新的进度
                    dialog.updateProgress(what);
                }
            }
        });
    }
}
