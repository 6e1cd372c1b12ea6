/*
 * Bound Android service that listens on one MQTT topic, read from account settings when the
 * service is created, and turns messages on it into app actions. Each payload first goes as raw
 * text to the registered listeners. It is then parsed as JSON and routed by its "type": server
 * pushes go to ShareNotifier, doorbell events trigger an asynchronous device query that may open
 * CallActivity, and device calls open it directly. onCreate must run first, because it sets the
 * topic and creates the listener list. The subscription is made in onBind, and only for a
 * logged-in account.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.FrameConfig.ResultCode;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.util.MqttClientManager;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.ControlApi;
import com.welnetra.common.control.ShareNotifier;
import com.welnetra.common.ui.activity.CallActivity;
import com.welnetra.common.util.StringUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NotifyService extends Service implements com.galsania.avlib.callback.MessageListener {

    /**
     * Receives the raw payload before it is routed. An exception thrown by onMessage leaves
     * dispatchMessage at once, so later listeners and the routing step do not run for that
     * message.
     */
    public interface MessageListener {
        void onMessage(String msg) throws JSONException;
    }

    /**
     * onBind returns a new instance of this binder. Clients call getService on it to reach this
     * service and register listeners.
     */
    public class LocalBinder extends Binder {
        public NotifyService getService() {
            return NotifyService.this;
        }
    }

    /**
     * Read once in onCreate. It is used to filter arriving messages, to subscribe and resubscribe,
     * and to unsubscribe.
     */
    private String topic;
    /**
     * Null until onCreate runs. addListener, removeListener and clearListeners check for null;
     * dispatchMessage does not.
     */
    private List<MessageListener> listeners;

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service context
     * rather than from an activity.
     */
    private void startCallActivity(String cameraId, String deviceName, String deviceType) {
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra("intent_device_Id", cameraId);
        intent.putExtra("intent_device_name", deviceName);
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("intent_string", "DOORBELL");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(intent);
    }

    /**
     * Asynchronous chain: the device query's response goes to checkDoorbellPush, then to
     * onDoorbellChecked, which decides whether the call screen opens.
     */
    private void handleDoorbell(final String cameraId, final String deviceName, final String deviceType) {
        ControlApi.getInstance().queryDevice("NotifyService", cameraId,
                (ApiResponse apiResponse) -> {
                    checkDoorbellPush(cameraId, deviceName, deviceType, apiResponse);
                });
    }

    /**
     * Does nothing when the topic is empty. Registering this service with MediaControl is what
     * makes messageArrived receive messages. Exceptions are only printed, so a failed setup leaves
     * the service unsubscribed.
     */
    private void subscribeTopic() {
        if (!StringUtils.isEmpty(topic)) {
            try {
                MqttClientManager.getInstance().subscribe(topic, 0, mqttCallback);
                MediaControl.getInstance().setMqttMsgArrived(this);
                // resubscribe whenever the MQTT connection status changes
                MediaControl.getInstance().setOnMqttConnectStatus(new ResultCallback<Integer>() {
                    @Override
                    public void success(Integer integer) {
                        Logger.info("NotifyService", "status: " + integer);
                        try {
                            MqttClientManager.getInstance().subscribe(topic, 0, mqttCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(long i, String s) {

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * dispatchResult turns the API response into a ResultCode, which onDoorbellChecked then
     * evaluates.
     */
    private void checkDoorbellPush(final String cameraId, final String deviceName, final String deviceType, ApiResponse apiResponse) {
        ControlApi.getInstance().dispatchResult(apiResponse,
                (ResultCode resultCode) -> {
                    onDoorbellChecked(apiResponse, cameraId, deviceName, deviceType, resultCode);
                });
    }

    private void onDoorbellChecked(ApiResponse apiResponse, String cameraId, String deviceName, String deviceType, ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS) {
            String bellPush = MapUtils.getString(apiResponse.getResultMap(), "bell_push");
            // Only a "bell_push" value of exactly "2" opens the call screen. A missing key, or a
            // value such as "1", makes the doorbell event do nothing.
            if ("2".equals(bellPush)) {
                startCallActivity(cameraId, deviceName, deviceType);
            }
        }
    }


    /**
     * Calls made before onCreate are ignored without any error. Duplicates, as judged by equals,
     * are skipped, so each listener is notified once per message.
     */
    public void addListener(MessageListener listener) {
        if (listeners == null) {
            return;
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners are notified before the JSON parse. A non-JSON payload therefore still reaches
     * every listener; its JSONException is then caught below.
     */
    public void dispatchMessage(String msg) throws JSONException {
        Logger.info("NotifyService", "msg: " + msg);
        if (!listeners.isEmpty()) {
            for (MessageListener listener : listeners) {
                listener.onMessage(msg);
            }
        }

        try {
            Map<String, Object> obj = JsonUtil.toMap(msg);
            String type = (String) obj.get("type");
            String cameraId = (String) obj.get("device_id");
            String deviceName = (String) obj.get("device_name");
            String deviceType = (String) obj.get("device_type");
            // Routing example: "SERVER_PUSH" forwards its "data" map only when that map is
            // present. "DOORBELL" acts only for I9MAX, I10M-series or OneKey device types.
            // "DEVICE_CALL" with a QT2 type opens the call screen with no device query. Any other
            // combination is dropped.
            if ("SERVER_PUSH".equals(type)) {
                if (obj.get("data") != null) {
                    ShareNotifier.getInstance().onNotifyMsg(this, (Map<String, Object>) obj.get("data"));
                }
            } else if ("DOORBELL".equals(type) && (DeviceType.isI9MAX(DeviceType.getDeviceType(deviceType))
                    || DeviceType.isI10MSeries(DeviceType.getDeviceType(deviceType))
                    || (DeviceType.OneKey == DeviceType.getDeviceType(deviceType)))) {
                handleDoorbell(cameraId, deviceName, deviceType);
            } else if ("DEVICE_CALL".equals(type) && DeviceType.isQT2(DeviceType.getDeviceType(deviceType))) {
                startCallActivity(cameraId, deviceName, deviceType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public void removeListener(MessageListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Shared by every subscribe call. Each failed attempt schedules another attempt on the main
     * thread, so retries keep going every 3 s until one succeeds.
     */
    private final IMqttActionListener mqttCallback = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Logger.info("NotifyService", "mqtt subScribe success ClientId: " + asyncActionToken.getClient().getClientId());
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            Logger.error("NotifyService", "mqtt subScribe failure " + "error: ");
            // again in 3 s (as MediaControl reconnects), not at once in a loop while the broker is unreachable
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    MqttClientManager.getInstance().subscribe(topic, 0, mqttCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, 3000);
        }
    };

    @Override
    public void messageArrived(String topic, MqttMessage message) throws JSONException {
        // The parameter shadows the field. Messages on any topic other than the stored one are
        // ignored.
        if (topic != null && topic.equals(this.topic)) {
            // The bytes are decoded with the platform's default charset.
            String msg = new String(message.getPayload());
            dispatchMessage(msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("NotifyService", "onBind()");
        // When not logged in, the binder is still returned, but no subscription is made and no
        // messages arrive.
        if (AccountManager.getInstance().isLoggedIn()) {
            subscribeTopic();
        }
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("NotifyService", "onCreate()");
        // Must be set before onBind calls subscribeTopic, which skips an empty topic.
        topic = AccountManager.getInstance().getSetting("topic");
        Logger.info("NotifyService", "topic: " + topic);
        listeners = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("NotifyService", "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("NotifyService", "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("NotifyService", "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
        try {
            MqttClientManager.getInstance().unsubscribe(topic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
