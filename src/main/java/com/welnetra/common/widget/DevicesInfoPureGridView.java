/*
 * A GridView that exposes a public flag telling whether its latest pass was a measure pass or a
 * layout pass.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DevicesInfoPureGridView extends GridView {

    /**
     * Public so outside code, such as an adapter, can check during getView which pass is running.
     */
    public boolean isOnMeasure = false;

    public DevicesInfoPureGridView(Context context) {
        super(context);
    }

    public DevicesInfoPureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared before the layout pass so anything reading the flag then sees false.
        this.isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set true before measuring and stays true until the next onLayout.
        this.isOnMeasure = true;
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
