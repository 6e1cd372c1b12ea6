/*
 * Two-tab screen for local photos and videos. A RadioGroup is paired with a pager that can't be
 * swiped. A tab check moves the pager through onTabChecked. A page change checks the matching tab
 * and calls onPause/onResume on the two fragments by hand, so the leaving fragment is paused and
 * the shown one resumed.
 */
package com.welnetra.common.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.welnetra.common.R;
import com.welnetra.common.adapter.RecordPagerAdapter;
import com.welnetra.common.fragment.BaseFragment;
import com.welnetra.common.fragment.LocalPhotoFragment;
import com.welnetra.common.fragment.VideoListFragment;
import com.welnetra.common.widget.NoScrollViewPager;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity {

    private RadioGroup tabGroup;
    private RadioButton leftTab, rightTab;
    private NoScrollViewPager pager;
    private LocalPhotoFragment leftFragment;
    private VideoListFragment rightFragment;
    /**
     * Its order defines the pager positions: 0 is the photo fragment and 1 is the video fragment.
     */
    public ArrayList<BaseFragment> fragments = new ArrayList<>();
    private int index = 0;// 当前选中的子fragment的index,默认为左子fragment
    /**
     * Never reassigned, so the left tab and page 0 are always the starting state.
     */
    private int requestIndex = 1;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        pager = (NoScrollViewPager) viewHelper.getView(R.id.cotentView);
        pager.setScroll(false);
        tabGroup = (RadioGroup) viewHelper.getView(R.id.fragment_rg);
        leftTab = (RadioButton) viewHelper.getView(R.id.fragment_rb_left);
        rightTab = (RadioButton) viewHelper.getView(R.id.fragment_rb_right);
        if (requestIndex == 1) {
            // The tab is checked before the listener is registered, so this initial check does not
            // call onTabChecked.
            leftTab.setChecked(true);
            index = 0;
        } else {
            rightTab.setChecked(true);
            index = 1;
        }
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));

        leftFragment = new LocalPhotoFragment();
        rightFragment = new VideoListFragment();
        fragments.add(leftFragment);
        fragments.add(rightFragment);
        pager.setAdapter(new RecordPagerAdapter(getSupportFragmentManager(), fragments));

        pager.addOnPageChangeListener(new PageChangeListener());
        // Registered before this call, so selecting the start page can reach PageChangeListener.
        pager.setCurrentItem(index);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 1:
                    // setChecked fires onTabChecked, which asks the pager for the page it is
                    // already on.
                    rightTab.setChecked(true);
                    if (leftFragment != null) leftFragment.onPause();
                    if (rightFragment != null) rightFragment.onResume();
                    break;
                case 0:
                    leftTab.setChecked(true);
                    if (rightFragment != null) rightFragment.onPause();
                    if (leftFragment != null) leftFragment.onResume();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.NavBar_LeftFirst) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    private void onTabChecked(RadioGroup group, int checkedId) {
        // Maps the checked radio id to its page. Any other id keeps the current index.
        if (checkedId == R.id.fragment_rb_left) index = 0;
        else if (checkedId == R.id.fragment_rb_right) index = 1;
        pager.setCurrentItem(index);
    }
}
