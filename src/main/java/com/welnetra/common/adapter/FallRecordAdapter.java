/*
 * Fills fall-record rows whose layout comes through the ListCallback given to the base adapter
 * rather than from a layout id. ItemTypeResolver picks the row kind from the position and the
 * item. Kind 1 shows the "create_time" date as a month/day heading. Kind 2 shows that time as
 * hour:minute, along with the "msg" text, colored by which fall message it carries.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.DeviceType;

import java.util.Map;

/**
 * 跌倒记录
 */
public class FallRecordAdapter extends RecyclerAdapter<Map<String, Object>> {

    private final Context context;

    public FallRecordAdapter(Context context, DeviceType deviceInfo, ListCallback<Map<String, Object>> cb) {
        super(context, null, cb);
        this.context = context;
    }

    @Override
    protected void convert(final ViewFinder finder, Map<String, Object> item) {

        if (ItemTypeResolver.getItemType(finder.getItemPosition(), item) == 2) {

            finder.setText(R.id.tv_time, DateUtils.format((String) item.get("create_time"), "HH:mm"));

            String msg = (String) item.get("msg");
            // An exact match on the fall-detected text uses color_fb2a2d, and the suspected-fall
            // text uses color_2ECC71. Any other text uses color_666666.
            if (msg.equals("检测到有人跌倒")) {
                finder.setTextColor(R.id.tv_msg, context.getColor(R.color.color_fb2a2d));
            } else if (msg.equals("检测到有人疑似跌倒")) {
                finder.setTextColor(R.id.tv_msg, context.getColor(R.color.color_2ECC71));
            } else {
                finder.setTextColor(R.id.tv_msg, context.getColor(R.color.color_666666));
            }

            finder.setText(R.id.tv_msg, (String) item.get("msg"));
            // The drawables and click listener on tv_msg are cleared on every bind, so nothing set
            // on a reused view carries over to this record.
            clearCompoundDrawables(finder, R.id.tv_msg);
            finder.setOnClickListener(R.id.tv_msg, null);

        } else if (ItemTypeResolver.getItemType(finder.getItemPosition(), item) == 1) {
            finder.setText(R.id.tv_head, DateUtils.format((String) item.get("create_time"), "MM月dd日"));
        }

    }

    /**
     * 清除TextView的CompoundDrawables
     */
    public void clearCompoundDrawables(ViewFinder finder, int viewId) {
        final TextView textView = finder.getView(viewId);
        textView.setCompoundDrawables(null, null, null, null);
    }

}
