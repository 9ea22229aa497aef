package com.calnelor.baselib.present;

import android.text.TextUtils;

import com.calnelor.baselib.ApiConfig;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.UserPrefs;
import com.calnelor.baselib.model.TokenInvalida;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import l.c0;
import l.e0;
import l.g0;
import l.z;

import o.u;

public class NetworkFactory {

    private boolean isUnauthorized(g0 response) {
        return response.w() == 401;
    }

    private z getInterceptor() {
        return new z() {
            @Override
            public g0 a(z.a chain) throws IOException {
                String token = UserPrefs.getToken();
                // Only whether the token is empty is logged, never its value.
                Logger.debug("ttt", "token = " + (TextUtils.isEmpty(token) ? "" : "******"));
                e0.a newRequest = chain.s().h();
                // The header is the token type, a space, then the token. It is sent even when
                // logged out, giving a single space.
                newRequest.a("Authorization", UserPrefs.getTokenType() + " " + token);
                g0 resp = chain.a(newRequest.b());
                // A 401 posts a TokenInvalida event, but the response is still returned to the
                // caller unchanged.
                if (isUnauthorized(resp)) {
                    org.greenrobot.eventbus.c.c().l(new TokenInvalida());
                }
                return resp;
            }
        };
    }

    public c0.a buildHttpClient() {
        c0.a builder = new c0.a();
        builder.O(10L, TimeUnit.SECONDS);
        builder.R(10L, TimeUnit.SECONDS);
        builder.e(10L, TimeUnit.SECONDS);
        builder.g(false);
        builder.h(false);
        builder.a(createLoggingInterceptor());
        // Host checking matches the HttpsURLConnection default verifier.
        builder.M(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        builder.a(getInterceptor());
        return builder;
    }


    public l.l0.a createLoggingInterceptor() {
        l.l0.a.a_2 level = l.l0.a.a_2.BODY;
        l.l0.a interceptor = new l.l0.a(message -> Logger.debug("ttt", "OkHttp" + "====" + "Message:" + message));
        interceptor.d(level);
        return interceptor;
    }

    public u createRetrofit(c0 okHttpClient) {
        u.b builder = new u.b();
        // A fresh createGson instance is used, so response parsing has the same fallback adapters
        // as GsonHelper.
        builder.b(JsonConverterFactory.create(GsonHelper.createGson()));
        builder.a(o.z.a.h_2.d());
        builder.c(ApiConfig.baseUrl);
        builder.g(okHttpClient);
        u retrofit = builder.e();
        return retrofit;
    }
}
