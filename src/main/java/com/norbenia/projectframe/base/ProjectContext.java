/*
 * Application subclass that publishes its context, resources and a SecurityStore through static
 * fields filled in onCreate, so they are null until the application starts. It also holds the
 * receivers that ProjectActivity and ProjectFragment register and unregister. postEvent hands an
 * ApiResponse to each of them on the main looper.
 */
package com.norbenia.projectframe.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.RequestListeners;
import com.norbenia.projectframe.util.SecurityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架 Application：全局 Context、资源、键值存储，以及向已打开的界面广播事件
 */
public class ProjectContext extends Application {
    public static Context appContext;
    public static Resources resources;
    public static SecurityStore security;

    private final List<RequestListeners.ResponseCallback> receivers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        resources = getResources();
        security = new SecurityStore(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        receivers.clear();
    }

    /**
     * 在主线程把事件交给每个已注册界面的 onDateReturn
     */
    public void postEvent(ApiResponse event) {
        mainHandler.post(() -> {
            // Loops over a copy, so a receiver that registers or unregisters inside onDateReturn
            // cannot cause a ConcurrentModificationException.
            for (RequestListeners.ResponseCallback receiver : new ArrayList<>(receivers)) {
                receiver.onDateReturn(event);
            }
        });
    }

    void register(RequestListeners.ResponseCallback receiver) {
        // The contains check keeps a receiver from being listed twice and getting each event
        // twice.
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    void unregister(RequestListeners.ResponseCallback receiver) {
        receivers.remove(receiver);
    }

    static ProjectContext of(Context context) {
        // A null context, or an application of another type, gives null.
        Context app = context == null ? null : context.getApplicationContext();
        return app instanceof ProjectContext ? (ProjectContext) app : null;
    }
}
