/*
 * Renders each map as an EntryView row, with "sub_name" on the left and, when present,
 * "mission_name" on the right. Tapping the row hands the whole map to the OnItemSelectedListener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.widget.EntryView;

import java.util.Map;

public class BottomListAdapter extends RecyclerAdapter<Map<String, Object>> {

    public BottomListAdapter(Context con) {
        super(con, R.layout.adapter_dialog_bottom_list);
    }
    @Override
    protected void convert(ViewFinder holder, Map<String, Object> bean) {
        EntryView entryView = (EntryView) holder.getView(R.id.item_ev);
        entryView.setLeftText(String.valueOf(bean.get("sub_name")));
        // String.valueOf turns null into the text "null", so the null check has to come first;
        // when mission_name is missing or empty, setRightText is not called.
        if (bean.get("mission_name") != null && !TextUtils.isEmpty(String.valueOf(bean.get("mission_name")))) {
            entryView.setRightText(String.valueOf(bean.get("mission_name")));
        }
        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setListener is called are ignored.
                if (listener != null) {
                    listener.onItemSelected(bean);
                }
            }
        });
    }

    private OnItemSelectedListener listener;
    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }


    public interface OnItemSelectedListener {
        void onItemSelected(Map<String, Object> eventData);
    }
}
