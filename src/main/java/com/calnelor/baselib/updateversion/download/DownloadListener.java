package com.calnelor.baselib.updateversion.download;

/**
 * 文件下载监听
 */
public abstract class DownloadListener {
    /**
     * 下载开始
     */
    public abstract void onStart();

    /**
     * 下载进度
     */
    public abstract void onProgress(long progress, long total, boolean done);

    /**
     * 下载完成
     */
    public abstract void onComplete(String path);

    /**
     * 下载失败
     */
    public abstract void onError(String error);


    /**
     * 下载取消
     */
    public abstract void onCancel();
}
