// Stand-in for Aliyun mobile push: registers this device with a stable device id (kept in SharedPreferences); no cloud is contacted.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static final PushService SERVICE = new PushService();

    public static void init(Context context) {
        SERVICE.context = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    static class PushService implements CloudPushService {
        private final Handler main = new Handler(Looper.getMainLooper());
        Context context;
        private String deviceId;
        boolean channelOn = true;

        @Override
        public void register(Context context, CommonCallback callback) {
            this.context = context.getApplicationContext();
            String id = getDeviceId();
            // This stub only reads or creates a locally stored random id and always reports
            // success on the main thread. The Aliyun SDK registers the device with its push server
            // and can report failure through onFailed.
            main.post(() -> callback.onSuccess("register success: " + id));
        }

        @Override
        public synchronized String getDeviceId() {
            if (deviceId == null) {
                SharedPreferences prefs = context == null ? null
                        : context.getSharedPreferences("aliyun_push", Context.MODE_PRIVATE);
                deviceId = prefs == null ? null : prefs.getString("device_id", null);
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                    if (prefs != null) {
                        prefs.edit().putString("device_id", deviceId).apply();
                    }
                }
            }
            return deviceId;
        }

        @Override
        public void turnOnPushChannel(CommonCallback callback) {
            channelOn = true;
            main.post(() -> callback.onSuccess("on"));
        }

        @Override
        public void turnOffPushChannel(CommonCallback callback) {
            channelOn = false;
            main.post(() -> callback.onSuccess("off"));
        }
    }
}
