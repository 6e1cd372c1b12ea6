/*
 * An edit text with a clear icon on its right that shows only while the field holds text. A text
 * watcher swaps the icon in or out after each change. A tap released over the icon empties the
 * field. ClearListener is told when the text becomes empty and when the back key reaches the field
 * before the input method.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.welnetra.common.R;

/**
 * 带清除按钮
 */

public class Smart2EditText extends AppCompatEditText {

    private static final String TAG = "Smart2EditText";

    /**
     * The right-hand drawable from the layout, or a built-in delete icon if none was set; its
     * bounds are set to its intrinsic size.
     */
    private Drawable delImage;
    private ClearListener listener;


    public Smart2EditText(Context context) {
        super(context);
        initView(context, null);
    }

    public Smart2EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public Smart2EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        delImage = getCompoundDrawables()[2];
        if (delImage == null) {
            delImage = getResources().getDrawable(R.drawable.list_icon_del_n);
        }

        delImage.setBounds(0, 0, delImage.getIntrinsicWidth(), delImage.getIntrinsicHeight());

        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setDrawable();
            }
        });
    }

    private void setDrawable() {
        // When the field is empty, all four compound drawables are removed, not just the right
        // one, and onClear fires. This includes clearing done from onTouchEvent.
        if (length() < 1) {
            if (listener != null) listener.onClear();
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, delImage, null);
        }
    }


    /**
     * 设置清除图标的显示与隐藏
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? delImage : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
    }


    /**
     * Runs before the input method sees the key. Both back-key presses and releases reach the
     * listener, then normal handling continues.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onBackPressed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The icon counts as present only if a right drawable is currently set. It hits only
            // when X lies between the text's right edge and the right padding, and Y lies within
            // the drawable's vertically centred span. Example: width 600, total right padding 80,
            // right padding 16 gives X in (520, 584). Height 100 and a 40px drawable give
            // drawableY 30, so Y must be in (30, 70).
            if (getCompoundDrawables()[2] != null) {
                int eventX = (int) event.getX();
                int eventY = (int) event.getY();

                int drawableHeight = getCompoundDrawables()[2].getBounds().height();
                int drawableY = (getHeight() - drawableHeight) / 2;

                boolean touchAble = eventX > (getWidth() - getTotalPaddingRight())
                        && (eventX < (getWidth() - getPaddingRight()));
                boolean touchAble2 = (eventY > drawableY) && (eventY < (drawableY + drawableHeight));

                if (touchAble && touchAble2) {
                    this.setText("");
                    if (listener != null) listener.onClear();
                }
            }
        }

        // Always passed on to the parent, so focus and cursor handling still run after a clear.
        return super.onTouchEvent(event);
    }

    public void setListener(ClearListener listener) {
        this.listener = listener;
    }

    public interface ClearListener {
        void onClear();

        void onBackPressed();
    }

}
