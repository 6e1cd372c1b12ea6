/*
 * Developer settings screen. On each resume the develop switch is forced on and the link-type
 * switch is loaded from ProjectContext.security. Clicks store the link-type flag, clear
 * "is_show_develop" and close the screen when the develop switch is turned off, or show the media
 * library info in a dialog. The nav bar's back icon also closes the screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.Switch;

import com.norbenia.projectframe.base.ProjectContext;
import com.galsania.avlib.basemedia.MediaControl;
import com.welnetra.common.R;
import com.welnetra.common.util.DialogManager;
import com.welnetra.common.widget.CommonNavBar;

/**
 * 描述：开发者设置
 */
public class DevelopActivity extends BaseActivity {
    private Switch developSwitch;
    private Switch linkTypeSwitch;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();
        developSwitch = viewHelper.getView(R.id.DevelopSettingSwitch);
        linkTypeSwitch = viewHelper.getView(R.id.DevelopIsShowLinkTypeSwitch);

        // The activity listens for clicks on all three views, and onClick tells them apart by view
        // id.
        viewHelper.setOnClickListener(R.id.DevelopSettingSwitch, this);
        viewHelper.setOnClickListener(R.id.DevelopIsShowLinkTypeSwitch, this);
        viewHelper.setOnClickListener(R.id.DevelopAVLibInfo, this);
    }

    private void initNavBar() {
        CommonNavBar navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.Develop_Title));
        navBar.setOnNavBarClick(this::onNavBarClick);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_develop;
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        if (v_id == R.id.DevelopSettingSwitch) {
            // Only turning the switch off does anything. Turning it back on is ignored, because
            // the screen closes as soon as the switch is off.
            if (!developSwitch.isChecked()) {
                ProjectContext.security.putBoolean("is_show_develop", false);
                finish();
            }
        } else if (v_id == R.id.DevelopIsShowLinkTypeSwitch) {
            // A Switch toggles before its click listener runs, so isChecked already holds the new
            // state to store.
            ProjectContext.security.putBoolean("is_show_link_type", linkTypeSwitch.isChecked());
        } else if (v_id == R.id.DevelopAVLibInfo) {
            DialogManager.getInstance().showSimpleMessage(this,
                    MediaControl.getInstance().getLibInfo(), getString(R.string.Common_btn_Sure), false, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These values are set again on every resume, so the switches match the stored flags after
        // returning from another screen.
        developSwitch.setChecked(true);
        linkTypeSwitch.setChecked(ProjectContext.security.getBoolean("is_show_link_type"));
    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // Only the first left nav button closes the screen. Other positions are ignored.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }
    }
}
