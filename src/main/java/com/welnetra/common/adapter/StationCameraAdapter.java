/*
 * Binds camera rows with a name, a status label and a battery bar. The status text and color come
 * from "beat_status". The battery bar comes from "electricity_value", clamped to at most 100. Taps
 * and long presses on the row go to the listener given to the constructor. The position is read
 * from the holder when the event happens, not when the row is bound.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;

import java.util.Map;

public class StationCameraAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Activity activity;
    private ItemClickListener listener;

    public StationCameraAdapter(Activity activity, ItemClickListener listener) {
        super(activity, R.layout.adapter_station_camera_list_item);
        this.activity = activity;
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);

        void onItemLongClick(View v, int position);
    }


    @Override
    protected void convert(ViewFinder holder, Map<String, Object> map) {
        TextView nameTv = holder.getView(R.id.station_camera_name_tv);
        TextView stateTv = holder.getView(R.id.station_camera_state_tv);
        RelativeLayout layout = holder.getView(R.id.camera_list_item);
        // "3" means sleeping and "0" means offline, both drawn in the inactive color. Any other
        // value, including a missing one, is shown as online in the primary color.
        if ("3".equals(MapUtils.getString(map, "beat_status"))) {
            stateTv.setText(R.string.device_sleep);
            stateTv.setTextColor(activity.getResources().getColor(R.color.default_UnClick1));
        } else if ("0".equals(MapUtils.getString(map, "beat_status"))) {
            stateTv.setText(R.string.camera_offline);
            stateTv.setTextColor(activity.getResources().getColor(R.color.default_UnClick1));
        } else {
            stateTv.setText(R.string.camera_online);
            stateTv.setTextColor(activity.getResources().getColor(R.color.default_colorPrimary));
        }

        ProgressBar progressBar = holder.getView(R.id.pgb_electricity);
        String electricityValue = MapUtils.getString(map, "electricity_value");
        // An empty value, the literal "null" or anything above 100 becomes 100. For example, "45"
        // gives 45 and "120" gives 100. Text that is not numeric makes parseInt throw.
        int progress = !TextUtils.isEmpty(electricityValue) && !electricityValue.equals("null") && Integer.parseInt(electricityValue) <= 100 ? Integer.parseInt(electricityValue) : 100;
        progressBar.setProgress(progress);

        nameTv.setText(MapUtils.getString(map, "name"));

        // Listeners are set again on every bind, so a recycled row always reports through its
        // current holder.
        layout.setOnClickListener(v -> handleClick(holder, v));
        layout.setOnLongClickListener(v -> handleLongClick(holder, v));

    }

    private void handleClick(ViewFinder holder, View v) {
        if (listener != null) {
            // The position is read when the click happens, not captured at bind time.
            listener.onItemClick(v, holder.getPosition());
        }
    }

    private boolean handleLongClick(ViewFinder holder, View v) {
        if (listener != null) {
            listener.onItemLongClick(v, holder.getPosition());
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }


}
