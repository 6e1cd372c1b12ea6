/*
 * Binds a list of water-purifier filter entries to RecyclerView rows, showing each filter's
 * number, name, remaining percentage and days left, or an icon when no filter is installed. For an
 * installed filter, the integer percentage picks one of three bands (zero, up to ten, above ten),
 * which sets the text colours and whether the replace hint shows. The holder looks up its child
 * views once per inflated row. Each row click is passed to the optional listener as the position
 * it was bound at.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.WaterPurifierActivity;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private Context context;
    /**
     * Stored by reference from the caller; getItemCount and onBindViewHolder read it directly, so
     * later changes to the caller's list show up here.
     */
    private List<WaterPurifierActivity.WaterFilter> items;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private OnFilterClickListener listener;

    public FilterAdapter(Context context, List<WaterPurifierActivity.WaterFilter> items,OnFilterClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int i) {
        final WaterPurifierActivity.WaterFilter item = items.get(i);
        // 设置数据
        holder.idText.setText(item.getType());  // 序号
        holder.nameText.setText(item.getName());  // 名称
        // Visibility is set on both branches because a recycled holder still carries the state of
        // the row it showed before.
        if (item.isFilterInstall()){
            // 存在滤芯
            holder.notInstallIcon.setVisibility(View.GONE);
            holder.percentText.setVisibility(View.VISIBLE);
            holder.lastDayText.setVisibility(View.VISIBLE);
            // Example: a percent of 0 takes the expired branch, 7 takes the replace-soon branch,
            // and 11 takes the normal branch; since only the upper bound is tested, anything below
            // zero also lands in the second branch.
            if(item.getIntPercent() == 0){
                // 过期
                holder.percentText.setTextColor(Color.parseColor("#FF5050"));
                holder.lastDayText.setTextColor(Color.parseColor("#FF5050"));
                holder.percentText.setText(item.getStringPercent());
                // Expired rows show a fixed expiry string instead of a remaining-day count.
                holder.lastDayText.setText(context.getString(R.string.water_purifier_filter_expire));
                holder.replaceText.setVisibility(View.VISIBLE);
            }else if(item.getIntPercent() <= 10){
                // 提示更换
                holder.percentText.setTextColor(Color.parseColor("#FDB04F"));
                holder.lastDayText.setTextColor(Color.parseColor("#FDB04F"));
                holder.replaceText.setVisibility(View.VISIBLE);
                holder.percentText.setText(item.getStringPercent());
                holder.lastDayText.setText(context.getString(R.string.water_purifier_filter_day_last,item.getLastDay()));
            }else{
                // 正常
                holder.percentText.setTextColor(Color.parseColor("#1EA3FF"));
                holder.lastDayText.setTextColor(Color.parseColor("#888888"));
                // Hidden here so that a recycled row which last showed the replace hint does not
                // keep it.
                holder.replaceText.setVisibility(View.GONE);
                holder.percentText.setText(item.getStringPercent());
                holder.lastDayText.setText(context.getString(R.string.water_purifier_filter_day_last,item.getLastDay()));
            }
        }else{
            // 未安装滤芯
            holder.notInstallIcon.setVisibility(View.VISIBLE);
            holder.percentText.setVisibility(View.GONE);
            holder.lastDayText.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, replacing the one from the holder's previous
        // item; it reports the index passed to this call.
        holder.itemLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onFilterClick(i);
                }
            }
        });

    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_water_purifier_filter,viewGroup,false);
        FilterViewHolder holder = new FilterViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnFilterClickListener{
        void onFilterClick(int position);
    }

    /**
     * Caches the row's views at construction so binding does not repeat the findViewById lookups.
     */
    static class FilterViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout itemLayout;
        TextView idText;
        TextView replaceText;
        TextView nameText;
        ImageView notInstallIcon;
        TextView percentText;
        TextView lastDayText;
        public FilterViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_item_water_filter);
            idText = itemView.findViewById(R.id.tv_item_water_filter_id);
            replaceText = itemView.findViewById(R.id.tv_item_water_filter_replace);
            nameText = itemView.findViewById(R.id.tv_item_water_filter_name);
            notInstallIcon = itemView.findViewById(R.id.iv_item_water_filter_not_install);
            percentText = itemView.findViewById(R.id.tv_item_water_filter_percent);
            lastDayText = itemView.findViewById(R.id.tv_item_water_filter_last_day);
        }
    }
}
