/*
 * Binds alert event records into list rows showing a type icon, a "time-label" line, a total
 * duration and a thumbnail. Each record is a string-keyed map with "type", "id", "create_time",
 * "duration", "video_image" and "video_url". On a full bind one row is highlighted in the theme
 * color: the row whose "id" equals the id given to setSelectedId, or the row at lastPosition while
 * that id is 0. A tap tells the listener, then asks for partial rebinds with the payloads "change"
 * and "last", which only recolor text and skip the thumbnail load. It then moves lastPosition and
 * resets the per-position checked flags.
 */
package com.welnetra.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ImageView;

import com.norbenia.projectframe.base.ViewFinder;
import com.norbenia.projectframe.base.adapter.RecyclerAdapter;
import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.util.ImageLoader;
import com.welnetra.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlertMsgAdapter extends RecyclerAdapter<Map<String, Object>> {
    /**
     * Id of the event to highlight; 0 means none was chosen, so highlighting falls back to
     * lastPosition.
     */
    private int selectedId;
    private AlertMsgListener listener;
    private Context context;
    /**
     * Per-position checked flags: position 0 is marked in the constructor, and a tap clears them
     * all and marks the tapped row.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * Adapter position of the highlighted row, starting at the first row; it moves on every tap
     * and on every full bind that highlights a row.
     */
    private int lastPosition = 0;

    public AlertMsgAdapter(Context context) {
        super(context, R.layout.adapter_alert_msg);
        // 接收图片并显示到 ImageView
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        List<Object> list = (List<Object>) msg.obj;
                        Bitmap bitmap = (Bitmap) list.get(0);
                        ImageView img = (ImageView) list.get(1);
                        img.setImageBitmap(bitmap);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        this.context = context;
        setItemChecked(0, true);
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> item) {
        Logger.debug("AlertMsgAdapter", "convert");
        // A full bind goes through the payload overload with an empty list, so it takes the
        // full-bind branches there.
        convert(holder, item, new ArrayList<>());
    }

    @Override
    protected void convert(ViewFinder holder, Map<String, Object> item, List<Object> payloads) {
        int SDKint = Build.VERSION.SDK_INT;
        /* 每一项显示数据 */
        int position = holder.getItemPosition();
        // A null or empty map returns early, so a recycled row keeps whatever it showed before.
        if (item == null || item.size() == 0) return;
        Logger.info("AlertMsgAdapter", "position: " + position);
        int width = ScreenUtils.getScreenWidth(context) / 9;
        String str = "";
        // An unrecognised type leaves str empty and leaves the recycled row's previous icon in
        // place.
        if ("MOVE".equals(item.get("type"))) {
            str = context.getString(R.string.move_detection);
            holder.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_move);
        } else if ("CRY".equals(item.get("type"))) {
            str = context.getString(R.string.cry_detection);
            holder.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_cry);
        } else if ("VOICE".equals(item.get("type"))) {
            str = context.getString(R.string.voices_detection);
            holder.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_voice);
        } else if ("LINGER".equals(item.get("type"))) {//游荡
            str = context.getString(R.string.lock_linger);
            holder.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_stay);
        } else if ("LONGLINGER".equals(item.get("type"))) {//徘徊
            str = context.getString(R.string.lock_linger_long);
            holder.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_stay_long);
        } else if ("VIDEO_UPLOAD".equals(item.get("type"))) {
            str = context.getString(R.string.video_msg);
            holder.setImageResource(R.id.iv_alert_type, R.drawable.event_icon_video);
        }
        // Partial rebind from the click handler: "change" paints the theme color, while "last" and
        // any other payload restore the main text color.
        if (!payloads.isEmpty()) {
            if ("change".equals(payloads.get(0))) {
                holder.setTextColorRes(R.id.tv_time_type_name, R.color.default_theme_color);
            } else if ("last".equals(payloads.get(0))) {
                holder.setTextColorRes(R.id.tv_time_type_name, R.color.main_text);
            } else {
                holder.setTextColorRes(R.id.tv_time_type_name, R.color.main_text);
            }
        } else {
            // Example: with selectedId 0 and lastPosition 0, row 0 is highlighted; with selectedId
            // 42, only the row whose id is 42 matches, and lastPosition follows it. "id" must hold
            // an Integer here, because unboxing null throws.
            if ((lastPosition == position && selectedId == 0) || (selectedId == (int) item.get("id"))) {
                lastPosition = position;
                holder.setTextColorRes(R.id.tv_time_type_name, R.color.default_theme_color);
            } else {
                holder.setTextColorRes(R.id.tv_time_type_name, R.color.main_text);
            }
        }
        String time = DateUtils.format((String) item.get("create_time"), "HH:mm:ss");
        // The label joins the formatted time and the type text with a dash, for example
        // "08:15:30-" followed by the move label.
        holder.setText(R.id.tv_time_type_name, time + "-" + str);
        holder.setText(R.id.tv_total_time, context.getString(R.string.total_time) + " " + item.get("duration"));
        //加载事件图片
        if (payloads.isEmpty()) {
            // video_image is preferred and goes through loadDefault; without it, video_url goes
            // through loadImage; with neither, the placeholder drawable is shown.
            if (TextUtils.isEmpty((String) item.get("video_image"))) {
                if (!TextUtils.isEmpty((String) item.get("video_url"))) {
                    String url = (String) item.get("video_url");
                    // On API 26 and above, a URL that begins with "http:" is requested as
                    // "https:"; any other scheme is left as is.
                    if (SDKint >= 26 && !StringUtils.isEmpty(url) && url.startsWith("http:")) {
                        url = url.replaceFirst("http:", "https:");
                    }
                    ImageLoader.loadImage((ImageView) holder.getView(R.id.iv_image), url);
                } else {
                    holder.setImageResource(R.id.iv_image, R.drawable.news_pic_default);
                }
            } else {
                String thumUrl = (String) item.get("video_image");
                if (SDKint >= 26 && !StringUtils.isEmpty(thumUrl) && thumUrl.startsWith("http:")) {
                    thumUrl = thumUrl.replaceFirst("http:", "https:");
                }
                ImageLoader.loadDefault((ImageView) holder.getView(R.id.iv_image), thumUrl);
            }
        }
        // The lambda captures the position at bind time, and the tap uses that value.
        holder.setOnClickListener(R.id.event_list_item, v -> {
            if (listener != null) {
                listener.onEventSelected(item);
            }
            // Both notifications run before lastPosition is overwritten, so "last" still reaches
            // the previously highlighted row.
            notifyItemChanged(position, "change");
            notifyItemChanged(lastPosition, "last");
            lastPosition = position;
            // setAllChecked also fires listener.onDataChanged.
            setAllChecked(false);
            setItemChecked(position, true);
        });
    }

    /**
     * Only records the flag; it does not refresh any view.
     */
    public void setItemChecked(int position, boolean isChecked) {
        checkedStates.put(position, isChecked);
    }

    public void setListener(AlertMsgListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next full bind; nothing is notified here.
     */
    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    /**
     * Writes the flag for each position from 0 to size-1, then calls onDataChanged if a listener
     * is set.
     */
    public void setAllChecked(boolean checked) {
        for (int i = 0; i < getData().size(); i++) {
            if (checked) {
                setItemChecked(i, true);
            } else {
                setItemChecked(i, false);
            }
        }
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * onEventSelected receives the tapped row's map before the highlight changes, and
     * onDataChanged runs after each setAllChecked.
     */
    public interface AlertMsgListener {
        void onEventSelected(Map<String, Object> item);

        void onDataChanged();
    }
}
