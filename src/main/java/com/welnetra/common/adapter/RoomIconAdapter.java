/*
 * Shows room icon images from each map's "pic" URL, starting from an empty list. A tap on any row
 * is passed to the optional OnIconClickListener set through setItemListener, along with the row's
 * map and current layout position; taps before a listener is set do nothing.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 房间图标列表适配器
 */

public class RoomIconAdapter extends BaseQuickAdapter<Map<String,Object>,BaseViewHolder> {

	private OnIconClickListener itemListener;

	public RoomIconAdapter(Context mContext) {
		super(R.layout.rv_icon_item_view,new ArrayList());
        // The context is stored in the base adapter's inherited mContext field, since this class
        // declares no context field of its own.
        this.mContext = mContext;
    }

	@Override
	protected void convert(final BaseViewHolder helper, final Map<String, Object> item) {
		//加载房间logo图片
		ImageLoader.loadUrl(helper.getView(R.id.icon_image), (String)item.get("pic"));
		helper.itemView.setOnClickListener(v -> onIconClick(item, helper,v));
	}
	
	private void onIconClick(Map<String, Object> item, BaseViewHolder helper, View v){
		
		if (itemListener != null){
			itemListener.onIconClick(v,item,helper.getLayoutPosition());
		}
	}

	public void setItemListener(OnIconClickListener itemListener) {
		this.itemListener = itemListener;
	}

	public interface OnIconClickListener{
		void onIconClick(View v, Map<String, Object> item, int position);
	}
}
