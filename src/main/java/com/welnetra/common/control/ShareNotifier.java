/*
 * Turns push messages into app actions and system notifications. onNotifyMsg and onReceive both
 * drop maps that lack a "msgid" or whose id is already in seenMsgIds; otherwise they run
 * handleMessage and then record the id. handleMessage branches on the message's "type". Some types
 * only post a notification. Types 3 and 9 also pass the type, a share id and the text to
 * BaseContext.showNotice, delayed 3000 ms on BackgroundThread when the START_FIRST flag is set.
 * Type 10 saves a new default home and broadcasts a home-change event. showNotification numbers
 * each notification with an increasing notifyId and, when active, attaches a PendingIntent from
 * buildPendingIntent that opens an activity chosen by the same type.
 */
package com.welnetra.common.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.bean.CameraInfo;
import com.welnetra.common.bean.DeviceType;
import com.welnetra.common.ui.activity.BrowserActivity;
import com.welnetra.common.ui.activity.CallActivity;
import com.welnetra.common.ui.activity.DeviceInfoActivity;
import com.welnetra.common.ui.activity.HomeActivity;
import com.welnetra.common.util.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * show notification
 */
public class ShareNotifier {

    /**
     * Ids are only ever added, so each contains check scans every id handled so far in this
     * process.
     */
    private List<String> seenMsgIds;
    private static volatile ShareNotifier instance;
    /**
     * Incremented before each notification and used as both the notification id and the
     * PendingIntent request code, so earlier notifications are neither replaced nor given another
     * notification's intent.
     */
    private int notifyId = 0;

    private ShareNotifier() {
        seenMsgIds = new ArrayList<>();
    }

    public static ShareNotifier getInstance() {
        if (instance == null) {
            synchronized (ShareNotifier.class) {
                if (instance == null) {
                    instance = new ShareNotifier();
                }
            }
        }
        return instance;
    }

