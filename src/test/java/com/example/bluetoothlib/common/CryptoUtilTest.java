package com.example.bluetoothlib.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class CryptoUtilTest {

    @Test
    public void encryptFillsShortKeysAndDataToOneAesBlock() {
        byte[] key = HexUtil.hexToBytes("000102030405060708090a0b0c0d0e0f");
        byte[] block = HexUtil.hexToBytes("00112233445566778899aabbccddeeff");
        // FIPS-197 appendix C.1
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", HexUtil.toHexString(CryptoUtil.encrypt(key, block)));
        // the frames and the lock's own key derivation use the same cipher
        assertArrayEquals(CryptoUtil.encryptAes(key, block), CryptoUtil.encrypt(key, block));
        assertArrayEquals(block, CryptoUtil.decryptAes(key, CryptoUtil.encrypt(key, block)));

        // a 14-byte prompt key and 6/8-byte values (temp passwords, auth check, session key)
        byte[] shortKey = Arrays.copyOf(key, 14);
        byte[] value = {1, 2, 3, 4, 5, 6};
        byte[] encrypted = CryptoUtil.encrypt(shortKey, value);
        assertEquals(16, encrypted.length);
        // Short keys and data are zero-padded to 16 bytes. The 14-byte key gains two zero bytes
        // and the 6-byte value gains ten, giving one 16-byte block.
        assertArrayEquals(CryptoUtil.encrypt(Arrays.copyOf(shortKey, 16), Arrays.copyOf(value, 16)), encrypted);
    }

    @Test
    public void derivedKeysServeAsAesKeysAndTempPasswordSeedsAreStable() {
        // hashStrings yields 16 bytes, which serve directly as an AES-128 key below.
        byte[] authKey = CryptoUtil.hashStrings("KEY_SEED_PLACEHOLDER", "00:11:22:33:44:55");
        assertEquals(16, authKey.length);
        byte[] frame = HexUtil.hexToBytes("2400112233445566778899aabbccddee");
        assertArrayEquals(frame, CryptoUtil.decryptAes(authKey, CryptoUtil.encryptAes(authKey, frame)));

        byte[] prompt = HexUtil.hexToBytes("0102030405060708090a0b0c0d0e");
        byte[] challenge = HexUtil.hexToBytes("1112131415161718191a1b1c1d1e1f");
        List<ValueHolder> keys = CryptoUtil.generateSequence(prompt, challenge);
        List<ValueHolder> again = CryptoUtil.generateSequence(prompt, challenge);
        Set<String> distinct = new HashSet<>();
        for (int i = 0; i < keys.size(); i++) {
            assertEquals(16, keys.get(i).getValue().length());
            assertEquals(keys.get(i).getValue(), again.get(i).getValue());
            distinct.add(keys.get(i).getValue());
        }
        // Every entry must be 16 characters and equal across two calls with the same inputs, and
        // the list must hold 100 distinct values.
        assertEquals(100, distinct.size());
        // A sequence value, hex-decoded, must be usable as data for encrypt, with the prompt as
        // key.
        assertNotNull(CryptoUtil.encrypt(HexUtil.hexToBytes(HexUtil.toHexString(prompt)), HexUtil.hexToBytes(keys.get(0).getValue())));
    }
}
