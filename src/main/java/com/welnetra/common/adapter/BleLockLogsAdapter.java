/*
 * Renders door-lock log rows of two kinds: date headers (view type 0, shown as year, month and
 * day) and events (view type 1, shown as hour:minute plus a message built from the item's event
 * code).
 */
package com.welnetra.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.TimeSlotItem;

/**
 * 门锁日志列表Adapter
 */
public class BleLockLogsAdapter extends BaseMultiItemQuickAdapter<TimeSlotItem, BaseViewHolder> {


    public BleLockLogsAdapter() {
        super(null);

        addItemType(0, R.layout.rv_lock_msg_header_view);
        addItemType(1, R.layout.rv_lock_msg_item_view);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeSlotItem item) {
        switch (helper.getItemViewType()) {
            case 0:
                String time = DateUtils.format(item.getTimestamp(), "yyyy年MM月dd日");
                helper.setText(R.id.tv_head, time);
                break;
            case 1:
                int type = item.getIndex();
                String time_1 = DateUtils.format(item.getTimestamp(), "HH:mm");
                helper.setText(R.id.tv_time, time_1);
                // The message is the label, or the count when the label is empty, then a space,
                // then a credential string picked by code (21/31 fingerprint, 22/32 password,
                // 23/33 card, anything else fingerprint) and filled with an action word (21-23
                // add, 31-33 delete, anything else add); for example, code 32 with an empty label
                // and count 5 gives "5 " followed by the password text filled with the delete
                // word.
                helper.setText(R.id.tv_msg, (TextUtils.isEmpty(item.getLabel()) ? String.valueOf(item.getCount())
                                : item.getLabel()) + " "
                                + mContext.getString((21 == type || 31 == type) ?
                                R.string.user_finger_log : (22 == type || 32 == type) ?
                                R.string.user_password_log : (23 == type || 33 == type) ?
                                R.string.user_card_log : R.string.user_finger_log,
                        (21 == type || 22 == type || 23 == type) ?
                                mContext.getString(R.string.add) : (31 == type || 32 == type || 33 == type) ?
                                mContext.getString(R.string.del_name) : mContext.getString(R.string.add)));
                break;
        }
    }
}
