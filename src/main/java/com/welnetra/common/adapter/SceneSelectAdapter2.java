/*
 * Shows scene names as tappable chips with at most one selected at a time. The selected index is
 * kept in selectedPosition and mirrored in each SceneBean's selected flag. Each tap updates both,
 * reports the new index (or -1) to the listener, then rebinds every row so the colours follow the
 * flags.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.SceneBean;

public class SceneSelectAdapter2 extends RecyclerAdapter<SceneBean> {

    public SceneSelectAdapter2(Context context, SceneSelectListener listener) {
        super(context, R.layout.rv_scene_item_view);
        this.listener = listener;
    }

    /**
     * A value of -1 means nothing is selected. It starts at 0, so the first item counts as
     * selected, although the adapter never sets that item's flag itself.
     */
    private int selectedPosition = 0;

    private void onItemClick(ViewFinder finder, View v) {
        final int currentSelectedPosition = selectedPosition;
        // The layout position is read at tap time instead of being captured at bind time, so it
        // stays correct after the list shifts.
        final int layoutPosition = finder.getLayoutPosition();

        // Example: with 2 selected, tapping 5 clears 2, sets 5 and stores 5. Tapping 5 again
        // clears it and stores -1.
        if (currentSelectedPosition == -1) { // Case 1: No item is currently selected
            dataList.get(layoutPosition).setSelected(true);
            selectedPosition = layoutPosition;
        } else if (currentSelectedPosition == layoutPosition) { // Case 2: The clicked item is the currently selected one
            dataList.get(currentSelectedPosition).setSelected(false);
            selectedPosition = -1;
        } else { // Case 3: A different item is currently selected
            dataList.get(currentSelectedPosition).setSelected(false); // Deselect the old
            dataList.get(layoutPosition).setSelected(true); // Select the new
            selectedPosition = layoutPosition;
        }
        if (listener != null) {
            listener.onSelected(selectedPosition);
        }
        // A full rebind is needed because two rows can change (old and new), and convert reapplies
        // every row's background and text colour.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(ViewFinder finder, SceneBean item) {
        finder.setText(R.id.scene_name, item.getSceneName());
        // 正确设置选中状态的背景和文字颜色
        if (item.isSelected()) {
            finder.setBackgroundResource(R.id.scene_name, R.drawable.shape_rv_item_selected);
            finder.setTextColorRes(R.id.scene_name, R.color.color_ffffff);
        } else {
            finder.setBackgroundResource(R.id.scene_name, R.drawable.shape_f6f7f9_10radius);
            finder.setTextColorRes(R.id.scene_name, R.color.color_333333);
        }
        // An add item shows the name input in place of the label. Its flag is cleared on this
        // first bind, so this branch runs only once per item.
        if (item.isAddItem()) {
            finder.setVisible(R.id.scene_name, false);
            finder.setVisible(R.id.et_input_name, true);
            item.setAddItem(false);  //设置后面就不是addItem了
        }
        finder.setOnClickListener(R.id.scene_name, v -> onItemClick(finder, v));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private SceneSelectListener listener;

    public interface SceneSelectListener {
        void onSelected(int position);
    }
}
