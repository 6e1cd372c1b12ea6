package com.galsania.sdlib.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.realtek.simpleconfiglib.SCLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleConfigManagerTest {
    private int status;
    private List<DeviceInfo> devices;

    @Before // an earlier test of the app may have left the manager bound to its own WifiManager
    @After
    public void tearDown() {
        SimpleConfigManager.getInstance().release();
        // Clears the simulated device so a device set up in one test cannot answer in another.
        SCLibrary.setSimulatedDevice(null, null, null);
    }

    /**
     * Gives the Robolectric WifiManager a connection with an IPv4 address, so configuration runs
     * as on a joined network.
     */
    private void joinWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * The result callback runs on the main looper, so the loop idles it while polling. The 10 s
     * cap makes a missing callback fail the test instead of hanging it.
     */
    private void awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (devices == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no result from SimpleConfigManager", devices);
    }

    @Test
    public void configuresTheDeviceInReachAndReportsIt() throws Exception {
        joinWifi();
        SCLibrary.SimulatedDevice device = SCLibrary.setSimulatedDevice("00:e0:4c:01:02:03", "cam-01", "192.168.1.50");

        SimpleConfigManager.getInstance().startConfig(RuntimeEnvironment.getApplication(), "HomeNet", "s3cret", 60000,
                (s, list) -> { status = s; devices = list; });
        awaitResult();

        assertEquals(0, status);
        assertEquals(1, devices.size());
        assertEquals("00:e0:4c:01:02:03", devices.get(0).getMAC_ADD());
        assertEquals("cam-01", devices.get(0).getUUID());
        assertEquals("192.168.1.50", devices.get(0).getIP());
        // The simulated device records the network name and password it received.
        assertEquals("HomeNet", device.ssid);
        assertEquals("s3cret", device.password);
    }

    @Test
    public void reportsFailureWhenNoDeviceAnswersInTime() throws Exception {
        joinWifi();

        // With no simulated device and a 500 ms timeout, the result is status -1 and an empty
        // list, not null.
        SimpleConfigManager.getInstance().startConfig(RuntimeEnvironment.getApplication(), "HomeNet", "", 500,
                (s, list) -> { status = s; devices = list; });
        awaitResult();

        assertEquals(-1, status);
        assertTrue(devices.isEmpty());
    }
}
