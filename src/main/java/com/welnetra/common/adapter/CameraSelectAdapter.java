/*
 * Fills each camera row from its map, showing the device name and loading the icon URL, and shows
 * the check box only on the row whose position equals the stored selection. A click on a row
 * stores that row's position and redraws every row, so the previous check box hides. It then
 * passes the row view and its map to the registered listener, if one is set.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class CameraSelectAdapter extends RecyclerAdapter<Map<String, Object>> {


    private OnItemClickListener listener;
    /**
     * -1 matches no row position, so no check box shows until the first click.
     */
    private int selectedPosition = -1;

    public interface OnItemClickListener {
        /**
         * 单击事件
         */
        void onItemClick(View itemView, Map<String, Object> item);
    }

    public CameraSelectAdapter(Activity activity) {
        super(activity, R.layout.selector_camera_item);
    }

    private void selectItem(int position, Map map, View view) {
        selectedPosition = position;
        // A full refresh is needed because the previously selected row must also be rebound to
        // hide its check box; rebinding only the clicked row would leave two checks visible.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemClick(view, map);
        }
    }

    @Override
    protected void convert(ViewFinder viewFinder, Map<String, Object> map) {
        int position = viewFinder.getPosition();
        String deviceName = MapUtils.getString(map, "device_name");
        CheckBox checkBox = (CheckBox) viewFinder.getView(R.id.cb_iv);
        if (selectedPosition == position) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        String iconUrl = MapUtils.getString(map,"icon");
        ImageView iconIv = (ImageView) viewFinder.getView(R.id.iv_icon);
        ImageLoader.loadImage(iconIv,iconUrl );
        viewFinder.setText(R.id.tv_device_name, deviceName);
        // The position is read at bind time and captured by the lambda, so a click selects the row
        // as it was when last bound.
        viewFinder.setOnClickListener(R.id.selector_item, (view) -> selectItem(position, map, view));
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
