/*
 * Draws a row of text tabs on one canvas, placing each ChartItem's label left to right with a
 * fixed margin between labels and a short vertical separator after the first tab. Styled
 * attributes supply the text size, margin and two colors. onSizeChanged stores each item's x and y
 * offsets, and onDraw paints each label at those offsets. addTabs appends items and reruns that
 * layout at the current size.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class TabView extends View {

    private static final String TAG = "TabView";
    private int mTextSize;
    private int mTabMargin;
    private int mSelectedTextColor, mDefaultTextColor;
    private Paint mTextPaint;

    private List<ChartItem> tabItems;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
        init(context);
    }

    public void addTabs(List<ChartItem> tabItems) {
        this.tabItems.addAll(tabItems);
        // tabs added after layout: place them at the current size and redraw
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabView);
        // When the attribute is absent, the text size defaults to 14dp and the margin to 20dp,
        // both converted to pixels.
        mTextSize = a.getDimensionPixelSize(R.styleable.TabView_tabTextSize, ScreenUtils.dpToPx(context, 14));
        mTabMargin = a.getDimensionPixelSize(R.styleable.TabView_tabMargin, ScreenUtils.dpToPx(context, 20));
        mDefaultTextColor = a.getColor(R.styleable.TabView_defaultTextColor, ContextCompat.getColor(context, R.color.default_main_text));
        mSelectedTextColor = a.getColor(R.styleable.TabView_selectedTextColor, ContextCompat.getColor(context, R.color.default_theme_color));
        a.recycle();
    }

    private void init(Context context) {
        tabItems = new ArrayList<>();
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.STROKE);
        // The text size must be set here, before any layout, because onSizeChanged measures label
        // widths with this paint.
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float offsetX = 0;
        for (int i = 0; i < tabItems.size(); i++) {
            ChartItem item = tabItems.get(i);
            // Each x is i margins plus the widths of all earlier labels; for labels 40px and 60px
            // wide with a margin of 20, the offsets are 0, 60 and 140.
            item.setOffsetX(i * mTabMargin + offsetX);
            // The baseline sits at half the height, so the glyphs are drawn above the vertical
            // center.
            item.setOffsetY(h / 2);
            offsetX += mTextPaint.measureText(tabItems.get(i).getLabel());
        }
    }

    private void drawText(Canvas canvas) {
        for (int i = 0; i < tabItems.size(); i++) {
            // The paint is shared, so its color is reset for every label.
            if (tabItems.get(i).isSelected()) {
                mTextPaint.setColor(mSelectedTextColor);
            } else {
                mTextPaint.setColor(mDefaultTextColor);
            }
            canvas.drawText(tabItems.get(i).getLabel(), tabItems.get(i).getOffsetX(), tabItems.get(i).getOffsetY(), mTextPaint);
            // separator line between the first and the second tab
            if (i == 0 && tabItems.size() > 1) {
                mTextPaint.setColor(mDefaultTextColor);
                // The separator sits half a margin before the second label; with the offsets
                // above, that is 60 - 10 = 50.
                float lineX = tabItems.get(i + 1).getOffsetX() - mTabMargin / 2;
                // The line runs from one text size above the baseline down to the baseline and is
                // always drawn in the default color.
                canvas.drawLine(lineX, tabItems.get(i).getOffsetY() - mTextSize, lineX, tabItems.get(i).getOffsetY(), mTextPaint);
            }
        }
    }
}
