/*
 * Builds fixed-layout command blocks for a key-based protocol. Most builders fill a 16-byte
 * plaintext with a leading command byte, then fields, then random padding from
 * CryptoUtil.fillRandom, and return CryptoUtil.encryptAes of that block under the given key. The
 * random padding makes two calls with the same inputs give different ciphertexts. Each builder
 * logs its plaintext as spaced hex before encrypting. The handshake is the one builder that
 * returns 17 bytes with its command byte outside the encrypted part, and the key exchange returns
 * its random bytes as well.
 */
package com.example.bluetoothlib.lock;

import com.example.bluetoothlib.common.BlueLog;
import com.example.bluetoothlib.common.CryptoUtil;
import com.example.bluetoothlib.common.HexUtil;

public class SigPackets {

    /**
     * The result is 17 bytes: byte 0 in the clear, then 16 encrypted bytes. The encrypted block is
     * bytes 8..15 of the hash of key plus 8 random bytes, followed by those 8 random bytes.
     * hashConcat must return at least 16 bytes for the copy.
     */
    public static byte[] buildHandshake(byte[] ble_key) {
        byte[] result     = new byte[1 + 16];
        byte[] sign_req   = new byte[8];

        CryptoUtil.fillRandom(sign_req);

        final byte[] hash = CryptoUtil.hashConcat(ble_key, sign_req);
        final byte[] iv   = new byte[16];

        result[0] = 0x11;
        System.arraycopy(hash, 8, iv, 0, 8);
        System.arraycopy(sign_req,0, iv, 8, 8);

        try {
            final byte[] encrypted = CryptoUtil.encryptAes(ble_key, iv);
            System.arraycopy(encrypted,0, result, 1, 16);
        } catch (Exception e) {
            BlueLog.logError("UnsupportedEncodingException ");
        }

        return result;
    }

    /**
     * Returns two arrays: index 0 holds the 15 random bytes that were sent, and index 1 holds the
     * ciphertext of the command byte followed by those same bytes. The caller therefore keeps the
     * random payload that was sent.
     */
    public static byte[][] buildKeyExchange(byte[] ble_key) {
        byte[][] result     = new byte[2][];
        byte[] raw_req      = new byte[16];
        byte[] enc_req      = new byte[15];

        CryptoUtil.fillRandom(enc_req);
        result[0] = enc_req.clone();

        raw_req[0] = 0x28;
        System.arraycopy(enc_req, 0, raw_req, 1, 15);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(raw_req,true));

        final byte[] cipher = CryptoUtil.encryptAes(ble_key, raw_req);
        result[1] = cipher;

