/*
 * Shows camera names and lets a long press on a name start a system drag that carries layout
 * offsets. It also records which adapter position was pressed, so a drop handler can read it back
 * through getDragPosition.
 */
package com.welnetra.common.adapter;

import android.content.ClipData;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;

import java.util.List;

/**
 * 摄像机列表
 */

public class CameraListAdapter extends BaseQuickAdapter<CameraInfo, BaseViewHolder> {

    /**
     * Position of the last long-pressed row; it stays 0 until the first long press.
     */
    private int dragPosition = 0;

    public CameraListAdapter() {
        super(R.layout.rv_camrea_item_layout);
    }

    @Override
    protected void convert(final BaseViewHolder helper, CameraInfo item) {
        helper.setText(R.id.tv_camera_name, item.getCameraName());
        helper.getView(R.id.tv_camera_name).setOnLongClickListener((v) -> {
            dragPosition = helper.getAdapterPosition();
            v.setTag(R.id.recycler_view_tag_drag, "recycler_item_view");

            Intent intent = new Intent();
            // The RecyclerView's parent must be a LinearLayout, otherwise this cast throws.
            intent.putExtra("left", ((LinearLayout) getRecyclerView().getParent()).getLeft());
            intent.putExtra("top", helper.getView(R.id.item_lay).getTop());
            // The intent rides in the ClipData so the drop target can read the left and top
            // offsets, and the dragged view itself is passed as the drag's local state.
            ClipData data = ClipData.newIntent("recycler_item_view", intent);
            // View.DragShadowBuilder 这个是拖拽过程中投影 其实我们只要把自身传进去
            v.startDrag(data, new View.DragShadowBuilder(v), v, 0);
            // Returning true consumes the long press.
            return true;
        });

    }


    @Override
    protected void convertPayloads(BaseViewHolder helper, CameraInfo item, List<Object> payloads) {
        super.convertPayloads(helper, item, payloads);

    }

    public int getDragPosition() {
        return dragPosition;
    }
}
