/*
 * A plain mutable holder for one download's settings, filled by DownloadManager's fluent setters
 * and read once in executeRequest. Nothing is validated here, so null values reach executeRequest
 * unchanged; there, a null tag falls back to the url and null or empty headers are skipped.
 */
package com.calnelor.baselib.updateversion.download;

import java.util.Map;

public class DownloadRequest {
    private String path;
    private DownloadListener listener;
    private Object tag;
    private String url;
    private Map<String, String> headers;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }


}
