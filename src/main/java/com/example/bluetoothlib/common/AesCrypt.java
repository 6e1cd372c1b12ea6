/*
 * AES in CBC mode with no padding. decrypt and encryptWithZeroIv both use a shared IV of sixteen
 * zero bytes, while encrypt takes its own key spec and IV. Each result is passed to logBytes,
 * which prints it as uppercase hex only when debugEnabled is set.
 */
package com.example.bluetoothlib.common;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypt {
    /**
     * Nothing writes to this array, so it stays sixteen zero bytes and is the IV for both decrypt
     * and encryptWithZeroIv.
     */
    private static final byte[] iv = new byte[16];
    public static boolean debugEnabled = false;

    /**
     * Writes two characters per byte, high nibble first, so 0x3C becomes "3C"; the mask with 255
     * turns negative bytes into 0..255 before the nibbles are split.
     */
    private static String toHex(byte[] bytes) {
        char[] hexChars = "0123456789ABCDEF".toCharArray();
        char[] out = new char[bytes.length * 2];

        for(int i = 0; i < bytes.length; ++i) {
            int value = bytes[i] & 255;
            out[i * 2] = hexChars[value >>> 4];
            out[i * 2 + 1] = hexChars[value & 15];
        }

        return new String(out);
    }

    /**
     * Without padding, data must be a whole number of 16-byte blocks or doFinal throws
     * IllegalBlockSizeException. The key must be a valid AES length (16, 24 or 32 bytes) or init
     * throws InvalidKeyException.
     */
    public static byte[] decrypt(byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, keySpec, new IvParameterSpec(iv));
        byte[] result = cipher.doFinal(data);
        logBytes("decryptedBytes", result);
        return result;
    }

    public static byte[] encrypt(SecretKeySpec keySpec, byte[] ivBytes, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // Mode 1 is Cipher.ENCRYPT_MODE. ivBytes must be 16 bytes and data a multiple of 16 bytes,
        // or the cipher throws.
        cipher.init(1, keySpec, new IvParameterSpec(ivBytes));
        byte[] result = cipher.doFinal(data);
        logBytes("cipherText", result);
        return result;
    }

    public static byte[] encryptWithZeroIv(byte[] key, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encrypt(new SecretKeySpec(key, "AES"), iv, data);
    }

    private static void logBytes(String label, byte[] bytes) {
        if (debugEnabled) {
            Log.d("AESCrypt", label + "[" + bytes.length + "] [" + toHex(bytes) + "]");
        }

    }
}
