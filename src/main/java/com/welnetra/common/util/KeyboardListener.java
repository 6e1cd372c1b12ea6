/*
 * Detects the soft keyboard showing and hiding by checking the window's visible frame on every
 * global layout pass. The listener keeps its state across passes and calls back only when the
 * shown/hidden state flips. The returned listener must be passed to removeOnGlobalLayoutListener
 * to stop the callbacks.
 */
package com.welnetra.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听键盘的弹出收起
 */
public class KeyboardListener {

    public interface OnKeyboardChangeListener {
        void onKeyboardChanged(int keyboardHeight, boolean isKeyboardVisible);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener addKeyboardListener(
            Activity activity, OnKeyboardChangeListener listener) {

        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private final Rect visibleFrame = new Rect();
                    private int previousHeight = -1;
                    private boolean wasHidden = false;

                    @Override
                    public void onGlobalLayout() {
                        // Cleared first because getWindowVisibleDisplayFrame writes into this
                        // reused Rect.
                        visibleFrame.setEmpty();
                        decorView.getWindowVisibleDisplayFrame(visibleFrame);

                        int visibleHeight = visibleFrame.bottom - visibleFrame.top;
                        // Measures from the frame's top so that the status bar area counts toward
                        // neither height.
                        int totalHeight = decorView.getHeight() - visibleFrame.top;
                        int keyboardHeight = totalHeight - visibleHeight;

                        if (previousHeight != keyboardHeight) {
                            // Example: decor height 2000 and top 50 give a total of 1950; a bottom
                            // of 1950 gives a ratio of about 0.97, so the keyboard is hidden,
                            // while a bottom of 1150 gives 1100/1950, about 0.56, so it is shown
                            // with a height of 850.
                            boolean isHidden = (double) visibleHeight / totalHeight > 0.8;
                            // Comparing with the last state means one callback per change rather
                            // than one per layout pass.
                            if (isHidden != wasHidden) {
                                listener.onKeyboardChanged(keyboardHeight, !isHidden);
                                wasHidden = isHidden;
                            }
                        }
                        previousHeight = totalHeight;
                    }
                };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        return globalLayoutListener;
    }
}
