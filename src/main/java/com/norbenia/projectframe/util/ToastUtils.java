/*
 * Shows short toasts from any thread by running the work on the main looper, keeping at most one
 * toast on screen because each new show cancels the previous one. The shared toast field is
 * touched only inside runOnMain, so every read and write happens on the main thread. The overloads
 * without a Context use ProjectContext.appContext.
 */
package com.norbenia.projectframe.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.norbenia.projectframe.base.ProjectContext;

/**
 * 在主线程弹出短 Toast
 */
public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    private ToastUtils() {
    }

    public static void show(String text) {
        show(ProjectContext.appContext, text);
    }

    public static void show(@StringRes int resId) {
        show(ProjectContext.appContext.getString(resId));
    }

    public static void show(Context context, String text) {
        // Uses the application context when one is available, so a queued toast does not hold on
        // to an activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(() -> {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public static void showError(String text) {
        // Uses the same short toast as show; no separate error style is applied.
        show(text);
    }

    public static void cancel() {
        runOnMain(() -> {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the work runs inline, keeping call order; from other threads it is
        // posted and runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
