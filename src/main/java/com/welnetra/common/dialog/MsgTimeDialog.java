/*
 * Centered dialog with two number wheels, Cancel and Done, that reports the two selected positions
 * with a caller-supplied tag. The layout is inflated and the wheels set up in onCreate, so the
 * wheels exist only after the dialog is first shown. Done checks the pair and either shows a toast
 * and stays open, or calls the listener and dismisses.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnetra.common.util.ScreenUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.welnetra.common.R;
import com.welnetra.common.widget.wheelview.LoopView;

public class MsgTimeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LoopView hourWheel, secondWheel;
    TimeSelectListener listener;
    private String tag;

    public MsgTimeDialog(Context context, String tag) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.tag = tag;
    }

    private void initViews() {
        hourWheel = findViewById(R.id.loopView_hour);
        secondWheel = findViewById(R.id.loopView_second);
        hourWheel.setWheelStyle(1);
        secondWheel.setWheelStyle(1);
        hourWheel.setCurrentPosition(0);
        secondWheel.setCurrentPosition(0);

        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is nine tenths of the screen using integer division first: a 1085 px screen gives
        // 108 * 9 = 972.
        lp.width = ScreenUtils.getScreenWidth(context) / 10 * 9;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void setOnTimeSelectedListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            // The second wheel at 0 is always accepted; otherwise it must not be below the first
            // wheel, so positions 8 and 5 are rejected and the dialog stays open.
            if (secondWheel.getSelectedItem() != 0 && secondWheel.getSelectedItem() < hourWheel.getSelectedItem()) {
                ToastUtils.show(context.getString(R.string.no_msg_time_tip));
                return;
            }
            if (listener != null) {
                // The listener, if set, receives the selected positions as returned by
                // getSelectedItem, not labels.
                listener.onTimeSelected(tag, hourWheel.getSelectedItem(), secondWheel.getSelectedItem());
            }
            dismiss();
        }
    }

    public void onWheelChanged(int id, int newVal) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_setting_time);
        initViews();
    }

    public interface TimeSelectListener {

        void onTimeSelected(String tag, int hour, int minite);
    }
}
