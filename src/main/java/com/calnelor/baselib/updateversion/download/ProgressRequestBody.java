/*
 * Wraps an OkHttp response body so that reads go through a ProgressSource, while content type and
 * length come straight from the original body.
 */
package com.calnelor.baselib.updateversion.download;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * 包装响应体，读取时在主线程回调下载进度
 */
public class ProgressRequestBody extends ResponseBody {
    final ResponseBody body;
    final DownloadListener listener;
    private BufferedSource source;
    /**
     * The main-looper handler that ProgressSource posts each ProgressNotifier to.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(ResponseBody body, DownloadListener listener) {
        this.body = body;
        this.listener = listener;
    }


    private Source wrapSource(Source source) {
        return new ProgressSource(this, source);
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built once and cached, so repeated source() calls share one stream and one totalRead
        // count instead of re-wrapping and restarting at zero.
        if (source == null) {
            source = Okio.buffer(wrapSource(body.source()));
        }
        return source;
    }

}
