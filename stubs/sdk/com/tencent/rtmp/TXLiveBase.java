// Stand-in for the Tencent LiteAV SDK's TXLiveBase (com.tencent.liteav:LiteAVSDK_Player); it names itself version 0.0, so callers take the plain-URL path.
package com.tencent.rtmp;

public class TXLiveBase {
    public static String getSDKVersionStr() {
        return "0.0";
    }
}
