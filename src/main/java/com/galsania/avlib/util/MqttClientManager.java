/*
 * Holds one app-wide MQTT Android client and wraps connecting, publishing, subscribing and
 * teardown. createClient must run before connect, publish, subscribe or unsubscribe, each of which
 * throws NullPointerException with a message while no client exists. disconnect clears the client,
 * so createClient is needed again afterwards. Connection credentials come from AppSettings.
 */
package com.galsania.avlib.util;

import android.content.Context;

import com.welnetra.common.control.AppSettings;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.Objects;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class MqttClientManager {

    private static final MqttClientManager instance = new MqttClientManager();

    private MqttAndroidClient client;

    private MqttClientManager() {
    }

    public static MqttClientManager getInstance() {
        return instance;
    }

    /**
     * Does nothing when the client is already connected. Otherwise connect returns at once, and
     * the outcome arrives through mqttActionListener.
     */
    public void connect(IMqttActionListener mqttActionListener) throws MqttException {
        Objects.requireNonNull(client,"MQTT client is not initialized");
        if (!client.isConnected()) {
            synchronized (this) {
                if (!client.isConnected()) {
                    client.connect(createConnectOptions(), mqttActionListener);
                }
            }
        }
    }

    /**
     * A clean session means the broker keeps no subscriptions or queued messages from earlier
     * sessions. Keep-alive is 180 seconds, and automatic reconnect is on.
     */
    private MqttConnectOptions createConnectOptions() {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setKeepAliveInterval(180);
        options.setAutomaticReconnect(true);
        options.setUserName(AppSettings.mqttUser());
        options.setPassword(AppSettings.mqttPassword().toCharArray());
        return options;
    }

    /**
     * Replaces any earlier client reference without disconnecting it. The callback receives
     * arrived messages and connection loss.
     */
    public MqttAndroidClient createClient(Context context, String serverUri, String clientId, MqttCallback callback) {
        client = new MqttAndroidClient(context, serverUri, clientId);
        client.setCallback(callback);
        return client;
    }

    /**
     * Publishes at QoS 0, not retained, with no completion listener.
     */
    public void publish(String topic, String data) throws MqttException {
        publishWithOptions(topic, data, 0, false, null);
    }

    public void publishWithOptions(String topic, String data, int qos, boolean retained, IMqttActionListener mqttActionListener) throws MqttException {
        Objects.requireNonNull(client,"MQTT client is not initialized");
        // getBytes() encodes data in the platform default charset.
        client.publish(topic, data.getBytes(), qos, retained, null, mqttActionListener);
    }

    public void subscribe(String topic, int qos, IMqttActionListener mqttActionListener) throws MqttException {
        Objects.requireNonNull(client,"MQTT client is not initialized");
        client.subscribe(topic, qos, null, mqttActionListener);
    }

    /**
     * Does nothing when no client exists. The reference is dropped right after disconnect is
     * requested, without waiting for it to complete.
     */
    public void disconnect() throws MqttException {
        if (null != client) {
            client.disconnect();
            client = null;
        }
    }

    public void unsubscribe(String... topic) throws MqttException {
        Objects.requireNonNull(client,"MQTT client is not initialized");
        client.unsubscribe(topic);
    }
}
