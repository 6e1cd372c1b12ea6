/*
 * Callbacks for subscribing to, unsubscribing from and publishing messages on topics.
 */
package com.galsania.avlib.callback;

public interface DeviceControlListener {
    void onSubscribe(String topic);

    void onUnsubscribe(String topic);

    void onPublish(String topic, String message, int qos, boolean retained);
}
