package com.norbenia.projectframe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        // The JVM-wide defaults are saved so tearDown can restore them for later tests.
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // With zone and locale pinned, 1709597350 s is 2024-03-05 08:09:10 in UTC+8, and the
        // expected strings stay fixed.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void formatsServerTimesAndDurations() {
        // server create_time as text, epoch seconds or epoch millis
        assertEquals("2024-03-05", DateUtils.format("2024-03-05 08:09:10", "yyyy-MM-dd"));
        assertEquals("08:09", DateUtils.format("2024-03-05 08:09:10", "HH:mm"));
        // The same instant given as seconds here and as milliseconds below gives the same text.
        assertEquals("03月05日", DateUtils.format("1709597350", "MM月dd日"));
        assertEquals("2024-03-05 08:09:10", DateUtils.format("1709597350000", "yyyy-MM-dd HH:mm:ss"));
        // Unparsable text is returned unchanged, and null gives an empty string.
        assertEquals("not a date", DateUtils.format("not a date", "yyyy-MM-dd"));
        assertEquals("", DateUtils.format((String) null, "yyyy-MM-dd"));
        assertEquals("2024年03月05日", DateUtils.formatDate("1709597350"));
        assertEquals("2024-03-05 08:09", DateUtils.formatDateTime("1709597350"));
        assertEquals("20240305", DateUtils.formatSeconds(1709597350L, "yyyyMMdd"));
        assertEquals("2024-03-05", DateUtils.timestampToDate("1709597350"));
        // time of day from epoch seconds, and durations
        assertEquals("08:09:10", DateUtils.formatTime(1709597350L));
        // 3665 s = 1 h + 1 min + 5 s.
        assertEquals("01:01:05", DateUtils.formatSeconds(3665));
        // 125,999 ms is cut down to whole seconds: 125 s = 00:02:05.
        assertEquals("00:02:05", DateUtils.formatDuration(125_999L));
        assertEquals("00:00:03", DateUtils.formatDuration("3000"));
        // Unparsable text gives a zero duration.
        assertEquals("00:00:00", DateUtils.formatDuration("n/a"));
    }

    @Test
    public void parsesDayBoundsToEpochSeconds() {
        long start = DateUtils.toTimestamp(DateUtils.buildDatePrefix("2024", "03", "05") + "00:00:00");
        // Midnight of 2024-03-05 in UTC+8 is 1709568000 s.
        assertEquals(1709568000L, start);
        assertEquals(start + 86399, DateUtils.toTimestamp("2024-03-05 23:59:59"));
        // 24:00:00 is read leniently and rolls over to the next midnight.
        assertEquals(start + 86400, DateUtils.toTimestamp("2024-03-05 24:00:00"));
        // Unparsable text gives 0 rather than throwing.
        assertEquals(0, DateUtils.toTimestamp("garbage"));
        assertEquals(start, DateUtils.parseDateToSeconds("2024年03月05日", "yyyy年MM月dd日"));
        // 29350 = 8*3600 + 9*60 + 10 seconds after local midnight.
        assertEquals(29350, DateUtils.secondsOfDay(1709597350000L));
        assertEquals(8 * 3600 * 1000L + 9 * 60 * 1000L, DateUtils.parseDateToMillis("08:09", "HH:mm") - DateUtils.parseDateToMillis("00:00", "HH:mm"));
        // Index 1 picks the second dash-separated part.
        assertEquals("03", DateUtils.getDateField("2024-03-05", 1));
        // The month is 1-based here: 2 is February, which has 29 days in the leap year 2024.
        assertEquals(29, DateUtils.getDaysInMonth(2024, 2));

        Calendar now = Calendar.getInstance();
        String today = DateUtils.getToday();
        // One second after today's midnight is offset 0, yesterday is 1, and unparsable text is
        // -1.
        assertEquals(0, DateUtils.getDayOffset(today + " 00:00:01"));
        now.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(1, DateUtils.getDayOffset(DateUtils.format(now.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss")));
        assertEquals(-1, DateUtils.getDayOffset("?"));
        now.add(Calendar.DAY_OF_MONTH, 2);
        // Two days ahead counts as future, and today does not.
        assertTrue(DateUtils.isFutureDate(DateUtils.format(now.getTimeInMillis(), "yyyy"),
                DateUtils.format(now.getTimeInMillis(), "MM"), DateUtils.format(now.getTimeInMillis(), "dd")));
        assertFalse(DateUtils.isFutureDate(DateUtils.getYear(), DateUtils.getMonth(), DateUtils.getDay()));

        long from = DateUtils.parseDateToMillis("2024-03-05", "yyyy-MM-dd");
        // One day short of two years is not enough, and exactly two years is.
        assertFalse(DateUtils.isAtLeastTwoYearsApart(from, DateUtils.parseDateToMillis("2026-03-04", "yyyy-MM-dd")));
        assertTrue(DateUtils.isAtLeastTwoYearsApart(from, DateUtils.parseDateToMillis("2026-03-05", "yyyy-MM-dd")));
    }
}
