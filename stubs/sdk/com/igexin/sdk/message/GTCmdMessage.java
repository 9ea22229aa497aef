// Stand-in for GeTui's command receipt (see com.igexin.sdk.PushManager); the stand-in sends none.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
