// Stand-in for the Tencent COS SDK: a failure on the client side (e.g. the file to upload is missing).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
