/*
 * Maps each index 0–255 to the digit of index mod 10, e.g. 13 gives '3' and 255 gives '5'.
 */
package com.example.bluetoothlib.util;

/**
 * 临时密码字符表：一个字节（0-255）对应一位数字
 */
public class PasswordTable {

    public static final char[] CHARS = new char[256];

    static {
        for (int i = 0; i < CHARS.length; i++) {
            CHARS[i] = (char) ('0' + i % 10);
        }
    }
}
