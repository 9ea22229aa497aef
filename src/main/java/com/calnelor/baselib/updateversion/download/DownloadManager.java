/*
 * Builds and starts OkHttp GET downloads from a fluent request and wires progress reporting into
 * the response body. Each running call is kept in a static map so that cancel can stop it by tag.
 * Calls must go in order: getInstance first, then url and path (and tag if wanted), and download
 * last, which triggers executeRequest. All listener callbacks are posted to the main-looper
 * handler that is shared with the runnables and DownloadCallback.
 */
package com.calnelor.baselib.updateversion.download;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 下载基于okhttp
 */
public class DownloadManager {
    final static String TAG = "b";
    private static DownloadManager instance;
    /**
     * Maps each tag to its live call; a second download with the same tag replaces the earlier
     * entry, and cancel removes the entry.
     */
    private static HashMap<Object, okhttp3.Call> calls = new HashMap<>();
    static Handler handler = new Handler(Looper.getMainLooper());
    private DownloadRequest request = new DownloadRequest();

    private DownloadManager() {
    }

    /**
     * 取消下载
     */
    public static void cancel(Object tag) {
        try {
            // Unknown tags are ignored, and the whole body is wrapped so that cancel does not
            // throw exceptions to its caller.
            if (calls != null && calls.size() > 0 && calls.containsKey(tag)) {
                okhttp3.Call call = calls.get(tag);
                if (call != null) {
                    if (!call.isCanceled())
                        call.cancel();
                    calls.remove(tag);
                }
            }
        } catch (Exception e) {

        }
    }

    static void createFile(String path) {
        // Keeps everything up to and including the last slash as the folder; for example,
        // /data/x/app.apk gives /data/x/.
        File file = new File(path.substring(0, path.lastIndexOf("/") + 1));
        File temp = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!temp.exists()) {
            try {
                temp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @NonNull
    public static OkHttpClient.Builder buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 30 * 1000 ms gives 30 seconds each for connecting, reading and writing.
        builder.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        return builder;
    }
    private void executeRequest() {
        if (request == null) throw new NullPointerException("OkhttpRequestModel初始化失败");
        String url = request.getUrl();
        Object tag = request.getTag();
        // Without an explicit tag the url is the key, so cancel(url) stops such a download.
        if (tag == null) tag = url;
        Map<String, String> headers = request.getHeaders();
        final String path = request.getPath();
        final DownloadListener listener = request.getListener();
        OkHttpClient.Builder clientBuilder = buildHttpClient();
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        if (headers != null && headers.size() > 0) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                requestBuilder.addHeader(key, value);
            }
        }

        // The network interceptor swaps the body for a ProgressRequestBody, so every read that
        // DownloadCallback makes is counted and reported.
        clientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                Response.Builder builder = originalResponse.newBuilder();
                builder.body(new ProgressRequestBody(originalResponse.body(), listener));
                return builder.build();
            }
        });
        // onStart is posted before the call is enqueued, so on the main thread it comes before any
        // progress or result callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        OkHttpClient client = clientBuilder.build();
        requestBuilder.get();
        final okhttp3.Request request = requestBuilder.build();
        final okhttp3.Call call = client.newCall(request);
        // The call is registered before enqueue, so a cancel issued right after download still
        // finds it.
        calls.put(tag, call);
        call.enqueue(new DownloadCallback(this, listener, path));
    }

    public static DownloadManager getInstance() {
        // Each call makes a fresh manager with an empty request; the setters return this stored
        // instance.
        instance = new DownloadManager();
        return instance;
    }

    public DownloadManager path(String path) {
        request.setPath(path);
        return instance;
    }

    public void download(DownloadListener listener) {
        request.setListener(listener);
        executeRequest();
    }

    public DownloadManager tag(Object tag) {
        request.setTag(tag);
        return instance;
    }

    public DownloadManager url(String url) {
        request.setUrl(url);
        return instance;
    }
}
