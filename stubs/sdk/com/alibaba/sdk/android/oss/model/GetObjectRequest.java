// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk), which no registry serves.
package com.alibaba.sdk.android.oss.model;

/**
 * Download of one object, whole or a byte range of it.
 */
public class GetObjectRequest extends OSSRequest {

    private final String bucketName;
    private final String objectKey;
    private Range range;

    public GetObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }
}
