package com.calnelor.education.common.download;

import java.io.File;

/**
 * Progress of one ResourceDownloader task, posted on EventBus: status "downloading" with bytes so
 * far, then "over" with the file, or "error".
 */
public class DownloadEvent {
    private final String url;
    private final String status;
    private final long process;
    private final long total;
    private final File file;

    public DownloadEvent(String url, String status, long process, long total, File file) {
        this.url = url;
        this.status = status;
        this.process = process;
        this.total = total;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getStatus() {
        return status;
    }

    public long getProcess() {
        return process;
    }

    public long getTotal() {
        return total;
    }

    public File getFile() {
        return file;
    }
}
