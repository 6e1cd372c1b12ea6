/*
 * Reports whether the device has a connected network and which ConnectivityManager type it is;
 * both public methods go through getActiveNetwork, which looks up the connectivity service from
 * the application context.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络是否可用及其类型
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is still connecting counts as unavailable, because isConnected
        // must also be true.
        return info != null && info.isConnected();
    }

    /**
     * 当前网络的 ConnectivityManager.TYPE_*，无网络为 -1
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