        return result;
    }

    public static byte[] buildGetOptionsRequest(byte[] ble_key) {
        byte[] result   = new byte[16];
        byte[] enc_req  = new byte[15];

        CryptoUtil.fillRandom(enc_req);

        result[0] = 0x26;
        System.arraycopy(enc_req,0, result, 1, 15);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(result,true));
        return CryptoUtil.encryptAes(ble_key, result);
    }

    public static byte[] buildVersionRequest(byte[] ble_key) {
        byte[] result   = new byte[16];
        byte[] enc_req  = new byte[15];

        CryptoUtil.fillRandom(enc_req);

        result[0]   = 0x25;
        System.arraycopy(enc_req,0, result, 1, 15);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(result,true));
        return CryptoUtil.encryptAes(ble_key, result);
    }

    /**
     * Layout: command byte, the first 4 bytes of user_id, 10 random bytes, and byte 15 left zero.
     * user_id must have at least 4 bytes, or arraycopy throws.
     */
    public static byte[] buildSetOptionsRequest(byte[] ble_key, byte[] user_id) {
        byte[] result   = new byte[16];
        byte[] enc_req  = new byte[10];

        CryptoUtil.fillRandom(enc_req);

        result[0]   = 0x27;
        System.arraycopy(user_id,0, result, 1, 4);
        System.arraycopy(enc_req,0, result, 5, 10);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(result,true));
        return CryptoUtil.encryptAes(ble_key, result);
    }

    public static byte[] buildLogRequest(byte[] ble_key) {

        byte[] result   = new byte[16];
        byte[] enc_rand = new byte[15];

        CryptoUtil.fillRandom(enc_rand);


        result[0]   = 0x41;
        System.arraycopy(enc_rand,0, result, 1, 15);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(result,true));
        return CryptoUtil.encryptAes(ble_key, result);
    }

    public static byte[] buildUserListRequest(byte[] ble_key) {

        byte[] result   = new byte[16];
        byte[] enc_req  = new byte[15];

        CryptoUtil.fillRandom(enc_req);

        result[0]   = 0x35;
        System.arraycopy(enc_req,0, result, 1, 15);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(result,true));
        return CryptoUtil.encryptAes(ble_key, result);
    }

    /**
     * The control byte keeps option only as bit 0, set when option is 1, and the low 4 bits of
     * mode in the high nibble. So mode 2 with option 1 gives 0x21, and mode 17 wraps to 0x10.
     */
    public static byte[] buildSettingCommand(byte[] bleKey, int mode, int option, String text) {

        byte[] rawRequest   = new byte[16];
        byte[] encRequest   = new byte[14];

        byte control = 0;
        control |= (option == 1 ? 1 : 0);
        control |= (mode << 4) & 0xF0;


        // 1 byte control, highest 4 bit for mode, lowest 1 bit for option
        // 14 byte for text pad, left could be zero

        if (mode == 2) {
            if (text != null) {
                // Each char is cast to a byte, keeping its low 8 bits. The text is cut to 14 bytes
                // and the rest stays zero, so "AB" gives 41 42 followed by 12 zeros. A null text
                // leaves all 14 bytes zero.
                char[] chars    = text.toCharArray();
                byte[] data     = new byte[chars.length];

                for (int i = 0; i < chars.length; i++) {
                    data[i] = (byte)chars[i];
                }

                System.arraycopy(data, 0, encRequest, 0, Math.min(data.length, encRequest.length));
            }

        } else {

            // For any mode other than 2, the 14 bytes after the control byte are random.
            CryptoUtil.fillRandom(encRequest);

        }

        rawRequest[0] = 0x31;
        rawRequest[1] = control;
        System.arraycopy(encRequest,0, rawRequest, 2, 14);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(rawRequest,true));
        return CryptoUtil.encryptAes(bleKey, rawRequest);
    }

    /**
     * The hash of adminKey plus 7 random bytes supplies 8 bytes, and the random bytes fill the
     * rest. The block is encrypted with authKey, not adminKey.
     */
    public static byte[] buildAckCommand(byte[] adminKey, byte[] authKey) {

        byte[] rawRequest   = new byte[16];
        byte[] encRequest   = new byte[7];

        CryptoUtil.fillRandom(encRequest);

        final byte[] hash = CryptoUtil.hashConcat(adminKey, encRequest);

        rawRequest[0]   = 0x13;
        System.arraycopy(hash,8, rawRequest, 1, 8);
        System.arraycopy(encRequest,0, rawRequest, 9, 7);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(rawRequest,true));
        return CryptoUtil.encryptAes(authKey, rawRequest);
    }

    public static byte[] buildTimeSync(byte[] bleKey) {

        final byte[] rawRequest     = new byte[16];
        final byte[] encRequest     = new byte[11];
        final long time_stamp   = System.currentTimeMillis();

        CryptoUtil.fillRandom(encRequest);

        // Only the low 32 bits of the Unix time in seconds are sent, least significant byte first.
        // For example, 0x12345678 is written as 78 56 34 12.
        final long seconds = time_stamp / 1000;

        rawRequest[0]   = 0x22;
        rawRequest[1]   = (byte) (seconds & 0xFF);
        rawRequest[2]   = (byte) ((seconds >> 0x08) & 0xFF);
        rawRequest[3]   = (byte) ((seconds >> 0x10) & 0xFF);
        rawRequest[4]   = (byte) ((seconds >> 0x18) & 0xFF);
        System.arraycopy(encRequest,0, rawRequest, 5, 11);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(rawRequest,true));

        return CryptoUtil.encryptAes(bleKey, rawRequest);
    }

    public static byte[] buildStatusRequest(byte[] bleKey) {
        byte[] rawRequest   = new byte[16];
        byte[] encRequest   = new byte[15];

        CryptoUtil.fillRandom(encRequest);

        rawRequest[0]   = 0x24;

        System.arraycopy(encRequest,0, rawRequest, 1, 15);
        BlueLog.logErrorWithTag("BleSig", HexUtil.toSpacedHexString(rawRequest,true));
        return CryptoUtil.encryptAes(bleKey, rawRequest);
    }
}
