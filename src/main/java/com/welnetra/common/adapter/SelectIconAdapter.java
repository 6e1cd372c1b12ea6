/*
 * Shows icon drawables from a list of resource ids so the user can pick one. Tapping an icon ends
 * the host activity with RESULT_OK and an intent whose "position" extra is the tapped index.
 * Because the adapter finishes the activity it was given, it must be built with the picking screen
 * itself. The caller then reads the index in its activity-result callback.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

import java.util.List;

/**
 * 一键执行选择图标的Adapter
 */
public class SelectIconAdapter extends RecyclerView.Adapter<SelectIconAdapter.IconViewHolder> {

    private List<Integer>  iconIds;
    private Activity activity;

    public SelectIconAdapter(Activity activity, List<Integer> iconIds){
        this.activity  = activity;
        this.iconIds = iconIds;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        // Each entry must be a drawable resource id, and position indexes the list directly.
        holder.iconView.setImageResource(iconIds.get(position));

        holder.iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The intent only carries the result, because setResult does not start the class
                // it names.
                Intent intent = new Intent(activity, OneClickExecutionActivity.class);
                // The extra is the index into iconIds, not the resource id, so the receiver needs
                // the same list order to map it back.
                intent.putExtra("position",position);
                // The result must be set before finish so that it reaches the calling activity.
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            }
        });

    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_icon, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of throwing.
        if (iconIds == null)
            return 0;
        return iconIds.size();
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final LinearLayout  iconLayout;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            iconLayout = itemView.findViewById(R.id.ll_icon);
        }
    }
}
