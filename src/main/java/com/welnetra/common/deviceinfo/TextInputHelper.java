/*
 * Keeps only the given value; the context and callback are ignored. validate tests the value with
 * TextUtils.isEmpty, true for null or "", but acts on neither result, and submit does nothing.
 */
package com.welnetra.common.deviceinfo;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public class TextInputHelper {
    private String value;

    public TextInputHelper(Context context, String value, ListenerCallback callback) {
        this.value = value;
    }

    public void validate() {
        if (TextUtils.isEmpty(value)) {
        }
    }

    public void submit(String action, Map<String, Object> params) {
    }

    public interface ListenerCallback {
    }
}
