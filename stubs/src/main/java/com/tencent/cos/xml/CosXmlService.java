// Stand-in for the Tencent COS SDK: object storage kept by the stand-in server (system property welnetra.server) under /files/.
package com.tencent.cos.xml;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.qcloud.core.auth.SessionCredentialProvider;

public class CosXmlService {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CosXmlServiceConfig config;
    private final SessionCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, SessionCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** Where objects go: the stand-in server's /files/ folder. */
    public String objectUrl(String cosPath) {
        String server = System.getProperty("welnetra.server", "http://127.0.0.1:18080");
        while (cosPath.startsWith("/")) {
            cosPath = cosPath.substring(1);
        }
        return server + "/files/" + cosPath;
    }

    /** Buckets are folders on the stand-in server: creating one always succeeds. */
    public void putBucketAsync(PutBucketRequest request, CosXmlResultListener listener) {
        main.post(() -> {
            PutBucketResult result = new PutBucketResult();
            result.httpCode = 200;
            result.httpMessage = "OK";
            listener.onSuccess(request, result);
        });
    }
}
