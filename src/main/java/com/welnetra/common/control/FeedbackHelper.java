/*
 * Gives a short 50 ms vibration as tactile feedback on a key press, and returns silently on
 * devices without a vibrator.
 */
package com.welnetra.common.control;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 按键的触感反馈：短振动
 */
public class FeedbackHelper {
    private static final long DURATION = 50;

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // Android 8.0 (API 26) and later take a VibrationEffect at the default amplitude, while
        // older releases only accept a duration in milliseconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(DURATION, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(DURATION);
        }
    }
}
