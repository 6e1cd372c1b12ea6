/*
 * Shows a lock settings menu for one device taken from the launching intent, and routes each menu
 * row to a detail screen. The device read in initView is the shared state. It decides whether the
 * virtual password row is shown, and onClick passes it on under the same "intent_bean" key to
 * every screen it opens. The two switch rows open the same screen and differ only by their
 * "intent_string" value.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.widget.CommonNavBar;

public class LockSettingActivity extends BaseActivity {

    private CommonNavBar navBar;
    private CameraInfo device;

    @Override
    protected void initData() {

    }


    @Override
    protected void initView() {
        // If the intent carries nothing under this key, device is null and the visibility check
        // below throws.
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        navBar = (CommonNavBar) viewHelper.getView(R.id.navBar);
        navBar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.lock_setting));
        // Only the first left button reacts, and it closes this screen.
        navBar.setOnNavBarClick(position -> {
            if (position == CommonNavBar.NavBarPosition.LEFT_FIRST) {
                finish();
            }
        });
        // Clicks on these rows reach onClick, so an id registered here without a matching branch
        // there does nothing.
        viewHelper.setOnClickListener(R.id.ev_lock_volume,this);
        viewHelper.setOnClickListener(R.id.ev_lock_back_light,this);
        viewHelper.setOnClickListener(R.id.ev_lock_virtual_password,this);
        viewHelper.setOnClickListener(R.id.ev_lock_chaos_keyboard,this);
        // This row is hidden unless the device type reports virtual password support.
        viewHelper.setVisible(R.id.ev_lock_virtual_password, DeviceType.isHasVirtual(device.getDeviceType()))
                ;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_setting;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.ev_lock_volume){
            Intent intent = new Intent(this, LockVolumeActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }else if(id == R.id.ev_lock_back_light){
            Intent intent = new Intent(this, LockBackLightActivity.class);
            intent.putExtra("intent_bean", device);
            startActivity(intent);
        }else if(id == R.id.ev_lock_virtual_password){
            Intent intent = new Intent(this, LockSwitchActivity.class);
            intent.putExtra("intent_bean", device);
            // Only this extra distinguishes this row's request from the chaos keyboard row's.
            intent.putExtra("intent_string","VIRTUAL_PASSWORD");
            startActivity(intent);
        }else if(id == R.id.ev_lock_chaos_keyboard){
            Intent intent = new Intent(this, LockSwitchActivity.class);
            intent.putExtra("intent_bean", device);
            intent.putExtra("intent_string","CHAOS_KEYBOARD");
            startActivity(intent);
        }
    }

}
