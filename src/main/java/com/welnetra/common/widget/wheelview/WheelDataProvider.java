/*
 * Builds the string lists shown in a wheel picker. getWheelData maps an alertType code to one
 * generator: fixed calendar lists (hours, minutes, years, months, days), the weekday titles from
 * resources, fixed numeric ranges, time-of-day segments, or, for type 17, a float range given by
 * the caller. min, max and interval are used only by type 17, and context only by type 7. Code 6
 * and any code outside 1 to 17 throw IllegalArgumentException. Each call builds and returns a new
 * ArrayList.
 */
package com.welnetra.common.widget.wheelview;

import android.content.Context;

import com.welnetra.common.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 此处是提供数据的地方
 */
public class WheelDataProvider {
    /**
     * 提供日的数据 (01 ~ 31)
     */
    private static List<String> getDays() {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            // Zero-padded to two digits, so 5 becomes "05". There are always 31 entries whatever
            // the month.
            list.add(String.format("%02d", i));
        }
        return list;
    }

    /**
     * 提供时的数据 (00 ~ 23)
     */
    private static List<String> getHours() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            list.add(String.format("%02d", i));
        }
        return list;
    }

    /**
     * 提供分钟的数据 (00 ~ 59)
     */
    private static List<String> getMinutes() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            list.add(String.format("%02d", i));
        }
        return list;
    }

    /**
     * 提供月的数据 (01 ~ 12)
     */
    private static List<String> getMonths() {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            list.add(String.format("%02d", i));
        }
        return list;
    }

    /**
     * 按步长生成 [start, end] 范围内的浮点数（最多两位小数）
     */
    private static List<String> getFloatRange(float start, float end, float interval) {
        // "0.##" keeps at most two decimals and drops trailing zeros; with HALF_UP, a value of
        // 1.005 shows as "1.01".
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        List<String> list = new ArrayList<>();
        // Values go through Float.toString into BigDecimal so repeated steps add exactly, with no
        // binary drift. For example, start 0.5, end 2 and interval 0.5 give "0.5", "1", "1.5" and
        // "2".
        BigDecimal last = new BigDecimal(Float.toString(end));
        BigDecimal step = new BigDecimal(Float.toString(interval));
        // interval must be positive for the loop to pass end. end is included only when a step
        // lands on it exactly, and a start greater than end gives an empty list.
        for (BigDecimal i = new BigDecimal(Float.toString(start)); i.compareTo(last) <= 0; i = i.add(step)) {
            list.add(decimalFormat.format(i));
        }
        return list;
    }

    /**
     * 生成 [start, end) 范围内的整数
     */
    private static List<String> getIntRange(int start, int end) {
        List<String> list = new ArrayList<>();
        // end is exclusive, so getIntRange(0, 101) gives 0 to 100, 101 entries.
        for (int i = start; i < end; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * 生成 1 ~ end-1 的整数
     */
    private static List<String> getCountRange(int end) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i < end; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    // 将 (start, end] 范围内的整数除以 10，生成一位小数
    private static List<String> getDecimalRange(int start, int end) {
        List<String> list = new ArrayList<>();
        int i = start;
        // The counter increments before each add, so start itself is skipped and end is included:
        // getDecimalRange(350, 420) gives "35.1" up to "42.0", 70 entries.
        while (i < end) {
            i += 1;
            // 除以 10 生成一位小数
            list.add(String.valueOf(i/10f));
        }
        return list;
    }

    /**
     * 提供段落数据
     */
    private static List<String> getTimeRanges() {
        List<String> list = new ArrayList<>();
        list.add("00:00\u201324:00");
        list.add("00:00\u201306:00");
        list.add("06:00\u201312:00");
        list.add("12:00\u201318:00");
        list.add("18:00\u201324:00");
        return list;
    }

    /**
     * 提供5恒定的倍数数组
     */
    private static List<String> getMultiplesOfFive(int endVal) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= endVal; i++) {
            // Keeps only multiples of five up to endVal: 120 gives 24 values from 5 to 120, and 30
            // gives 6 values from 5 to 30.
            if(i % 5 == 0){
                list.add(String.valueOf(i));
            }
        }
        return list;
    }
    /**
     * 获取日期对应的星期
     */
    private static List<String> getCalendarTitles(Context context){
        List<String> list = new ArrayList<>();
        // The titles are copied in the order the calendar_title resource array lists them.
        String[] array = context.getResources().getStringArray(R.array.calendar_title);
        for (String item: array) {
            list.add(item);
        }
        return list;
    }

    /**
     * 提供百位恒定的倍数数组
     */
    private static List<String> getHundreds(int endVal) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= endVal; i++) {
            // Multiplies each index by 100, so getHundreds(5) gives 100, 200, 300, 400 and 500.
            list.add(String.valueOf(i * 100));
        }
        return list;
    }

    /**
     * 提供年数据 (1970 ~ 2100)
     */
    private static List<String> getYears() {
        List<String> list = new ArrayList<>();
        for (int i = 1970; i <= 2100; i++) {
            list.add(Integer.toString(i));
        }
        return list;
    }

    /**
     * 根据类型获取滚轮数据
     */
    public static List<String> getWheelData(Context context, int alertType, float min, float max, float interval) {
        // The codes are tested out of numeric order, but each code matches exactly one branch, so
        // the order has no effect on the result.
        if(alertType == 1) {
            return getHours();
        } else if(alertType == 2) {
            return getMinutes();
        } else if(alertType == 3) {
            return getYears();
        } else if(alertType == 4) {
            return getMonths();
        } else if(alertType == 5) {
            return getDays();
        } else if(alertType == 7) {
            return getCalendarTitles(context);
        } else if(alertType == 8) {
            // Gives 1 to 16.
            return getCountRange(17);
        } else if(alertType == 9) {
            return getMultiplesOfFive(120);
        } else if(alertType == 11) {
            return getMultiplesOfFive(30);
        } else if(alertType == 10) {
            return getHundreds(5);
        } else if(alertType == 12) {
            return getIntRange(0, 101);
        } else if(alertType == 13) {
            // Gives -10 to 55 inclusive, 66 entries.
            return getIntRange(-10, 56);
        } else if(alertType == 14) {
            // Gives 1 to 99.
            return getIntRange(1, 100);
        } else if(alertType == 17) {
            return getFloatRange(min, max, interval);
        } else if(alertType == 15) {
            return getTimeRanges();
        } else if(alertType == 16) {
            return getDecimalRange(350, 420);
        } else {
            // Reached for code 6 and for any value outside 1 to 17.
            throw new IllegalArgumentException("style is illegal");
        }
    }

}
