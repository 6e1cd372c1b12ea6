/*
 * A bottom-sheet dialog that lays its window out full width at a chosen height at the bottom, sets
 * the sheet's peek height, and closes itself when the sheet is swiped hidden. Values given before
 * onCreate are only stored; onCreate sets the created flag and replays them.
 */
package com.welnetra.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ExpandableBottomSheetDialog extends BottomSheetDialog {

    private int height, peekHeight;
    private BottomSheetBehavior behavior;
    private Window window;
    private Context context;
    private boolean created;

    public ExpandableBottomSheetDialog(Context context, int height, int peekHeight) {
        super(context);
        init(context, height, peekHeight);
    }

    private BottomSheetBehavior findBehavior(){
        if( behavior != null ){
            return behavior;
        }
        // The behavior is cached after the first lookup, and the lookup needs the sheet view to
        // exist, which is why setPeekHeight waits for created.
        behavior = BottomSheetBehavior.from((View) window.findViewById(R.id.design_bottom_sheet));
        return behavior;
    }
    private void init(Context context, int height, int peekHeight){
        this.context = context;
        window = getWindow();
        this.height = height;
        this.peekHeight = peekHeight;
    }

    private void attachBottomSheetCallback() {
        if( findBehavior() == null ){
            return;
        }
        behavior.setBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * 底部弹窗被隐藏时关闭dialog
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View sheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
                // After dismissing, the sheet is reset to collapsed so that showing the dialog
                // again does not open it still hidden.
                BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(View sheet, float slideOffset) {

        }
    };

    /**
     * 设置背景颜色
     * @param layoutId 内容布局id
     * @param colorId 颜色资源id
     */
    public void setViewBackgroundColor(int layoutId, int colorId){
        View mainView = findViewById(layoutId);
        if( mainView == null){
            return;
        }
        ((View)mainView.getParent()).setBackgroundColor(ContextCompat.getColor(context, colorId));
    }

    /**
     * 设置dialog高度
     *
     * @param height dialog高度
     */
    public void setHeight(int height) {
        this.height = height;
        // Before onCreate the height is only stored; for example, setHeight(800) then show() gives
        // a MATCH_PARENT by 800 window at the bottom.
        if (created) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * 设置peek height：底部能够最小化至的高度
     * @param peekHeight 最小化高度
     */
    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
        if (created) {
            if( findBehavior() == null ){
                return;
            }
            behavior.setPeekHeight(peekHeight);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag must be set before replaying the setters, or they would only store their values
        // again.
        created = true;
        setHeight(height);
        setPeekHeight(peekHeight);
        attachBottomSheetCallback();
    }
}
