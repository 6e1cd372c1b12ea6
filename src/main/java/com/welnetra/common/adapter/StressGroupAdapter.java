/*
 * Shows groups as a single-choice list keyed by group id, not by position. The id passed to the
 * constructor is the first selection. Tapping a row stores that row's id and rebinds every row, so
 * only rows with a matching id show the check. getSelectedId returns the current choice.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;

import java.util.Map;

public class StressGroupAdapter extends RecyclerAdapter<Map<String, Object>> {

    private int selectedId;

    public StressGroupAdapter(Context context, int id) {
        super(context, R.layout.rv_stress_item_view);
        this.selectedId = id;
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        holder.setText(R.id.user_name, (String) map.get("group_name"));
        // Every item needs an "id" holding an Integer, since the cast unboxes it.
        holder.setVisible(R.id.iv_isCheck, selectedId == (int) map.get("id"));
        holder.getRootView().setOnClickListener(view -> onGroupClick(map, view));
    }

    private void onGroupClick(Map map, View v) {
        selectedId = (int) map.get("id");
        notifyDataSetChanged();
    }

    public interface OnGroupSelectListener {
    }

    public void setListener(OnGroupSelectListener listener) {
    }

    public int getSelectedId() {
        return selectedId;
    }
}
