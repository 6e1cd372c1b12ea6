/*
 * A vertical placeholder built in code from an icon, a tip text and a retry link, configured by an
 * EmptyType. setType maps the type to a tip string and an optional icon. It shows the retry link
 * only when the type is a failure and a listener is registered. setOnClickLinsener stores the
 * listener, also makes the whole layout trigger retry, and reapplies the current type so the link
 * visibility updates. Both the link and the layout click go through retry, which does nothing
 * without a listener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.R;

/**
 * 列表为空或加载失败时显示的占位页：按类型显示图标和提示，失败类型可点击重试
 */
public class EmptyLayout extends LinearLayout {

    public enum EmptyType {
        ADD_FEED_INTERACTION, ADD_FEED_PLAN, FAMILY_ENPTY, HOME_NO_DEVICE, LIST_DATA_FAIL, LOCK_NO_VOICE_DATA,
        NO_BIND_CAMERA_DATA, NO_DEVICE_DATA, NO_LIST_DATA, NO_LIST_DATA2, NO_LIST_DATA3, NO_LIST_DATA_GOBACK,
        NO_LIST_DATA_PWD, NO_LIST_DATA_WHITE, NO_LIVE_DYNAMIC, NO_NETWORK, NO_PIC_DATA, NO_RECORD, NO_RECORD_DATA,
        NO_SCENE_DATA, NO_SENSOR, NO_VIDEO_DATA, NO_VOICE_DATA, REQ_FAIL
    }

    public interface OnRetryListener {
        void onRetry();
    }

    private ImageView iconView;
    private TextView tipsView;
    private TextView retryView;
    private EmptyType type;
    private OnRetryListener retryListener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converts 40 dp to pixels for the current density; a quarter of it spaces the retry link
        // below the tip.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        iconView = new ImageView(context);
        tipsView = new TextView(context);
        tipsView.setTextColor(getResources().getColor(R.color.second_text_color));
        tipsView.setGravity(Gravity.CENTER);
        retryView = new TextView(context);
        retryView.setText(R.string.retry);
        retryView.setTextColor(getResources().getColor(R.color.default_theme_color));
        retryView.setPadding(0, padding / 4, 0, 0);
        retryView.setOnClickListener(v -> retry());
        addView(iconView);
        addView(tipsView);
        addView(retryView);
        // Starts as the plain no-data type, with retry hidden until a listener is set.
        setType(EmptyType.NO_LIST_DATA);
    }

    public void setType(EmptyType type) {
        // Null falls back to NO_LIST_DATA so the switch below never receives null.
        this.type = type == null ? EmptyType.NO_LIST_DATA : type;
        boolean fail = false;
        // Zero means no icon; the icon view is then hidden below.
        int icon = 0;
        int tips;
        // Only NO_NETWORK, REQ_FAIL and LIST_DATA_FAIL count as failures and get the fail icon.
        // Video and picture types get their own icon, record types get only a different tip, and
        // every other type gets the default tip with no icon.
        switch (this.type) {
            case NO_NETWORK:
                tips = R.string.network_error;
                icon = R.drawable.pop_icon_fail;
                fail = true;
                break;
            case REQ_FAIL:
            case LIST_DATA_FAIL:
                tips = R.string.network_fail;
                icon = R.drawable.pop_icon_fail;
                fail = true;
                break;
            case NO_RECORD:
            case NO_RECORD_DATA:
                tips = R.string.no_data_record;
                break;
            case NO_VIDEO_DATA:
            case NO_PIC_DATA:
                tips = R.string.no_data_tips;
                icon = R.drawable.video_pic_empty;
                break;
            default:
                tips = R.string.no_data_tips;
                break;
        }
        tipsView.setText(tips);
        iconView.setImageResource(icon);
        iconView.setVisibility(icon == 0 ? GONE : VISIBLE);
        // Retry shows only for a failure type with a listener, e.g. REQ_FAIL without a listener
        // shows the icon and tip but no link.
        retryView.setVisibility(fail && retryListener != null ? VISIBLE : GONE);
    }

    /**
     * 点击占位页重试
     */
    public void setOnClickLinsener(OnRetryListener listener) {
        this.retryListener = listener;
        // Passing null also removes the layout click handler.
        setOnClickListener(listener == null ? null : v -> retry());
        // Reapplies the stored type so the retry link visibility follows the new listener.
        setType(type);
    }

    private void retry() {
        if (retryListener != null) {
            retryListener.onRetry();
        }
    }
}
