/*
 * Binds message records into list rows showing a device name, a thumbnail, a new-or-read badge, a
 * content line and a timestamp, and forwards row taps to an OnMessageClickListener. The thumbnail
 * prefers "video_image", falls back to "video_url", and otherwise uses a default drawable. Content
 * text comes from the "type" code unless a non-empty "msg" overrides it. The timestamp is shown
 * relative to today for up to two days back.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.R;
import com.norbenia.projectframe.util.DateUtils;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;

import java.util.Map;

public class MessageAdapter extends RecyclerAdapter<Map<String, Object>> {

    private Context context;
    /**
     * Null until setListener is called; onItemClick checks for null, so taps before then do
     * nothing.
     */
    private OnMessageClickListener listener;

    public MessageAdapter(Context context) {
        super(context, R.layout.msg_rv_item_view);
        this.context = context;
    }

    @Override
    protected void convert(ViewFinder holder, final Map<String, Object> map) {
        int sdkVersion = Build.VERSION.SDK_INT;

        holder.setText(R.id.tv_device_name, (String) map.get("device_name"));
        if (!TextUtils.isEmpty((String) map.get("video_image"))) {
            String url = (String) map.get("video_image");
            if (sdkVersion >= android.os.Build.VERSION_CODES.O && !StringUtils.isEmpty(url) && url.startsWith("http://")) {
                url = url.replace("http", "https");
            }
            ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_device), url);
        } else if (!TextUtils.isEmpty((String) map.get("video_url"))) {
            String url = (String) map.get("video_url");
            if (sdkVersion >= android.os.Build.VERSION_CODES.O && !StringUtils.isEmpty(url) && url.startsWith("http://")) {
                url = url.replace("http", "https");
            }
            ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_device), url);
        } else {
            holder.setImageResource(R.id.iv_device, R.drawable.news_pic_default);
        }
        // A status of 0 marks an unread message with the white new-message badge; any other value
        // shows the read badge.
        if ((Integer) map.get("status") == 0) {
            holder.setText(R.id.tv_status, context.getString(R.string.status_new_msg));
            holder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.color_white));
            holder.setBackgroundResource(R.id.tv_status, R.drawable.shape_msg_news);
        } else {
            holder.setText(R.id.tv_status, context.getString(R.string.status_msg_look));
            holder.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.home_tab_text_color));
            holder.setBackgroundResource(R.id.tv_status, R.drawable.shape_msg_look);
        }
        // Known type codes pick a localized description; an unknown type leaves tv_content
        // untouched by this method unless "msg" below sets it.
        String msgType = (String) map.get("type");
        if ("CRY".equals(msgType)) {
            holder.setText(R.id.tv_content, context.getString(R.string.cry_detect));
        } else if ("MOVE".equals(msgType)) {
            holder.setText(R.id.tv_content, context.getString(R.string.move_detection));

        } else if ("VOICE".equals(msgType)) {
            holder.setText(R.id.tv_content, context.getString(R.string.voices_detection));
        } else if ("LINGER".equals(msgType)) {
            holder.setText(R.id.tv_content, context.getString(R.string.lock_linger));
        } else if ("LONGLINGER".equals(msgType)) {
            holder.setText(R.id.tv_content, context.getString(R.string.lock_linger_long));
        } else if ("VIDEO_UPLOAD".equals(msgType)) {
            holder.setText(R.id.tv_content, context.getString(R.string.video_msg));
        }
        // A non-empty "msg" replaces the type-based text, so it takes precedence over the type
        // label.
        if (!StringUtils.isEmpty((String) map.get("msg"))) {
            holder.setText(R.id.tv_content, (String) map.get("msg"));
        }
        String createTime = (String) map.get("create_time");
        // The day offset selects the format: 0 shows only "HH:mm", such as "09:30"; 1 and 2 put
        // the yesterday and day-before-yesterday strings in front of that time; any other offset
        // shows the full "yyyy-MM-dd HH:mm".
        int dayDiff = DateUtils.getDayOffset(createTime);
        if (dayDiff == 0) {
            String time = DateUtils.format(createTime, "HH:mm");
            holder.setText(R.id.tv_data, time);
        } else if (1 == DateUtils.getDayOffset(createTime)) {
            String time = DateUtils.format(createTime, "HH:mm");
            holder.setText(R.id.tv_data, context.getString(R.string.yesterday) + time);
        } else if (2 == DateUtils.getDayOffset(createTime)) {
            String time = DateUtils.format(createTime, "HH:mm");
            holder.setText(R.id.tv_data, context.getString(R.string.before_yesterday) + time);
        } else {
            String time = DateUtils.format(createTime, "yyyy-MM-dd HH:mm");
            holder.setText(R.id.tv_data, time);
        }
        // The divider is hidden only under the last item, where position equals getItemCount() -
        // 1; both branches set it, so each bind leaves an explicit state.
        if (getItemCount() - 1 == holder.getItemPosition()) {
            holder.setVisible(R.id.line, false);
        } else {
            holder.setVisible(R.id.line, true);
        }
        // The lambda captures this row's map and createTime, so the listener receives exactly the
        // values bound here.
        holder.setOnClickListener(R.id.rl_item_layout, v -> onItemClick(map, createTime, v));
    }

    private void onItemClick(Map map, String create_time, View v) {
        if (listener != null) {
            listener.onMessageClick(map, create_time);
        }
    }

    public interface OnMessageClickListener {
        void onMessageClick(Map<String, Object> info, String create_time);
    }

    public void setListener(OnMessageClickListener listener) {
        this.listener = listener;
    }
}
