/*
 * Downloads a list of video items one after another into .mp4 files in a local "DownFile" folder
 * and reports each item through DownloadListener. onBind takes the list from the binding intent's
 * "intent_bean" extra and starts a DownloadThread. That thread walks the list and passes each
 * map's "video_name" and "play_url" to downloadItem. downloadItem checks that the target stays
 * inside the folder, streams the HTTP body into the file, asks the media scanner to index it, and
 * then calls the listener.
 */
package com.welnetra.common.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.welnetra.common.app.BaseContext;
import com.welnetra.common.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {

    /**
     * Checked for null before every callback; callbacks run on the download thread, not the main
     * thread.
     */
    private DownloadListener listener;

    /**
     * Replaced by onBind with the intent's list; DownloadThread reads it by index while it runs.
     */
    private ArrayList<Map<String, Object>> downloadList = new ArrayList<>();

    /**
     * onItemFailed is always given a new empty map, so it carries no item data; onItemDone gets
     * the item's own map.
     */
    public interface DownloadListener {
         void onItemFailed(Map<String, Object> map);
         void onItemDone(Map<String, Object> map);
    }

    class DownloadThread extends Thread {
        @Override
        public void run() {
            // The network is rechecked before each item. If it is down, one onItemFailed is sent
            // and this item and all later ones are skipped without any onItemDone.
            for (int i = 0; i < downloadList.size(); i++) {
                // 先判断网络是否可用
                boolean netWork = NetworkUtil.isNetworkAvailable(BaseContext.instance);
                if (!netWork) {
                    Map<String, Object> emptyItem = new HashMap<>();
                    if (listener != null) {
                        listener.onItemFailed(emptyItem);
                    }
                    return;
                }
                Map<String, Object> map = downloadList.get(i);

                // The name becomes the file name, e.g. "clip" gives DownFile/clip.mp4.
                String videoName = MapUtils.getString(map, "video_name");
                String videoUrl = MapUtils.getString(map, "play_url");
                downloadItem(videoName, videoUrl, map);
            }
        }
    }

    /**
     * When a listener is set, onItemDone(map) follows a failed path check, a caught download
     * exception or a finished copy. The first two cases send onItemFailed with an empty map first.
     */
    private void downloadItem(String videoName, String videoUrl, Map<String, Object> map) {
        String dirPath = com.norbenia.projectframe.util.FileHelper.getFilePath("DownFile");
        String filePath = dirPath + File.separator + videoName + ".mp4";
        Logger.log("下载位置：" + filePath);
        File file = new File(filePath);
        // Rejects names that resolve outside the folder, such as "../x", whose canonical path lies
        // above dirPath.
        if (!isInsideDir(new File(dirPath), file)) {
            Map<String, Object> emptyItem = new HashMap<>();
            if (listener != null) {
                listener.onItemFailed(emptyItem);
                listener.onItemDone(map);
            }
            return;
        }
        // A failed createNewFile is only logged; the FileOutputStream below still tries to open
        // the path.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        HttpURLConnection conn = null;
        try {
            URL url = new URL(videoUrl);
            conn = (HttpURLConnection) url.openConnection();
            if (conn != null) {
                // FileOutputStream truncates an existing file, so downloading the same name again
                // overwrites it.
                OutputStream os = new FileOutputStream(file);
                InputStream is = conn.getInputStream();
                //设置文件块(切记不可过大，否则会出现内存不足)
                byte[] buffer = new byte[1024];
                int length;
                //通过设置while循环，循环读取流中数据，并写入文件中。
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                //关闭流
                os.close();
                is.close();

                // Asks the media scanner to index the finished file so media apps can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        } catch (Exception e) {
            Map<String, Object> emptyItem = new HashMap<>();
            if (listener != null) {
                listener.onItemFailed(emptyItem);
            }
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // 下完成后回调对应Item完成状态
        if (listener != null) {
            listener.onItemDone(map);
        }

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The appended separator
     * stops a sibling such as /x/DownFile2/a.mp4 from matching the prefix /x/DownFile. Any
     * IOException counts as outside.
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

    public DownloadService() {
    }

    public class DownloadBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Unchecked cast; the extra must be an ArrayList of maps. Each onBind call starts a new
        // DownloadThread.
        downloadList = (ArrayList<Map<String, Object>>) intent.getSerializableExtra("intent_bean");

        DownloadThread dt = new DownloadThread();
        dt.start();

        // The returned binder exposes no methods.
        return new DownloadBinder();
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
