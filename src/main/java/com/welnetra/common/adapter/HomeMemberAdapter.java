/*
 * Binds each home member map to a row showing a portrait, a nickname and a role label. Row taps go
 * to an optional listener whose type comes from RoomManageAdapter. The tap handler reads the
 * holder's position when the tap happens, not when the row is bound, and taps do nothing until
 * setItemListener is called.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;

import java.util.List;
import java.util.Map;

public class HomeMemberAdapter extends BaseQuickAdapter<Map<String, Object>,BaseViewHolder> {

    private RoomManageAdapter.OnManageItemClickListener itemListener;

    private Context context;


    public HomeMemberAdapter(Context context, List<Map<String, Object>> list) {
        super(R.layout.rv_home_member_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Map<String, Object> item) {
        ImageLoader.loadPortrait(helper.getView(R.id.iv_member_image), item.get("profile"));
        helper.setText(R.id.tv_member_name, (String) item.get("nickname"));
        // An author value of 1 picks the author label, and any other value picks the members
        // label; the entry must be a non-null Integer.
        int author = (Integer) item.get("author");
        helper.setText(R.id.tv_member_type, context.getString(1 == author ? R.string.author : R.string.members));
        if (helper.getLayoutPosition() == getItemCount()-1){
            helper.setVisible(R.id.line,false);
        }
        helper.setOnClickListener(R.id.member_item, v -> onMemberClick(item, helper, v));
    }


    private void onMemberClick(Map item, BaseViewHolder helper,View v) {
        if (itemListener != null){
            itemListener.onItemClick(v,item,helper.getLayoutPosition());
        }
    }

    public void setItemListener(RoomManageAdapter.OnManageItemClickListener itemListener) {
        this.itemListener = itemListener;
    }



}
