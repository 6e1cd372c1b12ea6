/*
 * Bottom dialog with four wheels, a start pair and an end pair, that reports all four selected
 * positions with a caller-supplied tag. The layout and wheels are set up in onCreate, and both
 * pairs start at the same position. Done passes the selections on without comparing start and end,
 * then dismisses.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.widget.wheelview.LoopView;

import java.util.Calendar;

/**
 * 时间选择（范围）
 */
public class TimeRangeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LoopView startHour, startMinute, endHour, endMinute;
    TimeRangeListener listener;
    private String tag;

    public TimeRangeDialog(Context context, String tag) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.tag = tag;
    }

    /**
     * The value -1 means "use the current time"; these fields must be set before the first show,
     * because initViews reads them only in onCreate.
     */
    int defaultHour = -1;
    int defaultMinute = -1;

    private void initViews() {
        startHour = findViewById(R.id.start_hour);
        startMinute = findViewById(R.id.start_second);
        endHour = findViewById(R.id.end_hour);
        endMinute = findViewById(R.id.end_second);
        startHour.setWheelStyle(1);
        startMinute.setWheelStyle(2);
        endHour.setWheelStyle(1);
        endMinute.setWheelStyle(2);

        // The current hour and minute from the default time zone are used as starting positions
        // when no default is given.
        Calendar date = Calendar.getInstance();
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        // The start and end wheels get identical positions, so an untouched dialog reports an
        // empty range, for example 14:30 to 14:30.
        startHour.setCurrentPosition(defaultHour == -1 ? hour : defaultHour);
        startMinute.setCurrentPosition(defaultMinute == -1 ? minute : defaultHour);

        endHour.setCurrentPosition(defaultHour == -1 ? hour : defaultHour);
        endMinute.setCurrentPosition(defaultMinute == -1 ? minute : defaultHour);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Fixed height of 287dp converted to pixels, at full width along the bottom edge.
        lp.height = ScreenUtils.dpToPx(context, 287.0F);
        window.setAttributes(lp);
    }

    public void setListener(TimeRangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (listener != null) {
                // Listener receives wheel positions in the order start hour, start minute, end
                // hour, end minute; no check that the end comes after the start.
                listener.onTimeRangeSelected(tag, startHour.getSelectedItem(), startMinute.getSelectedItem(), endHour.getSelectedItem(), endMinute.getSelectedItem());
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_sel);
        initViews();
    }

    public interface TimeRangeListener {
        void onTimeRangeSelected(String tag, int beginHour, int beginSecond, int endHour, int endSecond);
    }
}
