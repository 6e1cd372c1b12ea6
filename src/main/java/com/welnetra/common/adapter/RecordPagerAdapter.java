/*
 * Supplies a ViewPager with one page per Fragment from the list given at construction. The list is
 * held by reference, so the page count follows the list's current size.
 */
package com.welnetra.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 记录页的 ViewPager 适配器：每页一个 Fragment
 */
public class RecordPagerAdapter extends FragmentPagerAdapter {
    private List<? extends Fragment> fragments;

    public RecordPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager has no position at which to call getItem.
        return fragments == null ? 0 : fragments.size();
    }
}
