/*
 * Wraps the AES and MD5 primitives and derives a list of hex codes from a seed and a salt. The AES
 * wrappers turn any exception into a logged error and a null result, so callers must check for
 * null. generateSequence chains MD5 rounds, feeding each digest back through xorBytes and into the
 * next hash.
 */
package com.example.bluetoothlib.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {
    /**
     * Delegates to CBC encryption with the zero IV, so data must already be a multiple of 16
     * bytes.
     */
    public static byte[] encryptAes(byte[] key, byte[] data) {
        try {
            return AesCrypt.encryptWithZeroIv(key, data);
        } catch (Exception e) {
            BlueLog.logError("decrypt GeneralSecurityException ");
            return null;
        }
    }

    // AES/ECB without padding: the key is fitted to 16 bytes, the data zero-filled to whole blocks
    public static byte[] encrypt(byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
            // Zero-fills the data up to the next block boundary: 20 bytes become (20 + 15) / 16 *
            // 16 = 32, and 16 bytes stay 16.
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
        } catch (Exception e) {
            BlueLog.logError("encrypt GeneralSecurityException ");
            return null;
        }
    }

    /**
     * Reads bytes as a C-style string and stops at the first zero byte or at the end of the array;
     * each byte is cast straight to a char, with no charset decoding.
     */
    public static String bytesToString(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();

        for(int i = 0; i < bytes.length && bytes[i] != 0; ++i) {
            buffer.append((char)bytes[i]);
        }

        return buffer.toString();
    }

    public static byte[] decryptAes(byte[] key, byte[] data) {
        try {
            return AesCrypt.decrypt(key, data);
        } catch (Exception e) {
            BlueLog.logError("decrypt GeneralSecurityException ");
            return null;
        }
    }

    /**
     * Returns the 16-byte MD5 of first followed by second.
     */
    public static byte[] hashConcat(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        digest.reset();
        return digest.digest(joined);
    }

    /**
     * Keeps only the low 8 bits of each char of the joined string, then returns the 16-byte MD5 of
     * those bytes.
     */
    public static byte[] hashStrings(String first, String second) {
        char[] chars = (first + second).toCharArray();
        byte[] bytes = new byte[chars.length];

        for(int i = 0; i < chars.length; ++i) {
            bytes[i] = (byte)chars[i];
        }

        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        digest.reset();
        return digest.digest(bytes);
    }

    public static void fillRandom(byte[] bytes) {
        (new SecureRandom()).nextBytes(bytes);
    }

    /**
     * Returns exactly 100 holders. Each holds 16 lowercase hex characters from bytes 8..15 of
     * MD5(mixed || previous). The salt must be at least 15 bytes, because each round copies 15
     * digest bytes into its clone.
     */
    public static List<ValueHolder> generateSequence(byte[] seed, byte[] salt) {
        List<ValueHolder> list = new ArrayList<>();

        byte[] part = new byte[8];
        byte[] mixed = (byte[])xorBytes(seed, salt).clone();
        byte[] previous = (byte[])salt.clone();

        for(int i = 0; i < 100; ++i) {
            byte[] hash = hashConcat(mixed, previous);
            // part is reused across rounds, which is fine because it is converted into a new
            // string before the next copy overwrites it.
            System.arraycopy(hash, 8, part, 0, 8);
            ValueHolder holder = new ValueHolder();
            holder.setValue(HexUtil.toHexString(part));
            holder.setFlag(false);
            list.add(holder);
            mixed = (byte[])xorBytes(seed, hash).clone();
            // Only the first 15 digest bytes go into previous, so any salt bytes from index 15
            // onward stay the same in every round.
            System.arraycopy(hash, 0, previous, 0, 15);
        }

        return list;
    }

    // 按较短数组的长度逐字节异或
    private static byte[] xorBytes(byte[] first, byte[] second) {
        byte[] result;
        if (first.length > second.length) {
            result = new byte[second.length];

            for(int i = 0; i < second.length; ++i) {
                result[i] = (byte)(first[i] ^ second[i]);
            }
        } else {
            result = new byte[first.length];

            for(int i = 0; i < first.length; ++i) {
                result[i] = (byte)(first[i] ^ second[i]);
            }
        }

        return result;
    }
}
