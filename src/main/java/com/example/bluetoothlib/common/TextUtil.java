/*
 * Normalises text replies by turning carriage returns and line feeds into spaces and dropping one
 * trailing '>'.
 */
package com.example.bluetoothlib.common;

import android.text.TextUtils;

public final class TextUtil {


    public static String cleanResponse(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }

        //删除回车换行 和回车指示符
        s = s.replace('\r', ' ').replace('\n', ' ');

        //删除末尾的提示符
        if (s.endsWith(">")) {
            s = s.substring(0, s.length() - 1);
        }

        return s;
    }

    public static String bytesToCleanString(byte... bytes) {
        // new String(bytes) decodes with the platform default charset before cleaning.
        return (bytes == null) ? null : cleanResponse(new String(bytes));
    }
}
