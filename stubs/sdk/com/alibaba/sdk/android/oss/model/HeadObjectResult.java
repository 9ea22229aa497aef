// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk), which no registry serves.
package com.alibaba.sdk.android.oss.model;

/**
 * Answer to a metadata request.
 */
public class HeadObjectResult extends OSSResult {
}
