/*
 * Lists scenes, puts a check mark on the selected one and reports the selection to the hosting
 * activity through OnSelectionListener. While selectedName is non-empty, the selection is matched
 * by name; otherwise it is matched by position, starting at the first row. A tap switches to
 * position mode by clearing the name. In single-select mode a tap also returns the scene's name
 * and id as the activity result and finishes the activity.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.SelectedSceneActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SceneSelectAdapter4 extends RecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    private ArrayList<Map<String, String>> selectedScenes = new ArrayList<>();
    /**
     * One map reused for the current selection; it is cleared and refilled whenever the selected
     * row binds, so it holds a single name-to-id entry.
     */
    private Map<String, String> selectedScene = new HashMap<>();
    private int selectedPosition = 0;
    private final OnSelectionListener selectionListener;

    private boolean singleSelect;
    private String selectedName;

    public SceneSelectAdapter4(Activity activity, String selectedName, boolean single) {
        super(activity, R.layout.item_select_scenes);
        this.activity = activity;
        this.selectedName = selectedName;
        this.singleSelect = single;
        // The activity must implement OnSelectionListener, or this cast throws ClassCastException
        // during construction.
        this.selectionListener = (OnSelectionListener) activity;
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        String scenesName = MapUtils.getString(map, "name");
        String id = MapUtils.getString(map, "id");
        holder.setText(R.id.tv_scenes, scenesName);
        final CheckBox check = (CheckBox) holder.getView(R.id.cb_iv);
        if (!TextUtils.isEmpty(selectedName)) {
            if (selectedName.equals(scenesName)) {
                check.setVisibility(View.VISIBLE);
                // In name mode the matching row's position is remembered, so position mode
                // continues from that row once the name is cleared.
                selectedPosition = holder.getItemPosition();
                selectedScene.clear();
                selectedScene.put(scenesName, id);
                selectedScenes.add(selectedScene);
                selectionListener.onSelectionChanged(selectedScenes);
            } else {
                check.setVisibility(View.GONE);
            }
        } else {
            // In position mode both the entry map and the list are emptied before refilling, so
            // the listener receives a one-element list, e.g. [{"Home" = "12"}].
            if (selectedPosition == holder.getItemPosition()) {
                check.setVisibility(View.VISIBLE);
                selectedScene.clear();
                selectedScenes.clear();
                selectedScene.put(scenesName, id);
                selectedScenes.add(selectedScene);
                selectionListener.onSelectionChanged(selectedScenes);
            } else {
                check.setVisibility(View.GONE);
            }
        }
        holder.setOnClickListener(R.id.rl_scenes, v -> onSceneClick(holder, scenesName, id, v));
    }

    private void onSceneClick(ViewFinder holder, String scenesName, String id, View v) {
        // Clearing selectedName moves binding into position mode; notifyDataSetChanged then
        // rebinds every row, so the check moves and the listener hears of the new scene.
        selectedPosition = holder.getItemPosition();
        selectedName = "";
        notifyDataSetChanged();
        if (singleSelect) {
            Intent intent = new Intent(activity, SelectedSceneActivity.class);
            intent.putExtra("scenesName", scenesName);
            intent.putExtra("id", id);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public interface OnSelectionListener {
        void onSelectionChanged(ArrayList<Map<String, String>> selected);
    }

}
