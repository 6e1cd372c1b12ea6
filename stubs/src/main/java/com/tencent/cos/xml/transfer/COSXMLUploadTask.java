// Stand-in for the Tencent COS SDK: uploads a file with an HTTP PUT to the stand-in server's /files/<cosPath>, off the main thread.
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class COSXMLUploadTask {
    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String accessUrl;
    }

    static class PutObjectRequest extends CosXmlRequest {
        final String cosPath;
        final String srcPath;

        PutObjectRequest(String bucket, String cosPath, String srcPath) {
            super(bucket);
            this.cosPath = cosPath;
            this.srcPath = srcPath;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final CosXmlService service;
    private final PutObjectRequest request;
    private volatile CosXmlResultListener listener;

    COSXMLUploadTask(CosXmlService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new PutObjectRequest(bucket, cosPath, srcPath);
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        this.listener = listener;
    }

    void start() {
        new Thread(this::run, "cos-upload").start();
    }

    private void run() {
        File file = request.srcPath == null ? null : new File(request.srcPath);
        if (file == null || !file.isFile()) {
            report(null, new CosXmlClientException("file not found: " + request.srcPath), null);
            return;
        }
        String accessUrl = service.objectUrl(request.cosPath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(accessUrl).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // The whole file goes in one PUT, with no multipart split for large files and none of
            // the progress or pause that the SDK offers.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                report(null, null, new CosXmlServiceException("HTTP " + code + " " + connection.getResponseMessage()));
                return;
            }
            COSXMLUploadTaskResult result = new COSXMLUploadTaskResult();
            result.httpCode = code;
            result.httpMessage = connection.getResponseMessage();
            result.accessUrl = accessUrl;
            report(result, null, null);
        } catch (IOException e) {
            report(null, new CosXmlClientException(e.toString()), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void report(CosXmlResult result, CosXmlClientException clientException, CosXmlServiceException serviceException) {
        // Results come on the main looper, whereas the COS SDK calls this listener on a worker
        // thread; if no listener is set by then, the result is dropped.
        main.post(() -> {
            CosXmlResultListener l = listener;
            if (l == null) {
                return;
            }
            if (result != null) {
                l.onSuccess(request, result);
            } else {
                l.onFail(request, clientException, serviceException);
            }
        });
    }
}
