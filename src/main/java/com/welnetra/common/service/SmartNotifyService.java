/*
 * Keeps a push WebSocket open while the service is bound and hands each incoming message to
 * ShareNotifier and to registered listeners. Binding posts a message to a private looper thread,
 * which builds the OkHttp client and opens the socket. On open the socket is stored and an auth
 * message with app id, token and MAC is sent. While the account is logged in, a failure or a close
 * of the current socket triggers an immediate reconnect with the same request. Unbinding closes
 * the socket with code 1000 and clears the listeners.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.util.JsonUtil;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.control.AccountManager;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.ControlCommands;
import com.welnetra.common.control.ShareNotifier;
import com.welnetra.common.util.PreferenceStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class SmartNotifyService extends Service {

    /**
     * Callback set notified in list order from OkHttp's callback threads for raw text, open,
     * failure and close events.
     */
    public interface SocketListener {
        void onTextMessage(WebSocket webSocket, String text);

        void onFailureEvent(WebSocket webSocket, Throwable t, Response response);

        void onOpenEvent(WebSocket webSocket, Response response);

        void onClosedEvent(WebSocket webSocket, int code, String reason);
    }

    public class SocketBinder extends Binder {
    }

    private OkHttpClient client;
    private Request request;
    private WebSocket webSocket;

    /**
     * Set in onCreate; onBind skips connecting while it is null.
     */
    private volatile WebSocketHandler handler;
    private List<SocketListener> listeners;

    private final class WebSocketHandler extends Handler {
        public WebSocketHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 1 is the only message handled and means open a connection; it is sent from
            // onBind, so the network work runs on this looper thread rather than the caller's.
            if (1 == msg.what) {
                connect();
            }
        }
    }

    public void connect() {
        // A fresh client is built on every connect; the request is kept in a field because the
        // reconnect paths in the listener reuse it rather than calling connect again.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppSettings.pushUrl());
        request = requestBuilder.build();
        // The returned socket is not kept here; it is stored only once onOpen fires, so
        // sendMessage drops messages until then.
        client.newWebSocket(request, socketListener);
    }

    public WebSocketListener socketListener = new WebSocketListener() {

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            Logger.debug("SmartNotifyService", "onMessage text: " + text);
            // Listeners receive every text frame, empty ones included, before the emptiness check
            // below.
            if (listeners != null && listeners.size() > 0) {
                for (SocketListener listener : listeners) {
                    listener.onTextMessage(webSocket, text);
                }
            }

            if (TextUtils.isEmpty(text)) {
                return;
            }

            try {
                // Malformed JSON is only logged and the frame is dropped.
                HashMap<String, Object> map = JsonUtil.toMap(text);
                ShareNotifier.getInstance().onNotifyMsg(SmartNotifyService.this, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            Logger.debug("SmartNotifyService", "onMessage bytes: " + bytes.toString());

            // Binary frames are parsed from the ByteString's string form and are not forwarded to
            // the listeners.
            if (TextUtils.isEmpty(bytes.toString())) {
                return;
            }
            try {
                HashMap<String, Object> map = JsonUtil.toMap(bytes.toString());
                ShareNotifier.getInstance().onNotifyMsg(SmartNotifyService.this, map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            SmartNotifyService.this.webSocket = webSocket;
            // Authentication is sent on every open, including each reconnect, with values read at
            // that moment.
            sendAuthMessage();
            if (listeners != null && listeners.size() > 0) {
                for (SocketListener listener : listeners) {
                    listener.onOpenEvent(webSocket, response);
                }
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            Logger.debug("SmartNotifyService", "onFailure msg: " + t.getMessage());
            // While logged out no reconnect happens and listeners are not told of the failure.
            if (AccountManager.getInstance().isLoggedIn()) {
                // Reconnects immediately with no delay, reusing the client and request from the
                // last connect call.
                client.newWebSocket(request, socketListener);
                if (listeners != null && listeners.size() > 0) {
                    for (SocketListener listener : listeners) {
                        listener.onFailureEvent(webSocket, t, response);
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Logger.debug("SmartNotifyService", "onClosing");
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Logger.debug("SmartNotifyService", "onClosed");
            // The identity check ignores closes of stale sockets and stops a reconnect after
            // onUnbind, which clears the field right after requesting the close.
            if (AccountManager.getInstance().isLoggedIn() && webSocket == SmartNotifyService.this.webSocket) {
                client.newWebSocket(request, socketListener);
                if (listeners != null && listeners.size() > 0) {
                    for (SocketListener listener : listeners) {
                        listener.onClosedEvent(webSocket, code, reason);
                    }
                }
            }
        }
    };


    public void sendAuthMessage() {
        String[] keys = new String[]{"appid", "token", "mac"};
        // The MAC comes from the preference store and the token from the current account at call
        // time.
        String[] values = new String[]{AppSettings.appId(), AccountManager.getInstance().getToken(), PreferenceStore.getInstance(ProjectContext.appContext).getString("MAC")};
        sendMessage(ControlCommands.buildFromStringPairs(keys, values));

    }

    public void sendMessage(String msg) {
        // Messages sent before a socket has opened, or after unbinding, are dropped without
        // notice.
        if (webSocket != null) {
            Logger.info("SmartNotifyService", "msg length: " + msg.length());
            webSocket.send(msg);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        return new SocketBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("WebSocketService");
        thread.start();
        handler = new WebSocketHandler(thread.getLooper());
        listeners = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (webSocket != null) {
            webSocket.close(1000, "close");
        }
        webSocket = null;
        // Listeners are cleared too, so a later bind starts with none registered.
        listeners.clear();
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }
}
