/*
 * Renders live-room chat lines of two view types. Type 1 shows a plain notice, and type 2 shows a
 * portrait plus a message whose leading name is tinted. Type 2 rows take their fields from one of
 * two sets of LiveListItem getters, chosen by getFocusStatus. Both sets route a tap to the
 * listener with getLevel after an 800 ms debounce. One StringBuffer is reused across rows to
 * assemble the text.
 */
package com.selvomex.live.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norbenia.projectframe.base.ProjectContext;
import com.welnetra.common.util.ClickUtil;
import com.welnetra.common.util.ImageLoader;
import com.selvomex.live.R;
import com.selvomex.live.entity.LiveListItem;

import java.util.List;

public class MassgeAdapter extends BaseMultiItemQuickAdapter<LiveListItem, BaseViewHolder> {
    private OnUserClickListener listener;
    /**
     * Shared across all rows; every branch that uses it clears it with setLength(0) first, so no
     * earlier row's text carries over.
     */
    private StringBuffer textBuilder = new StringBuffer();

    public MassgeAdapter(List<LiveListItem> data) {
        super(data);
        // The item's type value selects the layout: 1 for the notice layout, 2 for the chat
        // message layout.
        addItemType(1, R.layout.item_live_msg_v2);
        addItemType(2, R.layout.item_live_msg);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveListItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                // Type 1 rows show only the getLiveCover text.
                helper.setText(R.id.tv_alert_msg, item.getLiveCover());
                break;
            case 2:
                // With focusStatus 0, portrait, name and text come from getSign, getName and
                // getLiveTitle. Other values read getProfile, getAccount and getLiveCover, and
                // tint the name with a different color.
                if (item.getFocusStatus() == 0) {
                    ImageLoader.loadPortrait((ImageView) helper.getView(R.id.iv_user_icon), item.getSign());
                    // A join line is the name followed directly by the fixed join phrase, with no
                    // colon; ordinary chat puts a colon after the name.
                    if (item.getLiveTitle().equals("进入直播间")) {
                        String userId = ProjectContext.security.getString("user_id");
                        // getLevel is compared with the stored user_id; when they match, a self
                        // marker is appended to the name and tinted along with it.
                        if (item.getLevel().equals(userId)) {
                            String userNnName = item.getName()+"(你自己)";
                            textBuilder.setLength(0);
                            textBuilder.append(userNnName);
                            textBuilder.append(item.getLiveTitle());

                            SpannableStringBuilder userNameBuilder = new SpannableStringBuilder(textBuilder.toString());
                            ForegroundColorSpan userSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_room_yellow_text));
                            // The span covers the name plus the self marker, so the join phrase
                            // after them keeps the default color.
                            userNameBuilder.setSpan(userSpan, 0, userNnName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            helper.setText(R.id.tv_msg, userNameBuilder);
                        } else {
                            SpannableStringBuilder userNameBuilder = new SpannableStringBuilder(item.getName() + item.getLiveTitle());
                            userNameBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_room_yellow_text)), 0, item.getName().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            helper.setText(R.id.tv_msg, userNameBuilder);
                        }

                    } else {
                        String userNnName = item.getName()+":";
                        textBuilder.setLength(0);
                        textBuilder.append(userNnName);
                        textBuilder.append(item.getLiveTitle());

                        SpannableStringBuilder userNameBuilder = new SpannableStringBuilder(textBuilder.toString());
                        ForegroundColorSpan userSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_room_yellow_text));
                        // The span runs from 0 to the length of the name prefix, so only the
                        // prefix is colored; e.g. for name ab and text hi, the prefix ab: has
                        // length 3 and covers ab: in ab:hi.
                        userNameBuilder.setSpan(userSpan, 0, userNnName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        helper.setText(R.id.tv_msg, userNameBuilder);
                    }
                    // Both click paths report getLevel, the same value compared with user_id
                    // above.
                    helper.setOnClickListener(R.id.ll_msg, v -> onSelfMsgClick(item, v));
                } else {
                    ImageLoader.loadPortrait((ImageView) helper.getView(R.id.iv_user_icon), item.getProfile());
                    if (item.getLiveCover().equals("进入直播间")) {
                        String userNnName = item.getAccount();
                        textBuilder.setLength(0);
                        textBuilder.append(userNnName);
                        textBuilder.append(item.getLiveCover());

                        SpannableStringBuilder userNameBuilder = new SpannableStringBuilder(textBuilder.toString());
                        ForegroundColorSpan userSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_user_color));
                        userNameBuilder.setSpan(userSpan, 0, userNnName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        helper.setText(R.id.tv_msg, userNameBuilder);
                    } else {
                        String userNnName = item.getAccount()+":";
                        textBuilder.setLength(0);
                        textBuilder.append(userNnName);
                        textBuilder.append(item.getLiveCover());

                        SpannableStringBuilder userNameBuilder = new SpannableStringBuilder(textBuilder.toString());
                        ForegroundColorSpan userSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.live_user_color));
                        userNameBuilder.setSpan(userSpan, 0, userNnName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        helper.setText(R.id.tv_msg, userNameBuilder);
                    }
                    helper.setOnClickListener(R.id.ll_msg, v -> onOtherMsgClick(item, v));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ignores taps that ClickUtil reports as within 800 ms of the last one, then notifies the
     * listener if one is set.
     */
    private void onSelfMsgClick(LiveListItem item, View view) {
        // 防止快速点击,800毫秒内不允许点击
        if (ClickUtil.isWithinInterval(800)) {
            return;
        }
        if (listener != null) listener.onUserClick(item.getLevel());
    }

    /**
     * Same debounce and callback as onSelfMsgClick, for rows whose focus status is not 0.
     */
    private void onOtherMsgClick(LiveListItem item, View view) {
        // 防止快速点击,800毫秒内不允许点击
        if (ClickUtil.isWithinInterval(800)) {
            return;
        }
        if (listener != null) listener.onUserClick(item.getLevel());
    }

    /**
     * Optional; with no listener set, row taps do nothing.
     */
    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    public interface OnUserClickListener {
        void onUserClick(String accountId);
    }
}
