/*
 * Shows each map's name in a row and groups consecutive rows by type: a row whose type differs
 * from the one before it gets a divider and a 10 dp top gap. Taps on rows with a non-empty type_id
 * go to the listener set by setListener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;

import java.util.Map;

public class OpenLockAdapter extends RecyclerAdapter<Map<String, Object>> {

    public OpenLockAdapter(Context context) {
        super(context, R.layout.member_open_lock_item);
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        int position = holder.getItemPosition();
        holder.setText(R.id.tv_open_style, (String) map.get("name"));
        // Row 0 has no row before it, so it always shows the divider; for example, types A, A, B
        // show it on rows 0 and 2.
        if (position != 0) {
            if (!MapUtils.getString(getData().get(position - 1), "type").equals(MapUtils.getString(map, "type"))) {
                setItemMargin(holder);
                holder.setVisible(R.id.v_line, true);
            } else {
                holder.setVisible(R.id.v_line, false);
            }
        } else {
            holder.setVisible(R.id.v_line, true);
        }

        // Rows without a type_id get no click handler here.
        if (!TextUtils.isEmpty(MapUtils.getString(map, "type_id"))) {
            holder.setOnClickListener(R.id.rl_layout, v -> notifyListener(map, v));
        }
    }

    private void setItemMargin(ViewFinder holder) {
        RelativeLayout layout = (RelativeLayout) holder.getView(R.id.rl_layout);
        // The cast needs rl_layout to be the row's root view inside the RecyclerView.
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) layout.getLayoutParams();
        param.topMargin = ScreenUtils.dpToPx(mContext, 10.0F);
        layout.setLayoutParams(param);
    }

    private void notifyListener(Map map, View v) {
        // Taps are dropped while no listener is set.
        if (listener != null) {
            listener.onItemClick(map);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(Map<String, Object> info);
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
