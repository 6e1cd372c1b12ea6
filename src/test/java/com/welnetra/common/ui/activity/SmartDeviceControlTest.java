package com.welnetra.common.ui.activity;

import static com.welnetra.common.AppHarness.click;
import static com.welnetra.common.AppHarness.tapTile;
import static com.welnetra.common.AppHarness.texts;
import static com.welnetra.common.AppHarness.waitFor;
import static com.welnetra.common.AppHarness.waitForScreen;
import static org.junit.Assert.assertEquals;

import com.welnetra.common.AppHarness;
import com.welnetra.common.R;
import com.welnetra.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device control screens reached from a Home tile: a control is sent to the device, its state read back. */
@RunWith(RobolectricTestRunner.class)
public class SmartDeviceControlTest {

    @Before
    public void setUp() {
        AppHarness.startApp();
    }

    /** Logs in an account holding the devices (record fields as key, value pairs); returns Home. */
    private static HomeActivity homeWith(String phone, Object[]... devices) {
        CloudServer.addUser(phone, "secret1");
        for (Object[] device : devices) {
            CloudServer.addDevice(phone, device);
        }
        return AppHarness.logIn(phone, "secret1");
    }

    @Test
    public void G01_switchesGatewaySocket() {
        CloudServer.reportState("sock-a", "power_switch", 0);
        HomeActivity home = homeWith("13800000101",
                new Object[]{"device_id", "sock-a", "device_name", "Desk socket", "device_type", "G-C1", "gateway_id", "gw-a"},
                new Object[]{"device_id", "sock-b", "device_name", "Fan socket", "device_type", "G-C1", "gateway_id", "gw-a"});
        tapTile(home, "Desk socket");
        SmartSocketActivity socket = waitForScreen(SmartSocketActivity.class);
        waitFor("the socket's state", () -> texts(socket).contains("Socket off"));
        click(socket, R.id.radio_button_0);
        waitFor("the socket on", () -> texts(socket).contains("Socket on"));
        assertEquals(1, CloudServer.deviceState("sock-a").get("power_switch"));
        assertEquals(null, CloudServer.deviceState("sock-b").get("power_switch"));
    }
}
