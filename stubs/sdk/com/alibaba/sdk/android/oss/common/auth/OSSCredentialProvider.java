// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk), which no registry serves.
package com.alibaba.sdk.android.oss.common.auth;

import com.alibaba.sdk.android.oss.ClientException;

/**
 * Where an OSSClient gets the temporary (STS) credentials it sends with each request.
 */
public interface OSSCredentialProvider {

    OSSFederationToken getFederationToken() throws ClientException;
}
