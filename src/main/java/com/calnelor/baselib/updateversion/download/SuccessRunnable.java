/*
 * Runs on the main thread after the file is written and flushed, and hands the target path to
 * onComplete.
 */
package com.calnelor.baselib.updateversion.download;

class SuccessRunnable implements Runnable {
    final DownloadCallback callback;

    SuccessRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.onComplete(callback.path);
    }
}
