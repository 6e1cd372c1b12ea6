/*
 * Reorders the rows of a given RecyclerAdapter by vertical drag. onMove exchanges two Map entries
 * in the adapter's data, notifies the adapter, then reports the new order to the listener. Swipe
 * flags are declared, but swiping is disabled, so onSwiped is left empty.
 */
package com.welnetra.common.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * List adapter ItemTouchHelper拖动回调
 */
public class ListAdapterDragCallback extends ItemTouchHelper.Callback {

    private RecyclerAdapter adapter;
    /**
     * Must be set before the first drag reaches onMove, which calls it without a null check.
     */
    private ListAdapterDragListener listener;

    public interface ListAdapterDragListener {
    void onOrderChanged(RecyclerAdapter adapter);
    }
    /**
     * The adapter is fixed here, and onMove uses it instead of recyclerView.getAdapter().
     */
    public ListAdapterDragCallback(RecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(ListAdapterDragListener listener) {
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

        ArrayList adapterData = adapter.getData();
        int srcPosition = viewHolder.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();

        // Each data entry must be a Map, or this cast throws ClassCastException.
        Map tmp = (Map) adapterData.get(srcPosition);
        adapterData.set(srcPosition, (Map) adapterData.get(targetPosition));
        adapterData.set(targetPosition, tmp);

        // Dragging row 3 onto row 2 exchanges entries 3 and 2, which is the same order that
        // notifyItemMoved(3, 2) shows.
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
