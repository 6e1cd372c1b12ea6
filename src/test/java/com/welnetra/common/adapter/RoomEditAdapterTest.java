package com.welnetra.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.welnetra.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RoomEditAdapterTest {

    /**
     * "mIsHead" must be a String. The callback below casts it to String before Integer.valueOf, so
     * an Integer there would throw ClassCastException.
     */
    private static Map<String, Object> row(String head, String key, Object value) {
        Map<String, Object> item = new HashMap<>();
        item.put("mIsHead", head);
        item.put(key, value);
        return item;
    }

    // B10: RoomEditActivity saves the devices whose "is_selected" the rows leave set
    @Test
    public void tappingADeviceRowTogglesItsSelection() {
        Context context = RuntimeEnvironment.getApplication();
        RoomEditAdapter adapter = new RoomEditAdapter(context, new ListCallback<Map<String, Object>>() {
            @Override
            public int getLayoutRes(int viewType) {
                // View type 1 is the home header row. Every other type is a device row.
                return 1 == viewType ? R.layout.rv_home_edit_room_item : R.layout.rv_room_edit_item_view;
            }

            @Override
            public int getItemViewType(int position, Map<String, Object> item) {
                return Integer.valueOf((String) item.get("mIsHead"));
            }
        });
        Map<String, Object> device = row("2", "device_name", "Door camera");
        // Clicks flip this flag in the row map itself, and RoomEditActivity reads the same map to
        // decide what to save.
        device.put("is_selected", false);
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(row("1", "home_name", "My home"));
        data.add(device);
        adapter.setData(data);

        FrameLayout parent = new FrameLayout(context);
        ViewFinder header = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(header, 0);
        assertEquals("My home", ((TextView) header.getView(R.id.tv_home_name)).getText().toString());

        ViewFinder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("Door camera", ((TextView) holder.getView(R.id.tv_device_name)).getText().toString());
        // The test rebinds after each click before reading the icon, so it checks the icon as
        // drawn from the map.
        holder.getRootView().performClick();
        assertEquals(Boolean.TRUE, device.get("is_selected"));
        adapter.onBindViewHolder(holder, 1);
        assertTrue(holder.getView(R.id.iv_selected).isSelected());
        // A second click clears the flag, so a click toggles rather than only sets.
        holder.getRootView().performClick();
        assertEquals(Boolean.FALSE, device.get("is_selected"));
        adapter.onBindViewHolder(holder, 1);
        assertFalse(holder.getView(R.id.iv_selected).isSelected());
    }
}
