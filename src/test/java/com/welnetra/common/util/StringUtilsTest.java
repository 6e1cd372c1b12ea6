package com.welnetra.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

/** The input rules the sign-in, registration and profile screens branch on, and TimeUtil's time values. */
public class StringUtilsTest {

    @Test
    public void passwordPhoneAndIdCardRules() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // Only null and "" count as empty; whitespace does not.
        assertFalse(StringUtils.isEmpty(" "));

        // Passwords take 6 to 16 characters: "abc12" (5) and a 17-character one fail, as do a
        // space, '#' and null.
        assertTrue(StringUtils.isValidPassword("abc123"));
        assertTrue(StringUtils.isValidPassword("A1234567890bcdef"));
        assertFalse(StringUtils.isValidPassword("abc12"));
        assertFalse(StringUtils.isValidPassword("A1234567890bcdefg"));
        assertFalse(StringUtils.isValidPassword("abc 123"));
        assertFalse(StringUtils.isValidPassword("abc#123"));
        assertFalse(StringUtils.isValidPassword(null));

        // The name is inverted: false means the number is accepted. Eleven digits pass with or
        // without +86; short, dashed and empty input fail.
        assertFalse(StringUtils.isInvalidPhone("13800138000"));
        assertFalse(StringUtils.isInvalidPhone("+8613800138000"));
        assertTrue(StringUtils.isInvalidPhone("12345"));
        assertTrue(StringUtils.isInvalidPhone("138-0013-8000"));
        assertTrue(StringUtils.isInvalidPhone(""));

        // Eighteen characters, the last a digit or X; 17 characters or a trailing Y fail.
        assertTrue(StringUtils.isIdCard("11010519491231002X"));
        assertTrue(StringUtils.isIdCard("110105194912310021"));
        assertFalse(StringUtils.isIdCard("11010519491231002"));
        assertFalse(StringUtils.isIdCard("11010519491231002Y"));

        String id = StringUtils.randomString(32);
        assertEquals(32, id.length());
        assertTrue(id.matches("[A-Za-z0-9]+"));
    }

    @Test
    public void timeValues() throws InterruptedException {
        // The default time zone is JVM-wide, so it is restored in finally for the tests that run
        // after this one.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
            assertEquals("+08:00", TimeUtil.getTimeZoneOffset());
            Calendar end = Calendar.getInstance();
            // The result is in seconds and the month is 1-based here: (2024, 2, 29) is 29 February
            // 23:59:59 local time.
            end.setTimeInMillis(TimeUtil.getDayEndTimestamp(2024, 2, 29) * 1000);
            assertEquals(2024, end.get(Calendar.YEAR));
            assertEquals(Calendar.FEBRUARY, end.get(Calendar.MONTH));
            assertEquals(29, end.get(Calendar.DAY_OF_MONTH));
            assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
            assertEquals(59, end.get(Calendar.SECOND));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
            assertEquals("-03:30", TimeUtil.getTimeZoneOffset());
        } finally {
            TimeZone.setDefault(saved);
        }

        // The pause clears any earlier click, so the first call is not fast and a second call
        // right after it is.
        Thread.sleep(600);
        assertFalse(TimeUtil.isFastClick());
        assertTrue(TimeUtil.isFastClick());
        Thread.sleep(600);
        assertFalse(TimeUtil.isFastClick());
    }
}
