// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk), which no registry serves.
package com.alibaba.sdk.android.oss.model;

import java.io.InputStream;

/**
 * A downloaded object: its open content stream (the caller closes it) and its metadata.
 */
public class GetObjectResult extends OSSResult {

    private final InputStream objectContent;
    /**
     * This always stays empty, whereas the SDK fills it from the response headers.
     */
    private final ObjectMetadata metadata = new ObjectMetadata();

    public GetObjectResult(InputStream objectContent) {
        this.objectContent = objectContent;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }
}
