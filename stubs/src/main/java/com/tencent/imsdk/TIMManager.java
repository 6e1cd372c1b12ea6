// Stand-in for Tencent IM SDK v4: login and group messaging against an in-process IM server (Server), callbacks on the main looper.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMManager {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_NOT_GROUP_MEMBER = 10007;
    static final int ERR_USER_SIG_INVALID = 70001;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private TIMUserConfig userConfig = new TIMUserConfig();
    private String user;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        // Both arguments are ignored and true is always returned, whereas the SDK sets itself up
        // from the app ID in the config.
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config;
    }

    public void login(String identifier, String userSig, TIMCallBack callback) {
        main.post(() -> {
            // Any non-empty userSig is accepted for any identifier, whereas the SDK checks the
            // signature with its server.
            if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
                callback.onError(ERR_USER_SIG_INVALID, "userSig invalid");
                return;
            }
            user = identifier;
            callback.onSuccess();
            if (userConfig.connListener != null) {
                userConfig.connListener.onConnected();
            }
        });
    }

    public void logout(TIMCallBack callback) {
        main.post(() -> {
            user = null;
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        synchronized (messageListeners) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        synchronized (messageListeners) {
            messageListeners.remove(listener);
        }
    }

    void join(String groupId, TIMCallBack callback) {
        main.post(() -> {
            if (user == null) {
                callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            } else if (!Server.groups.containsKey(groupId)) {
                callback.onError(ERR_GROUP_NOT_FOUND, "group not exist");
            } else {
                // Joining takes effect at once and a repeat join still succeeds, while the SDK may
                // hold an application for approval or report an existing member as an error.
                Server.groups.get(groupId).add(user);
                callback.onSuccess();
            }
        });
    }

    void quit(String groupId, TIMCallBack callback) {
        main.post(() -> {
            if (user == null) {
                callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            } else if (!Server.groups.containsKey(groupId)) {
                callback.onError(ERR_GROUP_NOT_FOUND, "group not exist");
            } else if (!Server.groups.get(groupId).remove(user)) {
                callback.onError(ERR_NOT_GROUP_MEMBER, "not group member");
            } else {
                callback.onSuccess();
            }
        });
    }

    void send(TIMConversation conversation, TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        main.post(() -> {
            if (user == null) {
                callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (conversation.type == TIMConversationType.Group) {
                Set<String> members = Server.groups.get(conversation.peer);
                if (members == null) {
                    callback.onError(ERR_GROUP_NOT_FOUND, "group not exist");
                    return;
                }
                if (!members.contains(user)) {
                    callback.onError(ERR_NOT_GROUP_MEMBER, "not group member");
                    return;
                }
            }
            msg.conversation = conversation;
            msg.sender = user;
            Server.sent(conversation.peer).add(msg);
            callback.onSuccess(msg);
        });
    }

    /** Hands a message from another member to the listeners, if this user is in the group. */
    private void deliver(String groupId, String from, TIMElem elem) {
        main.post(() -> {
            Set<String> members = Server.groups.get(groupId);
            boolean member = user != null && members != null && members.contains(user);
            if (!member || user.equals(from)) {
                return;
            }
            TIMMessage msg = new TIMMessage();
            msg.addElement(elem);
            msg.conversation = new TIMConversation(TIMConversationType.Group, groupId);
            msg.sender = from;
            List<TIMMessageListener> listeners;
            synchronized (messageListeners) {
                listeners = new ArrayList<>(messageListeners);
            }
            for (TIMMessageListener listener : listeners) {
                listener.onNewMessages(Collections.singletonList(msg));
            }
        });
    }

    /** The in-process IM server: groups and what was sent to them; tests drive the other members through it. */
    public static final class Server {
        static final Map<String, Set<String>> groups = new HashMap<>();
        private static final Map<String, List<TIMMessage>> sent = new HashMap<>();

        private Server() {
        }

        static synchronized List<TIMMessage> sent(String peer) {
            List<TIMMessage> list = sent.get(peer);
            if (list == null) {
                list = new ArrayList<>();
                sent.put(peer, list);
            }
            return list;
        }

        public static void createGroup(String groupId) {
            if (!groups.containsKey(groupId)) {
                groups.put(groupId, new HashSet<String>());
            }
        }

        public static List<TIMMessage> sentMessages(String groupId) {
            return new ArrayList<>(sent(groupId));
        }

        public static void injectText(String groupId, String fromUser, String text) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            INSTANCE.deliver(groupId, fromUser, elem);
        }

        public static void dismissGroup(String groupId) {
            INSTANCE.deliver(groupId, "@TIM#SYSTEM",
                    new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, groupId));
            INSTANCE.main.post(() -> groups.remove(groupId));
        }

        public static void forceOffline() {
            INSTANCE.main.post(() -> {
                INSTANCE.user = null;
                if (INSTANCE.userConfig.userStatusListener != null) {
                    INSTANCE.userConfig.userStatusListener.onForceOffline();
                }
            });
        }
    }
}
