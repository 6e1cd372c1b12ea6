/*
 * A ViewPager that takes page callbacks through its own three-method OnPageChangeListener
 * interface. setOnPageChangeListener wraps the given listener in a ViewPager.OnPageChangeListener
 * that forwards each callback unchanged. The wrapper is added alongside any listeners registered
 * directly with addOnPageChangeListener, and only the latest wrapper from this method stays
 * registered.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 引导页使用的 ViewPager，页面切换回调用自己的 OnPageChangeListener
 */
public class NoPreloadViewPager extends ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private ViewPager.OnPageChangeListener pageListener;

    public NoPreloadViewPager(Context context) {
        super(context);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Removing the earlier wrapper keeps repeated calls from stacking forwarders.
        if (pageListener != null) {
            removeOnPageChangeListener(pageListener);
        }
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        addOnPageChangeListener(pageListener);
    }
}
