/*
 * Shows a layout in a PopupWindow below an anchor view and dims the host Activity while the popup
 * is open. The window settings are fixed once in the constructor. showDropDownDimmed lowers the
 * Activity window's alpha to 0.5 before showing, and the dismiss listener sets it back to 1.0, so
 * every dimmed show is undone on any kind of dismiss.
 */
package com.welnetra.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.norbenia.projectframe.base.ViewFinder;

public class CommonPopupWindow extends PopupWindow {

    private ViewFinder contentHolder;
    private Window window;
    private Context context;

    public CommonPopupWindow(Context context, int layoutId, int width, int height) {
        super(context);
        this.context = context;
        initContent(context, layoutId, width, height);
    }

    private void initContent(Context context, int layoutId, int width, int height) {
        // Inflates with no parent view, so the popup's size comes from setWidth and setHeight
        // below.
        contentHolder = ViewFinder.create(context, layoutId, null);
        setContentView(contentHolder.getRootView());
        // A size of 0 means wrap content; for example (0, 300) wraps the width and gives a height
        // of 300.
        setWidth(width == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : width);
        setHeight(height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 需要设置点击外部消失
        setOutsideTouchable(true); // 点击外部消失
        setFocusable(true); // 设置可以获取焦点
        // The context must be an Activity, or this cast throws ClassCastException; its window is
        // the one that gets dimmed.
        Activity activity = (Activity) this.context;
        window = activity.getWindow();
        setOnDismissListener(() -> restoreWindowAlpha());
    }

    private void restoreWindowAlpha() {
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public void setViewClickListener(int id, View.OnClickListener listener) {
        contentHolder.setOnClickListener(id, listener);
    }

    //显示时背景变暗
    public void showDropDownDimmed(View anchor, int xoff, int yoff) {
        setWindowAlpha(0.5f);
        showAsDropDown(anchor, xoff, yoff);
    }
}
