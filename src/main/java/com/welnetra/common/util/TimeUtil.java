/*
 * Unrelated static helpers: a fast-click guard delegated to ClickUtil, a day-end timestamp in the
 * default time zone, the current UTC offset as text, and the app's versionCode read through
 * ProjectContext.appContext.
 */
package com.welnetra.common.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norbenia.projectframe.base.ProjectContext;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 时间工具：防连点、某天结束时间戳、时区偏移、版本号
 */
public class TimeUtil {
    private static final int FAST_CLICK_INTERVAL = 500;

    /**
     * 500ms 内再次点击时为 true
     */
    public static boolean isFastClick() {
        return ClickUtil.isWithinInterval(FAST_CLICK_INTERVAL);
    }

    /**
     * 某天 23:59:59 的时间戳（秒），month 从 1 开始
     */
    public static long getDayEndTimestamp(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the result lands exactly on
        // 23:59:59.000 in the default zone before the division to seconds.
        calendar.clear();
        calendar.set(year, month - 1, day, 23, 59, 59);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * 默认时区的偏移，如 "+08:00"
     */
    public static String getTimeZoneOffset() {
        // Uses the offset at the current instant, so daylight saving is included: -12600000 ms
        // gives -210 minutes, and taking the absolute value first yields "-03:30" instead of a
        // negative minute field.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format("%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * 应用的版本号
     */
    public static String getVersionCode() {
        try {
            PackageInfo info = ProjectContext.appContext.getPackageManager()
                    .getPackageInfo(ProjectContext.appContext.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
