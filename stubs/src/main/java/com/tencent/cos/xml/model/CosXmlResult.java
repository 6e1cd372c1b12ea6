// Stand-in for the Tencent COS SDK: the answer to a storage request.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
}
