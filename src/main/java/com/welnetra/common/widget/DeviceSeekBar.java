/*
 * A seek bar that ignores all touch input, so its progress changes only when code sets it.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class DeviceSeekBar extends AppCompatSeekBar {


    public DeviceSeekBar(Context context) {
        super(context);
    }

    public DeviceSeekBar(Context context, AttributeSet attrs) {
        // Passes seekBarStyle as the default style so the bar looks like a platform seek bar.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DeviceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so the thumb cannot be dragged and the
        // event goes back to the parent.
        return false;
    }
}
