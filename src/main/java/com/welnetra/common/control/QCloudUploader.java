/*
 * Prepares and performs Tencent COS uploads from configuration supplied by the server. init asks
 * ControlApi for the storage info. On success, bucket and region are read from the "data" map, and
 * if both are non-empty initService builds a CosXmlService. That service uses HTTPS and session
 * credentials fetched by GET from ControlApi.credentialUrl with an appid header, then sends a
 * put-bucket request whose outcome is only logged. upload depends on that service: until it
 * exists, each call reports FAIL at once; otherwise it starts a transfer into the stored bucket
 * and reports SUCCESS with the access URL, or FAIL. The bucket, region and cosService fields are
 * written by the init path and read by upload.
 */
package com.welnetra.common.control;

import android.content.Context;
import android.text.TextUtils;

import com.norbenia.projectframe.FrameConfig;
import com.norbenia.projectframe.net.ApiResponse;
import com.norbenia.projectframe.util.Logger;
import com.norbenia.projectframe.util.MapUtils;
import com.norbenia.projectframe.util.ToastUtils;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;
import com.tencent.qcloud.core.http.HttpRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class QCloudUploader {
    private static QCloudUploader instance;
    /**
     * Overwritten on every successful config response, even when the response is then rejected for
     * an empty value.
     */
    private String bucket;
    private String region;
    /**
     * Null until initService runs; upload uses this as its readiness check.
     */
    private CosXmlService cosService;

    private QCloudUploader() {
    }

    private void createBucket(CosXmlService cosXmlService) {
        // The put-bucket outcome is only logged in both listeners, so uploads proceed whether or
        // not it succeeded.
        PutBucketRequest putBucketRequest = new PutBucketRequest(bucket);
        cosXmlService.putBucketAsync(putBucketRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                PutBucketResult putBucketResult = (PutBucketResult) result;
                Logger.log("QCloudCtrl","todo Put Bucket success: "+putBucketResult.httpMessage);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                Logger.log("QCloudCtrl","todo Put Bucket failed  clientException: " + (clientException == null ? null : clientException.getMessage()) + "  serviceException: " + (serviceException == null ? null : serviceException.getMessage()));
            }
        });
    }

    /**
     * Creates the instance on the first call, locking on the class so that concurrent first calls
     * build only one.
     */
    public static QCloudUploader getInstance() {
        if (instance == null) {
            synchronized (QCloudUploader.class) {
                if (instance == null) {
                    instance = new QCloudUploader();
                }
            }
        }
        return instance;
    }

    private void handleConfigResponse(Context context, ApiResponse response) {
        // dispatchResult converts the response to a ResultCode before onConfigResult reads the
        // data map.
        ControlApi.getInstance().dispatchResult(response, code -> {
            onConfigResult(response, context, code);
        });

    }

    private void onConfigResult(ApiResponse response, Context context, FrameConfig.ResultCode resultCode) {
        if (resultCode == FrameConfig.ResultCode.SUCCESS) {
            Map<String, Object> resMap = MapUtils.getMap(response.getResultMap(), "data");
            bucket = (String) resMap.get("qcloud_bucket");
            region = (String) resMap.get("qcloud_region");
            // If either value is empty, this returns with no service and no toast, so every later
            // upload reports FAIL.
            if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(region)) {
                return;
            }
            initService(context);
        } else {
            // Only a non-success config result shows this toast.
            ToastUtils.show("init qcloud fail");
        }
    }

    /**
     * The request is asynchronous, so an upload started before the response arrives fails
     * immediately.
     */
    public void init(Context context) {
        ControlApi.getInstance().queryQcloudInfo("QCloudCtrl", response -> handleConfigResponse(context, response));
    }

    /**
     * Reads the region and bucket fields, so it relies on onConfigResult having set them first.
     * Each call replaces cosService and sends another put-bucket request.
     */
    public void initService(Context context) {
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true) // 使用HTTPS请求， 默认为HTTP请求
                .setDebuggable(true)
                .builder();
        // If credentialUrl is malformed, the stack trace is printed and url stays null, and that
        // null is still handed to the request builder.
        URL url = null;
        try {
            url = new URL(ControlApi.getInstance().credentialUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        SessionCredentialProvider credentialProvider = new SessionCredentialProvider(new HttpRequest.Builder<>()
                .url(url)
                .addHeader("appid",AppSettings.appId())
                .method("GET")
                .build());
        cosService = new CosXmlService(context, serviceConfig, credentialProvider);
        createBucket(cosService);
    }

    public void upload(String cosPath, String srcPath, FrameConfig.ResultCallback resultCallback) {
        if (cosService == null) {
            resultCallback.onResult(FrameConfig.ResultCode.FAIL);
            return;
        }
        // A fresh TransferManager with default settings is built for every upload.
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TransferManager transferManager1 = new TransferManager(cosService, transferConfig);
        COSXMLUploadTask cosxmlUploadTask1 = transferManager1.upload(bucket, cosPath, srcPath, null);
        // If upload returns null, no listener is attached and resultCallback is never invoked.
        if (cosxmlUploadTask1 != null) {
            cosxmlUploadTask1.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    COSXMLUploadTask.COSXMLUploadTaskResult uploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                    Logger.log("QCloudCtrl","upload success: "+uploadTaskResult.accessUrl);
                    // The uploaded object's access URL travels to the caller as the message of the
                    // SUCCESS code.
                    resultCallback.onResult(FrameConfig.ResultCode.SUCCESS.setMessage(uploadTaskResult.accessUrl));
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    // Logs the client exception text when there is one, otherwise the service
                    // exception message.
                    Logger.log("QCloudCtrl","upload failed: " + (clientException == null ? serviceException.getMessage() : clientException.toString()));
                    resultCallback.onResult(FrameConfig.ResultCode.FAIL);
                }
            });
        }
    }

}
