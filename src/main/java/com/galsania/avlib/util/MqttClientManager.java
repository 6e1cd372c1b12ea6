package com.galsania.avlib.util;

import android.content.Context;

import i.b.a.a.a.i_2;
import i.b.a.a.a.l;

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

    public void connect(i.b.a.a.a.a mqttActionListener) {
        Objects.requireNonNull(client,"MQTT client is not initialized");
        if (!client.p()) {
            synchronized (this) {
                if (!client.p()) {
                    client.g(createConnectOptions(), mqttActionListener);
                }
            }
        }
    }

    private l createConnectOptions() {
        l options = new l();
        options.p(true);
        options.q(180);
        options.o(true);
        options.t("YOUR_MQTT_USERNAME");
        options.s("YOUR_MQTT_PASSWORD".toCharArray());
        return options;
    }

    public MqttAndroidClient createClient(Context context, String serverUri, String clientId, i_2 callback) {
        client = new MqttAndroidClient(context, serverUri, clientId);
        client.w(callback);
        return client;
    }

    public void publish(String topic, String data) {
        publishWithOptions(topic, data, 0, false, null);
    }

    public void publishWithOptions(String topic, String data, int qos, boolean retained, i.b.a.a.a.a mqttActionListener) {
        Objects.requireNonNull(client,"MQTT client is not initialized");
        client.s(topic, data.getBytes(), qos, retained, null, mqttActionListener);
    }

    public void subscribe(String topic, int qos, i.b.a.a.a.a mqttActionListener) {
        Objects.requireNonNull(client,"MQTT client is not initialized");
        client.z(topic, qos, null, mqttActionListener);
    }

    public void disconnect() {
        if (null != client) {
            client.l();
            client = null;
        }
    }

    public void unsubscribe(String... topic) {
        Objects.requireNonNull(client,"MQTT client is not initialized");
        client.D(topic);
    }
}
