package com.calnelor.education.util;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calnelor.baselib.core.AppGlobals;

/**
 * Helper wrapping the WeChat SDK for opening mini programs.
 */
public class WeChatLauncher {

    /**
     * volatile lets the double-checked lock publish a fully constructed instance.
     */
    private static volatile WeChatLauncher instance;

    private final IWXAPI wxApi;

    /**
     * The app id is registered once, when the singleton is first built. A later change to
     * AppConstants.wxAppId does not affect this instance.
     */
    private WeChatLauncher() {
        wxApi = WXAPIFactory.createWXAPI(AppGlobals.appContext, null);
        wxApi.registerApp(AppConstants.wxAppId);
    }

    public static WeChatLauncher getInstance() {
        if (instance == null) {
            synchronized (WeChatLauncher.class) {
                if (instance == null) {
                    instance = new WeChatLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * Open a mini program by its original identifier.
     *
     * @param miniProgramId the userName of the mini program
     * @param path          page path
     */
    public void launchMiniProgram(String miniProgramId, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId;
        req.path = path;
        // Type 0 selects the release build of the mini program.
        req.miniprogramType = 0;
        wxApi.sendReq(req);
    }
}
