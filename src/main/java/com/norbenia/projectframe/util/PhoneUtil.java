/*
 * Pattern checks on text: mainland mobile numbers, and whether text contains any character in the
 * Unicode range given below.
 */
package com.norbenia.projectframe.util;

import java.util.regex.Pattern;

/**
 * 手机号与文本检查
 */
public final class PhoneUtil {
    /**
     * Eleven digits, where the first is 1 and the second is 3–9; with matches() the whole trimmed
     * string must fit, so " 13800000000 " passes.
     */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    private PhoneUtil() {
    }

    /**
     * 中国大陆手机号
     */
    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number.trim()).matches();
    }

    public static boolean containsChinese(String text) {
        // find() means a single matching character anywhere is enough.
        return text != null && CHINESE.matcher(text).find();
    }
}
