// Stand-in for the Tencent Cloud core SDK: provides temporary credentials from the app's credential request.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.http.HttpRequest;

/**
 * This only keeps the request; the SDK's provider fetches temporary credentials with it.
 */
public class SessionCredentialProvider {
    private final HttpRequest<?> request;

    public SessionCredentialProvider(HttpRequest<?> request) {
        this.request = request;
    }
}
