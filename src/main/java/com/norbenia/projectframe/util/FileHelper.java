/*
 * Resolves paths under the app's own storage, preferring the external app-specific files directory
 * and falling back to internal files when that is unavailable. Directories are created as paths
 * are resolved. The overloads without a Context, and handleFile, read ProjectContext.appContext,
 * so it must be set before they run.
 */
package com.norbenia.projectframe.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norbenia.projectframe.base.ProjectContext;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 应用存储目录（外部私有目录，不可用时为内部目录）下的文件
 */
public final class FileHelper {
    private FileHelper() {
    }

    /**
     * 应用目录下的子目录路径，不存在时创建
     */
    public static String getFilePath(String subDir) {
        return getAppFilePath(ProjectContext.appContext, subDir);
    }

    public static String getAppFilePath(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // A null or empty name resolves to the base directory itself.
        File dir = name == null || name.isEmpty() ? base : new File(base, name);
        // Creates missing parent directories as well, and leaves an existing directory as it is.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 应用目录下 dir 中的文件，父目录不存在时创建
     */
    public static File getFile(String dir, String name) {
        return new File(getFilePath(dir), name);
    }

    public static boolean deleteFile(File file) {
        // Only regular files are deleted; null, a directory or a missing path gives false without
        // touching anything.
        return file != null && file.isFile() && file.delete();
    }

    /**
     * 文件字节数，不存在为 0
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // A directory also reports 0, as does a missing path.
        return file.isFile() ? file.length() : 0;
    }

    /**
     * 下载完成的文件通知媒体库扫描
     */
    public static void handleFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            // Asks the media scanner to index the file; nothing is sent for a missing path or for
            // a directory.
            ProjectContext.appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are swallowed, so this can sit in a finally block without hiding
                // an earlier exception.
                closeable.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }
}
