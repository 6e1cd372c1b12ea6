/*
 * Binds a chat-history list whose rows are either day headers or message rows, choosing each row's
 * kind with ItemTypeResolver from its position and data. Message rows show the time and text.
 * Header rows show the month and day, both taken from the item's "create_time" string.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;

import java.util.Map;

public class ChatHistoryAdapter extends RecyclerAdapter<Map<String, Object>>{

    public ChatHistoryAdapter(Context context, ListCallback<Map<String, Object>> listCallback) {
        // The layout argument is null. The ListCallback is handed to the base class along with it.
        super(context, null, listCallback);
    }

    @Override
    protected void convert(ViewFinder finder, Map<String, Object> item) {
        int position = finder.getItemPosition();
        // Type 2 is a message row and type 1 is a day header. Any other type leaves the row
        // untouched.
        if (ItemTypeResolver.getItemType(position, item) == 2) {
            finder.setText(R.id.tv_time, DateUtils.format((String) item.get("create_time"), "HH:mm"));
            finder.setText(R.id.tv_msg, (String) item.get("msg"));
        } else if(ItemTypeResolver.getItemType(position, item)  == 1) {
            finder.setText(R.id.tv_head, DateUtils.format((String) item.get("create_time"), "MM月dd日"));
        }
      
    }

    public void setListener(ChatHistoryListener listener) {

    }

    public interface ChatHistoryListener{

    }
}
