/*
 * Centered dialog with one wheel, a title and a unit label, returning the selected position and
 * its text. Setters store the configuration on fields, and onCreate applies it when the dialog is
 * first shown. setWheelStyle and setNumberWheelStyle also update an existing wheel, but title and
 * unit are only read in onCreate. Done reads the selection straight from the wheel's items and
 * dismisses.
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

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.widget.wheelview.LoopView;

public class WheelSelectDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LoopView wheel;
    WheelSelectListener listener;
    /**
     * Zero for width or height means the default size computed in initViews.
     */
    private int width;
    private int wheelStyle;
    private String unit;
    private String title;
    private float numStart;
    private float numEnd;
    private float numStep;
    private int height;


    public WheelSelectDialog(Context context) {
        this(context, R.style.Base_Custome_Dialog);
    }

    public WheelSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void initViews() {
        wheel = findViewById(R.id.loopView_sum);
        // style 17 means a numeric wheel built from start/end/step
        if (17 == wheelStyle) {
            wheel.setWheelNumStyle(numStart, numEnd, numStep);
        } else {
            wheel.setWheelStyle(wheelStyle);
        }
        // The wheel always starts at position 1, whatever style is used.
        wheel.setCurrentPosition(1);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_unit)).setText(unit);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = window.getAttributes();
        if (width != 0) {
            lp.width = width;
        } else {
            // Default width leaves a 28dp margin: on a 1080 px screen at density 3 this is 1080 -
            // 84 = 996.
            lp.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 28.0F);
        }
        if (height != 0) {
            lp.height = height;
        } else {
            // Default height is half the screen height, truncated: 2341 px gives 1170.
            lp.height = (int) (ScreenUtils.getScreenHeight(context) * 0.5);
        }
        window.setAttributes(lp);
    }

    public void setListener(WheelSelectListener listener) {
        this.listener = listener;
    }

    public void setWheelStyle(int wheelStyle) {
        this.wheelStyle = wheelStyle;
        if (wheel != null) {
            wheel.setWheelStyle(wheelStyle);
        }
    }

    /**
     * Stored only; once the dialog has been created the title view is not updated.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setNumberWheelStyle(float start, float end, float step) {
        // Sets style 17 so that initViews builds a numeric wheel from these bounds instead of
        // calling setWheelStyle.
        this.wheelStyle = 17;
        this.numStart = start;
        this.numEnd = end;
        this.numStep = step;
        if (wheel != null) {
            wheel.setWheelNumStyle(numStart, numEnd, numStep);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            if (listener != null) {
                int index = wheel.getSelectedItem();
                // The text comes from the wheel's own item list at the selected index, so it
                // matches what the wheel shows.
                String value = wheel.items.get(index).getText();
                listener.onItemSelected(index, value);
            }
            dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_sel);
        initViews();
    }

    public interface WheelSelectListener {

        void onItemSelected(int pos, String value);
    }
}
