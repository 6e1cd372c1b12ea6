/*
 * An edit field that shows a clear icon at its right edge only while it has focus and holds text,
 * and empties the text when a touch is released over that icon. init sizes the icon and registers
 * a text watcher. Both the watcher and onFocusChanged call updateDelDrawable, which rebuilds only
 * the right compound drawable. onTouchEvent decides whether a tap is a clear tap by checking
 * whether that right drawable is currently set.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 有内容且获得焦点时右侧显示清除按钮的输入框
 */
public class EditTextWithDel extends AppCompatEditText {
    /**
     * Clear icon loaded once in init. Its bounds are fixed there because setCompoundDrawables
     * needs drawables that already have bounds, and onTouchEvent uses the bounds width as the hit
     * zone.
     */
    private Drawable delDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        delDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon side is 1.2 times the text size in pixels, e.g. 40 px text gives a 48 px icon.
        int size = (int) (getTextSize() * 1.2f);
        delDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelDrawable();
            }
        });
        // Applies the rule once to text already present from the constructor, since the watcher
        // only sees later edits.
        updateDelDrawable();
    }

    private void updateDelDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right drawable. Only it is replaced, so left, top and bottom drawables
        // set by callers are kept.
        boolean show = hasFocus() && length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? delDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDelDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release counts as a clear tap only when the icon is shown and x lies in an icon-wide
        // strip just inside the right padding. For example, width 600, padding 20 and icon 48
        // means x > 532. Clearing fires the watcher, which hides the icon again.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - delDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
