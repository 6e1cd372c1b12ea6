/*
 * Receives connectivity-change broadcasts and fans them out to registered DataListener objects.
 * Listeners register through static methods that act on one shared instance held by
 * SingletonHolder, created on first use of that holder. onReceive dispatches to that shared
 * instance's list, not to the receiver object the broadcast was delivered to. NETWORK_NO is
 * reported as a disconnect, and any other network type goes to onNetConnected.
 */
package com.welnetra.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welnetra.common.bean.DeviceBean;
import com.welnetra.common.listener.DataListener;
import com.welnetra.common.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class NetStateChangeReceiver extends BroadcastReceiver {
    /**
     * Listeners are added and removed only through the static methods, and addListener keeps out
     * duplicates and null.
     */
    private List<DataListener> listeners = new ArrayList<DataListener>();

    private static class SingletonHolder {
        private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    }
    /**
     * The state is compared by reference with the NETWORK_NO constant, so every other value from
     * NetUtils counts as connected.
     */
    private void dispatchNetworkState(DeviceBean state) {
        if (state==DeviceBean.NETWORK_NO) {
            for (DataListener listener : listeners) {
                listener.onNetDisconnected();
            }
        }else{
            for (DataListener listener : listeners) {
                listener.onNetConnected(state);
            }
        }
    }

    public static void addListener(DataListener listener) {
        if(listener == null) {
            return;
        }
        if (!SingletonHolder.INSTANCE.listeners.contains(listener)) {
            SingletonHolder.INSTANCE.listeners.add(listener);
        }
    }

    public static void removeListener(DataListener listener) {
        if(listener == null) {
            return;
        }
        if(SingletonHolder.INSTANCE.listeners == null) {
            return;
        }
        SingletonHolder.INSTANCE.listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The work is routed through INSTANCE rather than this, so listeners added via
            // addListener are reached whichever receiver object received the broadcast.
            SingletonHolder.INSTANCE.dispatchNetworkState(NetUtils.getNetworkType(context));
        }
    }
}
