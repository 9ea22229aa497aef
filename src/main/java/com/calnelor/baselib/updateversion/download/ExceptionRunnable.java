/*
 * Reports an exception from the body copy on the main thread. An exception whose message is
 * exactly "Socket closed" is treated as a cancel and calls onCancel; any other exception goes to
 * onError as its toString text.
 */
package com.calnelor.baselib.updateversion.download;

import android.util.Log;

class ExceptionRunnable implements Runnable {
    final DownloadCallback callback;
    final Exception exception;

    ExceptionRunnable(DownloadCallback callback, Exception exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public void run() {
        Log.e(DownloadManager.TAG, "onFailure:" + exception.getMessage());
        if (exception.getMessage() != null && exception.getMessage().equals("Socket closed")) {
            callback.listener.onCancel();
        } else {
            callback.listener.onError(exception.toString());
        }
    }
}
