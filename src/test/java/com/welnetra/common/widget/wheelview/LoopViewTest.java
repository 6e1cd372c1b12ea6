package com.welnetra.common.widget.wheelview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoopViewTest {

    /**
     * Down, one move and up, all at x 50 with one timestamp; the up lands on the end point.
     */
    private static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {fromY, toY, toY};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void wheelSelectsByPositionAndByDragAndWrapsAround() {
        LoopView wheel = new LoopView(RuntimeEnvironment.getApplication());
        new FrameLayout(wheel.getContext()).addView(wheel);
        // The height is left unspecified so the wheel picks its own; five rows share it.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 100, wheel.getMeasuredHeight());
        // five rows are visible
        float row = wheel.getMeasuredHeight() / 5f;

        // Style 1 fills 24 items, "00" to "23".
        wheel.setWheelStyle(1);
        assertEquals(24, wheel.items.size());
        assertEquals("00", wheel.items.get(0).getText());
        assertEquals("23", wheel.items.get(23).getText());
        // Positions are 0-based indexes into items.
        wheel.setCurrentPosition(22);
        assertEquals(22, wheel.getSelectedItem());

        // dragging up by two rows shows the next items: 22 -> 23 -> 00
        drag(wheel, 300, 300 - 2 * row);
        assertEquals(0, wheel.getSelectedItem());
        // dragging down goes back, past the start to the end
        drag(wheel, 100, 100 + row);
        assertEquals(23, wheel.getSelectedItem());
        // less than half a row keeps the item
        drag(wheel, 100, 100 + row / 3);
        assertEquals(23, wheel.getSelectedItem());

        // numeric wheel from start to end by step; the selection is kept when the items change
        wheel.setCurrentPosition(1);
        // Start 0.5, end 2, step 0.5 gives four values from 0.5 to 2, the third shown as "1.5".
        wheel.setWheelNumStyle(0.5f, 2f, 0.5f);
        assertEquals(4, wheel.items.size());
        assertEquals("1.5", wheel.items.get(2).getText());
        assertEquals(1, wheel.getSelectedItem());
    }
}
