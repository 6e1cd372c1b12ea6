/*
 * Shows each device record as a row labelled with its "name" value, and makes every row open
 * BindLockActivity, started from the activity given at construction.
 */
package com.welnetra.common.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.ui.activity.BindLockActivity;

import java.util.Map;

public class DeviceSelectAdapter2 extends RecyclerAdapter<Map<String, Object>> {

    private Activity activity;

    public DeviceSelectAdapter2(Activity activity) {
        super(activity, R.layout.item_select_device);
        this.activity = activity;
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        String deviceName = MapUtils.getString(map, "name");
        TextView textView = (TextView) holder.getView(R.id.tv_device_name);
        textView.setText(deviceName);
        // The item layout's checkbox is hidden, so rows act only as links, not as selectable
        // items.
        holder.setVisible(R.id.cb_iv, false);
        holder.setOnClickListener(R.id.alarm_close_lay, (View.OnClickListener) v -> navigateToAddLock(v));
    }

    /**
     * Builds a ViewFinder around the clicked view and uses its startActivity helper with the
     * stored activity and the target class.
     */
    private void navigateToAddLock(View v) {
        new ViewFinder(v).startActivity(activity, BindLockActivity.class, false);
    }

}
