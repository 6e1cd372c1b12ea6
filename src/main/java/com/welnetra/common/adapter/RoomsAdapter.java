/*
 * Renders room groups, where a map flagged with "addRoom" stands for an add-room tile instead of a
 * room. Each bind shows one of the two layouts and hides the other, because a recycled holder can
 * switch between tile kinds. Room rows show a name, a device count and a picture, and their taps
 * report the map and position. The add tile reports a bare onAddClick. Both kinds of tap go
 * through one optional listener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * *类名    房间分组适配器
 */

public class RoomsAdapter extends BaseQuickAdapter<Map<String,Object>,BaseViewHolder> {
	
	private Context context;
	private OnRoomClickListener itemListener;

	public RoomsAdapter(Context context) {
		super(R.layout.rv_room_item_view,new ArrayList());
		this.context = context;
	}

	@Override
    protected void convert(final BaseViewHolder helper, Map<String, Object> item) {
		// Only the String "true" selects the add tile; any other value, including a Boolean, draws
		// a normal room row.
		if (item.get("addRoom") != null && item.get("addRoom").equals("true")){
		    helper.setVisible(R.id.rl_add_layout,true);
		    helper.setGone(R.id.rl_item_layout,false);
			helper.itemView.setOnClickListener(v -> onAddClick(v));
		}else {
            helper.setGone(R.id.rl_add_layout,false);
            helper.setVisible(R.id.rl_item_layout,true);
			String groupName = (String) item.get("group_name");
			helper.setText(R.id.tv_room_name, groupName);
			// The count goes through String.valueOf, so either a numeric or a text count can fill
			// the device_sum format argument.
			helper.setText(R.id.tv_device_num, context.getString(R.string.device_sum, String.valueOf(item.get("group_device_cnt"))));

			String picUrl = (String) item.get("pic");
            ImageView imageView = helper.getView(R.id.iv_room_icon);
            ImageLoader.loadImage(imageView,picUrl);
			helper.itemView.setOnClickListener(v -> onRoomClick(item, helper, v));
		}


    }
	
	private void onAddClick(View v){
		if (itemListener != null) {
			itemListener.onAddClick();
		}
	}
	
	private void onRoomClick(Map<String, Object> item, BaseViewHolder helper, View v){
		if (itemListener != null) {
			itemListener.onRoomClick(v,item,helper.getLayoutPosition());
		}
	}

	public void setItemListener(OnRoomClickListener itemListener) {
		this.itemListener = itemListener;
	}

	public interface OnRoomClickListener{
		void onRoomClick(View v, Map<String, Object> item,int position);
		void onAddClick();
	}
}
