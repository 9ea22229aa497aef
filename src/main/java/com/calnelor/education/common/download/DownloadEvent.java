/*
 * Carries one immutable progress report from ResourceDownloader to its EventBus subscribers, keyed
 * by URL.
 */
package com.calnelor.education.common.download;

import java.io.File;

/**
 * Progress of one ResourceDownloader task, posted on EventBus: status "downloading" with bytes so
 * far, then "over" with the file, or "error".
 */
public class DownloadEvent {
    private final String url;
    private final String status;
    private final long progress;
    /**
     * Comes from OkHttp's content length, so it is -1 when the server sends none; error events
     * carry 0 here and in progress.
     */
    private final long total;
    /**
     * The target file is set in every status, including errors.
     */
    private final File file;

    public DownloadEvent(String url, String status, long progress, long total, File file) {
        this.url = url;
        this.status = status;
        this.progress = progress;
        this.total = total;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    public File getFile() {
        return file;
    }
}
