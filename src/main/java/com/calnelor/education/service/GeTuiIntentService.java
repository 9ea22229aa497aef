/*
 * Handles callbacks from the push SDK's intent service. A non-empty client id is stored in
 * AppGlobals.clientId, so other code can read it. A pass-through payload is decoded to text,
 * parsed by Gson into a NotifyModel and handed to PushHelper.handleNotify, with this service as
 * the context. The process id is only logged, and the online-state, command-result and
 * notification arrival and click callbacks do nothing.
 */
package com.calnelor.education.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.baselib.core.Logger;
import com.calnelor.education.helper.PushHelper;
import com.calnelor.education.main.model.NotifyModel;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */

public class GeTuiIntentService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.d("GetuiSdkDemo", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {

        // A null or empty id is skipped, so an id stored earlier is kept rather than cleared.
        if (!TextUtils.isEmpty(clientId)) {
            // 保存cid
            AppGlobals.clientId = clientId;
            Logger.i("GetuiSdkDemo", "onReceiveClientId " + "GlobeContext.clientId = " + AppGlobals.clientId);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // A message without a payload is dropped with nothing logged or handled.
        if (payload != null) {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            Logger.d("GetuiSdkDemo", "receiver payload = " + data);
            // Malformed JSON makes fromJson throw here, so handleNotify is never reached for it.
            NotifyModel notifyModel = new Gson().fromJson(data, NotifyModel.class);
            PushHelper.handleNotify(GeTuiIntentService.this, notifyModel);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
