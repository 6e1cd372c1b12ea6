/*
 * Turns connectivity and locale broadcasts into framework events and static flags, using one
 * lazily created receiver. register listens for CONNECTIVITY_ACTION and ACTION_LOCALE_CHANGED, and
 * unregister removes that same getInstance object. A CONNECTED broadcast sets handlingConnect,
 * then after 1500 ms on the shared Handler the flags are cleared and a NetWorkStateSucc event is
 * posted. A DISCONNECTED broadcast sets disconnected and posts NetWorkStateFail at once. A locale
 * change closes all activities through BaseContext.
 */
package com.welnetra.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.welnetra.common.app.BaseContext;

public class NetWorkStateReceiver extends BroadcastReceiver {
    private static NetWorkStateReceiver instance;
    public static boolean handlingConnect;//正在处理联网change事件
    public static boolean disconnected;
    public static boolean networkChanged = false;//网络状态改变过
    /**
     * This flag belongs to the single instance, so only the very first connectivity broadcast is
     * dropped, and registering again later does not reset it.
     */
    private boolean ignoreFirstEvent = true;//是否忽略第一个事件，注册广播后会回调一个网络状态change事件
    /**
     * The Handler is created when the class loads, so the thread that first touches this class
     * must have a Looper, and the delayed reset runs on that thread.
     */
    private static Handler handler = new Handler();

    private NetWorkStateReceiver() {
    }

    public static NetWorkStateReceiver getInstance() {
        if (instance == null) {
            synchronized (NetWorkStateReceiver.class) {
                if (instance == null) {
                    instance = new NetWorkStateReceiver();
                }
            }
        }
        return instance;
    }
    private void resetState() {
        handlingConnect = false;
        disconnected = false;
        postNetSucc();
    }

    private void postNetFail() {
        ApiResponse<Object> apiResponse = new ApiResponse<>();
        apiResponse.setTaskId("NetWorkStateFail");
        BaseContext.instance.postEvent(apiResponse);
    }

    private void postNetSucc() {
        ApiResponse<Object> apiResponse = new ApiResponse<>();
        apiResponse.setTaskId("NetWorkStateSucc");
        BaseContext.instance.postEvent(apiResponse);
    }

    /**
     * 监听联网变化与系统语言切换，与 unregister 成对
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(getInstance(), filter);
    }

    public static void unregister(Context context) {
        context.unregisterReceiver(getInstance());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //忽略第一个事件
            if (ignoreFirstEvent) {
                ignoreFirstEvent = false;
                return;
            }
            networkChanged = true;
            final NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    // While a delayed reset is pending, further CONNECTED broadcasts schedule
                    // nothing, so at most one NetWorkStateSucc is queued per 1500 ms window.
                    if(!handlingConnect) {
                        Logger.error("执行handle");
                        handler.postDelayed(() -> {
                            resetState();
                        },1500);
                        handlingConnect = true;
                    }
                }else if(NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    disconnected = true;
                    postNetFail();
                }
            }
        }else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())){
            BaseContext.instance.finishAllActivities();
        }
    }
}
