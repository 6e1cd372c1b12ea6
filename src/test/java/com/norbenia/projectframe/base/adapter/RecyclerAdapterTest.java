package com.norbenia.projectframe.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {

    private static class NameAdapter extends RecyclerAdapter<String> {
        final List<String> bound = new ArrayList<>();

        NameAdapter(Context context, ListCallback<String> callback) {
            // No fixed layout, so the callback supplies the layout for each view type.
            super(context, null, callback);
        }

        NameAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(ViewFinder holder, String item) {
            bound.add(holder.getItemPosition() + ":" + item);
            holder.setText(android.R.id.text1, item);
        }
    }

    @Test
    public void replacesAppendsAndRemovesData() {
        Context context = RuntimeEnvironment.getApplication();
        NameAdapter adapter = new NameAdapter(context);
        assertEquals(0, adapter.getItemCount());
        adapter.setData(Arrays.asList("a", "b"));
        adapter.addData(Arrays.asList("c", "d"));
        // A null list is ignored.
        adapter.addData(null);
        assertEquals(Arrays.asList("a", "b", "c", "d"), adapter.getData());
        adapter.setData(new ArrayList<>(Arrays.asList("x", "y", "z", "y")));
        adapter.remove(0);
        // An out-of-range index is ignored without an exception.
        adapter.remove(7);
        // Only the first equal item is removed: x,y,z,y becomes y,z,y after remove(0), then z,y.
        adapter.removeItem("y");
        assertEquals(Arrays.asList("z", "y"), adapter.getData());
        // the list handed in is copied, not kept
        List<String> source = new ArrayList<>(Arrays.asList("p"));
        adapter.setData(source);
        source.add("q");
        assertEquals(1, adapter.getItemCount());
        // the footer row only counts while loading more is on and a foot view is set
        View foot = new View(context);
        adapter.setFootView(foot);
        // A foot view alone adds no row.
        assertEquals(1, adapter.getItemCount());
        adapter.setLoadMoreEnabled(true);
        assertEquals(2, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(context);
        ViewFinder footHolder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        assertSame(foot, footHolder.getRootView());
        // Binding the footer row never calls convert.
        adapter.onBindViewHolder(footHolder, 1);
        assertTrue(adapter.bound.isEmpty());
        adapter.clearData();
        // The count of 1 is the footer alone, because clearData keeps the foot view and loading
        // more.
        assertEquals(1, adapter.getItemCount());
        // Setting null gives an empty list, not null.
        adapter.setData(null);
        assertTrue(adapter.getData().isEmpty());
    }

    @Test
    public void bindsItemsWithTheLayoutOfTheirType() {
        Context context = RuntimeEnvironment.getApplication();
        NameAdapter adapter = new NameAdapter(context, new ListCallback<String>() {
            @Override
            public int getLayoutRes(int viewType) {
                return viewType == 1 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
            }

            @Override
            public int getItemViewType(int position, String item) {
                return item.startsWith("#") ? 1 : 2;
            }
        });
        // The data is empty, not null, before setData.
        assertTrue(adapter.getData().isEmpty());
        adapter.setData(Arrays.asList("#head", "row"));
        FrameLayout parent = new FrameLayout(context);
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
        ViewFinder head = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        ViewFinder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        // Only simple_list_item_2 has text2, so the row was inflated with the type-2 layout.
        assertTrue(row.getView(android.R.id.text2) != null);
        adapter.onBindViewHolder(head, 0);
        adapter.onBindViewHolder(row, 1);
        // convert sees the adapter position of each holder.
        assertEquals(Arrays.asList("0:#head", "1:row"), adapter.bound);
        assertEquals("#head", ((TextView) head.getView(android.R.id.text1)).getText().toString());
        assertEquals("row", row.getText(android.R.id.text1));
    }
}
