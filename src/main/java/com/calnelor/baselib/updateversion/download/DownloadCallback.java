/*
 * Receives the OkHttp result of one download and streams a successful body into the file at path.
 * It then posts the outcome to the main-thread handler as a SuccessRunnable, ExceptionRunnable or
 * FailureRunnable. Those runnables read listener and path back from this object, which is why both
 * fields are package visible.
 */
package com.calnelor.baselib.updateversion.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Callback;

class DownloadCallback implements Callback {
    final DownloadListener listener;
    final String path;

    DownloadCallback(DownloadManager manager, DownloadListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void onFailure(okhttp3.Call call, final IOException e) {
        Log.e(DownloadManager.TAG, "onFailure:" + e.toString());
        // Transport failures, and cancels that happen before a response arrives, land here;
        // FailureRunnable later decides between cancel and error.
        DownloadManager.handler.post(new FailureRunnable(this, call, e));

    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        // Creates the parent folders and an empty file before anything is read, so the stream
        // below has a target to open.
        DownloadManager.createFile(path);
        try {
            is = response.body().byteStream();
            // An error status (404, 500...) is a failed download, so its body never becomes the file.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            response.body().contentLength();
            File file = new File(path);
            fos = new FileOutputStream(file);
            // Copies in 2048-byte chunks until read returns -1; each read passes through
            // ProgressSource, which posts progress.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();

            DownloadManager.handler.post(new SuccessRunnable(this));
        } catch (final Exception e) {
            // Any error during the copy, including the HTTP status check, is reported once through
            // ExceptionRunnable.
            DownloadManager.handler.post(new ExceptionRunnable(this, e));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
