/*
 * A centered, cancelable dialog that shows an edit entry and a delete entry. Both entries report
 * clicks to the single listener passed to the constructor. The window size comes from fixed values
 * when they are non-zero, and otherwise from the screen width and a fixed dp height.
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

public class ItemSelectDialog extends Dialog {
    private Context context;
    /**
     * Zero means no fixed height, so the default height is used.
     */
    private int fixedHeight;
    /**
     * Zero means no fixed width, so the width is derived from the screen.
     */
    private int fixedWidth;
    private View.OnClickListener clickListener;

    public ItemSelectDialog(Context context, View.OnClickListener listener){
        super(context, R.style.Base_Custome_Dialog);
        clickListener = listener;
        initContext(context);
    }

    private void initContext(Context c){
        this.context = c;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    private void layoutWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();

        if (fixedWidth != 0) {
            attributes.width = fixedWidth;
        } else {
            // Leaves a margin of 28 dp in total across the screen width.
            attributes.width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 28);
        }
        if (fixedHeight != 0) {
            attributes.height = fixedHeight;
        } else {
            attributes.height = ScreenUtils.dpToPx(context, 101);
        }

        // Both entries share one listener, so the listener must tell them apart by view id.
        findViewById(R.id.tv_edit).setOnClickListener(clickListener);
        findViewById(R.id.tv_del).setOnClickListener(clickListener);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_item_view);
        // This must come after setContentView, because layoutWindow looks up views in the content.
        layoutWindow();
    }
}
