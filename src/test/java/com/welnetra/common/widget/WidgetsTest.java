/*
 * Robolectric checks on two widgets: a TabView that has already been measured and laid out at 600
 * by 80 px must still place tabs added afterwards, and a new CalendarView must show the current
 * month as year-month in its month title.
 */
package com.welnetra.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static ChartItem tab(String label) {
        return new ChartItem() {
            @Override
            public String getLabel() {
                return label;
            }
        };
    }

    @Test
    public void tabViewPlacesTabsAddedAfterLayout() {
        TabView tabs = new TabView(RuntimeEnvironment.getApplication());
        tabs.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 600, 80);
        ChartItem day = tab("Day");
        ChartItem week = tab("Week");
        tabs.addTabs(Arrays.asList(day, week));
        assertEquals(0, day.getOffsetX(), 0);
        assertTrue(week.getOffsetX() > 0);
        // The expected 40 is half of the 80 px height passed to measure and layout.
        assertEquals(40, week.getOffsetY(), 0);
    }

    @Test
    public void calendarViewShowsTheMonthTitle() {
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication(), null);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so March arrives as 2; the +1 and %02d make it "03".
        String month = String.format(Locale.US, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        assertEquals(month, ((TextView) calendar.findViewById(R.id.calendar_month)).getText().toString());
    }
}
