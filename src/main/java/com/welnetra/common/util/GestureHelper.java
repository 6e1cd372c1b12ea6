/*
 * Sets and checks a gesture unlock pattern, turning each drawn list of point indexes into a digit
 * string. feedPattern needs two matching drawings before it saves the pattern and a flag through
 * PreferenceStore. checkPattern compares a drawing with the saved one and counts failures. Each
 * call resets valid and verified and sets a message, which callers then read through the getters.
 */
package com.welnetra.common.util;

import com.norbenia.projectframe.base.ProjectContext;

import java.util.List;

/**
 * 手势密码：设置（两次绘制一致后保存）与校验（与保存的图案比较，限 5 次）
 */
public class GestureHelper {
    public static final int MIN_POINTS = 4;
    public static final int MAX_ATTEMPTS = 5;
    /**
     * 登录后手势密码的有效期
     */
    public static final long VALID_TIME = 30L * 24 * 60 * 60 * 1000;
    private static final String GESTURE_PWD_KEY = "gesture_pwd_key";
    private static final String GESTURE_FLAG = "gesture_flg";

    private String message = "";
    /**
     * Holds the first drawing while setup waits for the confirming one. Null means setup starts
     * over.
     */
    private String firstPattern;
    private int failedTimes;
    private boolean valid;
    private boolean verified;

    /**
     * 设置手势：第一次记下，第二次一致则保存
     */
    public void feedPattern(List<Integer> pattern) {
        valid = false;
        verified = false;
        // Too few points also drops any first drawing, so the user must draw twice again.
        if (pattern == null || pattern.size() < MIN_POINTS) {
            firstPattern = null;
            message = "至少连接" + MIN_POINTS + "个点，请重新绘制";
            return;
        }
        String text = toText(pattern);
        if (firstPattern == null) {
            firstPattern = text;
            message = "请再次绘制解锁图案";
            valid = true;
        } else if (firstPattern.equals(text)) {
            PreferenceStore.putString(GESTURE_PWD_KEY, text);
            PreferenceStore.putBoolean(GESTURE_FLAG, true);
            message = "手势密码设置成功";
            valid = true;
            verified = true;
        } else {
            firstPattern = null;
            message = "与上次绘制不一致，请重新绘制";
        }
    }

    /**
     * 校验手势：与保存的图案比较，错误计数
     */
    public void checkPattern(List<Integer> pattern) {
        String saved = PreferenceStore.getInstance(ProjectContext.appContext).getString(GESTURE_PWD_KEY);
        // A match needs at least four points, a non-empty saved pattern and an exact string match.
        valid = pattern != null && pattern.size() >= MIN_POINTS && !saved.isEmpty() && saved.equals(toText(pattern));
        verified = valid;
        if (valid) {
            failedTimes = 0;
            message = "验证成功";
            return;
        }
        // failedTimes resets only on success. After two failures the message says three tries
        // remain, and the fifth failure reports too many.
        failedTimes++;
        message = isAttemptsExhausted() ? "密码错误次数过多" : "密码错误，还可以再输入" + (MAX_ATTEMPTS - failedTimes) + "次";
    }

    /**
     * 最近一次绘制是否合格
     */
    public boolean isPatternValid() {
        return valid;
    }

    /**
     * 设置已保存或校验已通过
     */
    public boolean isVerified() {
        return verified;
    }

    public boolean isAttemptsExhausted() {
        return failedTimes >= MAX_ATTEMPTS;
    }

    /**
     * 登录时记下的有效期已过
     */
    public boolean isExpired() {
        long expireTime = PreferenceStore.getGestureTime();
        // A stored time of 0 counts as never set, so it is treated as not expired.
        return expireTime != 0 && System.currentTimeMillis() > expireTime;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 从现在起算的手势密码失效时间，存入 PreferenceStore.putGestureTime
     */
    public long getTime() {
        return System.currentTimeMillis() + VALID_TIME;
    }

    private static String toText(List<Integer> pattern) {
        StringBuilder sb = new StringBuilder();
        for (Integer index : pattern) {
            // Indexes are joined with no separator, so [0, 1, 2, 5] becomes "0125".
            sb.append(index);
        }
        return sb.toString();
    }
}
