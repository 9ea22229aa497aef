// Stand-in for the Shanyan one-key login SDK (carrier number lookup), which no registry serves.
// It reads the line number the device reports (TelephonyManager) and gets the one-time login token
// from the app's stand-in server, which maps it back to that number. The line is always China
// Mobile's (CMCC), so the operator's terms are China Mobile's, a page the stand-in server serves.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calnelor.baselib.ApiConfig;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONObject;

import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OneKeyLoginManager {

    public static final int CODE_INIT_OK = 1022;
    public static final int CODE_PHONE_INFO_OK = 1022;
    public static final int CODE_NO_NUMBER = 1023;
    public static final int CODE_LOGIN_OK = 1000;
    public static final int CODE_LOGIN_FAILED = 1011;
    /** The operator's terms that getPhoneInfo gives as protocolName, and their path on the server. */
    private static final String OPERATOR_TERMS_NAME = "中国移动认证服务条款";
    private static final String OPERATOR_TERMS_PATH = "/stub/onekey/terms.html";

    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.context = context.getApplicationContext();
        // appId is ignored and success is always reported, whereas the SDK checks the app id.
        main.post(() -> listener.getInitStatus(CODE_INIT_OK, "{\"innerCode\":1022,\"innerDesc\":\"init ok\"}"));
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        String number = lineNumber();
        String json = number == null
            ? "{\"innerCode\":1023,\"innerDesc\":\"no phone number on this device\"}"
            : "{\"innerCode\":1022,\"innerDesc\":\"ok\",\"number\":\"" + mask(number) + "\",\"telecom\":\"CMCC\","
                + "\"protocolName\":\"" + OPERATOR_TERMS_NAME + "\",\"protocolUrl\":\"" + ApiConfig.baseUrl + OPERATOR_TERMS_PATH + "\"}";
        main.post(() -> listener.getPhoneInfoStatus(number == null ? CODE_NO_NUMBER : CODE_PHONE_INFO_OK, json));
    }

    public void loginAuth(LoginAuthListener listener) {
        String number = lineNumber();
        if (number == null) {
            main.post(() -> listener.getLoginTokenStatus(CODE_NO_NUMBER, "{\"innerDesc\":\"no phone number on this device\"}"));
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
            int code = CODE_LOGIN_FAILED;
            String json = "{\"innerDesc\":\"login failed\"}";
            try {
                Request request = new Request.Builder().url(ApiConfig.baseUrl + "/stub/onekey/token")
                    .post(new FormBody.Builder().add("phone", number).build()).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    String token = new JSONObject(response.body().string()).getJSONObject("data").getString("token");
                    code = CODE_LOGIN_OK;
                    json = new JSONObject().put("token", token).toString();
                }
            } catch (Exception e) {
                json = "{\"innerDesc\":\"" + e.getClass().getSimpleName() + "\"}";
            }
            int result = code;
            String body = json;
            main.post(() -> listener.getLoginTokenStatus(result, body));
        });
    }

    private String lineNumber() {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephony == null ? null : telephony.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number.replaceAll("^\\+86", "");
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String mask(String number) {
        return number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
