package com.example.bluetoothlib.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.bluetoothlib.common.CryptoUtil;
import com.example.bluetoothlib.common.HexUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each frame built with the session key must be exactly one 16-byte AES block. Decrypting it gives
 * back the plain opcode and payload.
 */
@RunWith(RobolectricTestRunner.class)
public class SigPacketsTest {
    private static final byte[] SESSION_KEY = HexUtil.hexToBytes("8f1e2d3c4b5a69788796a5b4c3d2e1f0");

    /**
     * Checks the one-block length first, so a frame of the wrong size fails here and never reaches
     * decryption.
     */
    private static byte[] open(byte[] frame) {
        assertEquals(16, frame.length);
        return CryptoUtil.decryptAes(SESSION_KEY, frame);
    }

    @Test
    public void commandFramesCarryOpcodeAndPayloadUnderTheSessionKey() {
        DeviceOptions options = new DeviceOptions();
        options.setAntiThief(true);
        options.setVolumeSetting(2);
        byte[] setOptions = open(SigPackets.buildSetOptionsRequest(SESSION_KEY, options.toOptionsBitMap()));
        assertEquals(0x27, setOptions[0]);
        assertArrayEquals(options.toOptionsBitMap(), Arrays.copyOfRange(setOptions, 1, 5));

        assertEquals(0x26, open(SigPackets.buildGetOptionsRequest(SESSION_KEY))[0]);
        assertEquals(0x35, open(SigPackets.buildUserListRequest(SESSION_KEY))[0]);

        // password entry: mode 2 in the high nibble, option 1, the digits follow
        byte[] password = open(SigPackets.buildSettingCommand(SESSION_KEY, 2, 1, "123456"));
        assertEquals(0x31, password[0]);
        // 0x21 is mode 2 shifted into the high nibble, OR option 1.
        assertEquals(0x21, password[1]);
        assertEquals("123456", new String(password, 2, 6));
        assertEquals(0, password[8]);

        byte[] time = open(SigPackets.buildTimeSync(SESSION_KEY));
        assertEquals(0x22, time[0]);
        // Seconds since the epoch, little-endian in bytes 1 to 4. The 5-second window allows for
        // the clock moving on while the frame is built.
        long seconds = (time[1] & 0xFFL) | (time[2] & 0xFFL) << 8 | (time[3] & 0xFFL) << 16 | (time[4] & 0xFFL) << 24;
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - seconds) < 5);

        // reset of temporary passwords: the kept challenge is what the frame sends
        byte[][] reset = SigPackets.buildKeyExchange(SESSION_KEY);
        byte[] request = open(reset[1]);
        assertEquals(0x28, request[0]);
        assertArrayEquals(reset[0], Arrays.copyOfRange(request, 1, 16));
    }

    @Test
    public void handshakeAndAuthFramesCarryADigestTheLockCanCheck() {
        byte[] authKey = CryptoUtil.hashStrings("KEY_SEED_PLACEHOLDER", "00:11:22:33:44:55");
        byte[] pair = SigPackets.buildHandshake(authKey);
        assertEquals(0x11, pair[0]);
        // The handshake is opcode 0x11 followed by one block encrypted under authKey. The lock
        // needs only the same authKey to recompute the check.
        byte[] iv = CryptoUtil.decryptAes(authKey, Arrays.copyOfRange(pair, 1, 17));
        byte[] random = Arrays.copyOfRange(iv, 8, 16);
        // Bytes 8 to 15 of the block are random. Bytes 0 to 7 are the second half of
        // hashConcat(authKey, random).
        assertArrayEquals(Arrays.copyOfRange(CryptoUtil.hashConcat(authKey, random), 8, 16), Arrays.copyOfRange(iv, 0, 8));

        byte[] adminKey = HexUtil.hexToBytes("00112233445566778899aabbccddeeff");
        byte[] auth = CryptoUtil.decryptAes(authKey, SigPackets.buildAckCommand(adminKey, authKey));
        assertEquals(0x13, auth[0]);
        // The auth frame is encrypted under authKey, not adminKey. It holds the opcode, then 8
        // digest bytes of hashConcat(adminKey, nonce), then a 7-byte nonce in bytes 9 to 15.
        byte[] nonce = Arrays.copyOfRange(auth, 9, 16);
        assertArrayEquals(Arrays.copyOfRange(CryptoUtil.hashConcat(adminKey, nonce), 8, 16), Arrays.copyOfRange(auth, 1, 9));
    }
}
