/*
 * Binds list rows whose items are string-keyed maps, in two row shapes chosen per item by the
 * supplied ListCallback. Type 1 is a header showing a home name. Type 2 is a shared device showing
 * its name, share count and icon. The base class gets a null layout, so the callback decides the
 * layout for each position. Tapping a device row copies its map into a CameraInfo and opens
 * FamilyListActivity with it.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.ListCallback;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.welnetra.common.R;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.ui.activity.FamilyListActivity;
import com.welnetra.common.util.ImageLoader;

import java.util.Map;

public class FamilyShareAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Context context;

    public FamilyShareAdapter(Context context, ListCallback<Map<String, Object>> mListCallback) {
        super(context, null, mListCallback);
        this.context = context;
    }


    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> mDataBean) {
        final int pos = holder.getItemPosition();
        // A null or empty map binds nothing, so the row keeps whatever its layout shows.
        if (mDataBean == null || mDataBean.size() == 0) return;
        if (mListCallback.getItemViewType(pos, mDataBean) == 2) {
            holder.setText(R.id.device_name, (String) mDataBean.get("device_name"));
            String shareTitle = context.getString(R.string.share_personal);
            // The "{s}" in the localized template is replaced by the share count: share_cnt 3 puts
            // "3" in its place, and a missing count puts the text "null" there.
            shareTitle = shareTitle.replace("{s}", String.valueOf(mDataBean.get("share_cnt")));
            holder.setText(R.id.device_num, shareTitle);
            ImageView iv = (ImageView) holder.getView(R.id.iv_user_photo);
            ImageLoader.loadImage(iv, (String) mDataBean.get("icon"));
            holder.setOnClickListener(R.id.item_view, view -> openFamilyList(mDataBean, view));
        } else if (mListCallback.getItemViewType(pos, mDataBean) == 1) {
            holder.setText(R.id.tv_head, (String) mDataBean.get("home_name"));
            holder.setBackgroundResource(R.id.tv_head, R.color.default_bg_color);
        }
    }

    private void openFamilyList(Map<String, Object> mDataBean, View view) {
        Intent intent = new Intent(context, FamilyListActivity.class);
        CameraInfo cameraInfo = new CameraInfo();
        cameraInfo.setCameraId((String) mDataBean.get("device_id"));
        cameraInfo.setCameraName((String) mDataBean.get("device_name"));
        cameraInfo.setTypeId((String) mDataBean.get("device_type"));
        // The device is passed under the "intent_string" key, so FamilyListActivity has to read
        // that same key.
        intent.putExtra("intent_string", cameraInfo);
        context.startActivity(intent);
    }
}
