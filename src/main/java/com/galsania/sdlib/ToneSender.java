/*
 * Plays a pairing message as sound, using one shared VoicePlayer held in a static field. send
 * creates the player lazily, checks the combined length, installs the listener and passes the
 * encoded text to the player. stop halts playback but keeps the player, while release also clears
 * it so the next send builds a new one. The payload is GBK bytes written as hex-style characters
 * behind a short header of length digits.
 */
package com.galsania.sdlib;

import java.io.UnsupportedEncodingException;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * 声音配网
 */
public class ToneSender {

    static {
        System.loadLibrary("voiceRecog");
    }

    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static VoicePlayer player;

    private static int SAMPLE_RATE = 44100;
    private static int[] freqs = new int[19];

    static {
        // Nineteen tones spaced 150 Hz apart, so freqs runs from 4000 up to 4000 + 18 × 150 = 6700
        // Hz.
        int baseFreq = 4000;
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = baseFreq + i * 150;
        }
    }

    private static int repeatCount = 1;
    private static int intervalMs = 1000;

    /**
     * 释放
     */
    public static void release() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    /**
     * 将参数编码组装成发送的数据
     * @param pkName
     * @param pkId
     * @param userNanme
     * @return 编码后的数据
     * @throws UnsupportedEncodingException
     */
    private static String encodePayload(String pkName, String pkId, String userNanme) throws UnsupportedEncodingException {
        byte[] pn = pkName.getBytes("GBK");
        byte[] pi = pkId.getBytes("GBK");
        byte[] un = userNanme.getBytes("GBK");

        // 组装数据，每个字节编码为2位，另加固定长度7
        byte[] buf = new byte[7 + (pn.length + pi.length + un.length) * 2];
        // The header stores lengths minus one, and bit 4 of the pn length makes the first
        // character 2 or 3: 17 bytes gives 16 & 0x10 = 16, shifted to 1, so '3'; an empty pkName
        // gives -1, which yields '3' then 'f'.
        buf[0] = (byte) HEX_CHARS[2 | (pn.length - 1 & 0x10) >> 4];
        buf[1] = (byte) HEX_CHARS[pn.length - 1 & 0x0f];
        // Only the low four bits of the account length minus one are kept.
        buf[2] = (byte) HEX_CHARS[un.length - 1 & 0x0f];

        int idx = 3;
        // 根据标准数据编码器进行编码  将都添加后的数据写进buf
        idx += DataEncoder.encodeData(un, buf, idx);

        // 在先后写入pn和pi
        idx += DataEncoder.encodeData(pn, buf, idx);
        idx += DataEncoder.encodeData(pi, buf, idx);

        // The final text is 'e0' followed by the idx characters filled into buf.
        byte[] pay = new byte[idx + 2]; //多了两位的编码

        pay[0] = (byte) HEX_CHARS[14];
        pay[1] = (byte) HEX_CHARS[0];
        // 数据拷贝
        System.arraycopy(buf, 0, pay, 2, idx);

        return new String(pay);
    }

    /**
     * 创建 VoicePlayer实例
     * @return 新建的实例
     */
    private static VoicePlayer createPlayer() {
        player = new VoicePlayer(SAMPLE_RATE);
        //声音配网的音调设置
        player.setFreqs(freqs);
        return player;
    }

    /**
     * 开始调制发送
     * @param pkName
     * @param pkId
     * @param userName 用户名
     * @param pwd 密码
     * @param listener 调制监听器
     * @throws UnsupportedEncodingException
     */
    public static void send(String pkName, String pkId, String userName, String pwd, VoicePlayerListener listener) throws UnsupportedEncodingException {
        if (player == null) {
            player = createPlayer();
        }
        String account = userName + '-' + pwd;
        // Counts Java characters rather than GBK bytes, and counts userName both alone and again
        // inside account.
        if (pkName.length() + pkId.length() + userName.length() + account.length() > 70) {
            throw new IllegalArgumentException("The total length of the parameter is too long");
        }
        // A null listener leaves any earlier listener in place.
        if (listener != null) {
            player.setListener(listener);
        }
        player.play(encodePayload(pkName, pkId, account), repeatCount, intervalMs);
    }

    /**
     * 停止
     */
    public static void stop() {
        if (player != null) {
            player.stop();
        }
    }
}
