/*
 * Pages a ViewPager through a fixed array of GridLayout views, adding each page to the container
 * when it is instantiated and removing it when it is destroyed; a null or empty array gives zero
 * pages.
 */
package com.welnetra.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.viewpager.widget.PagerAdapter;

public class GridPagerAdapter extends PagerAdapter {
    private GridLayout[] pages;

    public GridPagerAdapter(GridLayout[] pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pages != null && pages.length > 0 ? pages.length : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and re-instantiate every page after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
