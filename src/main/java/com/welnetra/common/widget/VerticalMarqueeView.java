/*
 * A ViewFlipper that shows a list of messages one at a time, each sliding in from below as the
 * previous one slides up and out. startWithList cancels any pending step, rebuilds one single-line
 * white TextView per message, and schedules nextRunnable when there is more than one. Each run
 * advances one child and reposts itself every INTERVAL until the last message shows. There it
 * stops rather than wrapping around.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 竖向滚动的消息条：依次向上切换列表中的消息，显示到最后一条为止
 */
public class VerticalMarqueeView extends ViewFlipper {
    private static final long INTERVAL = 3000;
    private static final long ANIM_DURATION = 500;

    /**
     * Self-rescheduling step. It reposts only while a later child exists, which is what stops the
     * scroll at the last message.
     */
    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            if (getDisplayedChild() < getChildCount() - 1) {
                showNext();
                if (getDisplayedChild() < getChildCount() - 1) {
                    postDelayed(this, INTERVAL);
                }
            }
        }
    };

    public VerticalMarqueeView(Context context) {
        this(context, null);
    }

    public VerticalMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The in animation moves from one own height below to the resting place, and the out
        // animation moves from rest to one height above; both run for ANIM_DURATION.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void startWithList(List<String> messages) {
        // Cancelling first keeps a step from an earlier list from running on the new one.
        removeCallbacks(nextRunnable);
        removeAllViews();
        // A null list leaves the view empty, the same as an empty list.
        if (messages == null) {
            return;
        }
        for (String message : messages) {
            TextView textView = new TextView(getContext());
            textView.setText(message);
            textView.setTextColor(Color.WHITE);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            addView(textView);
        }
        // A single message needs no scrolling.
        if (getChildCount() > 1) {
            postDelayed(nextRunnable, INTERVAL);
        }
    }
}
