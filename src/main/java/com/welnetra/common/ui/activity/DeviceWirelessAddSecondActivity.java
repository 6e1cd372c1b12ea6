/*
 * Second screen of the wireless add flow: shows the selected device type's second-step animation
 * and opens DeviceWifiSetActivity when WDevice_IC is tapped. The device type comes from the shared
 * CurrentDeviceHolder rather than from intent extras, and nothing is forwarded to the next screen.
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

public class DeviceWirelessAddSecondActivity extends BaseActivity {
    /**
     * Null when CurrentDeviceHolder has no current device; read only to pick the image.
     */
    private DeviceType deviceType;

    public DeviceWirelessAddSecondActivity() {
        new MediaPlayer();
    }

    @Override
    protected void initView() {
        CommonNavBar nav = (CommonNavBar) viewHelper.getView(R.id.CommonNavBar);
        nav.setWhiteIcon(R.drawable.select_btn_nav_back, R.drawable.select_btn_nav_icon_home, getResources().getText(R.string.Text_W_DeviceAdd_Title).toString());
        nav.setOnNavBarClick(position-> onNavBarClick(position));
        // The listener is registered before the null check, so the next step stays reachable even
        // with no device type, since onClick never reads deviceType.
        viewHelper.setOnClickListener(R.id.WDevice_IC,this);

        deviceType = CurrentDeviceHolder.getInstance().getCurrentDevice();
        if (deviceType == null) {
            logTag("设备类型为空");
            return;
        }
        viewHelper.setGif(R.id.WDevice_Image,deviceType.getSecondStepGif());
        if (deviceType.equals("RES")) {
        }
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
    public void onClick(View v) {
        if (v.getId() == R.id.WDevice_IC) {
            startActivity(new Intent(this, DeviceWifiSetActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wirelessdevice_addsecond;
    }

    @Override
    protected void initData() {

    }
}
