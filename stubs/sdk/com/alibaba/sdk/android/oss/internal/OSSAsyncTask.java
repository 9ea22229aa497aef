// Stand-in for the Aliyun OSS Android SDK (com.aliyun.dpa:oss-android-sdk), which no registry serves.
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

/**
 * Handle of a call running on the client's worker threads.
 */
public class OSSAsyncTask<T> {

    private final Future<?> future;

    public OSSAsyncTask(Future<?> future) {
        // Only holds the future; the SDK's task also offers cancel and getResult.
        this.future = future;
    }
}
