/*
 * Displays a nav bar titled with the name of the CameraInfo passed under "intent_bean" and routes
 * its buttons: the left one closes the screen, the second right one opens sensor selection and the
 * first right one opens device settings, each forwarding the same CameraInfo.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.util.TimeUtil;
import com.welnetra.common.widget.CommonNavBar;

public class RepeaterActivity extends BaseActivity {

    private CommonNavBar navBar;
    private CameraInfo cameraInfo;


    @Override
    protected void initView() {
        // A missing extra leaves cameraInfo null; the title then falls back to an empty string and
        // the null is forwarded as-is to the next screens.
        cameraInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = viewHelper.getView(R.id.CommonNavBar);
        navBar.setDefaultIcon(R.drawable.select_btn_nav_back, R.drawable.selector_setting_opera_black,
                R.drawable.select_add,cameraInfo == null ? "" : cameraInfo.getCameraName());
        navBar.setBG(R.color.windows_bg);
        navBar.setOnNavBarClick(navBarPosition ->onNavBarClick(navBarPosition));
    }

    /**
     * 导航栏点击
     */
    private void onNavBarClick(CommonNavBar.NavBarPosition navBarPosition) {
        if (navBarPosition == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        }else if (navBarPosition == CommonNavBar.NavBarPosition.RIGHT_SECOND){
            Intent intent = new Intent(this,SelectSensorActivity.class);
            intent.putExtra("intent_bean", cameraInfo);
            startActivity(intent);
        }else if(navBarPosition == CommonNavBar.NavBarPosition.RIGHT_FIRST){
            // Repeated taps within TimeUtil's fast-click window are dropped so settings opens once
            // per tap.
            if (TimeUtil.isFastClick()) {
                return;
            }
            Intent intent = new Intent(this, DeviceSettingsActivity.class);

            intent.putExtra("intent_bean", cameraInfo);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repeater;
    }

    @Override
    public void onClick(View v) {

    }

}
