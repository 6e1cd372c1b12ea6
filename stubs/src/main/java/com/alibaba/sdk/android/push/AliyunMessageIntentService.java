// Stand-in for Aliyun mobile push: the app's push receiver; hands the pushed intent (kind, title, content, ...) to the callback it names.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class AliyunMessageIntentService extends IntentService {
    public static final String KIND = "kind";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_NOTIFICATION = "notification";
    public static final String KIND_OPENED = "opened";
    public static final String KIND_REMOVED = "removed";

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    /** A pass-through message as the push channel would deliver it to {@code service}. */
    public static Intent messageIntent(Context context, Class<? extends AliyunMessageIntentService> service,
                                       String title, String content) {
        return new Intent(context, service).putExtra(KIND, KIND_MESSAGE)
                .putExtra("id", UUID.randomUUID().toString()).putExtra("title", title).putExtra("content", content);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String id = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String extra = intent.getStringExtra("extra");
        String kind = intent.getStringExtra(KIND);
        // This stub's onHandleIntent never calls onNotificationClickedWithNoAction or
        // onNotificationReceivedInApp. The Aliyun push SDK calls them for notifications clicked
        // with no open action and for notifications that arrive while the app is in front.
        if (KIND_MESSAGE.equals(kind)) {
            onMessage(this, new CPushMessage(id, title, content));
        } else if (KIND_NOTIFICATION.equals(kind)) {
            Map<String, String> extras = new HashMap<>();
            if (extra != null) {
                extras.put("extra", extra);
            }
            onNotification(this, title, content, extras);
        } else if (KIND_OPENED.equals(kind)) {
            onNotificationOpened(this, title, content, extra);
        } else if (KIND_REMOVED.equals(kind)) {
            onNotificationRemoved(this, id);
        }
    }

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType,
                                                        String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
