/*
 * Binds share-request records, each a map, to rows. Each row shows the device name, a line naming
 * the sharing user by nickname, and the user's photo. The record's status decides whether the row
 * shows accept and refuse buttons or a status view. Both buttons call the same listener with the
 * clicked view and the row's map, so the receiver tells accept from refuse by the view.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class AcceptDeviceAdapter extends RecyclerAdapter<Map<String, Object>> {

    private OnAcceptActionListener listener;
    private Context context;

    public AcceptDeviceAdapter(Context context) {
        super(context, R.layout.rv_accept_device_item_view);
        this.context = context;
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        // A null or empty record returns early and leaves the row's views as they were set by its
        // previous binding.
        if (map == null || map.size() == 0) {
            return;
        }
        holder.setText(R.id.device_name, (String) map.get("device_name"));
        // The "{s}" placeholder in the string resource is replaced with the nickname; a missing
        // nickname becomes the text "null" through String.valueOf.
        String shareName = context.getString(R.string.share_name_user).replace("{s}", String.valueOf(map.get("nickname")));
        holder.setText(R.id.device_num, shareName);
        ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_user_photo), (String) map.get("icon"));

        // Status "0" shows accept and refuse, "1" shows only the status view, and any other value
        // shows none of the three. The status key must be present, because toString is called on
        // it.
        holder.setVisible(R.id.accept, "0".equals(map.get("status").toString()));
        holder.setVisible(R.id.refuse, "0".equals(map.get("status").toString()));
        holder.setVisible(R.id.status, "1".equals(map.get("status").toString()));

        holder.setOnClickListener(R.id.accept, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(v, map);
                }
            }
        });
        holder.setOnClickListener(R.id.refuse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(v, map);
                }
            }
        });
    }

    public interface OnAcceptActionListener {
        void onActionClick(View v, Map<String, Object> info);
    }

    public void setListener(OnAcceptActionListener listener) {
        this.listener = listener;
    }
}
