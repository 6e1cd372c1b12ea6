/*
 * Lists switch keys as rows showing the key name, the bound scene name and an edit button,
 * starting from an empty list that callers fill later. Rows with a nonzero scene id get an enabled
 * background. Edit-button taps report the holder's current position, while whole-row taps pass
 * only the view and the map. Both go to one optional listener.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.Map;

public class MultiSwitchAdapter extends BaseQuickAdapter<Map<String,Object>,BaseViewHolder> {
	
	private OnSwitchItemListener itemListener;
	
	public MultiSwitchAdapter(Context context){
		super(R.layout.rv_switch_item_view,new ArrayList());
	}

	@Override
	protected void convert(final BaseViewHolder helper, final Map<String, Object> item) {
		//按键名称
		helper.setText(R.id.tv_name, (item.get("sub_name")==null ? "DIY" : String.valueOf(item.get("sub_name"))));
		//绑定场景
		String mission_name = item.get("mission_name")==null ? "暂未绑定" : String.valueOf(item.get("mission_name"));
		// A name that is present but empty also falls back to the placeholder, so a null entry and
		// a blank entry show the same text.
		mission_name = mission_name.equals("") ? "暂未绑定" : mission_name;
		helper.setText(R.id.tv_sub_name, mission_name);
		//绑定的场景ID
		int mission_id = item.get("mission_id")==null ? 0 : (Integer) item.get("mission_id");
		//绑定了场景时启用背景
		helper.setEnabled(R.id.rl_bg, mission_id!=0);
		//点击编辑按钮
		helper.setOnClickListener(R.id.iv_edit_btn, v -> onEditClick(item, helper,v));
		helper.itemView.setOnClickListener(v -> onItemClick(item, v));
	}
	
	
	private void onEditClick(Map<String, Object> item, BaseViewHolder helper, View v) {
		if (itemListener != null){
			itemListener.onEditClicked(v,item,helper.getLayoutPosition());
		}
		
	}
	
	private void onItemClick(Map<String, Object> item, View v){
		if (itemListener != null){
			itemListener.onItemClicked(v,item);
		}
	}


	public void setItemListener(OnSwitchItemListener itemListener) {
		this.itemListener = itemListener;
	}

	public interface OnSwitchItemListener {
		
		void onEditClicked(View v, Map<String, Object> item,int position);

		void onItemClicked(View v, Map<String, Object> item);
	}

}
