/*
 * Callback that receives each MQTT message with its topic and may throw JSONException while
 * handling it.
 */
package com.galsania.avlib.callback;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import org.json.JSONException;

public interface MessageListener {
    void messageArrived(String topic, MqttMessage message) throws JSONException;
}
