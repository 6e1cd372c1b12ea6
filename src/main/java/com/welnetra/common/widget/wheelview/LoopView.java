/*
 * Draws a vertical wheel picker whose items wrap around, so the row after the last item is the
 * first again. setWheelStyle or setWheelNumStyle fetches strings from WheelDataProvider, and each
 * string becomes a WheelItem. A drag moves scrollOffset; each time the offset passes half a row,
 * selectedIndex shifts by one and the offset is pulled back by a full row, so the centered row is
 * the selection. On release the offset drops to 0, and onDraw paints the rows from selectedIndex
 * and scrollOffset.
 */
package com.welnetra.common.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滚轮选择器：数据来自 WheelDataProvider，上下拖动选择，首尾相接
 */
public class LoopView extends View {
    /**
     * The number of rows the requested height holds; the middle row is the selected one.
     */
    private static final int VISIBLE_COUNT = 5;

    public List<WheelItem> items = new ArrayList<>();
    private int selectedIndex;
    /**
     * The pixel shift of the rows from their rest position; touch handling keeps it within half a
     * row.
     */
    private float scrollOffset;
    private float lastY;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float itemHeight;

    public static class WheelItem {
        private final String text;

        public WheelItem(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        // Rows are twice the text size, e.g. 18sp at density 3 gives 54 px text and 108 px rows.
        itemHeight = textSize * 2;
    }

    /**
     * 按类型取滚轮数据（1 时，2 分，3 年，4 月，5 日 ...，见 WheelDataProvider）
     */
    public void setWheelStyle(int style) {
        setData(WheelDataProvider.getWheelData(getContext(), style, 0, 0, 0));
    }

    /**
     * 数字滚轮：[start, end] 按 step 递增
     */
    public void setWheelNumStyle(float start, float end, float step) {
        setData(WheelDataProvider.getWheelData(getContext(), 17, start, end, step));
    }

    private void setData(List<String> data) {
        items = new ArrayList<>();
        for (String text : data) {
            items.add(new WheelItem(text));
        }
        // Reapplies the old index to the new list, so it wraps into range (index 7 with 5 new
        // items becomes 2), and clears any drag offset.
        setCurrentPosition(selectedIndex);
    }

    public void setCurrentPosition(int position) {
        // With no items the position is stored as given, because floorMod by 0 would throw
        // ArithmeticException. Otherwise it wraps, e.g. -1 with 12 items gives 11.
        selectedIndex = items.isEmpty() ? position : Math.floorMod(position, items.size());
        scrollOffset = 0;
        invalidate();
    }

    /**
     * 当前选中项的下标
     */
    public int getSelectedItem() {
        return selectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows, e.g. 5 × 108 = 540 px, but an AT_MOST or EXACTLY spec from the
        // parent can shrink or fix that height. Width takes whatever the parent's spec gives.
        int height = resolveSize((int) (itemHeight * VISIBLE_COUNT), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // These two lines frame the center row, half a row above and below the middle of the view.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        // half is 3, so seven rows, -3 to 3, are drawn. That is one more on each side than the
        // five visible rows, so a row is already drawn at the edge while a drag moves it in.
        int half = VISIBLE_COUNT / 2 + 1;
        for (int i = -half; i <= half; i++) {
            float y = centerY + i * itemHeight + scrollOffset;
            // distance is 0 at the center and 1 three rows away. Alpha is 255 × (1 − distance) but
            // never below 20%, e.g. a row 1.5 rows out gets 127 and far rows get 51.
            float distance = Math.abs(y - centerY) / (itemHeight * half);
            // The center row is black only while it is less than half a row from rest.
            textPaint.setColor(i == 0 && Math.abs(scrollOffset) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance)));
            // Neighbours wrap around the list, e.g. with 12 items and index 0, row -1 shows item
            // 11.
            String text = items.get(Math.floorMod(selectedIndex + i, items.size())).getText();
            // Moving the baseline by half of ascent plus descent centers the text vertically on y.
            canvas.drawText(text, centerX, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            // Returning false with no items leaves the gesture to other views.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // 向下拖动显示前一项，向上拖动显示后一项
                while (scrollOffset > itemHeight / 2) {
                    scrollOffset -= itemHeight;
                    selectedIndex = Math.floorMod(selectedIndex - 1, items.size());
                }
                while (scrollOffset < -itemHeight / 2) {
                    scrollOffset += itemHeight;
                    selectedIndex = Math.floorMod(selectedIndex + 1, items.size());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the selected row at once, with no animation; the selection is whichever
                // row was centered when the finger lifted.
                scrollOffset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
