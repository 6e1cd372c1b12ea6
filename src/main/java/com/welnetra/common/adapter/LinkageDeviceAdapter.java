/*
 * Lists linkage items in two shapes within one view type. Items flagged as air sensors show an
 * icon, device name, group name and selection mark, while all others show only a title text.
 * Tapping a sensor row toggles the item's own selected state, redraws the mark in place and
 * reports the position and new state to the listener given at construction. The list is kept by
 * reference and not copied, so the caller's later changes show once the adapter is notified.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.ui.activity.SettingsIntelligentLinkageActivity;

import java.util.List;

// 适配器类
public class LinkageDeviceAdapter extends RecyclerView.Adapter<LinkageDeviceAdapter.LinkageViewHolder> {
    private List<SettingsIntelligentLinkageActivity.LinkageItem> items;
    private Context context;

    private OnItemSelectedListener listener;

    public LinkageDeviceAdapter(Context context, List<SettingsIntelligentLinkageActivity.LinkageItem> items, OnItemSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public LinkageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_textview_choose, parent, false);

        return new LinkageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LinkageViewHolder holder, final int position) {
        final SettingsIntelligentLinkageActivity.LinkageItem item = items.get(position);
        // Both branches set visibility on the title and the container, because one layout serves
        // both shapes and a recycled holder may come from the other shape.
        if (item.isAirSensor()) {
            holder.titleView.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);
            ImageLoader.loadUrl(holder.icon,item.getIcon());
            holder.titleText1.setText(item.getDeviceName());
            holder.titleText2.setText(item.getGroupName());
            holder.selectIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

            // The click flips the state on the item object, so the selection survives rebinding.
            // It then updates only this row's mark rather than notifying the adapter.
            final LinkageViewHolder finalHolder = holder;
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.antiSelected();
                    finalHolder.selectIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
                    if (listener != null) {
                        // Reports the position captured when this row was bound, together with the
                        // state after the toggle.
                        listener.onItemSelected(position, item.isSelected());
                    }
                }
            });
        } else {
            // Other items act as headings: their container is hidden and this branch attaches no
            // click handler.
            holder.titleView.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.GONE);
            holder.titleView.setText(item.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the six child views found once at creation, so binding does no repeated lookups.
     */
    static class LinkageViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RelativeLayout container;
        ImageView icon;
        TextView titleText1;
        TextView titleText2;
        ImageView selectIcon;

        public LinkageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_title);
            container = itemView.findViewById(R.id.rl_item_information);
            icon = itemView.findViewById(R.id.iv_item_pic);
            titleText1 = itemView.findViewById(R.id.tv_item_text1);
            titleText2 = itemView.findViewById(R.id.tv_item_text2);
            selectIcon = itemView.findViewById(R.id.iv_item_select);
        }
    }

    /**
     * Called after each toggle with the row index and the item's new selected state.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position, boolean isSelected);
    }
}
