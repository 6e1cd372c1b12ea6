/*
 * Converts between byte arrays and hex strings. Output is lowercase, input is read in either case,
 * and null or empty input gives null.
 */
package com.example.bluetoothlib.common;

public class HexUtil {
    public HexUtil() {
    }

    /**
     * Returns -1 for any character that is not an uppercase hex digit.
     */
    public static byte hexCharToByte(char c) {
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

    public static String toHexString(byte[] bytes) {
        return toSpacedHexString(bytes, false);
    }

    /**
     * Pads each byte to two digits; {0x0A, 0xFF} gives "0a ff" with spaces and "0aff" without,
     * since trim drops the trailing space.
     */
    public static String toSpacedHexString(byte[] bytes, boolean withSpace) {
        if (bytes != null && bytes.length >= 1) {
            StringBuilder builder = new StringBuilder();

            for(int i = 0; i < bytes.length; ++i) {
                String hex = Integer.toHexString(bytes[i] & 255);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }

                builder.append(hex);
                if (withSpace) {
                    builder.append(" ");
                }
            }

            return builder.toString().trim();
        } else {
            return null;
        }
    }

    /**
     * Uppercases first so lowercase input is read correctly; "0aFf" gives {0x0A, 0xFF}. With an
     * odd length the last character is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex != null && !hex.equals("")) {
            hex = hex.toUpperCase();
            int length = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] result = new byte[length];

            for(int i = 0; i < length; ++i) {
                int pos = i * 2;
                result[i] = (byte)(hexCharToByte(chars[pos]) << 4 | hexCharToByte(chars[pos + 1]));
            }

            return result;
        } else {
            return null;
        }
    }
}
