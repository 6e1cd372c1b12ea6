package com.welnetra.common.adapter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ItemTypeResolverTest {

    private static Map<String, Object> row(String key, Object value) {
        Map<String, Object> item = new HashMap<>();
        item.put(key, value);
        return item;
    }

    @Test
    public void headerAndContentRowsFromTheListsMarkers() {
        // date/home headers are marked "mIsHead" = "1", records "2" (LockRecordFragment, PhotoFragment, ...)
        assertEquals(1, ItemTypeResolver.getItemType(0, row("mIsHead", "1")));
        // The type comes from the marker and not from the position: position 0 gives 1 or 2
        // depending on the marker alone.
        assertEquals(2, ItemTypeResolver.getItemType(1, row("mIsHead", "2")));
        // home list and task device list mark rows with an int "head"
        assertEquals(1, ItemTypeResolver.getItemType(0, row("head", 1)));
        // "head" is read as an int, while "mIsHead" is read as a string.
        assertEquals(2, ItemTypeResolver.getItemType(3, row("head", 2)));
        // an unmarked row is a content row
        assertEquals(2, ItemTypeResolver.getItemType(0, row("device_name", "cam")));
    }
}
