/*
 * Runs app start-up setup on the IntentService worker thread and keeps the service in the
 * foreground while it does. start() sets the static initStarted flag and starts the service, as a
 * foreground service on API 26 and later. onCreate builds the Handler and, on API 26 and later,
 * the notification channel and foreground notification. onHandleIntent clears the flag before
 * calling performInit, so several start() calls queued before the first one is handled lead to a
 * single init. The uploader is set up 10 s after the rest.
 */
package com.welnetra.common.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.norbenia.projectframe.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.control.CrashHandler;
import com.welnetra.common.control.QCloudUploader;

/**
 * App 初始化服务，部分功能在 10s 之后初始化
 */
public class IniIntentService extends IntentService {

    /**是否待初始化*/
    private static boolean initStarted;

    /**
     * Used both as the channel id and as its visible name.
     */
    private String channelId = "ZhiShengHuo";
    /**
     * Created in onCreate on the main thread, so it posts to the main looper rather than to the
     * worker thread.
     */
    private Handler handler;

    public IniIntentService() {
        super("IniIntentService");
        Logger.log("IniIntentService", "IniIntentService()");
    }

    // 延迟初始化上传组件
    private void initUploader() {
        QCloudUploader.getInstance().init(this);
    }

    /**开始初始化*/
    private void performInit() {
        Logger.log("IniIntentService", "performInit() App 初始化中...");

        //bugly初始化
        CrashReport.initCrashReport(getApplicationContext(), AppSettings.buglyAppId(), false);
        //初始化Crash
        CrashHandler.getInstance().init(getApplicationContext());

        BaseContext.instance.initMediaControl();

        // Posted to the main looper, not the IntentService worker, which IntentService stops after
        // onHandleIntent returns; runs 10000 ms after the other setup.
        handler.postDelayed(() -> initUploader(),10000);

    }

    public static void start(Context context) {
        Logger.log("IniIntentService", "start()");
        initStarted = true;
        Intent intent = new Intent(context, IniIntentService.class);
        intent.setAction("WELNETRA.service.IniIntentService");
        // Android 8.0 (API 26) limits background service starts; startForegroundService requires
        // the service to call startForeground soon, which onCreate does.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("IniIntentService", "onCreate()");
        handler = new Handler();//消息处理

        //前台服务通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //创建NotificationChannel
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), channelId)
                    .build();
            // Notification id 1; startForeground needs a non-zero id.
            startForeground(1, notification);
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log("IniIntentService", "onHandleIntent()");
        if (intent != null) {
            // Only intents built by start() carry this action.
            if (intent.getAction().equals("WELNETRA.service.IniIntentService")) {
                if (initStarted) {
                    initStarted = false;
                    performInit();
                }
            }
        }
    }


}
