package com.welnetra.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeRuleViewTest {

    /**
     * One pointer, with the same down and event time; the event is recycled after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The view needs a real size before a touch position can map to a value.
     */
    private static <T extends View> T laidOut(T view, int width, int height) {
        FrameLayout parent = new FrameLayout(view.getContext());
        parent.addView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void timeRulerFormatsSecondsOfDayAndReportsDraggedTimes() {
        // The input is seconds of the day: 3661 = 1 h 1 min 1 s.
        assertEquals("00:00:00", TimeRuleView.formatTimeHHmmss(0));
        assertEquals("01:01:01", TimeRuleView.formatTimeHHmmss(3661));
        assertEquals("23:59:59", TimeRuleView.formatTimeHHmmss(86399));

        TimeRuleView ruler = laidOut(new TimeRuleView(RuntimeEnvironment.getApplication()), 600, 80);
        List<Integer> changed = new ArrayList<>();
        List<Integer> finished = new ArrayList<>();
        ruler.setOnTimeChangedListener(new TimeRuleView.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(int newTime) {
                changed.add(newTime);
            }

            @Override
            public void onTimeChangeFinished(int newTime) {
                finished.add(newTime);
            }
        });
        // setting the time moves the ruler without telling the listener
        ruler.setCurrentTime(12 * 3600);
        assertEquals(12 * 3600, ruler.getCurrentTime());
        assertTrue(changed.isEmpty());

        // a tap does not pick a new time
        touch(ruler, MotionEvent.ACTION_DOWN, 300, 40);
        touch(ruler, MotionEvent.ACTION_UP, 300, 40);
        assertTrue(finished.isEmpty());

        // dragging to the left moves to a later time, reported while dragging and once on release
        touch(ruler, MotionEvent.ACTION_DOWN, 300, 40);
        // A 100 px move to the left; only the direction is checked, not how many seconds a pixel
        // is worth.
        touch(ruler, MotionEvent.ACTION_MOVE, 200, 40);
        touch(ruler, MotionEvent.ACTION_UP, 200, 40);
        int later = ruler.getCurrentTime();
        assertTrue(later > 12 * 3600);
        // The last value reported while dragging equals the time the ruler ends on.
        assertEquals(later, (int) changed.get(changed.size() - 1));
        assertEquals(1, finished.size());
        assertEquals(later, (int) finished.get(0));

        // the day ends at 00:00:00 and 23:59:59
        touch(ruler, MotionEvent.ACTION_DOWN, 0, 40);
        // A drag far past the right end stops at 0 rather than going into the day before.
        touch(ruler, MotionEvent.ACTION_MOVE, 600000, 40);
        touch(ruler, MotionEvent.ACTION_UP, 600000, 40);
        assertEquals(0, ruler.getCurrentTime());
        // 90000 is past the day's end and is held at 86399, not wrapped round to 3600.
        ruler.setCurrentTime(90000);
        assertEquals(86399, ruler.getCurrentTime());
    }

    @Test
    public void monthViewNavigatesMonthsAndPicksTheTappedDay() {
        // 700 px wide gives seven columns of 100 px.
        MonthDateView month = laidOut(new MonthDateView(RuntimeEnvironment.getApplication()), 700, 600);
        TextView title = new TextView(RuntimeEnvironment.getApplication());
        month.setTextView(title);
        int[] clicks = {0};
        month.setDateClick(() -> clicks[0]++);

        // Months are 0-based here (0 = January), while the title shows them 1-based.
        month.setSelYearMonth(2024, 0, 31);
        assertEquals("2024-01", title.getText().toString());
        // Going back from January crosses into December of the year before; day 31 exists there,
        // so it stays.
        month.onLeftClick();
        assertEquals(2023, month.getmSelYear());
        assertEquals(11, month.getmSelMonth());
        assertEquals(31, month.getmSelDay());
        assertEquals("2023-12", title.getText().toString());
        // December to January to February: day 31 is cut to 29.
        month.onRightClick();
        month.onRightClick();
        // 31 January -> February keeps the last day of February (2024 is a leap year)
        assertEquals(2024, month.getmSelYear());
        assertEquals(1, month.getmSelMonth());
        assertEquals(29, month.getmSelDay());
        assertEquals("2024-02", title.getText().toString());

        // 1 February 2024 is a Thursday: first row, fifth column (weeks start on Sunday); 100 px a column
        touch(month, MotionEvent.ACTION_DOWN, 450, 10);
        touch(month, MotionEvent.ACTION_UP, 450, 10);
        assertEquals(1, month.getmSelDay());
        assertEquals(1, clicks[0]);
        // the Sunday before it is in January: no day is picked
        touch(month, MotionEvent.ACTION_DOWN, 50, 10);
        touch(month, MotionEvent.ACTION_UP, 50, 10);
        assertEquals(1, month.getmSelDay());
        assertEquals(1, clicks[0]);
    }
}
