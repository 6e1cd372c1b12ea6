/*
 * Treats null, empty and whitespace-only text as empty, so "  " counts as no input.
 */
package com.norbenia.projectframe.util;

/**
 * 输入检查
 */
public final class CheckUtils {
    private CheckUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
