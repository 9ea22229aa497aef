// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk), which no registry serves.
package com.alibaba.sdk.android.oss.model;

/**
 * An object's HTTP metadata.
 */
public class ObjectMetadata {
}
