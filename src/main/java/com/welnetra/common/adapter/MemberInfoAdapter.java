/*
 * Holds member-info maps for a list whose rows use the item_member_info layout, and requests a
 * refresh right after the base adapter is constructed.
 */
package com.welnetra.common.adapter;

import android.content.Context;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.listener.ItemClickListener;

import java.util.Map;

/**
 * 成员信息列表
 */
public class MemberInfoAdapter extends RecyclerAdapter<Map<String, Object>> {

	public MemberInfoAdapter(Context context) {
		super(context, R.layout.item_member_info);
		notifyDataSetChanged();
	}

	@Override
	protected void convert(ViewFinder finder, Map<String, Object> item) {

	}

	public void setMemberInfo(ItemClickListener info) {

	}

}
