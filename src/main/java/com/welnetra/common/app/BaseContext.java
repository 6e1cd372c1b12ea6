/*
 * Application subclass that, on creation, stores itself in a static field, starts an init service,
 * registers package and network receivers, sets up the push SDK and Stetho, and configures the IM
 * SDK. It also owns the binding to NotifyService: listeners can only be attached once the binding
 * has connected, and each disconnect schedules a rebind after 2 s, at most five times in a row.
 * Beyond that it holds response caches, toggles the push channel and shows invite dialogs over the
 * current activity. onTerminate unregisters the receivers registered in onCreate and uninitialises
 * the media control.
 */
package com.welnetra.common.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.ActivityStack;
import com.norbenia.projectframe.util.Logger;
import com.facebook.stetho.Stetho;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.session.SessionWrapper;
import com.galsania.avlib.basemedia.MediaControl;
import com.galsania.avlib.callback.ProgressListener;
import com.welnetra.common.broadcast.NetWorkStateReceiver;
import com.welnetra.common.control.AppSettings;
import com.welnetra.common.dialog.AccessInviteDialog;
import com.welnetra.common.service.IniIntentService;
import com.welnetra.common.service.NotifyService;

import java.util.List;

public class BaseContext extends ProjectContext {

    /**
     * Assigned in onCreate and cleared in onTerminate; initPush passes it to the push SDK, so it
     * must be set before initThirdParty runs.
     */
    public static BaseContext instance;
    private NotifyService notifyService;
    /**
     * Within this class it is only read by getCache and nulled by clearCache.
     */
    private ApiResponse cache;//数据缓存，存的数据可以为任意类型
    public ApiResponse defaultCache;//通用缓存
    public boolean initialized = false;
    /**
     * Static counter of consecutive rebind attempts since the last successful connection, capped
     * at 5 in onServiceDisconnected and reset in onServiceConnected.
     */
    private static int reconnectAttempts = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initThirdParty, because initPush reads instance; moving this assignment
        // later would hand null to the push SDK.
        instance = this;
        IniIntentService.start(this);
        registerPackageReceiver();
        NetWorkStateReceiver.register(this);

