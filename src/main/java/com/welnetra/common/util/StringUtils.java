/*
 * Stateless format checks on strings plus a random alphanumeric generator; each pattern is
 * compiled once and must match the whole input.
 */
package com.welnetra.common.util;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * 字符串校验：空串、密码、手机号、身份证号
 */
public final class StringUtils {
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,16}");
    private static final Pattern PHONE = Pattern.compile("\\+?\\d{7,15}");
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * 密码为 6-16 位字母或数字
     */
    public static boolean isValidPassword(String password) {
        // The input is not trimmed, so a leading or trailing space makes the password invalid.
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * 不是 7-15 位数字（可带 +）的手机号时为 true
     */
    public static boolean isInvalidPhone(String phone) {
        // Trims before matching, so surrounding spaces are accepted; a null phone counts as
        // invalid.
        return phone == null || !PHONE.matcher(phone.trim()).matches();
    }

    /**
     * 18 位身份证号：17 位数字 + 数字或 X
     */
    public static boolean isIdCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard.trim()).matches();
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits using SecureRandom;
            // a length of 0 gives an empty string.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
