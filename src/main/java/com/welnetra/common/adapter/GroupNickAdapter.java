/*
 * Lists ValueBean values as tags, and at most one position is highlighted at a time. The selection
 * is only an index. select() stores it and rebinds every row, and onBindViewHolder compares each
 * row's position with it to choose the focused background with white text or the normal background
 * with black text. Taps go to an optional listener with the row view and its position. Clicking
 * does not change the selection, so the caller has to call select() itself.
 */
package com.welnetra.common.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.bean.ValueBean;

import java.util.List;

public class GroupNickAdapter extends RecyclerView.Adapter<GroupNickAdapter.NickViewHolder> {

    /**
     * The caller's list is kept as is. Changes made to it appear only after the adapter is
     * notified.
     */
    private final List<ValueBean> items;
    /**
     * -1 matches no row position, so nothing is highlighted until select() is called.
     */
    private int selectedPosition = -1; // 默认未选中
    // 定义点击事件接口
    public interface NickClickListener {
        void onItemClick(View view, int position);
    }

    private GroupNickAdapter.NickClickListener listener;

    public GroupNickAdapter(List<ValueBean> list) {
        items = list;
    }

    /**
     * Every row is rebound, so the old highlight is cleared and the new one is drawn in a single
     * pass.
     */
    public void select(int position) {
        setSelectedPosition(position);
        notifyDataSetChanged();
    }


    public class NickViewHolder extends RecyclerView.ViewHolder {
        private final TextView nickView;

        public NickViewHolder(View view) {
            super(view);
            nickView = view.findViewById(R.id.nick_location);
        }
    }

    @NonNull
    @Override
    public NickViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_nick, parent, false);
        return new GroupNickAdapter.NickViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupNickAdapter.NickViewHolder holder, int position) {
        holder.nickView.setText(items.get(position).getValue());
        // The click handler is attached only at bind time. A listener set after rows are bound
        // reaches them only when they are bound again, and the position used is the one from that
        // bind.
        if(listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }

        if(selectedPosition == position) {
            holder.nickView.setBackgroundResource(R.drawable.shape_group_nick_bg_focused);
            // This looks up the same view as nickView by id, so the white text goes on the
            // highlighted tag.
            TextView mLocation = holder.itemView.findViewById(R.id.nick_location);
            mLocation.setTextColor(Color.WHITE);
        } else {
            holder.nickView.setBackgroundResource(R.drawable.shape_group_nick_bg);
            holder.nickView.setTextColor(Color.BLACK);
        }

    }

    /**
     * This stores the index without redrawing anything. Use select() to make it visible straight
     * away.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(GroupNickAdapter.NickClickListener listener) {
        this.listener = listener;
    }
}
