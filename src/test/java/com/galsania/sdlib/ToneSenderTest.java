package com.galsania.sdlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

@RunWith(RobolectricTestRunner.class)
public class ToneSenderTest {

    /**
     * Hex of the GBK bytes, two lowercase digits per byte, the encoding the sender uses for text.
     */
    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(Charset.forName("GBK"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @After
    public void tearDown() {
        // Released after each test so the player used here does not carry into the next test.
        ToneSender.release();
    }

    @Test
    public void playsTheEncodedNetworkAndAccount() throws Exception {
        // The latches prove the listener sees both the start and the end of playback.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch ended = new CountDownLatch(1);
        ToneSender.send("Home", "secret", "42", "app", new VoicePlayerListener() {
            @Override
            public void onPlayStart(VoicePlayer player) {
                started.countDown();
            }

            @Override
            public void onPlayEnd(VoicePlayer player) {
                ended.countDown();
            }
        });
        // "e0", then (name length - 1) in two digits, (account length - 1), then account, name, password as hex
        assertEquals("e0" + "23" + "5" + hex("42-app") + hex("Home") + hex("secret"), VoicePlayer.lastPayload());
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(ended.await(10, TimeUnit.SECONDS));

        // a GBK network name of 18 bytes sets the high bit of the length
        String ssid = "家里的无线网络名称";
        // A null listener is accepted. "7-app" has 5 characters, which gives the "4".
        ToneSender.send(ssid, "12345678", "7", "app", null);
        assertEquals("e0" + "31" + "4" + hex("7-app") + hex(ssid) + hex("12345678"), VoicePlayer.lastPayload());
    }

    @Test
    public void refusesParametersLongerThanTheToneCanCarry() throws Exception {
        // 41 + 10 + 4 + "user-0123456789" = 70 characters: still sent
        String name = "01234567890123456789012345678901234567890";
        ToneSender.send(name, "0123456789", "user", "0123456789", null);
        assertTrue(VoicePlayer.lastPayload().endsWith(hex(name) + hex("0123456789")));
        try {
            // One character more, 71 in total, is refused with this message.
            ToneSender.send(name + "x", "0123456789", "user", "0123456789", null);
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            assertEquals("The total length of the parameter is too long", expected.getMessage());
        }
    }
}
