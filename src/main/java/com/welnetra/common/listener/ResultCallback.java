/*
 * Callback contract that passes one integer result code to its implementer.
 */
package com.welnetra.common.listener;

public interface ResultCallback {
    void onResult(int resultCode);
}
