/*
 * Reorders the rows of an AddConditionAdapter, whose data is a list of String-keyed maps, by
 * vertical drag. onMove swaps two entries, notifies the adapter and hands it to the listener. Left
 * and right swipe flags are declared, but isItemViewSwipeEnabled returns false, so no gesture
 * starts a swipe and onSwiped does nothing.
 */
package com.welnetra.common.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.adapter.AddConditionAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Map adapter ItemTouchHelper拖动回调
 */
public class MapAdapterDragCallback extends ItemTouchHelper.Callback {

    /**
     * Final and set once in the constructor, so every move edits this adapter's list whatever
     * RecyclerView reports.
     */
    private final AddConditionAdapter adapter;
    /**
     * onMove calls this without a null check, so it has to be set before dragging begins.
     */
    private MapAdapterDragListener listener;

    public interface MapAdapterDragListener {
    void onOrderChanged(AddConditionAdapter adapter);
    }
    public MapAdapterDragCallback(AddConditionAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(MapAdapterDragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {

        ArrayList<Map<String, Object>> adapterData = adapter.getData();
        int srcPosition = viewHolder.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();

        // The swap goes through tmp: moving row 1 onto row 0 leaves row 0's old map at index 1.
        Map<String, Object> tmp = adapterData.get(srcPosition);
        adapterData.set(srcPosition, adapterData.get(targetPosition));
        adapterData.set(targetPosition, tmp);

        adapter.notifyItemMoved(srcPosition, targetPosition);
        listener.onOrderChanged(adapter);
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
