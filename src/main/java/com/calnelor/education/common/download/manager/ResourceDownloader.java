/*
 * Runs OkHttp downloads into cache files and reports them on EventBus. download registers a Call
 * per URL and enqueues it. The callback streams the body to disk and posts an event per chunk, and
 * finish posts the last event only if the task still owns the URL. A finished task leaves the map,
 * while a failed one stays until removeTask, so download, finish, removeTask and cancelAll share
 * the map under the instance lock.
 */
package com.calnelor.education.common.download.manager;

import android.net.Uri;

import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.education.common.download.DownloadEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads resource files into the cache folder "osmo" under the last segment of their URL, one
 * task per URL, and posts each task's progress as a DownloadEvent.
 */
public class ResourceDownloader {

    private static final ResourceDownloader INSTANCE = new ResourceDownloader();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Maps each URL to its running or failed Call; a URL present here is not downloaded again.
     */
    private final Map<String, Call> tasks = new HashMap<>();

    public static ResourceDownloader getInstance() {
        return INSTANCE;
    }

    public synchronized void download(final String url) {
        if (tasks.containsKey(url)) {
            return;
        }
        // URLs with the same last path segment write to the same file.
        final File file = CacheFiles.getOrCreateFile("osmo", Uri.parse(url).getLastPathSegment());
        Call call = client.newCall(new Request.Builder().url(url).build());
        tasks.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(url, call, new DownloadEvent(url, "error", 0, 0, file));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    long total = r.body().contentLength();
                    long done = 0;
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Each chunk posts a "downloading" event on OkHttp's callback thread, so
                        // subscribers choose their own thread.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            EventBus.getDefault().post(new DownloadEvent(url, "downloading", done, total, file));
                        }
                    }
                    finish(url, call, new DownloadEvent(url, "over", done, total, file));
                } catch (IOException e) {
                    // Covers the HTTP error thrown above as well as read or write failures; the
                    // partly written file is left in place.
                    finish(url, call, new DownloadEvent(url, "error", 0, 0, file));
                }
            }
        });
    }

    private void finish(String url, Call call, DownloadEvent event) {
        synchronized (this) {
            // A cancelled or removed task therefore posts no final event, not even the error its
            // cancellation causes.
            if (tasks.get(url) != call) return; // removed or cancelled meanwhile
            // Errors keep their entry, so a new download of the same URL returns early until
            // removeTask is called.
            if ("over".equals(event.getStatus())) tasks.remove(url);
        }
        EventBus.getDefault().post(event);
    }

    /** Drops a failed task, so that the URL can be downloaded again. */
    public synchronized void removeTask(DownloadEvent event) {
        Call call = tasks.remove(event.getUrl());
        if (call != null) call.cancel();
    }

    public synchronized void cancelAll() {
        for (Call call : tasks.values()) call.cancel();
        tasks.clear();
    }
}
