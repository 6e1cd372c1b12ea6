/*
 * A centered dialog with two LoopView wheels for picking a delay for one device. The device id and
 * the two selected wheel positions go to an optional listener when the done button is pressed.
 * Cancel closes the dialog without a callback. If both wheels are at position 0, the dialog shows
 * a toast and stays open. Views and window size are set up in onCreate after the layout is
 * inflated.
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

public class SocketTimingDialog extends Dialog implements View.OnClickListener {
    private LoopView hourView;
    private LoopView secondView;
    private Context context;
    /**
     * Not read here except to pass it back unchanged in the listener callback.
     */
    private String deviceId;
    OnTimeSelectedListener selectListener;

    public void setOnTimeSelectedListener(OnTimeSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    public SocketTimingDialog(Context con, String id) {
        super(con, R.style.Base_Custome_Dialog);
        this.context = con;
        deviceId = id;

    }

    /**
     * Needs the content view set first, because it looks up the wheels and buttons by id.
     */
    private void initViews() {
        hourView = findViewById(R.id.loopView_hour);
        secondView = findViewById(R.id.loopView_second);
        hourView.setWheelStyle(1);
        secondView.setWheelStyle(2);
        hourView.setCurrentPosition(0);
        secondView.setCurrentPosition(0);

        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Integer division truncates before multiplying: a 1085 px screen gives 108 * 9 = 972 px.
        lp.width = ScreenUtils.getScreenWidth(context) / 10 * 9;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            // Rejects a selection only when both wheels sit at position 0, and returns without
            // dismissing.
            if (secondView.getSelectedItem() == 0 && hourView.getSelectedItem() == 0) {
                ToastUtils.show("延时时间不能为00:00！");
                return;
            }
            // With no listener set, done still closes the dialog but reports nothing.
            if (selectListener != null) {
                selectListener.onTimeSelected(deviceId, hourView.getSelectedItem(), secondView.getSelectedItem());
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_socket_timing);
        initViews();
    }


    /**
     * Receives the device id given to the constructor together with the two selected wheel
     * positions.
     */
    public interface OnTimeSelectedListener {
        public void onTimeSelected(String device_id, int hour, int second);
    }


}
