/*
 * Counts down on a TextView used as a send-code button: onTick disables it and shows the remaining
 * seconds, and onFinish restores the label saved on the first tick.
 */
package com.welnetra.common.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：计时中显示剩余秒数并禁用，结束后恢复原文字
 */
public class VerifyCodeTimer extends CountDownTimer {
    private final TextView button;
    private CharSequence originalText;

    public VerifyCodeTimer(long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (originalText == null) {
            // Captured on the first tick and cleared in onFinish, so starting the same timer again
            // saves the label afresh.
            originalText = button.getText();
        }
        button.setEnabled(false);
        // Rounds up to whole seconds: 59010 ms left shows "60s", and 1 ms shows "1s".
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        if (originalText != null) {
            button.setText(originalText);
            originalText = null;
        }
        button.setEnabled(true);
    }
}
