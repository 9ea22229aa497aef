// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android, not served): no Alipay app, so nobody pays. payV2 blocks briefly and answers resultStatus "6001" (the user left without paying) unless a test's own call to answerNext set another status for the next payment.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** Test control: the status the next payV2 answers ("9000" paid, "8000" processing, "4000"/"6002" failed). */
    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    private static synchronized String takeStatus() {
        String status = nextStatus == null ? "6001" : nextStatus;
        nextStatus = null;
        return status;
    }

    /** Blocking, like the real call; must not run on the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("payV2 must not run on the main thread");
        }
        // showPayLoading is ignored here, while the SDK shows a loading view when it is true.
        String status = takeStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "用户中途取消" : "支付未完成");
        // This JSON has no sign or sign_type fields, both of which the SDK's result carries.
        result.put("result", "9000".equals(status)
                ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"out_trade_no\":\""
                + param(orderInfo, "out_trade_no") + "\",\"total_amount\":\"" + param(orderInfo, "total_amount") + "\"}}"
                : "");
        return result;
    }

    private static String param(String orderInfo, String name) {
        for (String pair : orderInfo == null ? new String[0] : orderInfo.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }
}
