/*
 * Polls a network-speed reading on a background Timer and posts each result to the caller's
 * Handler. start builds a fresh Timer and task from the current delay and period, and each tick
 * asks the TimerCallback for a speed string using the app's uid. That string travels as
 * Message.obj. stop cancels both objects, so start can be called again to restart.
 */
package com.welnetra.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.norbenia.projectframe.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {
    /**
     * Timer对象
     */
    private Timer timer;
    /**
     * TimerTask对象
     */
    private NetSpeedTask task;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 此类返回网速的值
     */
    private TimerCallback monitor;
    /**
     * 消息类
     */
    private Handler handler;
    /**
     * 返回网速延迟的毫秒数
     */
    private long delay = 0;
    /**
     * 返回网速间隔的毫秒数
     */
    private long period = 1 * 1000;
    /**
     * 默认的消息类型
     */
    private int defaultWhat = -101011010;


    public CountdownTimer(Context context, TimerCallback monitor, Handler handler) {
        this.context = context;
        this.monitor = monitor;
        this.handler = handler;
    }

    /**
     * 间隔的毫秒数,大于0,默认1秒
     */
    public CountdownTimer setPeriod(long period) {
        // Read only by start, so changing it while running has no effect until the next start;
        // Timer.schedule rejects a period that is not positive.
        this.period = period;
        return this;
    }

    /**
     * 开始计时
     */
    public void start() {
        // 如果已经开始，则停止之前的计时
        stop();

        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new NetSpeedTask(context, monitor, handler, defaultWhat);
        }
        if (timer != null) {

            timer.schedule(task, delay, period);
        }
    }

    public CountdownTimer setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    /**
     * 计时停止，计时器已经不可用了
     */
    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        // Cancelling the Timer ends its background thread; the Timer is then unusable, which is
        // why the field is nulled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's thread, so the Handler's Looper decides which thread receives each
     * reading.
     */
    private class NetSpeedTask extends TimerTask {
        private int what;
        private Context context;
        private Handler handler;
        private TimerCallback monitor;

        public NetSpeedTask(Context context, TimerCallback monitor, Handler handler, int what) {
            this.context = context;
            this.handler = handler;
            this.monitor = monitor;
            this.what = what;
        }

        @Override
        public void run() {
            if (monitor != null && handler != null) {
                Logger.debug("NetSpeedTimer", ("NetSpeedTimer run()"));
                Message message = handler.obtainMessage();
                if (what != -101011010) {
                    message.what = what;
                } else {
                    message.what = 101010;
                }
                // The result is the formatted speed string, for example "12kb/s", which the
                // handler reads back from msg.obj.
                message.obj = monitor.getSpeed(context.getApplicationInfo().uid);
                handler.sendMessage(message);
            }
        }
    }
}
