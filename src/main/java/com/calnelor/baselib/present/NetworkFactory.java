/*
 * Assembles the HTTP stack. buildHttpClient returns an OkHttp builder with 10-second read, write
 * and connect timeouts, no redirects, body logging, and an interceptor that adds the stored token.
 * createRetrofit then builds a Retrofit with the lenient Gson converter and the RxJava2 call
 * adapter. Callers build the client from the returned builder, possibly after adding more, and
 * pass it to createRetrofit.
 */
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

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class NetworkFactory {

    private boolean isUnauthorized(Response response) {
        return response.code() == 401;
    }

    private Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // The token and its type are read on every request, so a login or logout takes
                // effect on the next call without rebuilding the client.
                String token = UserPrefs.getToken();
                Logger.debug("ttt", "token = " + (TextUtils.isEmpty(token) ? "" : "******"));
                Request.Builder newRequest = chain.request().newBuilder();
                // With token type "Bearer" and token "abc" the header is "Bearer abc"; it is added
                // even when no token is stored.
                newRequest.addHeader("Authorization", UserPrefs.getTokenType() + " " + token);
                Response resp = chain.proceed(newRequest.build());
                // A 401 posts TokenInvalida on the default EventBus for any subscriber to act on.
                // The response is still returned, so the caller also sees the failure.
                if (isUnauthorized(resp)) {
                    EventBus.getDefault().post(new TokenInvalida());
                }
                return resp;
            }
        };
    }

    public OkHttpClient.Builder buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        // Application interceptors run in the order added, so this logger sees each request before
        // the Authorization header is added below.
        builder.addInterceptor(createLoggingInterceptor());
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        builder.addInterceptor(getInterceptor());
        return builder;
    }


    public HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Logger.debug("ttt", "OkHttp" + "====" + "Message:" + message));
        interceptor.setLevel(level);
        return interceptor;
    }

    public Retrofit createRetrofit(OkHttpClient okHttpClient) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(JsonConverterFactory.create(GsonHelper.createGson()));
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.baseUrl(ApiConfig.baseUrl);
        builder.client(okHttpClient);
        return builder.build();
    }
}
