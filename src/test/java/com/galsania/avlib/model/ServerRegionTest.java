package com.galsania.avlib.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRegionTest {

    @Test
    public void changedServersKeepTheMqttPortAndBlankWhatIsMissing() {
        // DEFAULT_EU is shared by every later test. The finally block puts the old values back.
        ServerRegion region = ServerRegion.DEFAULT_EU;
        String server = region.getServer();
        String turn = region.getTurnServer();
        int turnPort = region.getTurnServerPort();
        String auth = region.getAutServerUrl();
        try {
            // A null and an empty string both become "". The MQTT port is not a parameter and
            // keeps 1883.
            region.changeServer("127.0.0.1", null, 3479, "");
            assertEquals("127.0.0.1", region.getServer());
            assertEquals(1883, region.getServerPort());
            assertEquals("", region.getTurnServer());
            assertEquals(3479, region.getTurnServerPort());
            assertEquals("", region.getAutServerUrl());
        } finally {
            region.changeServer(server, turn, turnPort, auth);
        }
    }
}
