package com.welnetra.common.widget.patternlocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternLockerViewTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void lockerEmitsTheCellsPassedInOrderAndClearsAfterASecond() {
        // attached to a window, so that the delayed clearing is posted to the main looper
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatternLockerView locker = new PatternLockerView(activity);
        FrameLayout content = new FrameLayout(activity);
        content.addView(locker, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(content);
        // Runs the layout pass so the view has its 300 px size before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, locker.getWidth());
        List<String> events = new ArrayList<>();
        List<List<Integer>> completed = new ArrayList<>();
        locker.setOnPatternChangedListener(new PatternChangeListener() {
            @Override
            public void onStart(PatternLockerView view) {
                events.add("start");
            }

            @Override
            public void onChange(PatternLockerView view, List<Integer> hitList) {
                events.add("change" + hitList);
            }

            @Override
            public void onComplete(PatternLockerView view, List<Integer> hitList) {
                events.add("complete");
                completed.add(hitList);
            }

            @Override
            public void onClear(PatternLockerView view) {
                events.add("clear");
            }
        });

        // cells are 100 px: centres at 50, 150, 250; top row left to right, then down to the middle right
        touch(locker, MotionEvent.ACTION_DOWN, 50, 50);
        touch(locker, MotionEvent.ACTION_MOVE, 100, 50);   // between cells: nothing new
        // Reaching the second cell gives the first change; the down on cell 0 only starts the
        // pattern.
        touch(locker, MotionEvent.ACTION_MOVE, 150, 50);
        touch(locker, MotionEvent.ACTION_MOVE, 50, 50);    // a cell already passed is not added again
        touch(locker, MotionEvent.ACTION_MOVE, 250, 50);
        // Lifting on cell 5 (middle row, right column; a cell is row * 3 + column) adds it to the
        // completed list without a change event.
        touch(locker, MotionEvent.ACTION_UP, 250, 150);
        assertEquals(Arrays.asList("start", "change[0, 1]", "change[0, 1, 2]", "complete"), events);
        assertEquals(Arrays.asList(0, 1, 2, 5), completed.get(0));

        // Clearing comes exactly one second after completion: nothing at 999 ms, the clear at 1000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(4, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("clear", events.get(4));
        // clearing does not touch the list handed to onComplete
        assertEquals(Arrays.asList(0, 1, 2, 5), completed.get(0));

        // lifting without touching a cell completes nothing
        touch(locker, MotionEvent.ACTION_DOWN, 100, 100);
        // (100, 100) is the corner where four cells meet, inside none of them.
        touch(locker, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(1, completed.size());
    }
}
