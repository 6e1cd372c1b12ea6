/*
 * Shows a settings screen: initView sets up the nav bar and registers two rows for taps, and
 * onClick opens camera info or voice selection for them. The nav bar's left button closes the
 * screen.
 */
package com.welnetra.common.ui.activity;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;

public class PetFeedSettingActivity extends BaseActivity {


    private CommonNavBar navBar;


    /**
     * Only LEFT_FIRST has an effect, which finishes this activity; every other position leaves the
     * screen unchanged.
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {

        }
    }


    @Override
    protected void initView() {
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, getString(R.string.Save_name), getString(R.string.camera_setting));
        navBar.setOnNavBarClick(position -> onNavBarClick(position));
        // This activity is passed as the listener, so taps on both rows arrive in onClick.
        viewHelper.setOnClickListener(R.id.ev_device_info, this);
        viewHelper.setOnClickListener(R.id.ev_voice_selected, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pet_feed_setting;
    }


    @Override
    public void onClick(View v) {
        // Ids other than these two rows match no branch and are ignored.
        int i = v.getId();

        //设备信息
        if (i == R.id.ev_device_info) {
            viewHelper.startActivity(this, CameraInfoActivity.class, false);
        } else //设备声音选择
            if (i == R.id.ev_voice_selected) {
                viewHelper.startActivity(this, SelectedVoiceActivity.class, false);
            }
    }

    @Override
    protected void initData() {

    }

}
