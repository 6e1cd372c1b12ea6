/*
 * Shows a device's recordings on two pages of a view pager, a CameraRecordFragment on page 0 and a
 * TFRecordFragment on page 1, with a radio group acting as tabs. initParams reads the device bean
 * and record type from the intent, and initView uses them to pick the starting page or, for OD and
 * TMC1 devices, to hide the tabs and show a title instead. The tabs and the pager keep each other
 * in step, and on each page change the listener pauses the hidden fragment and resumes the shown
 * one. TF card info, supplied from outside through setTfInfo, gates the nav bar button that opens
 * TFInfoActivity.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.galsania.avlib.model.TfCardInfo;
import com.welnetra.common.R;
import com.welnetra.common.adapter.RecordPagerAdapter;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.fragment.BaseFragment;
import com.welnetra.common.fragment.CameraRecordFragment;
import com.welnetra.common.fragment.TFRecordFragment;
import com.welnetra.common.util.FragmentVisibility;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

public class RecordActivity extends BaseActivity {
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton leftTab, rightTab;

    private CameraRecordFragment leftFragment;
    private TFRecordFragment rightFragment;
    /**
     * Holds both fragments in page order, index 0 left and index 1 right, as RecordPagerAdapter
     * receives them.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();

    private int currentPage = 0;
    private TfCardInfo tfInfo;
    private CameraInfo deviceBean;

    /**
     * True while page 1 is selected; onClick opens TF info only in that state.
     */
    private boolean isRightPage;

    /**
     * From intent_type, default 1; 1 starts on page 0 and any other value starts on page 1.
     */
    private int recordType;

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity;
    }

    @Override
    protected void initView() {
        viewPager = (NoScrollViewPager) viewHelper.getView(R.id.cotentView);
        viewPager.setScroll(false);
        tabGroup = (RadioGroup) viewHelper.getView(R.id.fragment_rg);
        leftTab = (RadioButton) viewHelper.getView(R.id.fragment_rb_left);
        rightTab = (RadioButton) viewHelper.getView(R.id.fragment_rb_right);

        viewHelper.setOnClickListener(R.id.NavBar_RightFirst, this);
        // OD and TMC1 devices get no tabs; currentPage keeps its initial 0, so the pager starts on
        // the camera-record page.
        if (DeviceType.OD == deviceBean.getDeviceType() || DeviceType.TMC1 == deviceBean.getDeviceType()) {
            tabGroup.setVisibility(View.GONE);
            viewHelper.setVisible(R.id.NavBar_Title, true);
            viewHelper.setText(R.id.NavBar_Title, getString(R.string.video_record));
        } else {
            if (recordType == 1) {
                leftTab.setChecked(true);
                currentPage = 0;
            } else {
                rightTab.setChecked(true);
                currentPage = 1;
            }
            // The listener is attached after the initial setChecked above, so that first check
            // does not run onTabChecked.
            tabGroup.setOnCheckedChangeListener(this::onTabChecked);
        }

        leftFragment = new CameraRecordFragment();
        rightFragment = new TFRecordFragment();

        // Both fragments share one Bundle holding the device bean under intent_bean.
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_bean", deviceBean);
        leftFragment.setArguments(bundle);
        rightFragment.setArguments(bundle);

        fragments.add(leftFragment);
        fragments.add(rightFragment);

        RecordPagerAdapter adapter = new RecordPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Maps the checked radio button to a page index; an id matching neither keeps the previous
     * currentPage.
     */
    private void onTabChecked(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.fragment_rb_left) {
            currentPage = 0;
        } else if (checkedId == R.id.fragment_rb_right) {
            currentPage = 1;
        }
        viewPager.setCurrentItem(currentPage);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps the tab check in step with the page and calls onPause and onResume on the two
         * fragments directly; NavBar_RightText11 is shown only on page 1 and hidden on page 0.
         */
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    leftTab.setChecked(true);
                    isRightPage = false;
                    if (rightFragment != null) {
                        rightFragment.onPause();
                    }
                    if (leftFragment != null) {
                        leftFragment.onResume();
                    }
                    viewHelper.setVisible(R.id.NavBar_RightText11, false);
                    break;
                case 1:
                    isRightPage = true;
                    rightTab.setChecked(true);
                    viewHelper.setVisible(R.id.NavBar_RightText11, true);
                    if (leftFragment != null) {
                        leftFragment.onPause();
                    }
                    if (rightFragment != null) {
                        rightFragment.onResume();
                    }
                    break;
            }
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Stores the card info that onClick checks before opening TFInfoActivity; with null stored,
     * that button does nothing.
     */
    public void setTfInfo(TfCardInfo tfInfo) {
        this.tfInfo = tfInfo;
        if (tfInfo != null) {
            "0".equals(tfInfo.getTfStatus());
        }
    }

    /**
     * Reports the TF fragment's resumed flag, or false once onDestroy has cleared the reference.
     */
    public boolean isTfPageResumed() {
        if (rightFragment != null) {
            return rightFragment.resumed;
        }
        return false;
    }

    public void setNavBarVisible(boolean visible) {
        viewHelper.setVisible(R.id.NavBar, visible);
    }

    /**
     * initView reads deviceBean and recordType, so both must be in place before it runs.
     */
    @Override
    protected void initParams() {
        super.initParams();
        deviceBean = (CameraInfo) getIntent().getSerializableExtra("intent_bean");
        recordType = getIntent().getIntExtra("intent_type", 1);
    }

    /**
     * Back is acted on only when FragmentVisibility finds no visible fragment; otherwise the press
     * is consumed and nothing happens here.
     */
    @Override
    public void onBackPressed() {
        if (!FragmentVisibility.hasVisibleFragment(this)) {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.NavBar_LeftFirst) {
            finish();
        } else if (id == R.id.NavBar_RightText11) {
            // Opens TF info only when card info is present, its status is not "0" and page 1 is
            // shown; the device tag and camera name go along with it.
            if (tfInfo != null && !"0".equals(tfInfo.getTfStatus())) {
                if (isRightPage) {
                    Intent intent = new Intent(this, TFInfoActivity.class);
                    intent.putExtra("intent_bean", tfInfo);
                    intent.putExtra("device_type", deviceBean.getDeviceType().getDeviceTAG());
                    intent.putExtra("intent_string", deviceBean.getCameraName());
                    startActivity(intent);
                }
            }
        } else if (id == R.id.NavBar_RightFirst) {
            // Opens the purchase page in BrowserActivity with the device bean and camera id
            // attached.
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("intent_string", ControlApi.getInstance().buyPayPageUrl);
            intent.putExtra("intent_boolean", true);
            intent.putExtra("intent_type", "2");
            intent.putExtra("intent_bean", deviceBean);
            intent.putExtra("intent_device_Id", deviceBean.getCameraId());
            intent.putExtra("SHOW_TITLE", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the references dropped, isTfPageResumed returns false after destruction.
        leftFragment = null;
        rightFragment = null;
    }
}
