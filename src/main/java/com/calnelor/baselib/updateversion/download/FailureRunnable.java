/*
 * Turns an OkHttp onFailure into a listener call on the main thread: onCancel when the call was
 * cancelled, for example through DownloadManager.cancel, and otherwise onError with the
 * exception's toString.
 */
package com.calnelor.baselib.updateversion.download;

import java.io.IOException;

import okhttp3.Call;

class FailureRunnable implements Runnable {
    final DownloadCallback callback;
    final Call call;
    final IOException exception;

    FailureRunnable(DownloadCallback callback, Call call, IOException exception) {
        this.callback = callback;
        this.call = call;
        this.exception = exception;
    }

    @Override
    public void run() {
        if (call.isCanceled()) {
            callback.listener.onCancel();
        } else {
            callback.listener.onError(exception.toString());
        }
    }
}
