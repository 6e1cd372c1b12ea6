/*
 * Declares a broadcast receiver whose onReceive does nothing, so every intent delivered to it is
 * ignored.
 */
package com.welnetra.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApkInstallBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
