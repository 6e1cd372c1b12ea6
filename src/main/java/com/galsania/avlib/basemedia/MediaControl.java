package com.galsania.avlib.basemedia;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.galsania.avlib.callback.DeviceControlListener;
import com.galsania.avlib.callback.MessageListener;
import com.galsania.avlib.callback.ProgressListener;
import com.galsania.avlib.callback.ResultCallback;
import com.galsania.avlib.callback.TfFileLoader;
import com.galsania.avlib.event.AvEventCenter;
import com.galsania.avlib.event.EventDispatcher;
import com.galsania.avlib.event.EventFilter;
import com.galsania.avlib.model.Envelope;
import com.galsania.avlib.model.NamePair;
import com.galsania.avlib.model.RecordFile;
import com.galsania.avlib.model.ServerRegion;
import com.galsania.avlib.model.StreamSession;
import com.galsania.avlib.model.TfCardInfo;
import com.galsania.avlib.util.JsonMapUtil;
import com.galsania.avlib.util.Logger;
import com.galsania.avlib.util.MqttClientManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class MediaControl extends BaseMediaCtrl implements EventDispatcher.EventListener, MqttCallback, IMqttActionListener {
    /**
     * Static and keyed by device ID, so sessions outlive any one caller. ConcurrentHashMap rejects
     * null keys, so the device ID is checked for empty before lookups.
     */
    protected static Map<String, StreamSession> map = new ConcurrentHashMap<>();
    private static final MediaControl mediaControl = new MediaControl();
    private ValueCallback<StreamSession> PassiveCall;
    /**
     * Computed once when the class loads: the current millis followed by a number in 1000..9999,
     * so the suffix always has four digits. For example, millis 1234567890123 and nextInt 3321
     * give "12345678901234321".
     */
    private static final String DEFAULT_CLIENT_ID = System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000);
    private DeviceControlListener onMqttPublishCallBack = null;
    /**
     * The singleton is built in a static initializer, so this Handler binds to the Looper of the
     * thread that first loads the class. That thread must have a Looper or construction throws,
     * and delayed MQTT reconnects run on it.
     */
    private final Handler handler = new Handler();
    private static final long INTERVAL = 5000;
    private static final long INTERFACE_TIME_OUT = 10000;
    private static final String HEAD_MQTT_CLIENT_ID = "PHO_";
    private ResultCallback<Integer> onMqttConnectStatus;
    private MessageListener mqttMsgArrived = null;
    private static final String ACTION_GET_TF_INFO_LIST = "GET_TF_INFO_LIST";
    private static final String ACTION_GET_TF_FILE_LIST = "GET_TF_FILE_LIST";
    public static final String ACTION_REPLY_TO_ANSWERING_STATUS = "REPLY_TO_ANSWERING_STATUS";
    private static final String ACTION_GET_WHICH_DAY_STORAGE_FILE = "GET_WHICH_DAY_STORAGE_FILE";
    public static final String ACTION = "ACTION";
    private static final String VALUE = "VALUE";
    public static final int TF_INFO_TIME_OUT = 10001;
    public static final int TF_FILE_TIME_OUT = 10002;
    public static final int TF_ALL_FILE_TIME_OUT = 10003;
    public static final int TF_HAVE_FILE_DAY_TIME_OUT = 10004;

    public static MediaControl getInstance() {
        return mediaControl;
    }

    /**
     * @param context application context.
     * @param clientId client ID.
     * @param serverRegion {@link ServerRegion}
     * @param publisher  {@link ProgressListener}
     */
    public void initialize(Context context, String clientId, ServerRegion serverRegion, ProgressListener... publisher) {
        initialize(context, clientId, true, serverRegion, publisher);
    }

    /**
     * Initializes the SDK without the built-in MQTT client.
     *
     * @param context            application context.
     * @param clientId           client ID.
     * @param onMqttPublishCallBack    Callback that handles MQTT publishing and subscriptions.
     * @param publisher {@link ProgressListener}
     */
    public void initialize(Context context, String
            clientId, DeviceControlListener onMqttPublishCallBack, ProgressListener... publisher) {
        // Set before delegating with MQTT turned off. The MQTT overloads never reset it, so a
        // listener set earlier keeps handling publish and subscribe.
        this.onMqttPublishCallBack = onMqttPublishCallBack;
        initialize(context, clientId, false, ServerRegion.DEFAULT, publisher);
    }

    /**
     * Initializes the SDK with MQTT, using the default client ID and server.
     *
     * @param context application context.
     * @param publisher  {@link ProgressListener}
     */
    public void initialize(Context context, ProgressListener... publisher) {
        initialize(context, DEFAULT_CLIENT_ID, ServerRegion.DEFAULT, publisher);
    }

    /**
     * Initializes the SDK with MQTT, using the default client ID.
     *
     * @param context application context.
     * @param serverRegion {@link ServerRegion}
     * @param publisher {@link ProgressListener}
     */
    public void initialize(Context context, ServerRegion serverRegion, ProgressListener... publisher) {
        initialize(context, DEFAULT_CLIENT_ID, serverRegion, publisher);
    }

    /**
     * Initialization method
     * 1, Create MQTT client connection, and listen for message callbacks.
     * 2, Initialize the P2P interface.
     * 3, Initialize P2P listening callback.
     *
     * @param context   application context.
     * @param clientId  client ID.
     * @param usingMqtt Whether to use MQTT.
     * @param serverRegion {@link ServerRegion}
     * @param publisher {@link ProgressListener} Listeners notified of the initialization result.
     */
    private void initialize(Context context, String clientId, boolean usingMqtt, ServerRegion serverRegion, ProgressListener... publisher) {
        // Checked before MQTT setup, so nothing is created for an empty ID.
        if (TextUtils.isEmpty(clientId)) {
            throw new IllegalArgumentException("Device ID cannot be empty");
        }
        this.clientId = clientId;
        if (usingMqtt) {
            try {
                String mqttHost = "tcp://" + serverRegion.getServer() + ":" + serverRegion.getServerPort();
                MqttClientManager.getInstance().createClient(context, mqttHost, HEAD_MQTT_CLIENT_ID + this.clientId, this);
                MqttClientManager.getInstance().connect(this);
            } catch (Exception e) {
                Logger.error("初始化异常" + e);
                handlerInitListener(16385L, publisher);
                return;
            }
        }
        // Stops when libInit returns nonzero. With no listeners the varargs array is empty rather
        // than null, so a nonzero code still stops here.
        if (handlerInitListener(libInit(),publisher)) return;
        libAddCallBackFun();
        // The listener is added before libInitP2P, so events raised from then on reach
        // onEventMessage. Success is reported only after every step.
        AvEventCenter.getInstance().addListener(this);
        libInitP2P(serverRegion);
        handlerInitListener(0, publisher);
    }

    /**
     * Notifies the listeners of the initialization result.
     * return: true if resId is an error code and initialization should stop.
     */
    private boolean handlerInitListener(long resId, ProgressListener... publisher) {
        // Each listener gets onSuccess for 0 and onFailure(resId) otherwise. Returns true only for
        // a nonzero resId with a non-null array.
        boolean isGoBack = false;
        if (publisher != null) {
            for (ProgressListener listener : publisher) {
                if (resId == 0) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(resId);
                }
            }
            //Error, exit
            if (resId != 0) {
                isGoBack = true;
            }
        }
        return isGoBack;
    }

    /**
     * Connects the MQTT client again.
     */
    private void connectMqtt() {
        try {
            MqttClientManager.getInstance().connect(this);
        } catch (Exception e) {
            Logger.error("Connect err:" + e);
        }
    }

    /**
     * Disconnect
     * Disconnect the P2P interface, disconnect and release the MQTT client
     */
    public void unInitialize() {
        // Clearing listeners also drops those waiting on TF requests, so their callbacks never
        // run.
        AvEventCenter.getInstance().clearListeners();
        for (Map.Entry<String, StreamSession> entry : map.entrySet()) {
            StreamSession streamSession = entry.getValue();
            // Sessions with handle 0 never got a link, so only linked ones are unlinked.
            if (streamSession != null && streamSession.getLinkHandle() != 0L) {
                p2pUnLinkDevice(streamSession.getLinkHandle());
            }
        }
        map.clear();
        libUnInitP2P();
        libUnInit();
        try {
            // Disconnect errors are only logged, and the P2P layer is already released by then.
            MqttClientManager.getInstance().disconnect();
        } catch (MqttException exception) {
            Logger.error("Disconnect err:" + exception);
        }
    }

    /**
     * Unlinks every device and removes all sessions.
     */
    public void destroyAllLink() {
        // Removing keys while iterating is allowed on ConcurrentHashMap; its iterator does not
        // throw ConcurrentModificationException.
        for (String deviceId : map.keySet()) {
            StreamSession streamSession = map.get(deviceId);
            if (streamSession != null && streamSession.getLinkHandle() != 0L) {
                p2pUnLinkDevice(streamSession.getLinkHandle());
            }
            map.remove(deviceId);
        }
    }

    /**
     * Reconnects when the MQTT connection is lost.
     */
    @Override
    public void connectionLost(Throwable exception) {
        Logger.debug("MQTT ConnectionLost");
        reConnectMqtt();
    }

    /**
     * MQTT received messages, callback messages
     *
     * @param topic   subject
     * @param message Message contents.
     * @throws JSONException JSON Parsing Exception
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws JSONException {
        handMqttMsg(topic, message);
    }

    /**
     * MQTT connection failed: reports the failure and reconnects.
     *
     * @param asyncActionToken asynchronous listener
     * @param exception        MQTT Connect Exception
     */
    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        if (onMqttConnectStatus != null) {
            // The status callback gets code 0 on both failure and success; only the method called
            // tells them apart.
            onMqttConnectStatus.fail(0, "MQTT Connect Failure");
        }
        Logger.debug("MQTT Connect Failure");
        reConnectMqtt();
    }

    /**
     * MQTT connection succeeded: reports the success.
     *
     * @param asyncActionToken asynchronous listener
     */
    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        if (onMqttConnectStatus != null) {
            onMqttConnectStatus.success(0);
        }
        Logger.debug("MQTT Connect Success");
    }

    /**
     * Delivery confirmations are not used.
     *
     * @param token delivery token
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    /**
     * Handles SDK events for device links and MQTT.
     *
     * @param env event
     */
    @Override
    public void onEventMessage(Envelope env) {
        if (EventFilter.isLinkFailEvent(env.getCode())) {
            Logger.info("Link FAIL DeviceID:" + env.getTitle() + "  Error Code:" + env.getCode());
            String deviceId = env.getTitle();
            if (map != null && !map.isEmpty() && !TextUtils.isEmpty(deviceId)) {
                StreamSession streamSession = map.get(deviceId);
                if (streamSession != null) {
                    // The session is removed before the callback runs, so the callback can start a
                    // new link for the same device.
                    destroyLink(deviceId);
                    if (streamSession.getCallback() != null) {
                        streamSession.getCallback().fail(env.getCode(), deviceId);
                    }
                }
            }
        }
        int resId = env.getCode();
        switch (resId) {
            case 8195: // link established
                Logger.info("Link SUCCESS DeviceID:" + env.getTitle());
                String deviceId = env.getTitle();
                StreamSession streamSession = (StreamSession) (env.getPayload());
                // A session reported online goes to the passive-call listener instead, and the
                // stored session is left unchanged.
                if (streamSession.isOnline() && PassiveCall != null) {
                    PassiveCall.onReceiveValue(streamSession);
                    return;
                }
                if (map == null || map.isEmpty() || TextUtils.isEmpty(deviceId)) {
                    return;
                }
                StreamSession storedSession = map.get(deviceId);
                if (storedSession != null) {
                    // Success fires only on the first change to SUCCESS, so repeated
                    // link-established events for a device reach the callback once.
                    if (storedSession.getCallback() != null && storedSession.getState() != StreamSession.ConnectState.SUCCESS) {
                        storedSession.getCallback().success(storedSession);
                    }
                    storedSession.setState(StreamSession.ConnectState.SUCCESS);
                    map.put(deviceId, storedSession);
                }
                break;
            case 8201: // device heartbeat
                Logger.info("DeviceHeartbeat. DeviceID" + env.getTitle());
                // A heartbeat event ends the device's link and removes its session.
                destroyLink(env.getTitle());
                break;
            case 8193: // connection mode
                String mDeviceId = env.getTitle();
                if (map == null || map.isEmpty() || TextUtils.isEmpty(mDeviceId)) {
                    return;
                }
                StreamSession session = map.get(mDeviceId);
                if (session != null) {
                    // The payload must be a non-null Integer; the session is ready unless it
                    // equals 4.
                    session.setReady(!(((int) ((long) ((Integer) env.getPayload()))) == 4));
                    map.put(mDeviceId, session);
                }
                break;
            case 882: // send an MQTT message
                try {
                    NamePair namePair = (NamePair) env.getPayload();
                    // A DeviceControlListener given at initialization handles publishing;
                    // otherwise the built-in client publishes with QoS 0 and no retain flag.
                    // Failures are only logged.
                    if (onMqttPublishCallBack != null) {
                        onMqttPublishCallBack.onPublish(namePair.getFirst(), namePair.getSecond(), 0, false);
                    } else {
                        MqttClientManager.getInstance().publishWithOptions(namePair.getFirst(), namePair.getSecond(), 0, false, null);
                    }
                    Logger.info("MQTT SendMsg:" + namePair.getFirst() + namePair.getSecond());
                } catch (Exception e) {
                    Logger.error("MQTT SendMsg error:" + e);
                }
                break;
            case 12312: // subscribe to a topic
                try {
                    String topic = env.getPayload() + "";
                    Logger.info("MQTT Subscribe Topic" + topic);
                    if (onMqttPublishCallBack != null) {
                        onMqttPublishCallBack.onSubscribe(topic);
                    } else {
                        MqttClientManager.getInstance().subscribe(topic, 0, null);
                    }
                } catch (Exception e) {
                    Logger.error("MQTT Subscribe Topic error" + e);
                }
                break;
            case 12313: // unsubscribe from a topic
                try {
                    // A null payload becomes the string "null", which passes the empty check
                    // below.
                    String topic = env.getPayload() + "";
                    Logger.info("MQTT Unsubscribe" + topic);
                    if (onMqttPublishCallBack != null) {
                        onMqttPublishCallBack.onUnsubscribe(topic);
                    } else if (!TextUtils.isEmpty(topic)) {
                        MqttClientManager.getInstance().unsubscribe(env.getPayload() + "");
                    }
                } catch (Exception e) {
                    Logger.error("MQTT Unsubscribe error" + e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the callback that receives sessions started by the device.
     *
     * @param pADCallback callback for those sessions
     */
    public void setPADCallListener(ValueCallback<StreamSession> pADCallback) {
        this.PassiveCall = pADCallback;
    }

    /**
     * The public form always links in passive mode.
     */
    public void getLinkHandler(String deviceId, String token, boolean reLink, ResultCallback<StreamSession> resultCallback) {
        getLinkHandler(deviceId, token, reLink, true, resultCallback);
    }

    /**
     * Links to a device; an existing successful session is reused unless reLink is set.
     *
     * @param deviceId       device ID.
     * @param token          user token.
     * @param reLink         whether to reconnect.
     * @param passive        Whether to provide active or passive access mode.
     * @param resultCallback the connection status callback {@link ResultCallback}
     */
    private void getLinkHandler(String deviceId, String token, boolean reLink, boolean passive, ResultCallback<StreamSession> resultCallback) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("deviceId or token is null");
        }
        // No entry, or an entry not yet SUCCESS, starts a new link. SUCCESS with reLink unlinks
        // the old handle and links again. SUCCESS without reLink answers at once with the stored
        // session.
        if (map.containsKey(deviceId)) {
            StreamSession streamSession = map.get(deviceId);
            if (streamSession == null || streamSession.getState() != StreamSession.ConnectState.SUCCESS) {
                // A new link replaces the map entry, so the callback of an earlier pending attempt
                // is no longer held there.
                p2pLinkDevice(deviceId, token, passive, resultCallback);
                return;
            } else if (reLink) {
                p2pUnLinkDevice(streamSession.getLinkHandle());
                p2pLinkDevice(deviceId, token, passive, resultCallback);
                return;
            }
        } else {
            p2pLinkDevice(deviceId, token, passive, resultCallback);
            return;
        }

        if (resultCallback != null) {
            resultCallback.success(map.get(deviceId));
        }
    }

    /**
     * Starts a P2P link; the result arrives asynchronously through the callback.
     *
     * @param deviceId       device ID
     * @param activeToken    User token passed by the mobile phone to the device
     * @param passive        Whether to provide active or passive access mode.
     * @param resultCallback {@link ResultCallback}
     * @return link handle, 0 if linking failed, 2 if an argument is empty
     */
    private long p2pLinkDevice(String deviceId, String activeToken, boolean passive, ResultCallback<StreamSession> resultCallback) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(activeToken)) {
            return 2;
        }
        // The session goes into the map before libLink, with handle 0, so link events that look up
        // this device ID find it. Handle 0 marks a session without a link, which is why every
        // unlink call skips it.
        map.put(deviceId, new StreamSession(deviceId, 0, resultCallback));
        long linkHandle = libLink(deviceId, activeToken, passive);
        // A zero handle means the link failed: the placeholder session is removed and the callback
        // gets 8194 with the device ID.
        if (linkHandle == 0L) {
            map.remove(deviceId);
            if (resultCallback != null) {
                resultCallback.fail(8194, deviceId);
            }
            p2pUnLinkDevice(0);
            return 0;
        }
        // Re-read because a link-fail event may already have removed the entry; the handle is then
        // returned but not stored.
        StreamSession session = map.get(deviceId);
        if (session != null) {
            session.setLinkHandle(linkHandle);
            map.put(deviceId, session);
        }
        return linkHandle;
    }

    /**
     * Disconnects the device and removes its session.
     *
     * @param deviceId device ID.
     */
    public void destroyLink(String deviceId) {
        if (TextUtils.isEmpty(deviceId) || map == null || map.isEmpty() || !map.containsKey(deviceId)) {
            return;
        }
        StreamSession streamSession = map.get(deviceId);
        if (streamSession != null && streamSession.getLinkHandle() != 0L) {
            p2pUnLinkDevice(streamSession.getLinkHandle());
        }
        map.remove(deviceId);
    }

    /**
     * Requests the TF card information of the device.
     * The callback fails on an error reply or when no reply arrives in time.
     *
     * @param deviceId       device ID
     * @param password       device logon password
     * @param resultCallback {@link ResultCallback}
     */
    public void getTFInfo(final String deviceId, String password, final ResultCallback<TfCardInfo> resultCallback) {
        EventDispatcher.EventListener listener = null;
        if (resultCallback != null) {
            // The timer starts before the request is sent and, after INTERFACE_TIME_OUT (10 s),
            // posts TF_INFO_TIME_OUT for this device; the listener turns that into fail(20002).
            final CountDownTimer countDownTimer = getCountDownTimer(deviceId, TF_INFO_TIME_OUT).start();
            listener = new EventDispatcher.EventListener() {
                @Override
                public void onEventMessage(Envelope env) {
                    // Matches when the event title is a suffix of the device ID, e.g. title "123"
                    // matches device "AB123" as well as "AB123" itself.
                    if (env.getTitle() != null && deviceId.endsWith(env.getTitle())) {
                        switch ((int) ((long) env.getCode())) {
                            case 12306:
                                // Every final branch cancels the timer and removes the listener,
                                // so the callback runs once for this request.
                                countDownTimer.cancel();
                                AvEventCenter.getInstance().removeListener(this);
                                resultCallback.fail(12306, null);
                                break;
                            case 770:
                                countDownTimer.cancel();
                                AvEventCenter.getInstance().removeListener(this);
                                resultCallback.success((TfCardInfo) env.getPayload());
                                break;
                            case TF_INFO_TIME_OUT: //获取SD Info初始超时
                                countDownTimer.cancel();
                                AvEventCenter.getInstance().removeListener(this);
                                resultCallback.fail(20002, null);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            // Registered before the request goes out so a quick reply is not missed.
            AvEventCenter.getInstance().addListener(listener);
        }

        // With a null callback the request is still sent, but no listener or timer exists and the
        // reply is dropped.
        long p2pSetDataResult = p2pGetTFInfo(deviceId, password);
        // A nonzero send result is reported at once with that code instead of waiting for a reply.
        if (p2pSetDataResult != 0) {
            if (resultCallback != null) {
                AvEventCenter.getInstance().removeListener(listener);
                resultCallback.fail(p2pSetDataResult, null);
            }
        }
    }

    /**
     * Sends the request for the TF card information of the device.
     *
     * @param deviceId device ID
     * @param password device logon password
     * @return result is 0, send successfully
     */
    public long p2pGetTFInfo(String deviceId, String password) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("password", password);
        return p2pSetData(deviceId, ACTION_GET_TF_INFO_LIST, requestMap);
    }

    /**
     * Requests one page of the TF card file list.
     * The callback fails on an error reply or when no reply arrives in time.
     *
     * @param deviceId       device ID
     * @param channelNo      Channel number.
     * @param dataType       File type.
     * @param startTime      Start time.
     * @param endTime        End time.
     * @param password       device logon password
     * @param cur_page       Current Page
     * @param pageSize       Number of files per page.
     * @param resultCallback {@link ResultCallback}
     */
    public void getTFRemoteFile(final String deviceId, int channelNo, int dataType, long startTime, long endTime, String password, int cur_page, int pageSize, final ResultCallback<List<RecordFile>> resultCallback) {
        EventDispatcher.EventListener listener = null;
        if (resultCallback != null) {
            final CountDownTimer countDownTimer = getCountDownTimer(deviceId, TF_FILE_TIME_OUT).start();
            listener = new EventDispatcher.EventListener() {
                @Override
                public void onEventMessage(Envelope env) {
                    if (env.getTitle() != null && deviceId.endsWith(env.getTitle())) {
                        switch ((int) ((long) env.getCode())) {
                            // Both codes fail with the event code itself rather than a fixed one.
                            case 12289:
                            case 12306:
                                countDownTimer.cancel();
                                AvEventCenter.getInstance().removeListener(this);
                                resultCallback.fail(env.getCode(), null);
                                break;
                            case 12308:
                                countDownTimer.cancel();
                                AvEventCenter.getInstance().removeListener(this);
                                resultCallback.success((List<RecordFile>) env.getPayload());
                                break;
                            case TF_FILE_TIME_OUT:
                                countDownTimer.cancel();
                                AvEventCenter.getInstance().removeListener(this);
                                resultCallback.fail(20002, null);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            AvEventCenter.getInstance().addListener(listener);
        }
        long p2pSetDataResult = p2pGetTFRemoteFile(deviceId, channelNo, dataType, startTime, endTime, password, cur_page, pageSize);
        if (p2pSetDataResult != 0) {
            if (resultCallback != null) {
                AvEventCenter.getInstance().removeListener(listener);
                resultCallback.fail(p2pSetDataResult, null);
            }
        }
    }

    /**
     * Sends the request for one page of the TF card file list.
     *
     * @param deviceId  device ID
     * @param channelNo Channel number.
     * @param dataType  File type.
     * @param startTime Start time.
     * @param endTime   End time.
     * @param password  device logon password
     * @param cur_page  Start page
     * @param pageSize  Number of files per page.
     * @return result is 0, which indicates successful transmission.
     */
    public long p2pGetTFRemoteFile(String deviceId, int channelNo, int dataType, long startTime, long endTime, String password, int cur_page, int pageSize) {
        Map<String, Object> requestMap = new HashMap<>();
        // All values are sent as strings: channelNo 1, page 2 and pageSize 10 become "1", "2" and
        // "10".
        requestMap.put("channel", "" + channelNo);
        requestMap.put("file_type", "" + dataType);
        requestMap.put("start_time", "" + startTime);
        requestMap.put("end_time", "" + endTime);
        requestMap.put("password", password);
        requestMap.put("page", "" + cur_page);
        requestMap.put("page_num", "" + pageSize);
        return p2pSetData(deviceId, ACTION_GET_TF_FILE_LIST, requestMap);
    }

    /**
     * Requests the days that have files on the TF card.
     * The callback fails on an error reply or when no reply arrives in time.
     *
     * @param deviceId  device ID
     * @param channelNo Channel number.
     * @param startTime Start time.
     * @param endTime   End time.
     * @param password  device logon password
     * @param onTFList  {@link ResultCallback}
     */
    public void getHaveFileList(final String deviceId, int channelNo, long startTime, long endTime, String password, final ResultCallback<List<String>> onTFList) {
        EventDispatcher.EventListener eventListener = null;
        if (onTFList != null) {
            final CountDownTimer countDownTimer = getCountDownTimer(deviceId, TF_HAVE_FILE_DAY_TIME_OUT).start();
            eventListener = new EventDispatcher.EventListener() {
                @Override
                public void onEventMessage(Envelope env) {
                    if (env.getTitle() != null && deviceId.endsWith(env.getTitle())) {
                        switch ((int) ((long) env.getCode())) {
                            case 12306:
                                countDownTimer.cancel();
                                AvEventCenter.getInstance().removeListener(this);
                                onTFList.fail(12306, null);
                                break;
                            case 12309:
                                countDownTimer.cancel();
                                AvEventCenter.getInstance().removeListener(this);
                                onTFList.success((List<String>) env.getPayload());
                                break;
                            case TF_HAVE_FILE_DAY_TIME_OUT:
                                countDownTimer.cancel();
                                AvEventCenter.getInstance().removeListener(this);
                                onTFList.fail(20002, null);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            AvEventCenter.getInstance().addListener(eventListener);
        }
        long sendOk = p2pGetHaveFileList(deviceId, channelNo, startTime, endTime, password);
        if (sendOk != 0) {
            if (onTFList != null) {
                AvEventCenter.getInstance().removeListener(eventListener);
                onTFList.fail(sendOk, null);
            }
        }
    }

    /**
     * Sends the request for the days that have files on the TF card.
     *
     * @param deviceId  device ID
     * @param channelNo Channel number.
     * @param startTime Start time.
     * @param endTime   End time.
     * @param password  device logon password
     * @return result is 0, which indicates successful transmission.
     */
    public long p2pGetHaveFileList(String deviceId, int channelNo, long startTime, long endTime, String password) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("channel", "" + channelNo);
        // The file type is always sent as "0" here.
        requestMap.put("file_type", "0");
        requestMap.put("start_time", "" + startTime);
        requestMap.put("end_time", "" + endTime);
        requestMap.put("password", password);
        return p2pSetData(deviceId, ACTION_GET_WHICH_DAY_STORAGE_FILE, requestMap);
    }

    /**
     * Sends an action with its parameters to the device over P2P.
     *
     * @param deviceId The device ID.
     * @param action   Action Request
     * @param value    parameter
     * @return 0 on success, 2 if the request could not be built
     */
    private long p2pSetData(String deviceId, String action, Map<String, Object> value) {
        try {
            // Any exception while building the JSON or sending returns 2, the same code
            // p2pLinkDevice returns for empty arguments. Callers treat every nonzero value as
            // failure.
            return libP2pSetData(deviceId, JsonMapUtil.mapToJsonString(createAction(action, value)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    /**
     * Constructs the data structure for P2P.
     *
     * @param action Action Request
     * @param value  parameter
     * @return map holding the action and its parameters
     */
    private Map<String, Object> createAction(String action, Map<String, Object> value) {
        // Yields {ACTION: action, VALUE: value}, e.g. ACTION "GET_TF_INFO_LIST" with VALUE
        // {password: ...}.
        Map<String, Object> sendMap = new HashMap<>();
        sendMap.put(ACTION, action);
        sendMap.put(VALUE, value);
        return sendMap;
    }

    /**
     * Reconnects MQTT after a short delay.
     */
    private void reConnectMqtt() {
        Logger.debug("Start Reconnecting MQTT");
        // Retries 3000 ms later on the handler's thread. connectionLost and onFailure both come
        // here, and connect errors are only logged.
        handler.postDelayed(this::connectMqtt, 3000);
    }

    /**
     * Handle MQTT receiving messages.
     * 1, Posts answering-status replies as events.
     * 2, Passes the message to the MQTT message listener.
     * 3, Hands the message to the P2P layer.
     *
     * @param topic            subject
     * @param message          Message
     * @throws JSONException Json Error
     */
    private void handMqttMsg(String topic, MqttMessage message) throws JSONException {
        // Decoded with the platform default charset, which on Android is UTF-8.
        String msg = new String(message.getPayload());
        Logger.info("MQTT ReceivedMsg Topic:" + topic + " Msg:" + msg);
        // This is a plain substring test on the raw text; the message still reaches the listener
        // and the P2P layer afterwards.
        if (msg.contains(ACTION_REPLY_TO_ANSWERING_STATUS)) {
            AvEventCenter.getInstance().postAnsweringStatus(topic, msg);
        }
        if (mqttMsgArrived != null) {
            mqttMsgArrived.messageArrived(topic, message);
        }
        // Order: answering-status event, then the app listener, then the P2P layer.
        receiverP2PMsg(new String(message.getPayload()));
    }

    /**
     * Sends the answer to a call over MQTT.
     *
     * @param topic    MQTT topic
     * @param uuid     device ID
     * @param response 0:refuse, 1: accept.
     */
    public void answerVoiceMsg(String topic, String uuid, int response) {
        // Sent as ACTION REPLY_TO_ANSWERING_STATUS with VALUE {device_id, state}. The external
        // listener publishes at QoS 0 without retain, and errors are only logged.
        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put("device_id", uuid);
        responseMap.put("state", response);
        try {
            //通过MQTT发送消息
            if (onMqttPublishCallBack != null) {
                onMqttPublishCallBack.onPublish(topic, JsonMapUtil.mapToJsonString(createAction(ACTION_REPLY_TO_ANSWERING_STATUS, responseMap)), 0, false);
            } else {
                MqttClientManager.getInstance().publish(topic, JsonMapUtil.mapToJsonString(createAction(ACTION_REPLY_TO_ANSWERING_STATUS, responseMap)));
            }

        } catch (Exception e) {
            Logger.errorObject(e);
        }
    }

    /**
     * Loads the complete TF card file list page by page, starting with page 1 of 10 files.
     *
     * @param deviceId     device ID
     * @param channelNo    Channel Number
     * @param fileType     File type.
     * @param startTime    Start time.
     * @param endTime      End time.
     * @param password     Equipment password
     * @param resultCallback {@link ResultCallback}
     */
    public void getAllTFRemoteFile(final String deviceId, final int channelNo, int fileType, long startTime, long endTime, String password, final ResultCallback<List<RecordFile>> resultCallback) {

        final List<RecordFile> fileList = new ArrayList<>();
        TfFileLoader fileLoader = null;
        if (resultCallback != null) {
            final CountDownTimer countDownTimer = getCountDownTimer(deviceId, TF_ALL_FILE_TIME_OUT).start();
            fileLoader = new TfFileLoader();
            // The loader gets the callback, page 1 with 10 files per page, the empty result list
            // and the running timer; it is registered before the first page is requested.
            fileLoader.init(deviceId, channelNo, fileType, startTime, endTime, password, resultCallback, 1, 10, fileList, countDownTimer);
            AvEventCenter.getInstance().addListener(fileLoader);
        }
        // The first page request uses the same page values given to the loader.
        long sendOk = p2pGetTFRemoteFile(deviceId, channelNo, fileType, startTime, endTime, password, 1, 10);
        if (sendOk != 0) {
            if (resultCallback != null) {
                AvEventCenter.getInstance().removeListener(fileLoader);
                resultCallback.fail(sendOk, null);
            }
        }
    }

    /**
     * @param deviceId The device ID.
     * @param code     Event code posted when the timer runs out.
     * @return CountDownTimer
     */
    private CountDownTimer getCountDownTimer(final String deviceId, final int code) {
        // Runs 10000 ms with 5000 ms ticks; only onFinish does anything. CountDownTimer needs a
        // Looper on the thread that creates it, so TF requests must start from such a thread.
        return new CountDownTimer(INTERFACE_TIME_OUT, INTERVAL) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // The envelope carries the device ID as title and the timeout code, which is what
                // the waiting listener matches on.
                AvEventCenter.getInstance().postEvent(new Envelope<>(deviceId, code));
            }
        };
    }

    public void setOnMqttConnectStatus(ResultCallback<Integer> onMqttConnectStatus) {
        this.onMqttConnectStatus = onMqttConnectStatus;
    }

    /**
     * Sets the listener that receives every incoming MQTT message.
     *
     * @param messageListener MQTT Received msg processing.
     */
    public void setMqttMsgArrived(MessageListener messageListener) {
        mqttMsgArrived = messageListener;
    }

    /**
     * Handles a message received outside the built-in MQTT client.
     *
     * @param msg message content
     */
    public void receiveMsgMqttMsg(String msg) {
        Logger.info("MQTT ReceivedMsg Msg:" + msg);
        if (msg.contains(ACTION_REPLY_TO_ANSWERING_STATUS)) {
            // No topic is known here, so the answering-status event carries an empty one.
            // mqttMsgArrived is not called on this path.
            AvEventCenter.getInstance().postAnsweringStatus("", msg);
        }
        receiverP2PMsg(msg);
    }
}
