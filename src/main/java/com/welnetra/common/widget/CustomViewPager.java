/*
 * Adds no behaviour to ViewPager and only supplies the two constructors used when it is created
 * from code or from XML.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 播放器分页布局（GridPlayerLayout、NVRPlayerLayout）的基类
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
