/*
 * Wraps an Alibaba Cloud OSS client for downloading and uploading objects in one bucket. A single
 * eagerly created instance holds the client and bucket name that init sets, and the download,
 * metadata and upload methods read both, so init with a non-null context has to run before them.
 * downloadFile, getBitmap and uploadCaptureFile block the calling thread; the range download,
 * metadata lookup and picture uploads are asynchronous and finish in SDK callbacks. initOSS stands
 * apart: it builds an independent client and returns it wrapped in an OssService without touching
 * the shared fields.
 */
package com.calnelor.education.oss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.calnelor.baselib.core.Logger;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.Range;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OSSManager {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares one
     * client and bucket.
     */
    private static OSSManager ourInstance = new OSSManager();

    public static OSSManager getInstance() {
        return ourInstance;
    }

    /**
     * Client and bucket used by the request methods; both are null until init gets a non-null
     * context, and each later init replaces them.
     */
    private OSS oss;
    private String mBucketName;
    /**
     * Kept from the last init; only the client built there uses it.
     */
    private OSSCredentialProvider credentialProvider;

    /**
     * Private, so the shared instance is the only one.
     */
    private OSSManager() {
    }

    /**
     * 初始化
     *
     * @param context
     * @param accessKey    AK
     * @param secretKey    SK
     * @param endpoint     地址
     * @param bucketName   文件夹
     * @param securityToken token
     */
    public void init(Context context, String accessKey, String secretKey, String endpoint, String bucketName, String securityToken) {
        // A null context returns before anything is built, so the client and bucket keep whatever
        // an earlier init left, null on first use.
        if (context == null) {
            return;
        }
        // 初始化
        credentialProvider =
                new OSSAuthCredentialsProvider(securityToken);
        // 单独设置重试次数
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 设置全局网络连接超时时间
        conf.setSocketTimeout(15 * 1000); // 设置 socket 超时时间
        conf.setMaxConcurrentRequest(5); // 设置并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大请求次数
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
        mBucketName = bucketName;
    }

    /**
     * Builds a client separate from the shared one, from a security token alone, and returns it
     * with bucketName in an OssService; each call makes a new client and leaves this instance's
     * fields untouched.
     */
    public OssService initOSS(Context context, String securityToken, String endpoint, String bucketName) {
        OSSClient client;
        OSSAuthCredentialsProvider credentialProvider = null;
        // With a null or empty token no provider is made, and null is passed to the client
        // constructor.
        if (!TextUtils.isEmpty(securityToken)) {
            credentialProvider =
                    new OSSAuthCredentialsProvider(securityToken);
        }

        // Same limits as init: 15 000 ms connect and socket timeouts, five concurrent requests and
        // a retry limit of 2.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        client = new OSSClient(context, endpoint, credentialProvider, conf);
        // Static call, so it switches on SDK logging for every client, not just this one.
        OSSLog.enableLog();

        return new OssService(client, bucketName);
    }

    /**
     * 上传文件
     */
    private void upload() {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(mBucketName, "<objectKey>", "<uploadFilePath>");

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> upload_callback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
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
                    Logger.error("ErrorCode", serviceException.getErrorCode());
                    Logger.error("RequestId", serviceException.getRequestId());
                    Logger.error("HostId", serviceException.getHostId());
                    Logger.error("RawMessage", serviceException.getRawMessage());
                }
            }
        };
        // 异步执行上传请求
        oss.asyncPutObject(put, upload_callback);
    }

    /**
     * 文件全量下载
     *
     * @param localFile
     * @param objectKey
     */
    public void downloadFile(String localFile, String objectKey) {
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(mBucketName, objectKey);

        // getObject is synchronous and blocks the calling thread until the response arrives.
        try {
            GetObjectResult result = oss.getObject(get);
            // The local file is opened only once the object is there, so a failed request leaves
            // it as it was; both streams are closed at the end.
            try (InputStream inputStream = result.getObjectContent(); FileOutputStream out = new FileOutputStream(localFile)) {
                // Copies in 2048-byte chunks until read returns -1; a 5000-byte object takes
                // writes of 2048, 2048 and 904 bytes.
                byte[] buff = new byte[2048];
                int len;
                while ((len = inputStream.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
            }
            //中断操作
            result.getMetadata();
        } catch (ClientException clientExcepion) {
            // 本地异常如网络异常等
            clientExcepion.printStackTrace();
        } catch (ServiceException serviceException) {
            // 服务异常
            Logger.error("RequestId", serviceException.getRequestId());
            Logger.error("ErrorCode", serviceException.getErrorCode());
            Logger.error("HostId", serviceException.getHostId());
            Logger.error("RawMessage", serviceException.getRawMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件部分下载，bytes设置的下载范围，并保存到本地文件
     *
     * @param localFile
     * @param objectKey
     * @param startIndex
     * @param endIndex
     */
    public void downloadFileSection(String localFile, String objectKey, int startIndex, int endIndex) {
        //创建本地文件
        final File file = new File(localFile);
        // A missing file is created first; if that fails the method logs and returns before any
        // request is sent.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.error("IOException", e.getMessage());
                return;
            }
        }
        // final so the asynchronous callbacks can capture it; from here on the stream is theirs to
        // close.
        final FileOutputStream out;
        try {
            // Opening truncates any existing content, so the file stays empty until the range
            // arrives.
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Logger.error("FileNotFoundException", e.getMessage());
            return;
        }
        GetObjectRequest get = new GetObjectRequest(mBucketName, objectKey);
        // 设置数据段
        Range range = new Range(startIndex, endIndex);
        // Limits the request to the byte span from startIndex to endIndex.
        get.setRange(range);
        // 异步执行
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            // Called when the asynchronous request completes; it copies the returned range into
            // the stream opened above.
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                //获取整个not closed InputStream。
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                // Both streams are closed when the copy ends, whether or not it succeeds.
                try (inputStream; out) {
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Nothing was written on failure, so the stream is just closed and the file is
                // left empty.
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    clientExcepion.printStackTrace();
                }
                // Either exception may be null; each one present is reported on its own.
                if (serviceException != null) {
                    // 服务异常。
                    Logger.error("ErrorCode", serviceException.getErrorCode());
                    Logger.error("RequestId", serviceException.getRequestId());
                    Logger.error("HostId", serviceException.getHostId());
                    Logger.error("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * 获取压缩显示的bitmap
     *
     * @param objectKey
     * @param requestWidth  需要获取的目标大小-宽
     * @param requestHeight 需要获取的目标大小-高
     * @return
     */
    public Bitmap getBitmap(String objectKey, final int requestWidth, final int requestHeight) {
        // 构造下载文件请求
        GetObjectRequest get = new GetObjectRequest(mBucketName, objectKey);
        // Declared outside the try so finally can close whichever stream is open when an exception
        // is thrown.
        InputStream inputStream = null;
        try {
            Bitmap bitmap;
            // First of two blocking fetches of the same object.
            inputStream = oss.getObject(get).getObjectContent();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: decodeStream fills outWidth and outHeight without allocating
            // pixels, but it consumes the stream.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            int inSampleSize = 1;
            // Doubles the sample size while both halved sides still exceed the request: 4000x3000
            // asked at 1000x1000 goes to 2000x1500, then 1000x750, and stops at inSampleSize 4
            // because the width no longer exceeds 1000.
            while (options.outWidth > requestWidth && options.outHeight > requestHeight) {
                inSampleSize *= 2;
                options.outHeight = options.outHeight / 2;
                options.outWidth = options.outWidth / 2;
            }
            // The decoder shrinks each side by this power of two.
            options.inSampleSize = inSampleSize;
            // Makes the second decode produce pixels.
            options.inJustDecodeBounds = false;
            //防止第一次流读取时候抛异常
            if (inputStream != null) {
                // The bounds pass used up the first stream, so it is closed and the object fetched
                // again for the real decode.
                inputStream.close();
            }
            //重新读取
            inputStream = oss.getObject(get).getObjectContent();
            // Decodes the second stream at the chosen sample size; decodeStream returns null when
            // the data can't be decoded.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {
            // Any exception, including a network or service error from either fetch, is printed
            // and leads to the null return below.
            e.printStackTrace();
        } finally { //避免流资源没有关闭
            // Closes whichever stream the variable last held.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after a caught exception or a null decode, so callers get null rather than an
        // exception.
        return null;
    }


    /**
     * 获取文件元信息
     *
     * @param objectKey
     */
    public void getFileMeta(String objectKey) {
        // 构造请求
        HeadObjectRequest head = new HeadObjectRequest(mBucketName, objectKey);
        // 异步执行
        oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常，如网络异常等。
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    Logger.error("ErrorCode", serviceException.getErrorCode());
                    Logger.error("RequestId", serviceException.getRequestId());
                    Logger.error("HostId", serviceException.getHostId());
                    Logger.error("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Uploads filePath under objectKey and blocks until done; returns the SDK result, or null
     * after logging when any exception is thrown.
     */
    public PutObjectResult uploadCaptureFile(String objectKey, String filePath) {
        PutObjectRequest put = new PutObjectRequest(mBucketName, objectKey, filePath);
        try {
            return oss.putObject(put);
        } catch (Exception e) {
            Logger.error("OSSManager", "uploadShortVideoFile Error" + e.getMessage());
        }
        return null;
    }

    /**
     * Uploads a byte array asynchronously; progress and completion arrive through the two
     * callbacks, and the returned task stands for the running upload.
     */
    public OSSAsyncTask<PutObjectResult> uploadPicByData(String object, byte[] mBytes, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(mBucketName, object, mBytes);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(progressCallback);
        // Returns at once; callback is invoked later with the result or the exceptions.
        return oss.asyncPutObject(put, callback);
    }

    /**
     * 上传图片
     *
     * @param filePath 本地文件路径
     * @param object   对象名
     * @param callback 回调
     */
    public OSSAsyncTask<PutObjectResult> uploadPicByPath(String filePath, String object, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(mBucketName, object, filePath);

        // 异步执行上传请求
        return oss.asyncPutObject(put, callback);
    }

    /**
     * Same as the path upload above, except that progressCallback is attached to the request
     * first.
     */
    public OSSAsyncTask<PutObjectResult> uploadPicByPath(String filePath, String object, OSSProgressCallback<PutObjectRequest> progressCallback, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(mBucketName, object, filePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(progressCallback);
        // 异步执行上传请求
        return oss.asyncPutObject(put, callback);
    }

}
