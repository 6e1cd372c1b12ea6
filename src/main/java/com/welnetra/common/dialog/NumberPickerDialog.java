/*
 * Shows a centered dialog with one LoopView wheel, and when Done is pressed it reports the chosen
 * number to a NumberSelectListener. The layout and window size are applied in onCreate, so setSize
 * must be called before the dialog is first shown for it to take effect.
 */
package com.welnetra.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.util.ScreenUtils;
import com.welnetra.common.widget.wheelview.LoopView;

public class NumberPickerDialog extends Dialog implements View.OnClickListener {
    private LoopView loopView;
    NumberSelectListener listener;
    private Context context;

    private int height;
    private int width;

    public NumberPickerDialog(Context context) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
    }

    private void initViews() {
        loopView = (LoopView) findViewById(R.id.loopView_sum);
        loopView.setWheelStyle(8);
        loopView.setCurrentPosition(1);
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        // A zero width or height means unset. The width then falls back to the screen width minus
        // 28 dp: if dpToPx returns 84 for 28 dp, a 1080 px screen gives 996 px.
        if (0 != width) {
            params.width = width;
        } else {
            params.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 28);
        }
        if (0 != height) {
            params.height = height;
        } else {
            // The cast truncates, so a 1921 px tall screen gives a height of 960.
            params.height = (int) (ScreenUtils.getScreenHeight(context) * 0.5);
        }
        window.setAttributes(params);
    }

    public void setListener(NumberSelectListener listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (view.getId() == R.id.btn_done) {
            // The listener is optional, and without one Done only dismisses the dialog.
            if (listener != null) {
                listener.onNumberSelected(loopView.getSelectedItem());
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_num);
        initViews();
    }

    public interface NumberSelectListener {
        void onNumberSelected(int selectedNum);
    }
}
