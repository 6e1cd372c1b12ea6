/*
 * Loads each device map's "icon" URL into the row image and attaches the item listener only when
 * one is held. The constructor passes layout id 0 to the base adapter and is protected, so only
 * this package or subclasses can create it.
 */
package com.welnetra.common.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

/*房间设备适配器*/
public class RoomChildAdapter extends BaseQuickAdapter<Map<String,Object>,BaseViewHolder> {

	private View.OnClickListener itemListener;

	protected RoomChildAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Map<String, Object> item) {
        ImageView icon = helper.getView(R.id.iv_device_image);
        ImageLoader.loadUrl(icon, (String) item.get("icon"));
		if (itemListener != null){
			helper.itemView.setOnClickListener(itemListener);
		}
    }

}
