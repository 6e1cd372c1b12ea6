/*
 * Shows the position within a set of pages: a row of dots for up to four pages, or "current/total"
 * text for more. setData rebuilds the child views and is the only method that redraws; the other
 * setters just store fields.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;

public class PageIndicatorView extends LinearLayout {

    /**
     * Both values are overwritten by every setData call.
     */
    int pageTotal=1;
    int currentPage=0;

    public PageIndicatorView(Context context) {
        super(context);
        init();
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A new indicator starts with four dots, with the first one active.
        setData(0,4);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    /**
     * Only stores the value, so call setData to redraw.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setData(int index, int total) {
        pageTotal=total;
        currentPage=index;
        removeAllViews();
        // The index is zero-based, so setData(2, 7) shows "3/7".
        if (total > 4) {
            // 大于四个的使用数字形式表示，否则用圆点表示
            TextView textView = new TextView(getContext());
            // The size is in scaled pixels, the default unit of TextView.setTextSize.
            textView.setTextSize(15);
            textView.setText((index + 1) + "/" + total);
            textView.setTextColor(getResources().getColor(R.color.default_colorPrimary));
            addView(textView);
            return;
        }

        // A total of 0 or less leaves the view empty, and an index outside 0 to total-1 leaves
        // every dot inactive.
        for (int i = 0; i < total; i++) {
            ImageView imageView = new ImageView(getContext());

            int size=ScreenUtils.dpToPx(8.0F);
            int padding=ScreenUtils.dpToPx(8.0F);

            // With its margins, each dot takes 24dp across, so four dots span 96dp.
            LayoutParams layoutParams = new LayoutParams(size, size); // 宽高都是 8dp 的圆点
            layoutParams.leftMargin = padding;
            layoutParams.rightMargin = padding;
            layoutParams.topMargin = padding;
            layoutParams.bottomMargin = padding;
            imageView.setLayoutParams(layoutParams);

            // For example, setData(1, 3) draws three dots with the second one active.
            if (index == i) {
                imageView.setImageResource(R.drawable.point_active);
            } else {
                imageView.setImageResource(R.drawable.point_inactive);
            }
            addView(imageView);
        }
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }
}
