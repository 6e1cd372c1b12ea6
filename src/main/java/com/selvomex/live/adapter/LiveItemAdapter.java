/*
 * Binds map-backed live stream records into list rows and opens LiveRoomActivity when a row is
 * tapped. Each row shows the title, nickname, view count, a live or not-live label chosen from
 * live_status, and a cover image loaded from the image value. A tap is throttled, then twelve
 * values from that row's map are copied as string extras under the same keys. The stored context
 * is the one used to start the room activity.
 */
package com.selvomex.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.listener.ItemClickListener;
import com.welnetra.common.util.ClickUtil;
import com.welnetra.common.util.ImageLoader;
import com.selvomex.live.R;
import com.selvomex.live.activity.LiveRoomActivity;

import java.util.Map;

public class LiveItemAdapter extends RecyclerAdapter<Map<String, Object>> {
    private Context context;

    public LiveItemAdapter(Context context) {
        super(context, R.layout.live_item_view);
        this.context = context;
    }

    @Override
    protected void convert(ViewFinder helper, Map<String, Object> item) {
        helper.setText(R.id.tv_Anchor, MapUtils.getString(item, "title"));
        helper.setText(R.id.tv_pet_name, MapUtils.getString(item, "nickname"));
        helper.setText(R.id.tv_fan_num, MapUtils.getString(item, "views"));
        // Only a live_status of exactly "1" gets the live label; any other value, such as "0" or
        // "2", gets the not-live label.
        if (MapUtils.getString(item, "live_status").equals("1")){
            helper.setText(R.id.tv_live_statue,"直播中");
        }else{
            helper.setText(R.id.tv_live_statue,"未直播");
        }
        ImageView ivPic = helper.getView(R.id.iv_bg);
        ImageLoader.loadImage(ivPic, MapUtils.getString(item, "image"));
        // The lambda captures this row's map, so each row opens its own record.
        helper.setOnClickListener(R.id.rl_item_layout, v -> openLiveRoom( item,v));
    }
    private void openLiveRoom(Map<String, Object> item,View view){
        // Returns early when ClickUtil reports the tap falls within the 800 interval, so rapid
        // repeat taps do not start the room more than once.
        if (ClickUtil.isWithinInterval(800)) {
            return;
        }
        // Every extra is read with MapUtils.getString, so LiveRoomActivity must read them as
        // string extras under these same keys.
        Intent intent = new Intent(context, LiveRoomActivity.class);
        intent.putExtra("chat_group_id", MapUtils.getString(item,"chat_group_id"));
        intent.putExtra("device_id", MapUtils.getString(item,"device_id"));
        intent.putExtra("host", MapUtils.getString(item,"host"));
        intent.putExtra("nickname", MapUtils.getString(item,"nickname"));
        intent.putExtra("profile", MapUtils.getString(item,"profile"));
        intent.putExtra("focus", MapUtils.getString(item,"focus"));
        intent.putExtra("live_id", MapUtils.getString(item,"live_id"));
        intent.putExtra("focus_num", MapUtils.getString(item,"focus_num"));
        intent.putExtra("user_id", MapUtils.getString(item,"user_id"));
        intent.putExtra("play", MapUtils.getString(item,"play"));
        intent.putExtra("image", MapUtils.getString(item,"image"));
        intent.putExtra("feeds", MapUtils.getString(item,"feeds"));
        context.startActivity(intent);
    }

    public void setHeaderBinding(ItemClickListener listener) {
    }

    /**
     * 换一批：清掉当前这批推荐，下一页的数据作为新的一批
     */
    public void changeBatch() {
        // Nothing new is loaded here, so the caller must supply the next batch after this returns.
        clearData();
    }
}
