/*
 * Holds three pairs of an OssService and its OssSignModel, named img, return and work order,
 * behind one process-wide instance. It only stores and hands back references: each getter returns
 * null until its setter runs, and a later set replaces the earlier value.
 */
package com.calnelor.education.oss;

public class OssServerManager {
    /**
     * Stays null until the first getInstance call.
     */
    private static OssServerManager ourInstance;

    public static OssServerManager getInstance() {
        // The first call creates the instance, and later calls return that same one.
        if (ourInstance == null) {
            ourInstance = new OssServerManager();
        }
        return ourInstance;
    }

    private OssService ossImgService;
    private OssSignModel ossImgSignData;

    private OssService ossReturnService;
    private OssSignModel ossReturnSignData;

    private OssService ossWorkOrderService;
    private OssSignModel ossWorkOrderSignData;

    private OssServerManager() {
    }

    public OssService getOssImgService() {
        return ossImgService;
    }

    public void setOssImgService(OssService ossImgService) {
        this.ossImgService = ossImgService;
    }

    public OssSignModel getOssImgSignData() {
        return ossImgSignData;
    }

    public void setOssImgSignData(OssSignModel ossImgSignData) {
        this.ossImgSignData = ossImgSignData;
    }

    public OssService getOssReturnService() {
        return ossReturnService;
    }

    public void setOssReturnService(OssService ossReturnService) {
        this.ossReturnService = ossReturnService;
    }

    public OssSignModel getOssReturnSignData() {
        return ossReturnSignData;
    }

    public void setOssReturnSignData(OssSignModel ossReturnSignData) {
        this.ossReturnSignData = ossReturnSignData;
    }

    public OssService getOssWorkOrderService() {
        return ossWorkOrderService;
    }

    public void setOssWorkOrderService(OssService ossWorkOrderService) {
        this.ossWorkOrderService = ossWorkOrderService;
    }

    public OssSignModel getOssWorkOrderSignData() {
        return ossWorkOrderSignData;
    }

    public void setOssWorkOrderSignData(OssSignModel ossWorkOrderSignData) {
        this.ossWorkOrderSignData = ossWorkOrderSignData;
    }
}
