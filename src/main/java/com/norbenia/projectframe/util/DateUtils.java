package com.norbenia.projectframe.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具（本地时区）；服务端时间为 "yyyy-MM-dd HH:mm:ss" 或秒/毫秒时间戳
 */
public final class DateUtils {
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";

    private DateUtils() {
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 服务端时间（日期字符串或时间戳）转为 pattern 格式，无法解析时原样返回
     */
    public static String format(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        long millis = parseMillis(time);
        // Input that cannot be parsed comes back unchanged. Null or empty input gives "".
        return millis < 0 ? time : format(millis, pattern);
    }

    public static String formatSeconds(long seconds, String pattern) {
        return format(seconds * 1000L, pattern);
    }

    /**
     * 秒数 → "HH:mm:ss"
     */
    public static String formatSeconds(int seconds) {
        // Example: 3725 gives "01:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 秒时间戳 → 当天时刻 "HH:mm:ss"
     */
    public static String formatTime(long seconds) {
        return format(seconds * 1000L, "HH:mm:ss");
    }

    public static String formatDuration(long millis) {
        // The sub-second remainder is dropped, so 1999 ms shows as "00:00:01".
        return formatSeconds((int) (millis / 1000));
    }

    public static String formatDuration(String millis) {
        try {
            // Null, blank or non-numeric input yields "00:00:00".
            return formatDuration(Long.parseLong(millis.trim()));
        } catch (Exception e) {
            return formatSeconds(0);
        }
    }

    /**
     * 时间戳字符串 → "yyyy年MM月dd日"
     */
    public static String formatDate(String time) {
        return format(time, "yyyy年MM月dd日");
    }

    /**
     * 时间戳字符串 → "yyyy-MM-dd HH:mm"
     */
    public static String formatDateTime(String time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * 年月日 → "yyyy-MM-dd "（调用方再接上时分秒）
     */
    public static String buildDatePrefix(String year, String month, String day) {
        return year + "-" + month + "-" + day + " ";
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" → 秒时间戳，解析失败为 0
     */
    public static long toTimestamp(String dateTime) {
        return parseDateToSeconds(dateTime, DATE_TIME);
    }

    public static long parseDateToMillis(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    public static long parseDateToSeconds(String date, String pattern) {
        // Integer division truncates the milliseconds toward zero.
        return parseDateToMillis(date, pattern) / 1000;
    }

    /**
     * 秒时间戳字符串 → "yyyy-MM-dd"
     */
    public static String timestampToDate(String seconds) {
        try {
            // Only second timestamps are accepted here. Bad input gives "".
            return formatSeconds(Long.parseLong(seconds.trim()), DATE);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 当天零点起的秒数
     */
    public static int secondsOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Example: 01:02:05 local time gives 3725.
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    public static String getToday() {
        return format(System.currentTimeMillis(), DATE);
    }

    public static String getCurrentMonth() {
        return format(System.currentTimeMillis(), "yyyy-MM");
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getYear() {
        return format(System.currentTimeMillis(), "yyyy");
    }

    public static String getMonth() {
        return format(System.currentTimeMillis(), "MM");
    }

    public static String getDay() {
        return format(System.currentTimeMillis(), "dd");
    }

    /**
     * "yyyy-MM-dd" 的第 index 段（0 年，1 月，2 日）
     */
    public static String getDateField(String date, int index) {
        // Splits on '-', '/' or space, so either separator works. An index past the end gives "".
        String[] parts = date.trim().split("[-/ ]");
        return index < parts.length ? parts[index] : "";
    }

    public static boolean isFutureDate(String year, String month, String day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are 0-based, hence the -1. Non-numeric parts throw
        // NumberFormatException.
        c.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, Integer.parseInt(day.trim()));
        // Compared with today's local midnight, so today returns false and only tomorrow or later
        // returns true.
        return c.getTimeInMillis() > startOfDay(System.currentTimeMillis());
    }

    /**
     * 距今天的天数：0 今天，1 昨天，2 前天 …
     */
    public static int getDayOffset(String time) {
        long millis = parseMillis(time);
        if (millis < 0) {
            // -1 marks input that cannot be parsed.
            return -1;
        }
        // Rounding absorbs 23- and 25-hour days around daylight-saving changes. Times later than
        // today give negative values.
        return (int) Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(millis)) / (24 * 3600 * 1000.0));
    }

    public static boolean isAtLeastTwoYearsApart(long startMillis, long endMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startMillis);
        // Adds calendar years, so a start on 29 February becomes 28 February two years on.
        c.add(Calendar.YEAR, 2);
        return endMillis >= c.getTimeInMillis();
    }

    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static Date addMonths(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The day is clamped, so day 31 plus one month lands on the last day of a shorter month.
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // month is 1-based. Leap years are handled, so February gives 28 or 29.
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 日期字符串或秒/毫秒时间戳 → 毫秒，无法解析为 -1
     */
    private static long parseMillis(String time) {
        String t = time == null ? "" : time.trim();
        // For digit-only input, up to 10 digits are seconds and longer values are milliseconds.
        // "1700000000" becomes 1700000000000.
        if (t.matches("\\d+")) {
            long v = Long.parseLong(t);
            return t.length() <= 10 ? v * 1000L : v;
        }
        // Longest pattern first, because parse accepts trailing text. Trying "yyyy-MM-dd" first
        // would silently drop a time part.
        for (String pattern : new String[]{DATE_TIME, "yyyy-MM-dd HH:mm", DATE}) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(t).getTime();
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return -1;
    }
}
