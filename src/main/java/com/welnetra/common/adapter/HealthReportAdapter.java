/*
 * Lists health reports, titling each row with its creation date and a fixed label and colouring a
 * dot by status. Taps and long presses pass the row's current position to the listener given at
 * construction. The base class gets no layout id, only the ListCallback.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class HealthReportAdapter extends RecyclerAdapter<Map<String, Object>> {
    /**
     * Static, so every instance shares it; building another adapter replaces the listener that all
     * earlier instances call.
     */
    private static OnHealthItemListener listener;
    private Context context;

    public HealthReportAdapter(Context context, ListCallback<Map<String, Object>> listCallback, OnHealthItemListener listener) {
        super(context, null, listCallback);
        this.context = context;
        HealthReportAdapter.listener = listener;
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        if (null != map.get("create_date")) {
            holder.setText(R.id.tv_multiplex_text, map.get("create_date") + "健康统计表");
        }
        // Status defaults to 0 when absent, which gets the red dot; only 1 gets the grey dot. A
        // present value must be an Integer, because of the cast.
        int status = 0;
        if (null != map.get("status")) {
            status = (int) map.get("status");
        }
        if (status == 1) {
            holder.setImageDrawable(R.id.iv_multiplex_point, context.getDrawable(R.drawable.shape_grey_dddddd_oval));
        } else {
            holder.setImageDrawable(R.id.iv_multiplex_point, context.getDrawable(R.drawable.shape_red_ff6b4a_oval));
        }
        holder.setOnClickListener(R.id.ll_multiplex_item, (View.OnClickListener) v -> {
            if (null != listener) {
                listener.onItemClick(holder.getItemPosition());
            }
        });
        holder.setOnLongClickListener(R.id.ll_multiplex_item, (View.OnLongClickListener) v -> {
            if (null != listener) {
                listener.onItemLongClick(holder.getItemPosition());
            }
            // Returning true marks the long press as consumed, so no plain click follows it.
            return true;
        });
    }

    public interface OnHealthItemListener {

        void onItemClick(int position);

        void onItemLongClick(int position);
    }

}
