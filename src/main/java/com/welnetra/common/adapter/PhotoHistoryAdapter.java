/*
 * Binds photo history maps that ItemTypeResolver sorts into photo cells and date headings. Photo
 * cells load the map's "url" and send taps, with position and map, to the listener. Headings show
 * "create_time" formatted as month and day. The base adapter receives null as its layout together
 * with the caller's callback.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class PhotoHistoryAdapter extends RecyclerAdapter<Map<String,Object>> {
	private OnItemClickListener listener;

	public PhotoHistoryAdapter(Context context, ListCallback<Map<String, Object>> callback) {
		super(context, null, callback);
	}

	private void onItemClicked(int pos, Map map, View view) {
		if (listener != null)
			listener.onItemClick(pos, map);
	}

	@Override
	protected void convert(com.norbenia.projectframe.base.ViewFinder holder, final Map<String, Object> newData) {
		// The adapter position is read once here and captured by the click lambda, so a tap
		// reports the bind-time position.
		int position = holder.getItemPosition();
		// Type 2 rows get an image and a click handler, and type 1 rows get a date text. Any other
		// type is left as the layout inflated it.
		if (ItemTypeResolver.getItemType(position, newData) == 2) {
			ImageLoader.loadDefault((ImageView) holder.getView(R.id.iv_photo), (String) newData.get("url"));
			holder.setOnClickListener(R.id.item_view, v -> onItemClicked(position, newData, v));
		} else if (ItemTypeResolver.getItemType(position, newData) == 1) {
			holder.setText(R.id.tv_head, DateUtils.format((String) newData.get("create_time"), "MM月dd日"));
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position, Map<String, Object> newData);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		listener = onItemClickListener;
	}
}
