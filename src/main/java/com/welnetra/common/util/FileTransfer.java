package com.welnetra.common.util;

import android.text.TextUtils;

import com.norbenia.projectframe.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileTransfer {

    private static HttpURLConnection uploadConnection = null;
    private static HttpURLConnection downloadConnection = null;
    public static boolean uploadCancelled = false;
    public static boolean downloadCancelled = false;
    public static void cancelTransfers() {
        if (uploadConnection != null) {
            try {
                uploadCancelled = true;
                uploadConnection.disconnect();
            }catch(Exception e) {
            }
        }
        if (downloadConnection != null) {
            try {
                downloadCancelled = true;
                downloadConnection.disconnect();
            }catch(Exception e) {
            }
        }
    }

    public interface TransferListener {
         public void onError();
         public void onFinish();
    }

    public static void downloadFile(String filePath, final TransferListener listener) {
        downloadCancelled = false;
        Thread thread = new Thread(() ->{
            String newFilePath = null;
            boolean completed = false;
            try {
                URL url = new URL(filePath);
                downloadConnection = (HttpURLConnection)url.openConnection();
                downloadConnection.setRequestMethod("GET");
                downloadConnection.setRequestProperty("Charset", "UTF-8");
                downloadConnection.connect();

                // 获取文件大小
                int fileLength = downloadConnection.getContentLength();
                // 获取文件名
                String fileName = downloadConnection.getURL().getFile();
                fileName = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1);
                System.out.println("file length---->" + fileLength);

                url.openConnection();
                BufferedInputStream bis = new BufferedInputStream(downloadConnection.getInputStream());

                newFilePath = FileUtils.newApkFilePath();
                File file = new File(newFilePath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // 下载路径
                OutputStream out = new FileOutputStream(file);
                int size = 0;
                int len = 0;
                byte[] buf = new byte[1024];
                while ((size = bis.read(buf)) != -1 && !downloadCancelled) {
                    len += size;
                    out.write(buf, 0, size);
                    // 打印下载百分比
                    System.out.println("下载了-------> " + len * 100 / fileLength + "%\n");
                }
                if (!downloadCancelled) {
                    // 关闭资源
                    bis.close();
                    out.close();
                    completed = true;
                }
            } catch (MalformedURLException e) {
                if (listener != null)
                    listener.onError();
                e.printStackTrace();
            } catch (IOException e) {
                if (listener != null)
                    listener.onError();
                e.printStackTrace();
            } finally {
                if (completed && !TextUtils.isEmpty(newFilePath)) {
                    FileHelper.handleFile(newFilePath);
                }
                if (downloadConnection != null) {
                    try {
                        downloadCancelled = true;
                        downloadConnection.disconnect();
                    } catch (Exception e) {
                    }
                }
                if (listener != null)
                    listener.onFinish();
            }
        });

        thread.start();

    }

    public static void cancelAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileTransfer.cancelTransfers();
            }
        }).start();
    }

    public static void uploadFile(String target, String filePath, final TransferListener listener) {
        uploadCancelled = false;
        Thread thread = new Thread(() -> {
            String boundary = "*****";
            DataOutputStream dos = null;
            try {
                URL url = new URL(target);
                uploadConnection = (HttpURLConnection) url.openConnection();
                // 允许输入输出流
                uploadConnection.setDoInput(true);
                uploadConnection.setDoOutput(true);
                uploadConnection.setUseCaches(false);
                // 使用POST方法
                uploadConnection.setRequestMethod("POST");
                uploadConnection.setRequestProperty("Connection", "Keep-Alive");
                uploadConnection.setRequestProperty("Charset", "UTF-8");
                uploadConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                dos = new DataOutputStream(uploadConnection.getOutputStream());
                dos.writeBytes("--" + boundary + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + new File(filePath).getName() + "\"\r\n\r\n");

                FileInputStream fin = new FileInputStream(filePath);
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                while ((length = fin.read(buffer)) != -1 && !uploadCancelled) {
                    dos.write(buffer, 0, length);
                }
                fin.close();
                dos.writeBytes("\r\n--" + boundary + "--\r\n");
                dos.flush();
                uploadConnection.getResponseCode();
            } catch (Exception e) {
                if (listener != null)
                    listener.onError();
                e.printStackTrace();
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (uploadConnection != null) {
                    try {
                        uploadCancelled = true;
                        uploadConnection.disconnect();
                    } catch (Exception e) {
                    }
                }
                if (listener != null)
                    listener.onFinish();
            }
        });

        thread.start();
    }

}
