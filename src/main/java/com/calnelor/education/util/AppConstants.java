package com.calnelor.education.util;

import com.calnelor.baselib.ApiConfig;

public class AppConstants {
    // WeChat app id.
    public static String wxAppId = "YOUR_WECHAT_APP_ID";

    // ======== 微信小程序配置 ========
    // WeChat mini‑program identifier.
    public static String wxMiniProgramId = "YOUR_MINI_PROGRAM_ID";


    public static String homeUrl = "";
    public static String serviceUrl = "";


    /**
     * This is concatenated once at class initialization. Later changes to ApiConfig.baseUrl are
     * not reflected.
     */
    public static String privacyAgreementUrl = ApiConfig.baseUrl + "/privacyAgreement.html";
    public static String userAgreementUrl = ApiConfig.baseUrl + "/userAgreement.html";

    // 联系老师: the page WebActivity's bridge opens (h5CallApp_ContactTeacher).
    public static String CONTACT_TITLE = "联系老师";
    public static String CONTACT_URL = ApiConfig.baseUrl + "/contact.html";





    /** The order-detail web page, on the API host. */
    public static String orderDetailPath = "/orderDetail.html";
}
