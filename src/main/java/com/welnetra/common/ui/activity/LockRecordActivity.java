/*
 * Hosts two pages, lock records at index 0 and alarm messages at index 1, in a pager that does not
 * swipe and is driven by a two-button radio group. pageMode picks the opening page: 1 opens the
 * left page, and 2 (forced for doorbells or by intent_string "MSG") opens the right one. initData
 * queries the device status and keeps its "alarm" and "alarm_expire" values in public fields. For
 * I9MAX and I10M series devices, onResume starts a keep-wake command that reposts itself every
 * five seconds until onDestroy clears the handler. Tab checks and page selection drive each other,
 * and page changes also call onPause/onResume on the two fragments directly.
 */
package com.welnetra.common.ui.activity;

import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.adapter.RecordPagerAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.fragment.BaseFragment;
import com.welnetra.common.fragment.AlarmMsgFragment;
import com.welnetra.common.fragment.LockRecordFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

public class LockRecordActivity extends BaseActivity {

    private RadioGroup tabGroup;

    private RadioButton leftTab, rightTab;

    private NoScrollViewPager viewPager;

    /**
     * Order matters: index 0 is the lock-record fragment and index 1 the alarm fragment, matching
     * the values of currentPage and the positions handled in onPageSelected.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();

    private LockRecordFragment lockFragment;

    private AlarmMsgFragment alarmFragment;

    private CameraInfo device;

    /**
     * Always 0 or 1, the pager index that matches the checked tab.
     */
    private int currentPage = 0;

    private int pageMode = 1;   //1 - 开锁记录， 2- 消息记录，

    /**
     * Null until the status query succeeds and left unchanged when it fails.
     */
    public String alarmStatus, alarmExpire;

    /**
     * Set to null in onDestroy; refreshTask checks for null so it stops rescheduling itself after
     * the activity is destroyed.
     */
    private Handler handler = new Handler();

    // Keeps the lock awake by resending the wake-up command every five seconds
    private Runnable refreshTask = () -> {
        requestKeepWake();
        // Once onDestroy has nulled the handler this check ends the chain, even if a run was
        // already executing.
        if (handler != null) {
            handler.postDelayed(this.refreshTask, 5 * 1000);
        }
    };

    private void requestKeepWake() {
        // Targets the camera id, never the child device id; the result code is dispatched but no
        // outcome is acted on, so a failed wake-up is silently retried on the next run.
        ControlApi.getInstance().sendData("LockRecordActivity", device.getCameraId(), ControlCommands.buildKeepWakeup(), apiResponse -> {
            ControlApi.getInstance().dispatchResult(apiResponse, info -> {
                if (info == ResultCode.SUCCESS) {
                }
            });
        });
    }


    @Override
    protected void initData() {
        // The device comes from initParams and must be non-null here.
        loadAlarmSettings(device);
    }

    private void handleAlarmResponse(ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse, info -> parseAlarmSettings(apiResponse, info));
    }

    private void parseAlarmSettings(ApiResponse apiResponse, ResultCode info) {
        dismissLoading();
        if (info == ResultCode.SUCCESS) {
            // Both values are kept as strings from the result map, with no parsing or validation.
            alarmStatus = MapUtils.getString(apiResponse.getResultMap(), "alarm");
            alarmExpire = MapUtils.getString(apiResponse.getResultMap(), "alarm_expire");
        } else {
            showToast(info.getMessage());
        }
    }

    public void loadAlarmSettings(CameraInfo device) {
        showLoading();
        // Queries by camera id only, and the result goes to handleAlarmResponse, which dismisses
        // this loading indicator.
        ControlApi.getInstance().queryDeviceStatus("LockRecordActivity", device.getCameraId(), this::handleAlarmResponse);
    }

    @Override
    protected void initView() {
        // Doorbells hide the tab group and show a title instead, and force pageMode 2 so only the
        // alarm page is reachable.
        if(DeviceType.isDoorbell(device.getDeviceType())){
            viewHelper.setVisible(R.id.fragment_rg,false);
            viewHelper.setText(R.id.NavBar_Title, getString(R.string.gateway_record));
            viewHelper.setVisible(R.id.NavBar_Title,true);
            pageMode = 2;
        }
        viewPager = (NoScrollViewPager) viewHelper.getView(R.id.contentView);
        viewPager.setScroll(false);
        tabGroup = (RadioGroup) viewHelper.getView(R.id.fragment_rg);
        leftTab = (RadioButton) viewHelper.getView(R.id.fragment_rb_left);
        rightTab = (RadioButton) viewHelper.getView(R.id.fragment_rb_right);
        // Runs after the doorbell check, so that check can override the mode set from the intent
        // in initParams.
        if (pageMode == 1) {
            leftTab.setChecked(true);
            currentPage = 0;
        } else {
            rightTab.setChecked(true);
            currentPage = 1;
        }
        // Checking a tab moves the pager; the pager listener re-checks the same tab, which causes
        // no further change.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.fragment_rb_left) {
                currentPage = 0;
            } else if (checkedId == R.id.fragment_rb_right) {
                currentPage = 1;
            }
            viewPager.setCurrentItem(currentPage);
        });
        // Both fragments are always created, even when the tabs are hidden.
        lockFragment = new LockRecordFragment();
        alarmFragment = new AlarmMsgFragment();
        fragments.add(lockFragment);
        fragments.add(alarmFragment);
        RecordPagerAdapter mPagerAdapter = new RecordPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_record;
    }

    @Override
    protected void initParams() {
        super.initParams();
        device = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        if("MSG".equals(getIntent().getStringExtra("intent_string"))){
            pageMode = 2;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The fragments' onPause/onResume are called directly so only the visible page is
            // active; e.g. selecting page 1 pauses the lock page and resumes the alarm page.
            switch (position) {
                case 0:
                    leftTab.setChecked(true);
                    if(alarmFragment != null){
                        alarmFragment.onPause();
                    }
                    if(lockFragment != null){
                        lockFragment.onResume();
                    }
                    break;
                case 1:
                    rightTab.setChecked(true);
                    if(lockFragment != null){
                        lockFragment.onPause();
                    }
                    if(alarmFragment != null){
                        alarmFragment.onResume();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned on both back paths, system back and the nav-bar back button.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks and then nulling the handler stops the keep-wake chain.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only I9MAX and I10M series devices get keep-wake.
        if (DeviceType.isI9MAX(device.getDeviceType()) || DeviceType.isI10MSeries(device.getDeviceType())) {
            if (handler != null) {
                // Clearing any pending run first keeps repeated resumes from stacking parallel
                // chains; the first command goes out after one second and then every five.
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 1 * 1000);
            }
        }
    }

}