    private void handleMessage(Context context, Map<String, Object> resultMap) {  //创建通知
        // String.valueOf turns a missing type into "null", which matches no branch, so the message
        // is ignored.
        String type = String.valueOf(resultMap.get("type"));
        if ("1".equals(type)) {
            // Type 1 posts a passive notification that does nothing when tapped.
            showNotification(context, resultMap, type, false);
        } else if ("2".equals(type)) {

        } else if ("3".equals(type)) {
            String msg = (String) resultMap.get("msg");
            String id = "";
            // The share id is taken from the "data" entry. If "data" exists but has no share_id,
            // String.valueOf yields the text "null", which is not empty, so the top-level "id"
            // fallback is skipped. For example, data = {} gives id "null".
            Set<Map.Entry<String, Object>> entries = resultMap.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if ("data".equals(entry.getKey())) {
                    Map<String, Object> map = (Map<String, Object>) entry.getValue();
                    id = String.valueOf(map.get("share_id"));
                    break;
                }
            }
            // Falls back to the top-level "id" only when there is no "data" entry at all.
            if (TextUtils.isEmpty(id)) {
                id = String.valueOf(resultMap.get("id"));
            }
            final String finalId = id;
            // With START_FIRST set, the background thread is started and the notice is posted 3000
            // ms later. Otherwise the notice is shown now and that thread is told to quit.
            if (PreferenceStore.getInstance(context).getFlag("START_FIRST")) {
                com.welnetra.common.service.BackgroundThread.ensureStarted();
                com.welnetra.common.service.BackgroundThread.postDelayed(() -> {
                    BaseContext.instance.showNotice(type, finalId, msg);
                }, 3000);
            } else {
                BaseContext.instance.showNotice(type, finalId, msg);
                com.welnetra.common.service.BackgroundThread.quitThread();
            }
            // The tappable notification is added only while the app is in the foreground; the
            // notice above is shown either way.
            if (AppStateUtils.isForeground(context)) {
                showNotification(context, resultMap, type, true);
            }
        } else if ("4".equals(type)) {
            // Types 4 through 8 always post a tappable notification, whose target is chosen in
            // buildPendingIntent.
            showNotification(context, resultMap, type, true);
        } else if ("5".equals(type)) {
            showNotification(context, resultMap, type, true);
        } else if ("6".equals(type)) {
            showNotification(context, resultMap, type, true);
        } else if ("7".equals(type)) {
            showNotification(context, resultMap, type, true);
        } else if ("8".equals(type)) {
            showNotification(context, resultMap, type, true);
        } else if ("9".equals(type)) {
            // Type 9 follows exactly the same share-id lookup, delayed notice and foreground
            // notification as type 3.
            String msg = (String) resultMap.get("msg");
            String id = "";
            Set<Map.Entry<String, Object>> entries = resultMap.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if ("data".equals(entry.getKey())) {
                    Map<String, Object> map = (Map<String, Object>) entry.getValue();
                    id = String.valueOf(map.get("share_id"));
                    break;
                }
            }
            if (TextUtils.isEmpty(id)) {
                id = String.valueOf(resultMap.get("id"));
            }
            final String finalId = id;
            if (PreferenceStore.getInstance(context).getFlag("START_FIRST")) {
                com.welnetra.common.service.BackgroundThread.ensureStarted();
                com.welnetra.common.service.BackgroundThread.postDelayed(() -> {
                    BaseContext.instance.showNotice(type, finalId, msg);
                }, 3000);
            } else {
                BaseContext.instance.showNotice(type, finalId, msg);
                com.welnetra.common.service.BackgroundThread.quitThread();
            }
            if (AppStateUtils.isForeground(context)) {
                showNotification(context, resultMap, type, true);
            }
        } else if ("10".equals(type)) {
            // Home and area ids go through String.valueOf, while the names are cast, so a
            // non-string name throws ClassCastException. The home is saved before the passive
            // notification and the change event.
            AccountManager.getInstance().saveDefaultHome(String.valueOf(resultMap.get("home_id")),
                    (String) resultMap.get("home_name"), String.valueOf(resultMap.get("areaid")),
                    (String) resultMap.get("countyname"), false);
            showNotification(context, resultMap, type, false);
            // A home_id that is not numeric makes parseInt throw NumberFormatException after the
            // home has already been saved.
            notifyHomeChange(Integer.parseInt(String.valueOf(resultMap.get("home_id"))));
        }
    }

    private void showNotification(Context context, Map<String, Object> resultMap, String pushType, boolean active) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service this returns before notifyId is incremented.
        if (notificationManager == null) {
            return;
        }
        PendingIntent pendingIntent = buildPendingIntent(notificationManager, context, resultMap, pushType, ++notifyId);
        Notification notification;
        // On Android O and later, notifications need a channel, so the channel is registered with
        // the same id as the builder before notify. Older versions set lights and priority on the
        // notification itself.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context).setChannelId("com.smartlife.opendoor")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText((String) resultMap.get("msg"))
                    .setContentIntent(active ? pendingIntent : null)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .build();
            NotificationChannel mChannel = new NotificationChannel("com.smartlife.opendoor", "smart life", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            notificationManager.createNotificationChannel(mChannel);
        } else {
            notification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText((String) resultMap.get("msg"))
                    .setContentIntent(active ? pendingIntent : null)
                    .setLights(Color.GREEN, 1000, 2000)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .build();
        }
        notificationManager.notify(notifyId, notification);
    }

    /**
     * Writes obj with Java serialization into a byte array. On an IOException, including a
     * non-serializable object, the trace is printed and whatever bytes were written so far are
     * returned.
     */
    public static byte[] serialize(Object obj) {
        ObjectOutputStream oos;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }


    /**
     * For types without a branch, and for types 4 to 6 when the device check fails, the intent
     * carries only flags and no target class.
     */
    private PendingIntent buildPendingIntent(NotificationManager notificationManager, Context context, Map<String, Object> resultMap, String pushType, int id) {
        Intent noticeIntent = new Intent();
        if ("1".equals(pushType)) {

        } else if ("3".equals(pushType)) {
            noticeIntent.setClass(context, HomeActivity.class);
        } else if ("4".equals(pushType)) {
            DeviceType deviceType = DeviceType.getDeviceType((String) resultMap.get("device_type"));
            // Only camera devices get a DeviceInfoActivity target, with a CameraInfo built from
            // the push fields, permission "1", passed as serialized bytes.
            if (DeviceType.isCameraDevice(deviceType)) {
                CameraInfo cameraInfo = new CameraInfo();
                cameraInfo.setCameraName((String) resultMap.get("device_name"));
                cameraInfo.setCameraId((String) resultMap.get("device_id"));
                cameraInfo.setTypeId((String) resultMap.get("device_type"));
                cameraInfo.setPermission("1");
                noticeIntent.setClass(context, DeviceInfoActivity.class);
                noticeIntent.putExtra("share_push_data", serialize(cameraInfo));
            }
        } else if ("5".equals(pushType)) {
            DeviceType deviceType = DeviceType.getDeviceType((String) resultMap.get("device_type"));
            // Type 5 opens the doorbell call screen for the listed device families, while type 6
            // below does so only for OneKey.
            if (DeviceType.isI9MAX(deviceType) || DeviceType.isI10MSeries(deviceType) || DeviceType.OneKey == deviceType) {
                noticeIntent.setClass(context, CallActivity.class);
                noticeIntent.putExtra("intent_device_Id", (String) resultMap.get("device_id"));
                noticeIntent.putExtra("intent_device_name", (String) resultMap.get("device_name"));
                noticeIntent.putExtra("DEVICE_TYPE", (String) resultMap.get("device_type"));
                noticeIntent.putExtra("intent_string", "DOORBELL");
            }
        } else if ("6".equals(pushType)) {
            DeviceType deviceType = DeviceType.getDeviceType((String) resultMap.get("device_type"));
            if (DeviceType.OneKey == deviceType) {
                noticeIntent.setClass(context, CallActivity.class);
                noticeIntent.putExtra("intent_device_Id", (String) resultMap.get("device_id"));
                noticeIntent.putExtra("intent_device_name", (String) resultMap.get("device_name"));
                noticeIntent.putExtra("DEVICE_TYPE", (String) resultMap.get("device_type"));
                noticeIntent.putExtra("intent_string", "DOORBELL");
            }
        } else if ("7".equals(pushType)) {
            noticeIntent.setClass(context, HomeActivity.class);
            // The extra's value equals its key and only marks that the mall should open.
            noticeIntent.putExtra("intent_start_mall", "intent_start_mall");
        } else if ("8".equals(pushType)) {
            noticeIntent.setClass(context, BrowserActivity.class);
            // The URL to load is passed under the intent_string key.
            noticeIntent.putExtra("intent_string", (String) resultMap.get("url"));
        }
        // NEW_TASK lets a notification start an activity from outside any activity, and CLEAR_TOP
        // reuses an existing instance of the target.
        noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The distinct request code stops FLAG_UPDATE_CURRENT from overwriting the extras of
        // another pending notification.
        return PendingIntent.getActivity(context, id, noticeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void onNotifyMsg(Context context, Map<String, Object> resultMap) {
        // A null map is ignored before any lookup.
        if (resultMap == null) {
            return;
        }
        String id = (String) resultMap.get("msgid");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // In debug builds every key and value of the message is logged.
        if (FrameConfig.debug) {
            Set<Map.Entry<String, Object>> entries = resultMap.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                Logger.log("ShareHelper", "onNotifyMsg key: " + entry.getKey() + "  value: " + entry.getValue());
            }
        }
        // A message id already handled is skipped, so the same push arriving through both entry
        // points is processed once.
        if (seenMsgIds.contains(id)) {
            return;
        }
        handleMessage(context, resultMap);
        // The id is recorded only after handleMessage returns, so a message whose handling throws
        // is not marked as seen.
        seenMsgIds.add(id);
    }

    /**
     * Same dedupe-and-handle path as onNotifyMsg, logged under a different label.
     */
    public void onReceive(Context context, Map<String, Object> resultMap) {
        String id = (String) resultMap.get("msgid");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (FrameConfig.debug) {
            Set<Map.Entry<String, Object>> entries = resultMap.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                Logger.log("ShareHelper", "onReceive key: " + entry.getKey() + "  value: " + entry.getValue());
            }
        }
        if (seenMsgIds.contains(id)) {
            return;
        }
        handleMessage(context, resultMap);
        seenMsgIds.add(id);
    }

    /**
     * Broadcasts an ApiResponse with task id "change_home" and the home id as its result string
     * through BaseContext.
     */
    public void notifyHomeChange(int homeId){
        ApiResponse response = new ApiResponse<>();
        response.setTaskId("change_home");
        response.setResultString(String.valueOf(homeId));
        BaseContext.instance.postEvent(response);
    }
}
