/*
 * Shows unlock records as a sectioned list: view type 0 rows are date headers, and view type 1
 * rows are individual unlock events. On a record row, getIndex picks the unlock method, getCount
 * is the serial number and getLabel is the user name. Both row kinds format getTimestamp, headers
 * as a full date and records as hours and minutes.
 */
package com.welnetra.common.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.welnetra.common.bean.TimeSlotItem;

/**
 * 门锁开锁记录Adapter
 */
public class BleLockOpenRecordAdapter extends BaseMultiItemQuickAdapter<TimeSlotItem, BaseViewHolder> {

    public BleLockOpenRecordAdapter() {
        // No initial data is passed; the two registered view types map type 0 to the header layout
        // and type 1 to the record layout.
        super(null);
        addItemType(0, R.layout.rv_pre_feed_header_layout);
        addItemType(1, R.layout.rv_ble_lock_open_record);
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
                helper.setImageResource(R.id.iv_image,
                        1 == type ? R.drawable.lock_open_icon_finger
                                : 2 == type ? R.drawable.lock_open_icon_num
                                : 3 == type ? R.drawable.lock_open_icon_card
                                : 0);
                // An empty label falls back to the serial number, so an unnamed record shows its
                // count as the name.
                helper.setText(R.id.tv_user_name, TextUtils.isEmpty(item.getLabel()) ? String.valueOf(item.getCount()) : item.getLabel());
                String time_o = DateUtils.format(item.getTimestamp(), "HH:mm");
                helper.setText(R.id.tv_time, time_o);
                // Types outside 1 to 3 leave the method text blank, so the row reads " " followed
                // by the serial label and the count.
                helper.setText(R.id.tv_open_style, ((type < 1 || type > 3) ? "" : mContext.getString(
                        (1 == type) ? R.string.fingerprint
                                : (2 == type) ? R.string.password
                                : R.string.lock_card)) + " " + this.mContext.getString(R.string.serial_num) + " " + item.getCount());
                break;
        }
    }


}
