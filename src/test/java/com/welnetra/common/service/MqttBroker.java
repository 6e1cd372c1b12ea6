package com.welnetra.common.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.util.MqttClientManager;
import com.welnetra.common.app.BaseContext;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The tests' MQTT broker (moquette, in-process) on the loopback port of the {@code welnetra.mqtt.port} setting
 * (the build reserves a free one; without it a free one is picked here, before the app reads the setting), what a
 * device publishes to it, and connecting / disconnecting the app's client (MediaControl) around a test. The app binds
 * paho's MqttService and NotifyService for real when {@code robolectric.bindRealServices} is set.
 */
public final class MqttBroker {

    /** Topic filters subscribed to since the broker started, in order. */
    public static final List<String> SUBSCRIPTIONS = new CopyOnWriteArrayList<>();
    /**
     * A null value means the broker is not running; start and stop change it only under the class
     * lock.
     */
    private static Server server;

    private MqttBroker() {
    }

    /**
     * A second call while the broker runs does nothing, so every test may call it.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        String port = System.getProperty("welnetra.mqtt.port", "");
        // An empty or non-numeric setting means no port was reserved, so one is picked here.
        if (!port.matches("\\d+")) {
            // Port 0 on loopback makes the system pick a free port. The socket closes before the
            // broker binds the same number.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = String.valueOf(socket.getLocalPort());
            }
            // Written back so the app and publish() connect to the port picked here.
            System.setProperty("welnetra.mqtt.port", port);
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", port);
        // Clients connect without credentials. With persistence off, sessions and messages do not
        // outlive the broker.
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        server = new Server();
        // The interceptor records each subscription's topic filter in arrival order.
        server.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "tests";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                SUBSCRIPTIONS.add(msg.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));
    }

    /** Stops the broker: its clients lose their connection. */
    public static synchronized void stop() {
        // Calling stop when nothing runs is harmless.
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    /** Publishes one message to the topic as a device does (its own client, QoS 0). */
    public static void publish(String topic, String json) throws MqttException {
        // Each call uses a fresh client id, so two publishes never share a session. The client
        // closes after its single message.
        MqttClient device = new MqttClient("tcp://127.0.0.1:" + System.getProperty("welnetra.mqtt.port"),
                "device-" + System.nanoTime(), new MemoryPersistence());
        device.connect();
        device.publish(topic, json.getBytes(StandardCharsets.UTF_8), 0, false);
        device.disconnect();
        device.close();
    }

    /** As IniIntentService does at start-up: MediaControl connects the app's MQTT client; waits until it is connected. */
    public static void connectApp() {
        // A one-element array lets the callback report the connection.
        boolean[] connected = new boolean[1];
        MediaControl.getInstance().setOnMqttConnectStatus(new ResultCallback<Integer>() {
            @Override
            public void success(Integer status) {
                connected[0] = true;
            }

            @Override
            public void fail(long code, String message) {
            }
        });
        // A failed connect reports nothing here, so it ends in idleUntil's timeout instead.
        BaseContext.instance.initMediaControl();
        idleUntil(() -> connected[0]);
    }

    /**
     * After a test that connected the app: disconnects its MQTT client and lets the service's answer reach the
     * client, so that nothing of this test's connection is left for the next test's client (same id and server).
     * paho ends the connection on its own thread, which unregisters the app's ping receiver: it must end before the
     * test's app is torn down, or it fails on a thread of its own and the crash handlers end the whole run.
     */
    public static void disconnectApp() {
        // With no client the app never connected, so there is nothing to end.
        if (ReflectionHelpers.getField(MqttClientManager.getInstance(), "client") == null) {
            return;
        }
        boolean[] done = new boolean[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag is kept with |= so later callbacks of other kinds cannot clear it once
                // the disconnect is seen.
                done[0] |= "disconnect".equals(intent.getStringExtra("MqttService.callbackAction"));
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The receiver registers before the disconnect so the answer cannot arrive unseen.
        broadcasts.registerReceiver(receiver, new IntentFilter("MqttService.callbackToActivity.v0"));
        try {
            MqttClientManager.getInstance().disconnect();
        } catch (MqttException e) {
            throw new AssertionError(e);
        }
        idleUntil(() -> done[0]);
        broadcasts.unregisterReceiver(receiver);
        // paho's disconnect threads are named with the prefix "MQTT Disc". Each gets up to 5 s;
        // one still running after that is left and the loop goes on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MQTT Disc")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the main looper (not its delayed tasks) until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 1000 rounds of 10 ms, about 10 s. idle() runs only tasks already due, so delayed
        // ones keep waiting.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so one met during the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
