/*
 * Callback delivering either a typed result or an error code with a message.
 */
package com.welnetra.common.listener;

public interface ResultCallback2<T> {

    void onSuccess(T data);

    void onError(int errorCode, String message);
}
