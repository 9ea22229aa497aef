/*
 * Delivers one progress update on the main thread. totalRead is read when this runs, not when it
 * was posted, so it may already include later chunks; done is true only for the end-of-stream
 * read.
 */
package com.calnelor.baselib.updateversion.download;

class ProgressNotifier implements Runnable {
    final ProgressSource source;
    final long bytesRead;

    ProgressNotifier(ProgressSource source, long bytesRead) {
        this.source = source;
        this.bytesRead = bytesRead;
    }

    @Override
    public void run() {
        DownloadListener listener = source.responseBody.listener;
        listener.onProgress(source.totalRead, source.responseBody.body.contentLength(), bytesRead == -1);
    }
}
