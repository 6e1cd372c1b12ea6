/*
 * Static helpers over Android system services: locale, keyboard, package lookup, Wi-Fi info,
 * network state, runtime permissions, and intents for picking an image and installing an APK.
 * Foreground tracking depends on call order: activities must call onResume and onPause from their
 * own lifecycle callbacks. isForeground then reports whether a resumed activity is still recorded.
 * Because the record is a weak reference, an activity that is collected without calling onPause
 * also reads as not foreground.
 */
package com.norbenia.projectframe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 应用与系统状态：语言、前后台、网络、安装信息、键盘与权限
 */
public final class AppStateUtils {
    /**
     * Holds the most recently resumed activity, or nothing between its onPause and the next
     * onResume; a weak reference, so this static field does not keep an activity alive.
     */
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    private AppStateUtils() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view the decor view's window token is used, so the keyboard can still be
        // hidden for the whole window.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 本应用的包信息；取不到时为空的 PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty PackageInfo instead of null, whose fields keep their defaults
            // rather than this app's data, so callers can read it without a null check.
            return new PackageInfo();
        }
    }

    public static WifiInfo getWifiInfo(Context context) {
        // Uses the application context to get the Wi-Fi service, so a short-lived activity context
        // is not held by the manager.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for basic info only; the thrown NameNotFoundException is what signals
            // the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 有界面处于 onResume 与 onPause 之间
     */
    public static boolean isForeground(Context context) {
        // True only from an activity's onResume until the matching onPause of that same activity.
        return resumed.get() != null;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 申请尚未授予的权限
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        // Collects only permissions not yet granted; if all are granted, no request is made and no
        // permission result arrives for requestCode.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void openPhotoAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets this start from an application context as well as from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void onResume(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static void onPause(Activity activity) {
        // Clears only when the pausing activity is the one recorded, so after B.onResume a late
        // A.onPause keeps B as the resumed activity.
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    public static void removeActivity(Activity activity) {
        // Only removes the entry from ActivityStack; the activity itself is not finished.
        ActivityStack.getInstance().removeActivity(activity);
    }
}
