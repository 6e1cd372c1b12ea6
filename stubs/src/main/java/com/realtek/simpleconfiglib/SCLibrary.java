// Stand-in for Realtek SimpleConfig (SCLibrary): hands the Wi-Fi profile to an in-process simulated device instead of sending UDP packets.
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;

public class SCLibrary {
    static final int CONFIG_ACK = 0x0006;

    public static int TotalConfigTimeMs;
    public static int OldModeConfigTimeMs;
    public static int ProfileSendRounds;
    public static int ProfileSendTimeIntervalMs;
    public static int PacketSendTimeIntervalMs;
    public static int EachPacketSendCounts;

    /** A device in configuration mode near the phone; it records the profile it received. */
    public static final class SimulatedDevice {
        public final String mac;
        public final String name;
        public final String ip;
        public volatile String ssid;
        public volatile String password;

        SimulatedDevice(String mac, String name, String ip) {
            this.mac = mac;
            this.name = name;
            this.ip = ip;
        }
    }

    private static volatile SimulatedDevice simulatedDevice;

    public Handler TreadMsgHandler;
    private WifiManager wifiManager;
    private String pin = "";
    private String ssid;
    private String password = "";
    private int deviceNum;
    private int ip;
    private String[] profile;
    private boolean sending;
    private SimulatedDevice configured;

    public SCLibrary() {
    }

    /** Test hook: puts a device in reach (null = none). */
    public static SimulatedDevice setSimulatedDevice(String mac, String name, String ip) {
        simulatedDevice = mac == null ? null : new SimulatedDevice(mac, name, ip);
        return simulatedDevice;
    }

    public void rtk_sc_init() {
        rtk_sc_reset();
    }

    public void rtk_sc_exit() {
        rtk_sc_stop();
        configured = null;
    }

    public void WifiInit(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public int WifiGetIpInt() {
        return wifiManager == null || wifiManager.getConnectionInfo() == null ? 0
                : wifiManager.getConnectionInfo().getIpAddress();
    }

    public void rtk_sc_reset() {
        pin = "";
        ssid = null;
        password = "";
        deviceNum = 0;
        ip = 0;
        profile = null;
        configured = null;
    }

    public void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public void rtk_sc_set_password(String password) {
        this.password = password;
    }

    public void rtk_sc_set_deviceNum(int num) {
        this.deviceNum = num;
    }

    public void rtk_sc_set_ip(int ip) {
        this.ip = ip;
    }

    public void rtk_sc_build_profile() {
        profile = ssid == null ? null : new String[]{ssid, password, pin};
    }

    /** Sends the profile: a device in reach takes it and answers with a config ACK. */
    public void rtk_sc_start() {
        // Here the profile reaches the simulated device and the ACK is posted within this call,
        // and the timing fields above are never read. The real library sends the profile as UDP
        // packets from its own thread, paced by those fields.
        sending = profile != null;
        SimulatedDevice device = simulatedDevice;
        if (!sending || device == null || deviceNum < 1 || ip == 0) {
            return;
        }
        device.ssid = profile[0];
        device.password = profile[1];
        configured = device;
        if (TreadMsgHandler != null) {
            TreadMsgHandler.sendEmptyMessage(CONFIG_ACK);
        }
    }

    public void rtk_sc_stop() {
        sending = false;
    }

    public void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> list) {
        if (configured == null) {
            return;
        }
        HashMap<String, Object> info = new HashMap<>();
        info.put("MAC", configured.mac);
        info.put("Name", configured.name);
        info.put("IP", configured.ip);
        list.add(info);
    }
}
