/*
 * Binds each map row to an empty-state widget by reading the map's "Type" entry and handing it to
 * the widget as its EmptyType.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;

import java.util.Map;

public class EmptyStateAdapter extends RecyclerAdapter<Map<String,Object>> {

	public EmptyStateAdapter(Context context) {
		super(context, R.layout.list_empty_adapte);
	}

	@Override
	protected void convert(ViewFinder viewFinder, Map<String, Object> map) {
		EmptyLayout mEmptyLayout = (EmptyLayout)viewFinder.getView(R.id.emptyItemLayout);

		// The cast throws ClassCastException if "Type" holds anything other than an EmptyType, and
		// a missing key passes null.
		mEmptyLayout.setType((EmptyLayout.EmptyType) map.get("Type"));
		mEmptyLayout.setOnClickListener(v -> {

		});
	}
}
