/*
 * Lets the user reorder rows of a RecyclerView whose adapter is a RecyclerAdapter by dragging them
 * up or down. Each onMove swaps two entries in the adapter's data list, notifies the adapter and
 * marks the callback as dragged. clearView then tells the optional DragListener that the drag
 * ended. Swipe directions are declared, but isItemViewSwipeEnabled returns false, so a touch
 * gesture never starts a swipe.
 */
package com.welnetra.common.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.Logger;

import java.util.Collections;

/**
 * RecycleView拖拽回调
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Becomes true on the first onMove call, and nothing here resets it, so it stays true for this
     * callback's lifetime.
     */
    private boolean dragged;

    /**
     * 当其中有条目被拖拽过
     *
     * @return true 已拖拽
     */
    public boolean isDragged() {
        return dragged;
    }


    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        //只关注上下拖拽  不需要滑动
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    //只关注  拖拽
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    //数据交换
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Set before the bounds check, so a move rejected below still counts as a drag.
        dragged = true;
        RecyclerAdapter adapter = (RecyclerAdapter) recyclerView.getAdapter();
        int currentPos = viewHolder.getAdapterPosition();
        int targetPos = target.getAdapterPosition();
        Logger.log("DragCallBack", "currentPos: " + currentPos + "  targetPos: " + targetPos);
        if (adapter.getData().size() <= currentPos || adapter.getData().size() <= targetPos) {
            return false;
        }
        // The list is changed before notifyItemMoved, so rebinding reads the new order.
        Collections.swap(adapter.getData(), currentPos, targetPos);
        adapter.notifyItemMoved(currentPos, targetPos);
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (dragListener != null) {
            dragListener.onItemSwiped();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // super restores the dragged view's default state before the listener runs.
        super.clearView(recyclerView, viewHolder);
        if (dragListener != null) {
            dragListener.onDragEnded();
        }
    }

    private DragListener dragListener;

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    //拖拽监听回调
    public interface DragListener {
        //拖拽结束
        void onDragEnded();

        //滑动
        void onItemSwiped();
    }
}
