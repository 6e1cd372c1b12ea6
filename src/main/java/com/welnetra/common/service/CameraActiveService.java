/*
 * Bound service that, once a client binds, logs the camera name it was given every five seconds
 * until the service is destroyed. onBind stores the name from the intent extra and starts one
 * Timer. The binder gives the client this service instance, so the client can call startTimer or
 * stopTimer directly. The timer and its task are always created and cleared together, so a null
 * timer means no schedule is running.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.norbenia.projectframe.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class CameraActiveService extends Service {

    private String cameraName;

    private Timer timer;
    private TimerTask timerTask;
    private final CameraBinder binder = new CameraBinder();

    /**
     * Returned from onBind so that a client in the same process can reach the service object
     * itself.
     */
    public class CameraBinder extends Binder {
        public CameraActiveService getService() {
            return CameraActiveService.this;
        }
    }

    private void logActive() {
        Logger.log("CameraActiveService", "cameraActive--" + cameraName);
    }

    public void startTimer() {
        // The null check makes repeated calls start at most one schedule.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    logActive();
                }
            };
            // A delay of 0 logs at once, then every 5000 ms on the Timer's own background thread.
            timer.schedule(timerTask, 0, 5000);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            //取消一个计时器
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    public CameraActiveService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // A later bind overwrites the name, but the guard in startTimer keeps only one schedule
        // running.
        cameraName = intent.getStringExtra("intent_string");
        startTimer();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic logging so the Timer thread does not outlive the service.
        stopTimer();
    }

}
