/*
 * Builds a focusable popup window whose content is inflated from a layout resource through
 * ViewFinder and sized to the given width and height. getContent() returns that ViewFinder so
 * callers can reach the views shown.
 */
package com.norbenia.projectframe.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;

import com.norbenia.projectframe.base.ViewFinder;

/**
 * 自定义 PopupWindow
 */
public class ContentPopupWindow extends PopupWindow {
    protected ViewFinder content;

    public ContentPopupWindow(Context context, @LayoutRes int layoutId,
                              @StyleRes int animationStyle, int width, int height) {
        setUp(context, layoutId, animationStyle, width, height);
    }

    private void setUp(Context context, @LayoutRes int layoutId,
                       @StyleRes int animationStyle, int width, int height) {
        content = ViewFinder.create(context, layoutId);
        setWidth(width);
        setHeight(height);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A value of 0 means no animation style was given, so the popup keeps its default.
        if (animationStyle != 0) {
            setAnimationStyle(animationStyle);
        }
        setFocusable(true);
        setOutsideTouchable(true);
        // The content view is the ViewFinder's root, so views found through getContent() are the
        // ones on screen.
        setContentView(content.getRootView());
        update();
    }

    public ViewFinder getContent() {
        return content;
    }
}
