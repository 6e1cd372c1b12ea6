/*
 * Shows a device's event messages in a two-page pager, alarm messages at index 0 and photos at
 * index 1. Swiping is turned off, so the radio tab group is the only way to change page. initView
 * reads the device and date from the intent, picks the title and tab visibility by device type,
 * then builds the pager. Tab clicks and page changes are wired to each other so the checked tab
 * and the shown page stay in step. When the caller passes intent_int 0, the device's messages are
 * also marked read on the server.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.RecordPagerAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.fragment.AlarmMsgFragment;
import com.welnetra.common.fragment.BaseFragment;
import com.welnetra.common.fragment.PhotoFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

public class EventMessageActivity extends BaseActivity {

    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private PhotoFragment photoFragment;
    private AlarmMsgFragment messageFragment;
    /**
     * Pager index currently shown: 0 is the alarm list and 1 is the photo list, matching the order
     * the fragments are added.
     */
    private int currentTab = 0;
    /**
     * Value 1 selects the left tab (page 0); any other value selects the right tab (page 1).
     */
    private int defaultTab = 1;// 默认显示的tab
    private CameraInfo deviceInfo;
    private String selectedDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_msg;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        deviceInfo = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        selectedDate = getIntent().getStringExtra("SEL_DATE");
        // Without a device nothing below runs, so the pager, tabs and fragments stay unset.
        if (null == deviceInfo) return;
        // OD devices get a fixed pet-feed title and no tabs; QT2 devices show the tabs instead of
        // the title; every other type shows the generic device message title with the tabs hidden.
        if (DeviceType.OD == deviceInfo.getDeviceType()) {
            viewHelper.setText(R.id.tv_title, getString(R.string.pet_feed_notify));
            viewHelper.setVisible(R.id.tv_title, true);
            viewHelper.setVisible(R.id.fragment_rg, false);
        } else if (DeviceType.isQT2(deviceInfo.getDeviceType())) {
            this.viewHelper.setVisible(R.id.tv_title,false);
            this.viewHelper.setVisible(R.id.fragment_rg,true);
        }else {
            viewHelper.setVisible(R.id.tv_title, true);
            viewHelper.setVisible(R.id.fragment_rg, false);
            viewHelper.setText(R.id.tv_title, getString(R.string.device_msg));
        }


        viewPager = (NoScrollViewPager) viewHelper.getView(R.id.cotentView);
        // Swiping is disabled, so the tab group is the only way to change page.
        viewPager.setScroll(false);
        tabGroup = (RadioGroup) viewHelper.getView(R.id.fragment_rg);
        leftTab = (RadioButton) viewHelper.getView(R.id.fragment_rb_left);
        rightTab = (RadioButton) viewHelper.getView(R.id.fragment_rb_right);
        if (defaultTab == 1) {
            leftTab.setChecked(true);
            currentTab = 0;
        } else {
            rightTab.setChecked(true);
            currentTab = 1;
        }
        // A tab click moves the pager through onTabChecked, and the pager's listener checks the
        // matching tab, so both stay in step.
        tabGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
               onTabChecked(group,checkedId);
            });

        messageFragment = new AlarmMsgFragment();
        photoFragment = new PhotoFragment();

        // Add order defines the page index: messageFragment must stay first and photoFragment
        // second to match the left and right tab ids.
        fragments.add(messageFragment);
        fragments.add(photoFragment);

        viewPager.setAdapter(new RecordPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(currentTab);

        // The default of 1 means the read call only happens when the caller explicitly passes 0.
        if(getIntent().getIntExtra("intent_int",1) == 0){
            markEventsRead(deviceInfo.getCameraId());
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The fragments' onPause and onResume are called by hand so that only the page now
            // shown acts as resumed, since the pager keeps both fragments attached.
            if (position == 0) {
                leftTab.setChecked(true);
                if (null != photoFragment) {
                    photoFragment.onPause();
                }
                if (null != messageFragment) {
                    messageFragment.onResume();
                }
            } else if (position == 1) {
                rightTab.setChecked(true);
                if (null != messageFragment) {
                    messageFragment.onPause();
                }
                if (null != photoFragment) {
                    photoFragment.onResume();
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.NavBar_LeftFirst) {
            setResult(RESULT_OK);
            finish();
            // Called after finish so the screen leaves with the bottom-out animation instead of
            // the default one.
            overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
        }
    }

    /**
     * An id matching neither tab leaves currentTab unchanged and just re-selects that page.
     */
    private void onTabChecked(RadioGroup group, int checkId) {
        if (checkId == R.id.fragment_rb_left) {
            currentTab = 0;
        } else if (checkId == R.id.fragment_rb_right) {
            currentTab = 1;
        }
        viewPager.setCurrentItem(currentTab);
    }

    /**
     * Exposes the SEL_DATE intent extra; this is null when the caller did not pass one.
     */
    public String getSelectedDate() {
        return selectedDate;
    }

    public void setTitle(String title) {
        viewHelper.setText(R.id.tv_title, title);
    }

    /**
     * The response goes through dispatchResult with an empty handler, so success and failure look
     * the same to this screen.
     */
    private void markEventsRead(String deviceId){
        ControlApi.getInstance().markMessagesRead("EventMessageActivity", deviceId,
                response -> ControlApi.getInstance().dispatchResult(response, result -> {

                }));
    }
}
