/*
 * Byte helpers: uppercase hex with a chosen separator, and big-endian grouping into ints.
 */
package com.example.bluetoothlib.link;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * @description ： 字节工具类
 */
public class ByteUtils {


    public static String join(byte[] srcBytes, String separator) {
        if (srcBytes == null) {
            return null;
        }
        StringBuffer sbDes = new StringBuffer();
        for (int i = 0; i < srcBytes.length; i++) {
            // Always two uppercase digits per byte; the separator goes only between bytes, never
            // after the last one.
            String itemStr = String.format("%02X", 0xFF & srcBytes[i]);
            sbDes.append(itemStr);
            if (i < srcBytes.length - 1) {
                sbDes.append(separator);
            }
        }
        return sbDes.toString();
    }

    public static String toHexString(byte[] srcBytes) {
        return join(srcBytes, " ");
    }


    public static int[] toIntArray(byte[] src) {
        if (src == null) {
            return null;
        }
        if (src.length == 0) {
            return new int[0];
        }

        // ByteBuffer is big-endian by default, so {0, 0, 1, 2} gives 258. Leftover bytes past a
        // multiple of four are dropped, so 6 bytes give one int.
        IntBuffer buf = ByteBuffer.wrap(src).asIntBuffer();
        int[] dst = new int[buf.remaining()];
        buf.get(dst);
        return dst;
    }
}
