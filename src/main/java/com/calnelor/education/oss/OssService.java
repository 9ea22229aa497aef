/*
 * Uploads local files to one bucket through an OSS client handed in at construction, such as the
 * one OSSManager.initOSS builds. asyncPutImage reports progress and outcome for a numbered picture
 * to a single registered listener, while asyncPutObject passes the caller's callbacks straight to
 * the client. Both check the key and the file before sending, and when either check fails they
 * return without any callback.
 */
package com.calnelor.education.oss;

import android.util.Log;

import com.calnelor.baselib.core.Logger;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;

public class OssService {
    /**
     * Public, so callers can issue other requests on the same client.
     */
    public OSS mOss;
    private String mBucket;
    /**
     * Read each time a callback fires, not when the upload starts, so a listener set or cleared
     * afterwards still takes effect; while it is null, events are dropped.
     */
    private OnPicEventListener onPicEventListener;

    public OssService(OSS ossClient, String bucket) {
        mOss = ossClient;
        mBucket = bucket;
    }

    public void asyncPutImage(String objectKey, String filePath
            , final int picPosition, final int width, final int height) {
        // Start time for the cost logged on success; (end - start) / 1000f turns 2500 ms into 2.5
        // seconds.
        final long upload_start = System.currentTimeMillis();
        // Only the empty key is rejected here; a null key throws NullPointerException from equals.
        if (objectKey.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        // 文件是否存在
        File file = new File(filePath);
        // A missing file is logged with its path and the upload is skipped without a listener
        // call.
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", filePath);
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(mBucket, objectKey, filePath);
        // Asks the SDK to check the upload with a CRC-64 checksum.
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Multiplies before dividing, in long arithmetic, so 512 of 2048 bytes gives 25.
                int p = (int) (100 * currentSize / totalSize);
                if (onPicEventListener != null) {
                    // Progress events carry empty strings for photoUrl and srcDir.
                    onPicEventListener.onSendPicPercent(picPosition, p, "", "", width, height);
                }
            }

        });

        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                long upload_end = System.currentTimeMillis();
                OSSLog.logDebug("upload cost: " + (upload_end - upload_start) / 1000f);
                // The request still holds the key this call passed in, and it goes to the listener
                // as photoUrl with a percent of 100.
                String objectKey = request.getObjectKey();
                Logger.debug("Alex", "objectKey---->" + (objectKey));
                if (onPicEventListener != null) {
                    onPicEventListener.onUploadSuccess(picPosition, 100, objectKey, width, height);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Failure reaches the listener as a progress event of 0 percent, since the
                // interface has no separate failure method.
                if (onPicEventListener != null) {
                    onPicEventListener.onSendPicPercent(picPosition, 0, "", "", width, height);
                }
            }
        });
    }

    public void asyncPutObject(String objectKey, String filePath
            , OSSCompletedCallback<PutObjectRequest, PutObjectResult> callBack, OSSProgressCallback<PutObjectRequest> progressCallback) {

        // Same key and file checks as asyncPutImage, but it returns without logging and without
        // calling callBack.
        if (objectKey.equals("")) {
            return;
        }

        // 文件是否存在
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(mBucket, objectKey, filePath);
        put.setCRC64(OSSRequest.CRC64Config.YES);

        // 异步上传时设置进度回调
        if (progressCallback != null) {
            // Left unset when null, so only completion is reported.
            put.setProgressCallback(progressCallback);
        }

        // callBack gets the SDK's result on success, or the two exception arguments on failure.
        mOss.asyncPutObject(put, callBack);
    }

    /**
     * Replaces any earlier listener, since a service holds only one.
     */
    public void setEventCallBack(OnPicEventListener listener) {
        this.onPicEventListener = listener;
    }

    /**
     * position echoes the picPosition given to asyncPutImage, and width and height pass through
     * unchanged.
     */
    public interface OnPicEventListener {
        void onSendPicPercent(int position, int percent, String photoUrl, String srcDir, int width, int height);

        void onUploadSuccess(int position, int percent, String photoUrl, int width, int height);
    }
}
