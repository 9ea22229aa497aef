/*
 * Keeps one process-wide Retrofit and the CommonApi proxy built from it. getInstance creates the
 * manager under a class lock the first time it is called. The constructor builds the HTTP client
 * and Retrofit with NetworkFactory helpers, and getApi creates the proxy on first use and then
 * reuses it.
 */
package com.calnelor.education.api;

import com.calnelor.baselib.present.NetworkFactory;
import com.calnelor.education.mine.MineApiManager;

import retrofit2.Retrofit;

/**
 * @desc: Api引擎
 */
public class CommonApiManager extends NetworkFactory {

    private Retrofit retrofit;
    private static CommonApiManager instance;
    private CommonApi api;

    public static CommonApiManager getInstance() {
        if (instance == null) {
            synchronized (MineApiManager.class) {
                if (instance == null)
                    instance = new CommonApiManager();
            }
        }
        return instance;
    }

    private CommonApiManager() {
        // buildHttpClient returns a builder, so build() completes the client before createRetrofit
        // wraps it.
        retrofit = createRetrofit(buildHttpClient().build());
    }

    public CommonApi getApi() {
        if (api == null) api = retrofit.create(CommonApi.class);
        return api;
    }
}
