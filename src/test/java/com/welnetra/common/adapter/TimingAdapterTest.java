package com.welnetra.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TimingAdapterTest {

    /**
     * "time" is HHmmss. "week" holds seven 0/1 flags, Monday first. "exc" holds one action whose
     * "spv" decides the open/close label.
     */
    private static Map<String, Object> timer(String time, String week, int enable, String spv) {
        Map<String, Object> action = new HashMap<>();
        action.put("sid", "0");
        action.put("spv", spv);
        Map<String, Object> item = new HashMap<>();
        item.put("timer_key", "timer_1");
        item.put("time", time);
        item.put("week", week);
        item.put("enable", enable);
        item.put("exc", new ArrayList<>(Collections.singletonList(action)));
        return item;
    }

    private static String text(ViewFinder holder, int id) {
        return ((TextView) holder.getView(id)).getText().toString();
    }

    // K01: a gateway timer shows its time, its repeat days ("week": Monday first) and its action
    @Test
    public void showsTimeRepeatDaysActionAndSwitch() {
        Context context = RuntimeEnvironment.getApplication();
        // The gateway id and type are passed as-is and are not checked here.
        TimingAdapter adapter = new TimingAdapter(context, "gw1", "GSK6");
        List<Map<String, Object>> data = new ArrayList<>();
        // "073000" shows as "07:30", with the seconds dropped. "1111100" is Monday to Friday and
        // shows as work_day. spv "1" reads as open. A "1" here may also be written "up", as in the
        // third row.
        data.add(timer("073000", "1111100", 1, "1"));
        // The set flags are at 0, 2 and 6, which are Monday, Wednesday and Sunday. They show as
        // week[1] week[3] week[0], so R.array.week starts at Sunday. spv "down" reads as close, as
        // does "0".
        data.add(timer("221500", "1010001", 0, "down"));
        data.add(timer("060000", "0000000", 1, "up"));
        data.add(timer("120000", "1111111", 1, "0"));
        adapter.setData(data);
        FrameLayout parent = new FrameLayout(context);
        // One holder is reused for all four rows. Each bind must overwrite every field, or a value
        // left from the previous row would fail the checks.
        ViewFinder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));

        adapter.onBindViewHolder(holder, 0);
        assertEquals("07:30", text(holder, R.id.voice_time));
        assertEquals(context.getString(R.string.work_day), text(holder, R.id.voice_date));
        assertEquals(context.getString(R.string.switch_open), text(holder, R.id.user_name));
        assertTrue(((CompoundButton) holder.getView(R.id.switch_open)).isChecked());

        adapter.onBindViewHolder(holder, 1);
        String[] week = context.getResources().getStringArray(R.array.week);
        assertEquals(week[1] + " " + week[3] + " " + week[0], text(holder, R.id.voice_date));
        assertEquals(context.getString(R.string.switch_close), text(holder, R.id.user_name));
        assertFalse(((CompoundButton) holder.getView(R.id.switch_open)).isChecked());

        adapter.onBindViewHolder(holder, 2);
        // No days set gives an empty date text, not every_day.
        assertEquals("", text(holder, R.id.voice_date));
        assertEquals(context.getString(R.string.switch_open), text(holder, R.id.user_name));

        adapter.onBindViewHolder(holder, 3);
        assertEquals(context.getString(R.string.every_day), text(holder, R.id.voice_date));
        assertEquals(context.getString(R.string.switch_close), text(holder, R.id.user_name));
    }
}
