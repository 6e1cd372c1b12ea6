/*
 * Binds each temporary-user map to a recycler row showing its number, nickname and an on/off
 * status label. Taps on the voice button and the user area are forwarded to a registered listener
 * with the row position. Tapping the status sends the opposite enable value for this camera and
 * the user's temp key, and only a successful result writes it back into the map and redraws the
 * list.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.ui.activity.ShortTermActivity;

import java.util.Map;

public class ShortTermUserAdapter extends RecyclerAdapter<Map<String, Object>> {

    private ItemClickListener itemClickListener;
    /**
     * Supplies the camera id sent with every enable update.
     */
    private CameraInfo camera;

    public ShortTermUserAdapter(Activity activity, CameraInfo camera) {
        super(activity, R.layout.adapter_short_term);
        this.camera = camera;
    }

    /**
     * Until this is called, voice and user taps do nothing, because both handlers check for null.
     */
    public void setItemClickListener(ShortTermActivity itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> data) {
        finder.setText(R.id.user_id, data.get("user_num").toString());
        finder.setText(R.id.user_name, data.get("nickname").toString());
        TextView statusView = (TextView) finder.getView(R.id.user_status);
        // Only a value equal to the string "1" picks the off text, red background and red text; a
        // missing value or any other value picks the on style.
        statusView.setText(mContext.getString("1".equals(data.get("user_enable")) ? R.string.short_term_off : R.string.short_term_on));
        statusView.setBackground(mContext.getDrawable("1".equals(data.get("user_enable")) ? R.drawable.shape_red_tra95 : R.drawable.shape_blue_tra95));
        statusView.setTextColor(mContext.getColor("1".equals(data.get("user_enable")) ? R.color.color_FF4141 : R.color.color_1ea3ff));
        // Voice and user taps reach the same listener method, so the clicked view is what tells
        // them apart.
        finder.setOnClickListener(R.id.add_voice, (v) -> onVoiceClick(finder, v));
        finder.setOnClickListener(R.id.user_status, (v) -> onStatusClick(data, v));
        finder.setOnClickListener(R.id.short_user, (v) -> onUserClick(finder, v));
    }

    private void onVoiceClick(ViewFinder finder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, finder.getPosition());
        }
    }

    private void onStatusClick(Map data, View v) {
        toggleUserEnable(data);
    }

    private void onUserClick(ViewFinder finder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, finder.getPosition());
        }
    }

    private void toggleUserEnable(Map<String, Object> data) {
        // The key comes from the map nested under "tmp_user", not from the row map itself.
        final String tmpUserKey = MapUtils.getMap(data, "tmp_user").get("tmp_user_key").toString();
        // For example, "1" sends "0", and anything else sends "1".
        String enable = "1".equals(data.get("user_enable")) ? "0" : "1";
        ControlApi.getInstance().updateTempUserEnable("", camera.getCameraId(), tmpUserKey, enable, (d) -> ControlApi.getInstance().dispatchResult(d, (resultCode) -> {
            // The row map changes only after success, so a failed request leaves the row as it was
            // and shows the result's message.
            if (resultCode == ResultCode.SUCCESS) {
                data.put("user_enable", enable);
                notifyDataSetChanged();
            } else {
                ToastUtils.show(resultCode.getMessage());
            }
        }));
    }

}
