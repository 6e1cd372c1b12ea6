/*
 * Shows a bottom dialog with an hour wheel and a minute wheel. On Done it passes the title given
 * at construction, plus both selected values, to a TimeSelectListener. Views are bound in
 * initViews from onCreate, so setUnits works only after the dialog is created. The wheels start at
 * the current clock time, because selectedHour and selectedMinute keep their -1 default and
 * nothing in this class changes them.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.R;
import com.welnetra.common.widget.wheelview.LoopView;

import java.util.Calendar;

public class TimePickerDialog extends Dialog implements View.OnClickListener {
    private TextView unitOneText;
    private TextView unitTwoText;
    private String title;
    private LoopView hourView;
    private LoopView minuteView;
    TimeSelectListener listener;
    private Context context;
    /**
     * -1 marks that no value was preset, which makes initViews fall back to the current time; 0
     * would instead be a real midnight position.
     */
    private int selectedHour = -1;
    private int selectedMinute = -1;

    public TimePickerDialog(Context context, String title) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.title=title;
    }

    private void initViews() {
        hourView = (LoopView) findViewById(R.id.loopView_hour);
        minuteView = (LoopView) findViewById(R.id.loopView_second);
        hourView.setWheelStyle(1);
        minuteView.setWheelStyle(2);
        unitOneText = (TextView) findViewById(R.id.tv_unit_one);
        unitTwoText = (TextView) findViewById(R.id.tv_unit_two);
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23, so at 2:35 pm the hour wheel starts at position 14 and
        // the minute wheel at 35.
        hourView.setCurrentPosition(-1 == selectedHour ? calendar.get(Calendar.HOUR_OF_DAY) : selectedHour);
        minuteView.setCurrentPosition(-1 == selectedMinute ? calendar.get(Calendar.MINUTE) : selectedHour);

        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog has a fixed 287 dp height and full width, anchored to the bottom of the
        // screen.
        params.height = ScreenUtils.dpToPx(context, 287);
        window.setAttributes(params);
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public void setUnits(String unitOne, String unitTwo) {
        unitOneText.setVisibility(View.VISIBLE);
        unitTwoText.setVisibility(View.VISIBLE);
        unitOneText.setText(unitOne);
        unitTwoText.setText(unitTwo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            TimePickerDialog.this.dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (listener != null) {
                // The title is passed back unchanged, so a listener shared by several dialogs can
                // see which one reported.
                listener.onTimeSelected(title,hourView.getSelectedItem(), minuteView.getSelectedItem());
            }
            TimePickerDialog.this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_time);
        initViews();
    }

    public interface TimeSelectListener {
        void onTimeSelected(String title,int hour, int minute);
    }
}
