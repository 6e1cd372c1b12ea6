/*
 * Binds a chat list of day headers and message rows, and marks some messages as playable videos.
 * Tapping a video row sends its date, "video_url" and "video_id" to the ChatVideoListener
 * registered through setListener. Row kinds come from ItemTypeResolver, as in the other chat
 * lists.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;

import java.util.Map;

public class ChatVideoAdapter extends RecyclerAdapter<Map<String, Object>>{

    public ChatVideoAdapter(Context context, ListCallback<Map<String, Object>> listCallback) {
        super(context, null, listCallback);
    }
    
    @Override
    protected void convert(ViewFinder finder, Map<String, Object> item) {
        if (ItemTypeResolver.getItemType(finder.getItemPosition(), item) == 2) {
            finder.setText(R.id.tv_time, DateUtils.format((String) item.get("create_time"), "HH:mm"));
            finder.setText(R.id.tv_msg, (String) item.get("msg"));
            // Message types 8, 10 and 11 get the right-arrow drawable and a click handler. The
            // else branch clears both, because RecyclerView reuses row views: without it, a plain
            // message bound into a recycled video row would keep the arrow and stay clickable.
            if (8 == (int) item.get("type") || 10 == (int) item.get("type") || 11 == (int) item.get("type")) {
                finder.setDrawables(R.id.tv_msg, 0, 0, R.drawable.right_btn, 0);
                finder.setOnClickListener(R.id.tv_msg, v -> {
                    onVideoClick(item, v);
                });
            } else {
                finder.setDrawables(R.id.tv_msg, 0, 0, 0, 0);
                finder.setOnClickListener(R.id.tv_msg, null);
            }
        } else if(ItemTypeResolver.getItemType(finder.getItemPosition(), item)  == 1) {
            finder.setText(R.id.tv_head, DateUtils.format((String) item.get("create_time"), "MM月dd日"));
        }
    }

    private void onVideoClick(Map<String, Object> item, View v) {
        // Tapping does nothing until setListener has supplied a listener.
        if (listener != null){
            // The date is reformatted to yyyy-MM-dd. The third argument carries the item's
            // "video_id", although the interface names it position.
            listener.onVideoPlay(DateUtils.format((String) item.get("create_time"), "yyyy-MM-dd"), (String) item.get("video_url"), (int) item.get("video_id"));
        }
    }

    public void setListener(ChatVideoListener listener) {
        this.listener = listener;
    }

    private ChatVideoListener listener;
    public interface ChatVideoListener{
        public void onVideoPlay(String date, String url, int position);
    }
}
