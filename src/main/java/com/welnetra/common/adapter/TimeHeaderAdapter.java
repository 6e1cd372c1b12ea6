/*
 * Binds a time-grouped message list in which the ListCallback gives each position a type. Type 1
 * rows are headers showing create_time as month and day. Type 2 rows show the entry's hour and
 * minute with its message text.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;

import java.util.Map;

public class TimeHeaderAdapter extends RecyclerAdapter<Map<String, Object>> {

    public TimeHeaderAdapter(Context context, ListCallback<Map<String, Object>> mListCallback) {
        super(context, null, mListCallback);
    }


    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> mDataBean) {
        // The callback is asked for the type up to twice per bind, so it must return the same
        // value for the same position and item.
        if (mListCallback.getItemViewType(holder.getItemPosition(), mDataBean) == 2) {
            holder.setText(R.id.tv_time, DateUtils.format((String) mDataBean.get("create_time"), "HH:mm"));
            holder.setText(R.id.tv_msg, (String) mDataBean.get("msg"));
        } else if(mListCallback.getItemViewType(holder.getItemPosition(), mDataBean) == 1){
            holder.setText(R.id.tv_head, DateUtils.format((String) mDataBean.get("create_time"), "MM月dd日"));
        }
    }
}
