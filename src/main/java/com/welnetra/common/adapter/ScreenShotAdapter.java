/*
 * Shows screenshots in a two-column grid with 16:9 images and an optional multi-select mode.
 * Checked state is kept per adapter position in a SparseBooleanArray. Checkbox taps, setSelectAll
 * and the getters all read and write that array, and changes are reported through
 * ScreenShotListener.onSelectionChanged. Visibility of checkboxes and overlay masks is decided in
 * convert, so mode and selection changes appear on screen when rows are rebound.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenShotAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Context context;
    private ScreenShotListener listener;
    /**
     * Keys are adapter positions, not shot ids. A position never written reads as false.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    private boolean selectMode = false;
    /**
     * This is set to true only by setSelectAll(true). Unchecking any single item resets it, but
     * checking every item one by one does not set it.
     */
    private boolean allSelected = false;

    public ScreenShotAdapter(Context context, ScreenShotListener listener) {
        super(context, R.layout.screen_shot_image_item);
        this.context = context;
        this.listener = listener;
    }

    private void onItemClick(Map<String, Object> map, ViewFinder finder, View view) {
        // The listener is used without a null check. The constructor is where it is expected to
        // come from.
        listener.onScreenShotClick(map, finder.getItemPosition());
    }

    // 设置当前是否选中
    private void setChecked(int position, boolean checked) {
        checkedStates.put(position, checked);
    }

    private boolean isChecked(int position) {
        return checkedStates.get(position);
    }

    private boolean isSelectMode() {
        return selectMode;
    }

    private void onCheckboxClick(ViewFinder finder, ImageView mask, View v) {
        // The mask is shown or hidden immediately, without rebinding the row.
        if (isChecked(finder.getPosition())) {
            setChecked(finder.getPosition(), false);
            allSelected = false;
            mask.setVisibility(View.GONE);
        } else {
            setChecked(finder.getPosition(), true);
            mask.setVisibility(View.VISIBLE);
        }
        listener.onSelectionChanged();
    }

    public void setSelectAll(boolean isAll) {
        allSelected = isAll;
        // Every current data position gets an explicit entry. The listener is notified once, after
        // the loop.
        for (int i = 0; i < getData().size(); i++) {
            if (isAll) {
                setChecked(i, true);
            } else {
                setChecked(i, false);
            }
        }
        listener.onSelectionChanged();
    }

    public void setSelectMode(boolean isChecked) {
        // This only changes the flag. Checkboxes appear or disappear as rows are next bound.
        selectMode = isChecked;
    }

    public void clearChecked() {
        // This forgets every checked position but leaves allSelected unchanged.
        checkedStates.clear();
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> item) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int itemMargin = ScreenUtils.dpToPx(10.0F);      // item之间的间距
        int spanCount = 2;
        // Three margins separate and surround two columns. For example, with a 1080 px screen and
        // 10 dp = 30 px: (1080 - 90) / 2 = 495.
        int imageWidth = (screenWidth - itemMargin * (spanCount +  1)) / spanCount;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Integer division comes first. With the example above: 495 / 16 = 30, times 9 = 270 px
        // high.
        layoutParams.height = (imageWidth / 16) * 9;
        ImageView imageView = (ImageView) finder.getView(R.id.image);
        CheckBox checkBox = (CheckBox) finder.getView(R.id.checkbox);
        ImageView mask = (ImageView) finder.getView(R.id.view);
        imageView.setLayoutParams(layoutParams);
        mask.setLayoutParams(layoutParams);
        ImageDisplayer.loadDefaultImage(context, MapUtils.getString(item, "screen_shot"), imageView);
        checkBox.setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
        // Mask and checkbox are both set from the array on every bind, so recycled rows don't keep
        // another item's state.
        mask.setVisibility(isChecked(finder.getPosition()) ? View.VISIBLE : View.GONE);
        checkBox.setChecked(isChecked(finder.getPosition()));
        checkBox.setOnClickListener(v -> onCheckboxClick(finder, mask, v));
        finder.getRootView().setOnClickListener(v -> onItemClick(item, finder, v));
    }

    // 获取选中的
    public List<Map<String, Object>> getCheckedItems() {
        List<Map<String, Object>> checkedItems = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            if (isChecked(i)) {
                checkedItems.add(getData().get(i));
            }
        }
        return checkedItems;
    }

    // 获取选中的IDS
    public String getCheckedIds() {
        // Each checked "shot_id" is followed by a comma, so ids 3 and 7 give "3,7,". With nothing
        // checked the result is an empty string.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < getData().size(); i++) {
            if (isChecked(i)) {
                stringBuffer.append(MapUtils.getString(getData().get(i), "shot_id"));
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }

    // 判断是否全部选中
    public boolean isAllSelected() {
        return allSelected;
    }

    public interface ScreenShotListener {
        void onScreenShotClick(Map<String, Object> map, int position);
        void onSelectionChanged();
    }
}
