/*
 * First screen of adding a wireless sensor: reads the selected device type from the shared
 * CurrentDeviceHolder, shows that type's tip text and animated image, and opens
 * SmartGatewayCfgActivity when WDevice_GLW is tapped. initView must run before onClick, because it
 * fills deviceType, whose tag onClick forwards along with the caller's device_id extra.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import com.norbenia.projectframe.util.ActivityStack;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.CurrentDeviceHolder;
import com.welnetra.common.widget.CommonNavBar;

public class DeviceWirelessAddFirstActivity extends BaseActivity {
    /**
     * Filled in initView from CurrentDeviceHolder; stays null when no device is selected.
     */
    private DeviceType deviceType;

    public DeviceWirelessAddFirstActivity() {
        new MediaPlayer();
    }

    @Override
    protected void initView() {
        CommonNavBar nav = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        nav.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getString(R.string.prepare_sensor));
        nav.setOnNavBarClick(position -> onNavBarClick(position));
        deviceType = CurrentDeviceHolder.getInstance().getCurrentDevice();
        // With no device selected the method returns before registering the WDevice_GLW listener,
        // so onClick is never reached with a null deviceType and the tip and image stay unset.
        if (deviceType == null) {
            logTag("deviceType 不能为空");
            return;
        }
        viewHelper.setOnClickListener(R.id.WDevice_GLW,this);
        // The tip uses the type's second-step text while the image uses its first-step GIF.
        viewHelper.setText(R.id.tv_device_tips, getString(deviceType.getSecondStepText()));
        viewHelper.setGif(R.id.iv_sensor_image,deviceType.getFirstStepGif());

    }

    private void onNavBarClick(CommonNavBar.NavBarPosition position) {
        // The left button closes only this screen; the right button returns to HomeActivity.
        if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
            finish();
        } else if (position == CommonNavBar.NavBarPosition.RIGHT_FIRST) {
            ActivityStack.getInstance().returnToActivity(HomeActivity.class);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wirelessdevice_addfirst;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.WDevice_GLW) {
            Intent intent = new Intent(this, SmartGatewayCfgActivity.class);
            // device_id is passed on unchanged from this screen's own intent, and is null if the
            // caller gave none.
            intent.putExtra("device_id",getIntent().getStringExtra("device_id"));
            intent.putExtra("device_type", deviceType.getDeviceTAG());
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initData() {

    }

}
