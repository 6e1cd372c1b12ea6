/*
 * Decides whether a grouped-list row is a header (1) or a content row (2) from the row's map, and
 * returns 2 when the map is null or holds neither key.
 */
package com.welnetra.common.adapter;

import java.util.Map;

/**
 * 分组列表的条目类型：1 为头部（日期、家庭等）行，2 为内容行。
 * 列表页把类型写在 "mIsHead"（"1"/"2"）或 "head"（1/2）中，与其 ListCallback.getItemViewType 读的相同。
 */
public final class ItemTypeResolver {
    private ItemTypeResolver() {
    }

    public static int getItemType(int position, Map<String, Object> item) {
        Object type = item == null ? null : item.get("mIsHead");
        if (type == null && item != null) {
            type = item.get("head");
        }
        if (type == null) {
            return 2;
        }
        // String.valueOf lets both a String "1" and an Integer 1 parse to 1. A value such as "x"
        // or "" throws NumberFormatException to the caller.
        return Integer.parseInt(String.valueOf(type).trim());
    }
}
