/*
 * Downloads one video into the device Movies directory for a bound client and reports through
 * LoadListener. onBind reads the URL and name from the intent, switches http to https on API 26
 * and later, and creates a LoadThread. The thread starts at once if a listener is already set.
 * Otherwise it waits in pendingThread until the client gets the service through
 * LoadBinder.getService and calls setListener. The thread checks the network and the target path,
 * streams the body into <name>.mp4, triggers a media scan and reports onStart, onSuccess or
 * onFail.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.welnetra.common.R;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.FileUtils;
import com.welnetra.common.util.NetworkUtil;
import com.welnetra.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LoadFileService extends Service {

    /**
     * volatile because the client sets it on its own thread while LoadThread reads it.
     */
    private volatile LoadListener listener;
    /**
     * Holds a thread created before any listener existed. It is cleared after starting, because
     * Thread.start throws if called twice.
     */
    private LoadThread pendingThread;
    private String url;
    private String videoName;

    public interface LoadListener {
         void onStart();
         void onSuccess(String msg);
         void onFail(String msg);
    }

    /**
     * Any call, even with null, starts a pending download; later calls only replace the listener.
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;
        if (pendingThread != null) {
            pendingThread.start();
            pendingThread = null;
        }
    }

    private class LoadThread extends Thread {
        @Override
        public void run() {
            // 先判断网络是否可用
            boolean netWork = NetworkUtil.isNetworkAvailable(BaseContext.instance);
            // With no network, onFail is reported and onStart is never sent.
            if (!netWork) {
                Map<String, Object> map1 = new HashMap<>();
                if (listener != null) {
                    listener.onFail(getString(R.string.network_fail));
                }
                return;
            }

            // Same containment rule as elsewhere: a name like "../x" resolves outside the Movies
            // directory and is rejected.
            String dirPath = FileUtils.getDirectory(Environment.DIRECTORY_MOVIES);
            String filePath = dirPath + File.separator + videoName + ".mp4";
            File file = new File(filePath);
            if (!isInsideDir(new File(dirPath), file)) {
                if (listener != null) {
                    // A failed path check reports the same network-failure message.
                    listener.onFail(getString(R.string.network_fail));
                }
                return;
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn != null) {
                    // onStart fires only after a connection object exists. A malformed URL throws
                    // earlier and goes straight to onFail in the catch.
                    if (listener != null) {
                        listener.onStart();
                    }

                    //字节输出流
                    OutputStream os = new FileOutputStream(file);
                    //打开文件输入流
                    InputStream is = conn.getInputStream();
                    //设置文件块(切记不可过大，否则会出现内存不足)
                    byte[] buffer = new byte[1024];
                    int o;
                    //通过设置while循环，循环读取流中数据，并写入文件中。
                    while ((o = is.read(buffer)) != -1) {
                        os.write(buffer, 0, o);
                    }
                    //关闭流
                    os.close();
                    is.close();

                    // Lets the media scanner index the new file before success is reported.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                    if (listener != null) {
                        listener.onSuccess(getString(R.string.Events_download_completed));
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFail(getString(R.string.network_fail));
                }
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * A separator is appended to the canonical directory so a sibling folder sharing the prefix
     * does not pass; an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    public LoadFileService() {

    }

    public class LoadBinder extends Binder {
        /**
         * Gives the client this instance so it can call setListener.
         */
        public LoadFileService getService() {
            return LoadFileService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        url = intent.getStringExtra("intent_string");
        // 8.0 及以上改用 https
        if (Build.VERSION.SDK_INT >= 26 && !StringUtils.isEmpty(url) && url.startsWith("http://")) {
            url = url.replaceFirst("http://", "https://");
        }
        videoName = intent.getStringExtra("video_name");
        LoadThread loadThread = new LoadThread();
        if (listener != null) {
            loadThread.start();
        } else {
            pendingThread = loadThread;
        }
        return new LoadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
