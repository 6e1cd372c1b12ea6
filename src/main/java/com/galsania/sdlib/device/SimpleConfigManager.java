/*
 * Runs a Wi-Fi provisioning session through SCLibrary and reports the devices that joined.
 * startConfig sets up the library on first use, then starts a ConfigSendTask on a new thread that
 * waits for the phone's IP, builds and starts the profile, and waits out the time budget. The
 * library posts its results to MessageHandler, which stores them in the shared singleton's lists.
 * A TXWIFI_CONFIG_TIMEOUT message, posted by the library's ack path, by the task, or after an IP
 * failure, ends the session and calls the config callback. release stops both threads and the
 * library, so the next startConfig sets it up again.
 */
package com.galsania.sdlib.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.realtek.simpleconfiglib.SCLibrary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SimpleConfigManager
{

    /**
     * Message codes read in handleMessage; TXWIFI_CONFIG_TIMEOUT is also posted by this class
     * itself to end a session.
     */
    private final static int TXWIFI_CONFIG = 0x0001;
    private final static int TXWIFI_CONFIG_ACK_RESULT = 0x0006;
    private static final int TXWIFI_SCAN_FINISH = 1000;
    private static final int TXWIFI_CONFIG_TIMEOUT = 0x07D0;

    private static SimpleConfigManager instance;

    private ResultCallback scanCallback;
    private ResultCallback configCallback;

    /**
     * Bound to the looper of the thread that first builds the singleton, so every result and
     * callback runs there.
     */
    private final MessageHandler handler = new MessageHandler(Looper.myLooper(), this);

    private Thread scanThread = null;
    private Thread sendThread = null;

    /**
     * Filled by the library with maps keyed "MAC", "Name" and "IP" once a device acknowledges.
     */
    private final List<HashMap<String, Object>> foundDevices = new ArrayList<>();
    private List<DeviceInfo> scanResults = new ArrayList<>();

    private List<DeviceInfo> connectedDevices = new ArrayList<>();
    private SCLibrary scLibrary;

    /**
     * Both statuses start at -1 and become 0 only when a matching message arrives, so -1 in a
     * callback means nothing was received.
     */
    private int scanStatus = -1;
    private int resultStatus = -1;

    private SimpleConfigManager()
    {

    }

    /**
     * Creates the single shared manager on the first call; every later call returns that same
     * object and its state.
     */
    public static SimpleConfigManager getInstance()
    {
        if (instance == null)
        {
            synchronized (SimpleConfigManager.class)
            {
                if (instance == null)
                {
                    instance = new SimpleConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The static timing fields are set before the library is built; the handler is then given to
     * the library so it can post results to this class.
     */
    private void initLibrary(Context context) {

        SCLibrary.TotalConfigTimeMs = 120000;//配置总时间
        SCLibrary.OldModeConfigTimeMs = 120000;//旧模式配置时间
        SCLibrary.ProfileSendRounds = 1;//发送的次数
        SCLibrary.ProfileSendTimeIntervalMs = 600;//命令间隔发送时间
        SCLibrary.PacketSendTimeIntervalMs = 6;//每次命令发送时间
        SCLibrary.EachPacketSendCounts = 1;//重复发送每条命令

        scLibrary = new SCLibrary();
        scLibrary.rtk_sc_init();
        scLibrary.TreadMsgHandler = handler;
        scLibrary.WifiInit(context.getApplicationContext());
    }


    private void stopScanThread()
    {
        if (scanThread != null)
        {
            scanThread.interrupt();
            scanThread = null;
        }
    }

    private void stopSendThread()
    {
        if (sendThread != null)
        {
            sendThread.interrupt();
            sendThread = null;
        }
    }

    /**
     * Nulls the library after exiting it, so the next startConfig calls initLibrary again.
     */
    public void release()
    {
        stopScanThread();
        stopSendThread();

        if (scLibrary != null)
        {
            scLibrary.rtk_sc_exit();
            scLibrary = null;
        }
    }

    private static class MessageHandler extends Handler
    {
        WeakReference<SimpleConfigManager> outerRef;
        SimpleConfigManager manager;

        MessageHandler(Looper looper, SimpleConfigManager manager)
        {
            super(looper);
            this.outerRef = new WeakReference<SimpleConfigManager>(manager);
            this.manager = this.outerRef.get();
        }


        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            // Uses the strong manager field, so the weak reference is never checked here.
            if (message == null || manager == null)
            {
                return;
            }
            int messageWhat = message.what;
            switch (messageWhat)
            {
                case TXWIFI_CONFIG:
                    {
                    manager.scanStatus = 0;
                    // The message payload is cast to a byte array and parsed into one DeviceInfo
                    // per message.
                    manager.scanResults.add(DeviceInfoParser.parse((byte[]) message.obj));
                }
                break;
                case TXWIFI_CONFIG_ACK_RESULT: {
                    Log.i("SimpleConfigUtils", "CfgSuccessACKFinish");
                    manager.resultStatus = 0;
                    if (manager.scLibrary == null) {
                        break;
                    }
                    manager.scLibrary.rtk_sc_stop();
                    // The library fills foundDevices in place. A missing key becomes the text
                    // "null" through the string concatenation below.
                    manager.scLibrary.rtk_sc_get_connected_sta_info(manager.foundDevices);

                    for (HashMap<String, Object> hashMap : manager.foundDevices) {

                        DeviceInfo deviceInfo = new DeviceInfo();
                        deviceInfo.setMAC_ADD(hashMap.get("MAC") + "");
                        deviceInfo.setUUID(hashMap.get("Name") + "");
                        deviceInfo.setIP(hashMap.get("IP") + "");
                        manager.connectedDevices.add(deviceInfo);
                    }

                    // Interrupting the sender makes it return without posting, so the message
                    // posted next is the one that fires the callback.
                    manager.stopSendThread();
                    manager.handler.sendEmptyMessage(TXWIFI_CONFIG_TIMEOUT);
                }
                break;
                case TXWIFI_SCAN_FINISH:
                    if (manager.scanCallback != null) {

                        // Copying through a HashSet drops duplicates by DeviceInfo's equals and
                        // hashCode, and the list order is not kept.
                        manager.scanResults = new ArrayList<>(new HashSet<DeviceInfo>(manager.scanResults));
                        manager.scanCallback.onResult(manager.scanStatus, manager.scanResults);
                    }
                    break;
                case TXWIFI_CONFIG_TIMEOUT: //配网结束
                    if (manager.scLibrary != null) {
                        manager.scLibrary.rtk_sc_stop();
                    }

                    if (manager.configCallback != null) {

                        // The status is -1 when no ack came, for example when the time ran out or
                        // no IP was found.
                        manager.connectedDevices = new ArrayList<>(new HashSet<DeviceInfo>(manager.connectedDevices));
                        manager.configCallback.onResult(manager.resultStatus, manager.connectedDevices);
                    }

                    break;
            }
        }
    }

    public interface ResultCallback {
        void onResult(int status, List<DeviceInfo> deviceInfos);
    }

    /**
     * A time of zero or less falls back to 120000 ms. A null callback keeps the one from an
     * earlier call. Any running sender is interrupted first, so only one ConfigSendTask is active
     * at a time.
     */
    public void startConfig(Context context, String ssid, String passwd, long totalTimeMs, ResultCallback callback) {

        if (scLibrary == null) {
            initLibrary(context);
        }

        foundDevices.clear();
        connectedDevices.clear();
        resultStatus = -1;

        if (totalTimeMs <= 0) {
            totalTimeMs = 120000;
        }

        if (callback != null) {
            configCallback = callback;
        }

        stopSendThread();
        sendThread = new Thread(new ConfigSendTask(ssid, passwd, totalTimeMs));
        sendThread.start();
    }


    private class ConfigSendTask implements Runnable {


        private String ssid;
        private String password;
        private long timeoutMs;

        long lastTickTime;
        long roundStartTime;

        ConfigSendTask(String ssid, String password, long timeoutMs) {
            this.ssid = ssid;
            this.password = password;
            this.lastTickTime = this.roundStartTime = System.currentTimeMillis();
            this.timeoutMs = 0;
            this.timeoutMs = timeoutMs;
        }

        @Override
        public void run() {
            int wifiIP;
            // Reads the library field once, so a later release that nulls the field does not
            // change the reference this thread uses.
            final SCLibrary library = scLibrary;
            if (library == null) {
                return;
            }
            // The clock starts before the IP wait, so that wait counts against the budget. With
            // 120000 ms and a 5 s wait, about 115 s of sending remain.
            roundStartTime = System.currentTimeMillis();

            // 等待获取本机IP，最多重试200次
            wifiIP = library.WifiGetIpInt();
            // The first call plus up to 200 retries, 100 ms apart, gives up after about 20 s.
            int index = 200;
            while (index > 0 && wifiIP == 0) {
                wifiIP = library.WifiGetIpInt();
                index--;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return; // stopped by release()
                }
            }
            if (wifiIP == 0) {
                // Posting here still ends the session, and the callback reports status -1 with an
                // empty list.
                handler.sendEmptyMessage(TXWIFI_CONFIG_TIMEOUT);
                return;
            }

            Log.i("SimpleConfigUtils", "wifiIP: " + wifiIP);

            library.rtk_sc_reset();
            library.rtk_sc_set_pin("");
            library.rtk_sc_set_ssid(ssid);
            if (!TextUtils.isEmpty(password)) {
                library.rtk_sc_set_password(password);
            }
            library.rtk_sc_set_deviceNum(1);
            library.rtk_sc_set_ip(wifiIP);
            library.rtk_sc_build_profile();

            // The cast wraps any value above Integer.MAX_VALUE.
            SCLibrary.TotalConfigTimeMs = (int) timeoutMs; //配置总时间
            SCLibrary.ProfileSendRounds = 1;
            SCLibrary.ProfileSendTimeIntervalMs = 600; //命令间隔发送时间
            SCLibrary.PacketSendTimeIntervalMs = 6; //每次命令发送时间
            SCLibrary.EachPacketSendCounts = 1; //重复发送每条命令
            Log.i("SimpleConfigUtils", "开始");
            library.rtk_sc_start();
            // Checks once a second. With a budget of 120000 ms this loop runs about 120 times,
            // minus the time spent waiting for the IP.
            while (lastTickTime - roundStartTime < timeoutMs) {
                Log.i("SimpleConfigUtils", "发送WIFI线程");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.i("SimpleConfigUtils", "发送WIFI线程中断");
                    return;
                }
                lastTickTime = System.currentTimeMillis();
            }
            Log.i("SimpleConfigUtils", "TAG_DEFAULT_SEND_WIFI");
            handler.sendEmptyMessage(TXWIFI_CONFIG_TIMEOUT);

        }
    }
}
