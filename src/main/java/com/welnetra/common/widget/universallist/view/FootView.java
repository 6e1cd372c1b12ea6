/*
 * Builds a full-width footer row, 44dp high, for a RecyclerView, holding a spinner and a text.
 * setState switches between three looks: nothing shown, a spinner with a loading text, or a
 * no-more-data text. The view starts in STATE_NONE, and the caller moves it between states as
 * loading goes on.
 */
package com.welnetra.common.widget.universallist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

/**
 * 列表底部加载更多视图
 */
public class FootView extends LinearLayout {

    public enum ScrollStatus {
        STATE_NONE, STATE_LOADDING, STATE_NOMORE
    }

    private ProgressBar progressBar;
    private TextView textView;

    public FootView(Context context) {
        this(context, null);
    }

    public FootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        // RecyclerView.LayoutParams lets the row be used directly as a RecyclerView item. The
        // height is 44dp converted to pixels, e.g. 132 px at density 3.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, height));
        progressBar = new ProgressBar(context);
        // The spinner is a square half the row height, e.g. 66 × 66 px when the row is 132 px.
        progressBar.setLayoutParams(new LayoutParams(height / 2, height / 2));
        textView = new TextView(context);
        textView.setTextColor(getResources().getColor(R.color.second_text_color));
        addView(progressBar);
        addView(textView);
        setState(ScrollStatus.STATE_NONE);
    }

    public void setState(ScrollStatus status) {
        progressBar.setVisibility(status == ScrollStatus.STATE_LOADDING ? VISIBLE : GONE);
        // In STATE_NONE the text is only hidden and keeps its last string; only the loading and
        // no-more states set new text.
        textView.setVisibility(status == ScrollStatus.STATE_NONE ? GONE : VISIBLE);
        if (status == ScrollStatus.STATE_LOADDING) {
            textView.setText(R.string.loading);
        } else if (status == ScrollStatus.STATE_NOMORE) {
            textView.setText(R.string.no_more_data);
        }
    }
}