        initThirdParty();
        initIm();
    }

    private void initIm() {
        // The SDK itself is initialised only in the main process, but the user config below is
        // built and set in every process.
        if (SessionWrapper.isMainProcess(getApplicationContext())) {
            // 填入腾讯云IM的SDKAppID
            TIMSdkConfig config = new TIMSdkConfig(AppSettings.imSdkAppId())
                    .enableLogPrint(true)
                    .setLogLevel(3)
                    .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/justfortest/");

            TIMManager.getInstance().init(getApplicationContext(), config);
        }

        // Of these callbacks, only a forced offline does more than log: it calls logout with an
        // empty username.
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        Log.e("IM", "onForceOffline");
                        logout("");
                    }

                    @Override
                    public void onUserSigExpired() {
                        Log.e("IM", "onUserSigExpired");
                    }
                })
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i("IM", "onWifiNeedAuth");
                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("IM", "onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        Log.i("IM", "onRefreshConversation, conversation size: " + conversations.size());
                    }
                });
        // Read receipts are enabled on the config before it is handed to the manager, so the
        // setting applies when the config takes effect.
        userConfig.enableReadReceipt(true);
        TIMManager.getInstance().setUserConfig(userConfig);
    }

    /**
     * 注册应用安装广播
     */
    private void registerPackageReceiver() {
        // addDataScheme("package") below restricts matches to intents whose data is a package:
        // URI, which is where package broadcasts carry the package name.
        final IntentFilter packageFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_MY_PACKAGE_SUSPENDED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
    }

    /**
     * Only logs the action; for an added package it also logs the package name taken from the
     * intent's data.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("****应用状态" + intent.getAction());
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                System.out.println("**************Broadcase*************");
                if (intent.getData() != null) {
                    // For a URI such as package:com.example.app, the scheme-specific part is
                    // com.example.app.
                    Logger.debug("******应用添加***" +intent.getData().getSchemeSpecificPart());
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                System.out.println("*****应用被删除");
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                System.out.println("****应用被替换");
            } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
                System.out.println("****应用被升级");
            } else if (Intent.ACTION_MY_PACKAGE_SUSPENDED.equals(intent.getAction())) {
                System.out.println("****应用被升级暂停");
            }
        }
    };

    public void initThirdParty() {
        initPush();
        Stetho.initializeWithDefaults(this);
    }

    /**
     * Not called from onCreate, so callers must invoke it themselves; the result arrives
     * asynchronously through the listener and is only logged.
     */
    public void initMediaControl() {
        MediaControl.getInstance().initialize(this, new ProgressListener() {
            @Override
            public void onFailure(long code) {
                Logger.error("BaseContext", "avlib initialize fail");
            }

            @Override
            public void onSuccess() {
                Logger.info("BaseContext", "avlib initialize success");

            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.debug("程序退出");
        instance = null;
        MediaControl.getInstance().unInitialize();
        MediaControl.getInstance().setIsShowLog(true);
        NetWorkStateReceiver.unregister(this);
        // Pairs with the registerReceiver call in registerPackageReceiver.
        unregisterReceiver(packageReceiver);
    }

    public void logout(String username) {

    }
    /**
     * 初始化推送服务
     */
    public void initPush() {
        // Relies on instance already having been set in onCreate.
        PushServiceFactory.init(instance);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(instance, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                // On successful registration, the device id is read from the service and stored
                // under the key "regid".
                String deviceId = pushService.getDeviceId();
                Logger.info("BaseContext", "init cloudchannel success:  deviceId: " + deviceId);
                security.putString("regid", deviceId);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Logger.error("BaseContext", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("BaseContext", "onServiceConnected");
            // The cast assumes the service returns a NotifyService.LocalBinder, meaning an
            // in-process service.
            NotifyService.LocalBinder mBinder = (NotifyService.LocalBinder) service;
            notifyService = mBinder.getService();
            // 重置重连计数
            reconnectAttempts = 0;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info("BaseContext", "onServiceDisconnected");
            notifyService = null;
            // 服务断开时尝试重连（最多5次）
            if (reconnectAttempts < 5) {
                reconnectAttempts++;
                // 延迟2秒后重连
                new android.os.Handler(getMainLooper()).postDelayed(() -> {
                    rebindNotifyService();
                }, 2000);
            }
        }
    };

    /**
     * 重新绑定NotifyService
     */
    private void rebindNotifyService() {
        bindNotifyService();
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. notifyService stays null until
     * onServiceConnected, so registerCallback calls made before then do nothing.
     */
    public void bindNotifyService() {
        bindService(new Intent(BaseContext.this,
                        NotifyService.class),
                serviceConnection,
                BIND_AUTO_CREATE);
    }

    /**
     * Listeners are cleared before unbinding. notifyService is nulled here because an explicit
     * unbind does not trigger onServiceDisconnected, so no reconnect is scheduled either.
     */
    public void unbindNotifyService() {
        if (notifyService != null)
            notifyService.clearListeners();
        if (serviceConnection != null)
            unbindService(serviceConnection);
        notifyService = null;
    }

    /**
     * When the service is not yet bound, or listener is null, the call is silently ignored; the
     * listener is dropped, not queued.
     */
    public void registerCallback(NotifyService.MessageListener listener) {
        if (notifyService != null && listener != null) {
            notifyService.addListener(listener);
        }
    }

    public void unregisterCallback(NotifyService.MessageListener listener) {
        if (notifyService != null && listener != null) {
            notifyService.removeListener(listener);
        }
    }

    /**
     * The open and close requests are asynchronous, and their outcome is only logged.
     */
    public void openPushChannel() {
        PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Logger.info("BaseContext", "ali push channel is open success: " + s);
            }

            @Override
            public void onFailed(String s, String s1) {
                Logger.error("BaseContext", "ali push channel is open failed: s: " + s + "  s1: " + s1);
            }
        });
    }

    public void closePushChannel() {
        PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Logger.info("BaseContext", "ali push channel is close success s: " + s);
            }

            @Override
            public void onFailed(String s, String s1) {
                Logger.error("BaseContext", "ali push channel is close failed s: " + s + "  s1: " + s1);
            }
        });
    }

    public void clearCache() {
        cache = null;
    }

    public ApiResponse getCache() {
        return cache;
    }


    /**
     * When defaultCache is null, a new empty ApiResponse is returned without being stored, so each
     * call gets a fresh object and the field stays null.
     */
    public ApiResponse getDefaultCache() {
        if (defaultCache == null) {
            return new ApiResponse<>();
        }
        return defaultCache;
    }

    public void finishAllActivities() {
        ActivityStack.getInstance().finishAllActivity();
    }


    public void onAppError(int errorType, String error) {

    }

    /**
     * 在主线程弹出访问邀请对话框
     */
    public void showNotice(final String inviteType , final String inviteId,final String msg) {
        // The current activity is looked up on the calling thread; if there is none, no dialog is
        // shown.
        Activity activity = ActivityStack.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(()->{
            // The dialog is built on the main thread, as UI objects require. Its constructor takes
            // id, message, then type, which differs from this method's parameter order.
            new AccessInviteDialog(activity, inviteId, msg,inviteType);
        });
    }
}
