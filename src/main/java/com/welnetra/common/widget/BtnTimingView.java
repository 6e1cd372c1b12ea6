/*
 * A row with a name label, a CheckBox and a countdown text, inflated from btn_check_timing. XML
 * attributes set the name, the CheckBox's right-hand drawable and whether the countdown text
 * starts visible. startTimer checks the box, shows the countdown text and updates it every second
 * with the remaining whole seconds. When the countdown ends, the box is unchecked and the text is
 * hidden. mTotalMillis holds the started duration until the countdown finishes or closeTimer
 * cancels it, after which it reads 0.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbenia.projectframe.base.ViewFinder;
import com.welnetra.common.R;
import com.norbenia.projectframe.util.DateUtils;

public class BtnTimingView extends RelativeLayout {

    private static final String TAG = "BtnTimingView";

    public BtnTimingView(Context context) {
        this(context, null);
    }

    public BtnTimingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BtnTimingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewHolder = ViewFinder.create(context, R.layout.btn_check_timing, this);
        initAttrs(context, attrs);
    }

    private ViewFinder viewHolder;


    private void init(Context context, String name, Drawable icon, boolean isShow) {

        viewHolder.setText(R.id.tv_name, name);
        viewHolder.setVisible(R.id.tv_timing, isShow);
        setRightDrawable(R.id.check_image, icon);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.btn_check_timing);
        // The countdown text stays hidden unless bct_timing_show is true.
        init(context, typedArray.getString(R.styleable.btn_check_timing_bct_name),
                typedArray.getDrawable(R.styleable.btn_check_timing_bct_icon),
                typedArray.getBoolean(R.styleable.btn_check_timing_bct_timing_show, false));
        typedArray.recycle();
    }

    public void setCheck(boolean isCheck) {
        CheckBox mRightImg = (CheckBox) viewHolder.getView(R.id.check_image);
        mRightImg.setChecked(isCheck);
    }

    public boolean isCheck() {
        CheckBox mRightImg = (CheckBox) viewHolder.getView(R.id.check_image);
        return mRightImg.isChecked();
    }


    public void setRightDrawable(int viewId, Drawable drawable) {
        TextView mRight = (TextView) viewHolder.getView(viewId);
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mRight.setCompoundDrawables(null, null, drawable, null);

    }

    private CountDownTimer timer;

    /**
     *
     * @param timing（秒）
     */
    public void startTimer(long timing) {
        setCheck(true);
        // Seconds become milliseconds, e.g. 90 becomes 90000. mTotalMillis keeps this starting
        // value and is not reduced on each tick.
        mTotalMillis = timing * 1000;
        viewHolder.setVisible(R.id.tv_timing, true);
        // The timer ticks every mUnitMillis, which is 1000 ms.
        timer = new CountDownTimer(mTotalMillis, mUnitMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 89500 ms remaining shows as 89 seconds.
                int gap = (int) (millisUntilFinished / 1000);
                viewHolder.setText(R.id.tv_timing, DateUtils.formatSeconds(gap));
            }

            @Override
            public void onFinish() {
                mTotalMillis = 0l;
                setCheck(false);
                viewHolder.setVisible(R.id.tv_timing, false);
            }
        };
        timer.start();
    }

    private long mTotalMillis;
    private final int mUnitMillis = 1000;

    public long getTotalMillis() {
        return mTotalMillis;
    }

    public void closeTimer() {
        if (timer != null) {
            timer.cancel();
            // Cancelling leaves the box checked and the countdown text showing, and resets only
            // mTotalMillis. Nothing happens if startTimer was never called.
            mTotalMillis = 0l;
        }
    }
}
