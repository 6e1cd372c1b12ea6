/*
 * A PopupWindow subclass that adds no behaviour of its own; both constructors pass their context,
 * attributes and default style attribute straight to PopupWindow.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

public class AddlocalPopupWindow extends PopupWindow{

    public AddlocalPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddlocalPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
