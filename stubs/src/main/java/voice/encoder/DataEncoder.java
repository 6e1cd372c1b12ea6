// Stand-in for the vendor sound-wave SDK (voice.encoder): encodes bytes as the hex characters the tones stand for.
package voice.encoder;

public class DataEncoder {
    private static final byte[] HEX = "0123456789abcdef".getBytes();

    /** Writes two hex characters per source byte into dst at offset; returns how many were written. */
    public static int encodeData(byte[] src, byte[] dst, int offset) {
        for (int i = 0; i < src.length; i++) {
            dst[offset + 2 * i] = HEX[(src[i] >> 4) & 0x0f];
            dst[offset + 2 * i + 1] = HEX[src[i] & 0x0f];
        }
        return 2 * src.length;
    }
}
