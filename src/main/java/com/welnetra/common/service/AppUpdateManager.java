/*
 * Decides whether the server offers a newer app, downloads the APK through the system
 * DownloadManager, and installs it only when the file's package name and signatures match the
 * running app. The two static checks read the server's "update" flag and compare dotted version
 * strings. startDownload must run before openDownloadedFile, because it sets the downloadManager
 * and filePath fields that the polling task and the installer read. Progress reaches the caller as
 * Handler messages: 0 to 100 while running, 101 on success and 103 on failure. The timer and
 * queryTask are shared across calls, so a new download stops the previous poll.
 */
package com.welnetra.common.service;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.norbenia.projectframe.base.ProjectContext;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.AppStateUtils;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppUpdateManager {
    private Context context;
    private DownloadManager downloadManager;
    private String filePath;
    /**
     * 下载进度计算
     */
    private Timer timer;
    private TimerTask queryTask;

    public AppUpdateManager(Context context) {
        this.context = context;
    }

    /**
     * 轮询刷新进度
     */
    private void startProgressPolling(final Handler handler, long downloadId) {
        // A repeated download cancels the old timer and task first, so only one poll keeps posting
        // messages to a Handler.
        if (timer != null) {
            timer.cancel();
            queryTask.cancel();
        }
        timer = new Timer();
        queryTask = new TimerTask() {
            // The query is built once per task and reused on every tick, filtered to the single
            // enqueued download.
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

            @Override
            public void run() {
                Cursor cursor = downloadManager.query(query);
                // An empty or null cursor means the download has no row yet (or anymore); that
                // tick is skipped and polling continues.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                long soFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Example: 2,500,000 of 10,000,000 bytes gives 25. A total of -1 or 0 (size not
                // yet known) reports 0 instead of dividing by zero.
                long res = totalSize > 0 ? soFar * 100 / totalSize : 0;
                // A terminal status stops the timer from inside its own task, so 101 or 103 is
                // posted once and no progress follows it.
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    handler.sendEmptyMessage(101);
                    timer.cancel();
                } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    handler.sendEmptyMessage(103);
                    timer.cancel();
                } else {
                    // Capped so a running download never sends 101 or 103, which are reserved for
                    // the terminal states.
                    if (100 < res) {
                        res = 100;
                    }
                    handler.sendEmptyMessage((int) res);
                }
                cursor.close();
            }
        };
        // The first check runs after 10 ms, then every 500 ms.
        timer.schedule(queryTask, 10, 500);
    }

    /**
     * Returns true only when the response's "update" value parses to exactly 1. A missing value
     * gives false, and non-numeric text makes Integer.valueOf throw NumberFormatException.
     */
    public static boolean isUpdateRequired(ApiResponse response) {
        String is_update = MapUtils.getString(response.getResultMap(), "update");
        if (StringUtils.isEmpty(is_update)) {
            return false;
        }
        return 1 == Integer.valueOf(is_update);
    }

    /** 比较服务器版本号与设备版本号,服务器版本更新时返回 true **/
    public static boolean isNewerVersion(String serverVersions) {
        String versionName = AppStateUtils.getPackageInfo(BaseContext.instance).versionName;
        if (TextUtils.isEmpty(versionName)) {
            return false;
        }
        if (TextUtils.isEmpty(serverVersions)) {
            return false;
        }
        // Drops a leading "v" or "V", so "v1.2.10" is compared as "1.2.10".
        if (serverVersions.toLowerCase().startsWith("v")) {
            serverVersions = serverVersions.substring(1, serverVersions.length());
        }
        String[] serverSplit = serverVersions.split("\\.");
        String[] deviceSplit = versionName.split("\\.");

        int[] server = new int[serverSplit.length];
        int[] device = new int[deviceSplit.length];

        // Each dot-separated part must be a plain integer; a part such as "2-beta" makes parseInt
        // throw NumberFormatException.
        for (int i = 0; i < serverSplit.length; i++) {
            server[i] = Integer.parseInt(serverSplit[i]);
        }
        for (int i = 0; i < deviceSplit.length; i++) {
            device[i] = Integer.parseInt(deviceSplit[i]);
        }
        if ((server.length < 1)
                || (device.length < 1)) {
            return false;
        }
        // Parts are compared as numbers, not text. Example: server "1.2.10" against device "1.2.9"
        // is equal at 1 and 2, then 10 > 9 gives true.
        for (int i = 0; i < Math.min(server.length, device.length); i++) {
            if (server[i] > device[i]) {
                return true;
            }
            if (server[i] < device[i]) {
                return false;
            }
        }
        // When the shared prefix is equal, only a longer server version counts as newer. Example:
        // "1.2.1" against "1.2" is true, but "1.2" against "1.2.0" is false.
        if (server.length > device.length) {
            return true;
        }
        return false;
    }

    public void startDownload(Map<String, Object> map, Handler handler) {
        // DownloadManager relies on the system downloads provider. If that provider is disabled in
        // any of the three ways, the user is offered its settings page instead of a download.
        int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) ||
                (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) ||
                (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)) {
            new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.tips_1))
                    .setMessage(context.getResources().getString(R.string.download_permission_fail))
                    .setPositiveButton(context.getResources().getString(R.string.Common_btn_Sure), (dialog, which) -> openDownloadSettings(dialog, which))
                    .setNegativeButton(context.getResources().getString(R.string.Common_btn_Cancel), (dialog, which) -> dialog.dismiss())
                    .create().show();
            return;
        }
        // Set before the URL check, so a rejected URL still leaves filePath and downloadManager
        // assigned.
        filePath = FileUtils.getDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + "zhishenghuo" + MapUtils.getString(map, "version_number") + ".apk";
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only URLs beginning with "http" (which includes "https") are enqueued; anything else
        // returns without a message to the Handler.
        if (!MapUtils.getString(map, "url").startsWith("http")) {
            return;
        }
        Uri uri = Uri.parse(MapUtils.getString(map, "url"));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Allows mobile or Wi-Fi, but the download is not allowed to proceed while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false)
                //保存在指定位置SDCard/Android/data/app package name/files/Download/
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "zhishenghuo" + MapUtils.getString(map, "version_number") + ".apk");

        // enqueue returns the id that the polling query filters on.
        long downloadId = downloadManager.enqueue(request);
        startProgressPolling(handler, downloadId);
    }

    /**
     * 打开系统设置页面
     */
    private void openDownloadSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            // Opens the downloads provider's app details page so the user can re-enable it. Where
            // no activity handles that, the fallback opens the general application list.
            Intent appDetailIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appDetailIntent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            context.startActivity(appDetailIntent);
        } catch (ActivityNotFoundException e) {
            Intent appDetailIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            context.startActivity(appDetailIntent);
        }
    }

    public void openDownloadedFile() {
        Logger.debug("filePath:" + filePath);
        // Relies on filePath having been set by startDownload; the install goes ahead only after
        // the signature check passes.
        File file = new File(this.filePath);
        if (!isSignedLikeThisApp(file)) {
            Logger.debug("signature mismatch:" + filePath);
            return;
        }
        AppStateUtils.installApk(ProjectContext.appContext, file);
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the file is missing or is not a parseable APK. A package with no
        // signatures is also rejected.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Both the package name and the full signature array, in order, must match the
            // installed app. A missing installed package yields false.
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
