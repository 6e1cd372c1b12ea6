// Stand-in for the Tencent COS SDK: the answer to creating a bucket.
package com.tencent.cos.xml.model.bucket;

import com.tencent.cos.xml.model.CosXmlResult;

public class PutBucketResult extends CosXmlResult {
}
