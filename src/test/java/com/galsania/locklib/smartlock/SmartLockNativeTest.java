package com.galsania.locklib.smartlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartLockNativeTest {

    @Test
    public void derivesTheKeyFromPasswordAndTimeThroughTheNativeLibrary() {
        // Calls into the native library. The result is a 10-digit string that is the same for the
        // same input and changes with the password or with a time 60 s later.
        String key = SmartLockNative.SmartLock_CRYPTkey("123456", 6, 1700000000L);
        assertTrue(key, key.matches("\\d{10}"));
        assertEquals(key, SmartLockNative.SmartLock_CRYPTkey("123456", 6, 1700000000L));
        assertNotEquals(key, SmartLockNative.SmartLock_CRYPTkey("123456", 6, 1700000060L));
        assertNotEquals(key, SmartLockNative.SmartLock_CRYPTkey("123457", 6, 1700000000L));
        // only the first keySize characters are the password
        assertEquals(key, SmartLockNative.SmartLock_CRYPTkey("123456789", 6, 1700000000L));

        // The count-limited key is built from a JSON request, and changing use_count alone changes
        // the result.
        String count = SmartLockNative.SmartLock_CRYPTkey_Limit("{\"admin\":\"123456\",\"encry_mode\":1,\"use_count\":3}");
        assertTrue(count, count.matches("\\d{10}"));
        assertNotEquals(count, SmartLockNative.SmartLock_CRYPTkey_Limit("{\"admin\":\"123456\",\"encry_mode\":1,\"use_count\":4}"));
    }
}
