/*
 * Shows a two-page screen: devices the user shares (page 0) and devices shared with the user (page
 * 1). A RadioGroup sits above a pager, and the two are kept in step both ways. Checking a radio
 * calls onTabChecked, which updates currentIndex and moves the pager. Selecting a page calls
 * PageChangeListener, which checks the matching radio and calls onPause on the page left and
 * onResume on the page shown. The order of entries in fragments defines which index each radio
 * maps to.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.RecordPagerAdapter;
import com.welnetra.common.fragment.BaseFragment;
import com.welnetra.common.fragment.InviteAcceptFragment;
import com.welnetra.common.fragment.ShareDeviceFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

//分享、被分享设备列表
public class ShareActivity extends BaseActivity {

    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton leftButton, rightButton;
    private ShareDeviceFragment firstFragment;//第一段：分享设备
    private InviteAcceptFragment secondFragment;//第二段：被分享设备

    //将要显示的fragment
    public ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

    //记录当前页数
    private int currentIndex = 0;
    /**
     * This is fixed at 1 and never changed here, so initView always checks the left radio and
     * opens page 0. A value of 1 maps to index 0.
     */
    private int initialIndex = 1;

    @Override
    protected void initView() {
        viewPager = (NoScrollViewPager) viewHelper.getView(R.id.cotentView);
        viewPager.setScroll(false);

        tabGroup = (RadioGroup) viewHelper.getView(R.id.fragment_rg);
        leftButton = (RadioButton) viewHelper.getView(R.id.fragment_rb_left);
        rightButton = (RadioButton) viewHelper.getView(R.id.fragment_rb_right);

        if (initialIndex == 1) {
            leftButton.setChecked(true);
            currentIndex = 0;
        } else {
            rightButton.setChecked(true);
            currentIndex = 1;
        }

        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onTabChecked(group, checkedId);
        });

        firstFragment = new ShareDeviceFragment();
        secondFragment = new InviteAcceptFragment();

        // 每个Fragment添加到ArrayList里
        fragments.add(firstFragment);
        fragments.add(secondFragment);

        RecordPagerAdapter recordPagerAdapter = new RecordPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(recordPagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // Opens the page matching the radio checked above; with initialIndex 1 that is page 0.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * Example: tapping the right radio sets currentIndex to 1 and selects page 1.
     * onPageSelected(1) then checks rightButton, which is already checked, so the RadioGroup fires
     * no further change and the loop ends.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.fragment_rb_left) {
            currentIndex = 0;
        } else if (checkedId == R.id.fragment_rb_right) {
            currentIndex = 1;
        }
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void onClick(View v) {
        // Only the nav bar's left button is handled; it closes the screen.
        if (v.getId() == R.id.NavBar_LeftFirst) {
            finish();
        }
    }

    /**
     * Mirrors page changes back onto the radios. It also calls the fragments' onPause and onResume
     * directly so that the page being shown runs its resume code on each switch.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist, since exactly two fragments are added. Any other
            // position is ignored.
            switch (position) {
                case 0://分享设备
                    leftButton.setChecked(true);
                    if (secondFragment != null) {
                        // The page being left is paused before the new page is resumed, in both
                        // cases.
                        secondFragment.onPause();
                    }
                    if (firstFragment != null) {
                        firstFragment.onResume();
                    }
                    break;
                case 1://被分享的设备
                    rightButton.setChecked(true);
                    if (firstFragment != null) {
                        firstFragment.onPause();
                    }
                    if (secondFragment != null) {
                        secondFragment.onResume();
                    }
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
