/*
 * Wraps an InputConnection so that committed text passes only when the whole chunk is Chinese
 * ideographs, or ASCII letters with spaces and slashes, or digits. Key events and selection calls
 * go through unchanged.
 */
package com.welnetra.common.widget;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * 只允许提交汉字、字母（含空格和/）或数字
 */
class FilterInputConnection extends InputConnectionWrapper implements InputConnection {


     public FilterInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    @Override
    public boolean commitText(CharSequence text,int newCursorPosition) {
        if (text.toString().matches("[\u4e00-\u9fa5]+")) {
            return super.commitText(text, newCursorPosition);
        } else if(text.toString().matches("[a-zA-Z /]+")){
            return super.commitText(text, newCursorPosition);
        }
        else if(text.toString().matches("[0-9]+")){
            return super.commitText(text, newCursorPosition);
        }
        // Mixed chunks such as "a1" and empty text match no pattern, so they are dropped and false
        // is returned.
        return false;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean setSelection(int start, int end) {
        return super.setSelection(start, end);
    }
}
